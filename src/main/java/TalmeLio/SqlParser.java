/*
 * Splits SQL text into tokens on demand, with one token of look-ahead. peek reads the next token
 * and holds it, advance returns it and clears the slot, and expect advances and throws unless the
 * token matches. Once the text is used up, every read gives an END token, so peeking past the end
 * never throws.
 */
package TalmeLio;

import java.util.Arrays;

/**
 * Reads SQL text one token at a time; ParserUtils and the statements do the grammar.
 */
public class SqlParser
{
  private final String sql;
  /**
   * Index of the next unread character; only read moves it.
   */
  private int pos;
  /**
   * The token that peek has read but advance has not yet returned; null when none is held.
   */
  private SqlToken current;

  public SqlParser(String sql) {
    this.sql = sql == null ? "" : sql;
  }

  public SqlToken peek() throws ApiException {
    if (current == null) {
      current = read();
    }
    return current;
  }

  public SqlToken advance() throws ApiException {
    SqlToken token = peek();
    current = null;
    return token;
  }

  /**
   * The token is consumed even when it does not match, so after the error the parser stands past
   * it.
   */
  public void expect(String text) throws ApiException {
    SqlToken token = advance();
    if (token.kind == SqlToken.Kind.END) {
      throw error(SqlErrors.formatMessage("Expected '{0}' but statement ended prematurely.", text));
    }
    if (!token.matches(text)) {
      throw error(SqlErrors.formatMessage("Expected '{0}' but found '{1}'.", text, token.text));
    }
  }

  public ApiException error(String message) {
    return SqlErrors.newException(message);
  }

  /**
   * After skipping whitespace, the first character picks the kind: a quote or bracket, a digit, a
   * letter or underscore, or else a symbol of one or two characters.
   */
  private SqlToken read() throws ApiException {
    while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) {
      pos++;
    }
    if (pos >= sql.length()) {
      return new SqlToken("", SqlToken.Kind.END);
    }
    int start = pos;
    char c = sql.charAt(pos++);
    // A single quote gives a STRING, and a double quote or '[' gives a QUOTED name closed by ']'.
    // The quotes are not kept, so [a]]b] reads as QUOTED a]b and 'it''s' as STRING it's.
    if (c == '\'' || c == '"' || c == '[') {
      char close = c == '[' ? ']' : c;
      StringBuilder text = new StringBuilder();
      while (true) {
        if (pos >= sql.length()) {
          throw error(SqlErrors.formatMessage("Unclosed quotation mark near '{0}'.", sql.substring(start)));
        }
        char ch = sql.charAt(pos++);
        if (ch == close) {
          // A doubled closing quote stands for one quote inside the text.
          if (pos >= sql.length() || sql.charAt(pos) != close) {
            break;
          }
          pos++;
        }
        text.append(ch);
      }
      return new SqlToken(text.toString(), c == '\'' ? SqlToken.Kind.STRING : SqlToken.Kind.QUOTED);
    }
    SqlToken.Kind kind = SqlToken.Kind.SYMBOL;
    // Digits and dots are taken as they come, so 3.14 is one NUMBER. No sign is read, so -1
    // becomes a '-' SYMBOL followed by a NUMBER.
    if (Character.isDigit(c)) {
      kind = SqlToken.Kind.NUMBER;
      while (pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.')) {
        pos++;
      }
    } else if (Character.isLetter(c) || c == '_') {
      kind = SqlToken.Kind.WORD;
      while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_')) {
        pos++;
      }
    } else if (pos < sql.length() && Arrays.asList("<>", "!=", "<=", ">=").contains(sql.substring(start, pos + 1))) {
      pos++;
    }
    return new SqlToken(sql.substring(start, pos), kind);
  }
}
