/*
 * Turns a parse context into a statement object by testing its keyword against each statement
 * type's KEYWORD pattern in a fixed order, so the first matching type wins. Keywords that match no
 * built-in type but appear in the keyword registry become generic statements; anything else raises
 * a parse error. The new statement is stored back on the context, and the context is added as a
 * child of its parent's statement when that is a container. A parent's statement must therefore
 * exist before its children are created, or they are not attached to it.
 */
package TalmeLio;

import java.util.Enumeration;

public class StatementFactory {
	public static Statement createStatement(ParseContext source) throws ParseException {
		Statement stmt;
		String word = source.getKeyword();
		// a context that already has a statement is not parsed again
		if(source.statement!=null){
			// Callers must handle null here; because this return comes before registration, a
			// context is never added to its parent twice by this method.
			return null;
		}
        // The tag name is checked before any keyword matching, so an invalid tag name fails even
        // when its keyword would match a type.
        if(!NameValidator.isValid(source.getTagName())){
        	throw new ParseException("rsb:parse", "Could not recognize the keyword '" + source.getTagName() + "'. Please verify the keyword name.", source);
        }    

		// Each test runs only if every earlier one failed. If two patterns can match the same
		// word, moving a branch changes which statement is built.
		if (ChoiceStatement.KEYWORD.matches(word))
			stmt = new ChoiceStatement(source);
		else if (LoopStatement.KEYWORD.matches(word))
			stmt = new LoopStatement(source);
		else if (ConditionStatement.KEYWORD.matches(word))
			stmt = new ConditionStatement(source);
		else if (SetStatement.KEYWORD.matches(word))
			stmt = new SetStatement(source);
		else if (OptionStatement.KEYWORD.matches(word))
			stmt = new OptionStatement(source);
		else if (PrintStatement.KEYWORD.matches(word))
			stmt = new PrintStatement(source);
		else if (IncludeStatement.KEYWORD.matches(word))
			stmt = new IncludeStatement(source);
		else if (ImportStatement.KEYWORD.matches(word))
			stmt = new ImportStatement(source);
		else if (CallStatement.KEYWORD.matches(word))
			stmt = new CallStatement(source);
		else if (ReturnStatement.KEYWORD.matches(word))
			stmt = new ReturnStatement(source);
		else if (BreakStatement.KEYWORD.matches(word))
			stmt = new BreakStatement(source);
		else if (ExpressionStatement.KEYWORD.matches(word))
			stmt = new ExpressionStatement(source);
		else if (ForStatement.KEYWORD.matches(word))
			stmt = new ForStatement(source);
		else if (WhileStatement.KEYWORD.matches(word))
			stmt = new WhileStatement(source);
		else if (DefineStatement.KEYWORD.matches(word))
			stmt = new DefineStatement(source);
		else if (ScriptStatement.KEYWORD.matches(word))
			stmt = new ScriptStatement(source);
		else if (SourceStatement.KEYWORD.matches(word))
			stmt = new SourceStatement(source);
		else if (ThrowStatement.KEYWORD.matches(word))
			stmt = new ThrowStatement(source);
		else if (CatchStatement.KEYWORD.matches(word))
			stmt = new CatchStatement(source);
		else if (TryStatement.KEYWORD.matches(word))
			stmt = new TryStatement(source);
		else if (FunctionStatement.KEYWORD.matches(word))
			stmt = new FunctionStatement(source);
		else if (ClassStatement.KEYWORD.matches(word))
			stmt = new ClassStatement(source);
		else if (NamespaceStatement.KEYWORD.matches(word))
			stmt = new NamespaceStatement(source);
		else if (CommentStatement.KEYWORD.matches(word))
			stmt = new CommentStatement(source);
		else if (AssignStatement.KEYWORD.matches(word))
			stmt = new AssignStatement(source);
		else if (MethodStatement.KEYWORD.matches(word))
			stmt = new MethodStatement(source);
		else if (ValueStatement.KEYWORD.matches(word))
			stmt = new ValueStatement(source);
		else if (ArrayStatement.KEYWORD.matches(word))
			stmt = new ArrayStatement(source);
		else if (TextStatement.KEYWORD.matches(word))
			stmt = new TextStatement(source);
		else if (FormatStatement.KEYWORD.matches(word))
			stmt = new FormatStatement(source);
		else if (ParamStatement.KEYWORD.matches(word)) {
			// a param carrying an "op..." attribute is handled as an option
			boolean found = false;
			// Scans the attributes only until the first match; a param with no attributes falls
			// through to a plain ParamStatement.
			for (Enumeration<Attribute> e = source.attributes.elements(); e.hasMoreElements();) {
				Attribute attribute = e.nextElement();
				// The prefix test ignores case, so attributes named "optional", "OP" or "opt" all
				// qualify.
				if (attribute.getName().toLowerCase().startsWith("op")) {
					found = true;
					break;
				}
			}
			if (found) {
				OptionStatement option = new OptionStatement(source);
				// The option is marked optional, which separates it from one written with the
				// option keyword itself.
				option.setOptional(true);
				stmt = option;
			} else {
				stmt = new ParamStatement(source);
			}
		} else if (TimerStatement.KEYWORD.matches(word))
			stmt = new TimerStatement(source);
		else if (CookieStatement.KEYWORD.matches(word))
			stmt = new CookieStatement(source);
		else if (ImageStatement.KEYWORD.matches(word))
			stmt = new ImageStatement(source);
		else if (JoinStatement.KEYWORD.matches(word))
			stmt = new JoinStatement(source);
		else if (DateStatement.KEYWORD.matches(word))
			stmt = new DateStatement(source);
		else if (ViewStatement.KEYWORD.matches(word))
			stmt = new ViewStatement(source);
		else if (KeywordRegistry.getKeywords().containsKey(word))
			stmt = new GenericStatement(source);
		else
			throw new ParseException("rsb:parse", "Could not recognize the keyword '" + word + "'. Please verify the keyword name.", source);

		// Storing the statement first is what makes a later call on this context return null at
		// the already-parsed check.
		source.statement = stmt;
		// register with an enclosing container statement
		if (source.getParent() != null && source.getParent().statement instanceof ContainerStatement) {
			((ContainerStatement) source.getParent().statement).addChild(source);
		}
		// The statement is returned whether or not a container parent took it.
		return stmt;
	}
}
