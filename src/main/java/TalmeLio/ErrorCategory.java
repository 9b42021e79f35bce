/*
 * What an ApiException concerns; ErrorFactory uses DATA_SOURCE when no category is given.
 */
package TalmeLio;

public enum ErrorCategory {
  SQL, OAUTH, DATA_SOURCE
}
