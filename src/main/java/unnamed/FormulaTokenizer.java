/*
 * Lexer over a Reader that returns one Token per call. Single-character operators come back as the
 * shared Token constants, two-character comparisons are resolved with one character of lookahead,
 * and helpers read quoted strings, numbers and identifiers. The lookahead is a single pushed-back
 * character, so at most one unread may happen before the next read. Input errors are reported as
 * IOException with localized text.
 */
package unnamed;

import com.beltavia.app.tool.AppState;
import java.io.IOException;
import java.io.Reader;

class FormulaTokenizer {
  static final String SHEET_SEPARATOR = new String(new char[] {':', ':'});
  private Reader reader;
  /**
   * The sentinel -99 means empty; it lies outside the range of read(), so even end of input (-1)
   * can be pushed back.
   */
  private int pushedBack = -99;
  public FormulaTokenizer(Reader reader) {
    this.reader = reader;
  }
  public Token nextToken() throws IOException {
    int c;
    
    do { // skip whitespace
      if((c = readChar()) < 0) return Token.EOF;
    } while(Character.isWhitespace((char)c));
    
    if(c == '+') {
      return Token.PLUS;
    } else if(c == '-') {
      return Token.MINUS;
    } else if(c == '*') {
      return Token.MULTIPLY;
    } else if(c == '/') {
      return Token.DIVIDE;
    } else if(c == '^') {
      return Token.POWER;
    } else if(c == '%') {
      return Token.PERCENT;
    } else if(c == '(') {
      return Token.LPAREN;
    } else if(c == ')') {
      return Token.RPAREN;
    } else if(c == ',') {
      return Token.COMMA;
    } else if(c == '=') {
      return Token.EQUAL;
    } else if(c == '>') {
      c = readChar();
      if(c == '=') {
        return Token.GREATER_EQUAL;
      } else {
        unread(c);
        return Token.GREATER;
      }
    } else if(c == '<') {
      c = readChar();
      if(c == '=') {
        return Token.LESS_EQUAL;
      } else if(c == '>') {
        return Token.NOT_EQUAL;
      } else {
        unread(c);
        return Token.LESS;
      }
    } else if(c == '\"') {
      return readString(c);
    } else if(Character.isDigit((char)c)) {
      return readNumber(c);
    } else if(Character.isJavaIdentifierStart((char)c)) {
      return readIdentifier(c);
    } else {
      // Any other character, including a leading '.', is rejected, so .5 must be written 0.5.
      throw new IOException(localizeMessage("UnknownChar")+" '"+(char)c+"'");
    }
  }
  private Token readIdentifier(int c) throws IOException {
    // With custom connections on, colons join identifiers: two in a row form the sheet separator
    // (sheet::cell stays one token) and a third ends the token. A lone colon ends it before the
    // next character, so a:b lexes as a: then b.
    boolean catchCollon = AppState.isUseCustomConnections();
    boolean collon = false;
    boolean sheetSeparatorStarted = false;
    StringBuffer sb = new StringBuffer(16);
    while(isIdentifierChar((char)c)) {
      if(catchCollon) {
        if(c == ':') {
          if(sheetSeparatorStarted) break;
          if(collon) {
            sheetSeparatorStarted = true;
            collon = false;
          }
          if(!sheetSeparatorStarted && !collon) {
            collon = true;
          }
        } else if(collon) {
          break;
        }
      }
      sb.append((char)c);
      c = readChar();
    }
    // The character that ended the identifier is pushed back for the next token; the name is
    // lowercased, so CellA and cella are the same identifier.
    unread(c);
    return new Token(sb.toString().toLowerCase());
  }
  private static boolean isIdentifierChar(char c) {
    return Character.isJavaIdentifierPart(c) ||
      (c == ':') && AppState.isUseCustomConnections();
  }
  public Token readString(int quoteCharacter) throws IOException {
    int c;
    StringBuffer sb = new StringBuffer(16);
    boolean escaped = false;
    // stop at the closing quote or at the end of input
    while((c = readChar()) != '\"' && c >= 0) {
      // A backslash escapes only a double quote, so \" yields ", while any other pair such as \n
      // keeps both characters; a missing closing quote ends the string at end of input.
      if(c == '\\') {
        if((c = readChar()) != '\"') {
          sb.append('\\');
        }
        if(c < 0) break;
      }
      sb.append((char)c);
    }
    return new Token().setStringValue(sb.toString());
  }
  private Token readNumber(int c) throws IOException {
    boolean isInteger = true;
    StringBuffer sb = new StringBuffer(16);
    // digit*
    while(Character.isDigit((char)c)) {
      sb.append((char)c);
      c = readChar();
    }
    // ('.' digit*)?
    if(c == '.') {
      isInteger = false;
      sb.append('.');
      c = readChar();
      while(Character.isDigit((char)c)) {
        sb.append((char)c);
        c = readChar();
      }
    }
    // (('e'|'E') ('+'|'-')? digit*)?
    if((c == 'e') || (c == 'E')) {
      isInteger = false;
      sb.append('e');
      c = readChar();
      if((c == '+') || (c == '-')) {
        sb.append((char)c);
        c = readChar();
      }
      while(Character.isDigit((char)c)) {
        sb.append((char)c);
        c = readChar();
      }
    }
    unread(c);
    // Text such as 1e (exponent without digits) or a digit run beyond the long range fails to
    // convert and is reported as WrongNumberFormat.
    try {
      if(isInteger) {
        return new Token(new Long(sb.toString()));
      } else {
        return new Token(new Double(sb.toString()));
      }
    } catch (NumberFormatException ex) {
      throw new IOException(localizeMessage("WrongNumberFormat"));
    }
  }
  /*
   * Doesn't handle \r nor \n in special way.
   */
  private int readChar() throws IOException {
    if(pushedBack != -99) {
      int temp = pushedBack;
      pushedBack = -99;
      return temp;
    } else {
      return reader.read();
    }
  }
  private void unread(int c) {
    // Only one character can be held, so a second unread before a read is an Error.
    if(pushedBack != -99) throw new Error("unget called twice");
    pushedBack = c;
  }
  protected static String localizeMessage(String key) {
    // Messages come from group VectorForms, not the parser's Functions group.
    return Resources.getString("VectorForms", "Formula."+key+".text");
  }
}
