package TalmeLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A GET request to the API: the URL, the headers, and the paths at which a failed JSON response
 * keeps its error text and code.
 */
public class HttpRequest {
  private String url;
  /**
   * One value per header name: adding the same name again replaces the earlier value.
   */
  private final Hashtable<String, String> headers = new Hashtable<>();
  private final List<String> errorMessagePaths = new ArrayList<>();
  private final List<String> errorCodePaths = new ArrayList<>();

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setAuthorization(String authorization) {
    // Goes through addHeader, so a null or empty token sends no Authorization header.
    addHeader("Authorization", authorization);
  }

  public void setContentType(String contentType) {
    // An empty content type is dropped just like any other empty header.
    addHeader("Content-Type", contentType);
  }

  // A header without a value is not sent, e.g. x-api-key when no OAuthClientId is set.
  public void addHeader(String name, String value) {
    if (!StringUtils.isNullOrEmpty(value))
      headers.put(name, value);
  }

  public Hashtable<String, String> getHeaders() {
    return headers;
  }

  public List<String> getErrorMessagePaths() {
    return errorMessagePaths;
  }

  public List<String> getErrorCodePaths() {
    return errorCodePaths;
  }
}
