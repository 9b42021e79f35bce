package TalmeLio;

/**
 * Builds ApiExceptions from message patterns whose {0}, {1} placeholders are replaced plainly.
 */
public class ErrorFactory {

  public static ApiException create(int code, ErrorCategory category, String pattern, Object... args) {
    // All factory methods end here, so one pattern and one set of arguments always give the same
    // message.
    return new ApiException(code, category, StringUtils.format(pattern, args));
  }

  /**
   * Behaves exactly as create with a category.
   */
  public static ApiException createFormatted(int code, ErrorCategory category, String pattern, Object... args) {
    return create(code, category, pattern, args);
  }

  // Without a category the error is taken as one of the data source.
  public static ApiException create(int code, String pattern, Object... args) {
    return create(code, ErrorCategory.DATA_SOURCE, pattern, args);
  }

  /**
   * Behaves exactly as create with a category.
   */
  public static ApiException createWithCategory(int code, ErrorCategory category, String pattern, Object... args) {
    return create(code, category, pattern, args);
  }
}
