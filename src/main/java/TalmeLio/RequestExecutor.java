/*
 * Opens a connection to the request's URL and applies its headers. It reads the status, then the
 * body: from the normal stream below 400 and from the error stream otherwise. It passes both to
 * the response handler. setResponseHandler must be called before execute, because the constructor
 * leaves the handler unset.
 */
package TalmeLio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request over HTTP(S) and hands the status and body to the response handler, which fills
 * the reader.
 */
public class RequestExecutor {
  private final HttpRequest request;
  private final JsonPathReader reader;
  private JsonResponseHandler responseHandler;

  public RequestExecutor(HttpRequest request, JsonPathReader reader) {
    this.request = request;
    this.reader = reader;
  }

  public void setResponseHandler(JsonResponseHandler responseHandler) {
    this.responseHandler = responseHandler;
  }

  public void execute() throws ApiException {
    int status;
    String body;
    try {
      HttpURLConnection connection = (HttpURLConnection)URI.create(request.getUrl()).toURL().openConnection();
      request.getHeaders().forEach(connection::setRequestProperty);
      status = connection.getResponseCode();
      // A null error stream gives an empty body. The body is always decoded as UTF-8.
      try (InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream()) {
        body = (in == null) ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException | IllegalArgumentException e) {
      // Bad URLs and I/O failures become an ApiException with code 0 that names the URL and the
      // cause.
      throw ErrorFactory.create(0, "The request to {0} failed: {1}", request.getUrl(), e.toString());
    }
    responseHandler.handle(request, status, body, reader);
  }
}
