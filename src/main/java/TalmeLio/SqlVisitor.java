package TalmeLio;

/**
 * Implemented by callers that walk a statement with accept.
 */
public interface SqlVisitor
{
  /**
   * Each method may throw, and accept lets the exception reach its caller.
   */
  void visitStatement(BaseStatement statement) throws Exception;

  void visitTarget(TableRef target) throws Exception;

  void visitColumn(ColumnRef column) throws Exception;

  void visitCondition(Condition condition) throws Exception;

  void visitTable(TableRef table) throws Exception;
}
