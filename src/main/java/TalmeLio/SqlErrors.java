package TalmeLio;

/**
 * Messages and exceptions of the SQL parser, all of category SQL.
 */
public class SqlErrors
{
  public static String message(String text) {
    return text;
  }

  public static String formatMessage(String pattern, Object... args) {
    return StringUtils.format(pattern, args);
  }

  /**
   * Every parser error shares one code and the SQL category; only the text differs.
   */
  public static ApiException newException(String message) {
    return ErrorFactory.createWithCategory(393217, ErrorCategory.SQL, message);
  }
}
