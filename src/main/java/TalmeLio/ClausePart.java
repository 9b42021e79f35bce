package TalmeLio;

/**
 * A part of the statement that the client filters on, since the API could not take it.
 */
public class ClausePart {
    private SqlExpression expression;
    private ClauseType type;

    /**
     * ClauseType has only Where, so every part holds a WHERE condition.
     */
    public ClausePart(SqlExpression expression, ClauseType type) {
        this.expression = expression;
        this.type = type;
    }

    public SqlExpression getExpression() {
        return this.expression;
    }
}
