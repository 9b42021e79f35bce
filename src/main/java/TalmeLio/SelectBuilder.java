/*
 * Adds to SelectStatement the LIMIT and OFFSET number text, which ParserUtils sets directly and
 * which stays null when absent; clone carries both through copyFrom.
 */
package TalmeLio;

/**
 * The SELECT that ParserUtils.parseSelect returns; it also keeps LIMIT and OFFSET.
 */
public class SelectBuilder
  extends SelectStatement
{
  String limit;
  String offset;

  public SelectBuilder(Connection connection) {
    super(connection);
  }

  public String getLimit() {
    return limit;
  }

  public String getOffset() {
    return offset;
  }

  @Override
  public Object clone() {
    SelectBuilder copy = new SelectBuilder(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(BaseStatement statement) {
    super.copyFrom(statement);
    // The cast requires the source to be a SelectBuilder; any other statement throws here.
    limit = ((SelectBuilder)statement).limit;
    offset = ((SelectBuilder)statement).offset;
  }
}
