package TalmeLio;

/**
 * Marker expressions for clause parts that hold no condition of their own.
 */
public class ClauseMarkers {
    // Stands for a filter the server only approximates, so the client filters the rows again.
    public static final SqlExpression NONE = new SqlExpression() {
        public Object clone() {
            // One shared marker: a clone is the same instance, so identity checks still match it.
            return this;
        }
    };
}
