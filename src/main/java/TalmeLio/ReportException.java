package TalmeLio;

/**
 * An error of the report code, with the numeric code and category that callers report.
 */
public class ReportException extends Exception {
  private final int code;
  private final ErrorCategory category;

  /**
   * Code and category are fixed once built.
   */
  public ReportException(int code, ErrorCategory category, String message) {
    super(message);
    this.code = code;
    this.category = category;
  }

  public int getCode() {
    return code;
  }

  public ErrorCategory getCategory() {
    return category;
  }
}
