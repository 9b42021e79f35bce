/*
 * Static string helpers. The checks and comparisons accept null without throwing, and two nulls
 * compare equal. splitList returns an empty list for null. format fills message placeholders, and
 * encodeUrl prepares values for URL paths.
 */
package TalmeLio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers shared by the parser and the report code.
 */
public class StringUtils {

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Whitespace alone also counts as blank, so "  " is blank but not null-or-empty.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Either argument being null gives false, even when both are null.
   */
  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) {
      return false;
    }
    // With ignoreCase, both sides are lower-cased in the default locale before searching.
    return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
  }

  public static boolean containsValue(String[] values, String value) {
    for (String v : values) {
      if (isEqual(v, value)) {
        return true;
      }
    }
    return false;
  }

  public static boolean toBoolean(String s, boolean defaultValue) {
    return parseBoolean(s, defaultValue);
  }

  // Only "true" and "false" (in any case) are read; anything else gives the default.
  public static boolean parseBoolean(String s, boolean defaultValue) {
    // Surrounding whitespace is ignored, so " TRUE " gives true, while "yes" or "1" gives
    // defaultValue.
    if (s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false"))) {
      return s.trim().equalsIgnoreCase("true");
    }
    return defaultValue;
  }

  /**
   * Trims first, so " 42 " gives 42; text that is not an int throws NumberFormatException.
   */
  public static int parseInt(String s) {
    return Integer.parseInt(s.trim());
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  /**
   * Returns the first argument that is neither null nor empty, or null when there is none.
   */
  public static String firstNonEmpty(String... values) {
    for (String v : values) {
      if (!isNullOrEmpty(v)) {
        return v;
      }
    }
    return null;
  }

  public static String defaultIfEmpty(String s, String defaultValue) {
    return isNullOrEmpty(s) ? defaultValue : s;
  }

  public static String formatOrDefault(String value, DateTime fallback) {
    return isNullOrEmpty(value) ? fallback.format("yyyy-MM-dd'T'HH:mm:ss.fff") : value;
  }

  // The separator is literal, not a regular expression; parts are trimmed and empty ones kept.
  public static String[] split(String s, String separator) {
    return splitList(s, false, separator).toArray(new String[0]);
  }

  /**
   * For example, "a, b,,c" with separator "," gives a, b, an empty part, and c; with removeEmpty
   * the empty part is dropped. The loop ends after the part that follows the last separator, so a
   * trailing separator adds one last empty part.
   */
  public static List<String> splitList(String s, boolean removeEmpty, String separator) {
    List<String> parts = new ArrayList<String>();
    if (s == null) {
      return parts;
    }
    int start = 0;
    while (true) {
      int end = s.indexOf(separator, start);
      String part = s.substring(start, end < 0 ? s.length() : end).trim();
      if (!removeEmpty || !part.isEmpty()) {
        parts.add(part);
      }
      if (end < 0) {
        return parts;
      }
      start = end + separator.length();
    }
  }

  // Replaced plainly: MessageFormat would drop the placeholders that the messages put inside quotes.
  public static String format(String pattern, Object... args) {
    // Each {i} is replaced by String.valueOf(args[i]), so a null argument prints as "null". A
    // placeholder with no matching argument stays as written, and null args returns the pattern
    // unchanged. For example, "Expected '{0}' but found '{1}'." with "(" and "x" gives "Expected
    // '(' but found 'x'."
    String result = pattern;
    for (int i = 0; args != null && i < args.length; i++) {
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return result;
  }

  public static String encodeUrl(String s) {
    // URLEncoder writes a space as '+' and a literal '+' as %2B, so the replace turns only spaces
    // into %20: "dr 1" becomes dr%201.
    return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
