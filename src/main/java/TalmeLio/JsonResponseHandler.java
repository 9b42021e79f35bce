package TalmeLio;

/**
 * Gives a successful response to the reader, and turns a failed one into an ApiException that
 * carries the API's own error text, found through the request's error paths.
 */
public class JsonResponseHandler {

  /**
   * Below 400 the body goes to the reader. Anything else ends in an ApiException, except a 404 on
   * a lenient reader.
   */
  void handle(HttpRequest request, int status, String body, JsonPathReader reader) throws ApiException {
    if (status < 400) {
      reader.read(body);
      return;
    }
    // A lenient reader takes a missing resource as no rows, so the caller can give its own error
    // (an unknown preset id).
    if (status == 404 && !reader.isStrict())
      return;
    com.fasterxml.jackson.databind.JsonNode root;
    try {
      root = reader.parse(body);
    } catch (ApiException e) {
      // An error body that is not JSON leaves only the status to report.
      root = null;
    }
    String message = null;
    // The first path that yields text gives the message. Later paths are not read once one is
    // found.
    for (String path : request.getErrorMessagePaths()) {
      if (message == null)
        message = JsonPathReader.first(root, path);
    }
    int code = status;
    for (String path : request.getErrorCodePaths()) {
      String text = JsonPathReader.first(root, path);
      // Only one to nine digits replace the status, so the code always fits an int. For example,
      // "1234567890" is ignored.
      if (text != null && text.matches("\\d{1,9}")) {
        code = Integer.parseInt(text);
        break;
      }
    }
    // 401 and 403 refuse the token or the key.
    ErrorCategory category = (status == 401 || status == 403) ? ErrorCategory.OAUTH : ErrorCategory.DATA_SOURCE;
    throw new ApiException(code, category, (message != null) ? message : "The request failed with HTTP status " + status + ".");
  }
}
