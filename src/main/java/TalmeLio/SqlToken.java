package TalmeLio;

public class SqlToken
{
  public static final SqlToken LEFT_PAREN = new SqlToken("(", Kind.SYMBOL);
  public static final SqlToken RIGHT_PAREN = new SqlToken(")", Kind.SYMBOL);

  enum Kind { WORD, QUOTED, STRING, NUMBER, SYMBOL, END }

  public final String text;
  /**
   * STRING comes from single quotes, QUOTED from double quotes or brackets; END has empty text.
   */
  final Kind kind;

  SqlToken(String text, Kind kind) {
    this.text = text;
    this.kind = kind;
  }

  /**
   * Quoted text never matches, so 'WHERE' stays a value and [WHERE] a name.
   */
  public boolean matches(String value) {
    return kind != Kind.STRING && kind != Kind.QUOTED && text.equalsIgnoreCase(value);
  }
}
