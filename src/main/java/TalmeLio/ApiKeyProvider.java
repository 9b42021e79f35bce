package TalmeLio;

/**
 * The API key sent as x-api-key: the OAuth client id of the connection.
 */
public class ApiKeyProvider {

  /**
   * Null when no OAuthClientId is set; the name matches without regard to case.
   */
  public static String getApiKey(ConnectionConfig config) {
    return config.getProperty("OAuthClientId");
  }
}
