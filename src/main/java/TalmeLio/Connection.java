package TalmeLio;

/**
 * The connection a statement is parsed for; the parser only hands it on.
 */
public interface Connection
{
}
