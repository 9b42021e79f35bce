/*
 * Receives a status code with its message, indexed named entries, and plain name/value pairs.
 */
package TalmeLio;

public interface ResponseSink {
  void onCode(int code, String message);
  
  void onEntry(String name, String value, int index);
  
  void onPair(String name, String value);
}
