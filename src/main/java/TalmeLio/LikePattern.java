package TalmeLio;

/**
 * Sorts LIKE patterns by what the API can take: only %value% maps to a contains filter.
 */
public class LikePattern {
    public enum PatternKind { Contains, Other }

    /**
     * "%abc%" is Contains. "%", "abc%", "%a_c%" and null are Other, since _ and an inner % are
     * wildcards. "%%" counts as Contains, with empty text.
     */
    public static PatternKind classify(String pattern) {
        if (pattern != null && pattern.length() >= 2 && pattern.startsWith("%") && pattern.endsWith("%")) {
            String inner = pattern.substring(1, pattern.length() - 1);
            if (!inner.contains("%") && !inner.contains("_")) {
                return PatternKind.Contains;
            }
        }
        return PatternKind.Other;
    }

    // Drops the % at either end, leaving the text a contains filter searches for.
    public static String stripWildcards(String pattern) {
        // Needs a non-null pattern. "%abc%" gives "abc"; "abc" comes back unchanged.
        String value = pattern.startsWith("%") ? pattern.substring(1) : pattern;
        return value.endsWith("%") ? value.substring(0, value.length() - 1) : value;
    }
}
