package TalmeLio;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Makes the JSON parser that JsonPathReader reads responses with.
 */
public class ParserFactory {

  public ObjectMapper createParser() {
    // A new mapper on each call, so no two callers share one.
    return new ObjectMapper();
  }
}
