/*
 * A ReportException that ErrorFactory builds, with code, category and message.
 */
package TalmeLio;

public class ApiException extends ReportException {
  public ApiException(int code, ErrorCategory category, String message) {
    super(code, category, message);
  }
}
