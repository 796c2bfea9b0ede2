/*
 * Lexical token: an int type code plus an optional value, which is the identifier text, string
 * text, Long or Double number, or Boolean. Operator and keyword tokens are shared static instances
 * built from a character or a word. The parser compares the current token against them with
 * equals, which matches on type and, when the receiving token has a value, on that value as well.
 */
package unnamed;

class Token {
  public static final int EOF_TYPE = -1;
  public static final int IDENTIFIER_TYPE = 110;
  public static final int STRING_TYPE = 115;
  /**
   * Numbers and booleans share one type code, so isNumber and isBoolean test the class of the
   * value instead of the type.
   */
  public static final int NUMBER_TYPE = 48;
  public static final int BOOLEAN_TYPE = 48;
  public static final int AND_OP = 1;
  public static final int OR_OP = 2;
  public static final int NOT_OP = 3;
  public static final int EQUAL_OP = 4;
  public static final int NOT_EQUAL_OP = 5;
  public static final int GREATER_OP = 6;
  public static final int LESS_OP = 7;
  public static final int GREATER_EQUAL_OP = 8;
  public static final int LESS_EQUAL_OP = 9;
  public static final Token EOF = new Token(); // EOF is -1
  public static final Token X_TOKEN = new Token(120);
  /**
   * A char argument widens to int and picks the int constructor, so these tokens take the
   * character's code as their type and carry no value.
   */
  public static final Token PLUS = new Token('+');
  public static final Token MINUS = new Token('-');
  public static final Token MULTIPLY = new Token('*');
  public static final Token DIVIDE = new Token('/');
  public static final Token POWER = new Token('^');
  public static final Token PERCENT = new Token('%');
  public static final Token LPAREN = new Token('(');
  public static final Token RPAREN = new Token(')');
  public static final Token COMMA = new Token(',');
  /**
   * Words and comparison strings go through the String constructor, which maps them to operator
   * codes with a null value; TRUE and FALSE instead get the boolean type and a Boolean value.
   */
  public static final Token NOT = new Token("not");
  public static final Token GREATER = new Token(">");
  public static final Token LESS = new Token("<");
  public static final Token GREATER_EQUAL = new Token(">=");
  public static final Token LESS_EQUAL = new Token("<=");
  public static final Token EQUAL = new Token("=");
  public static final Token NOT_EQUAL = new Token("<>");
  public static final Token AND = new Token("and");
  public static final Token OR = new Token("or");
  public static final Token TRUE = new Token("true");
  public static final Token FALSE = new Token("false");
  private int type;
  private Object value;
  public Token() {
    this.type = EOF_TYPE;
  }
  public Token(int type) {
    this.type = type;
  }
  /**
   * Matching ignores case, and any text that is no keyword, operator or boolean becomes an
   * identifier token that keeps the text as its value.
   */
  public Token(String identifier) {
    if(identifier.equalsIgnoreCase("and")) this.type = AND_OP;
    else if(identifier.equalsIgnoreCase("or")) this.type = OR_OP;
    else if(identifier.equalsIgnoreCase("not")) this.type = NOT_OP;
    else if(identifier.equalsIgnoreCase("=")) this.type = EQUAL_OP;
    else if(identifier.equalsIgnoreCase("<>")) this.type = NOT_EQUAL_OP;
    else if(identifier.equalsIgnoreCase(">")) this.type = GREATER_OP;
    else if(identifier.equalsIgnoreCase("<")) this.type = LESS_OP;
    else if(identifier.equalsIgnoreCase(">=")) this.type = GREATER_EQUAL_OP;
    else if(identifier.equalsIgnoreCase("<=")) this.type = LESS_EQUAL_OP;
    else if(identifier.equalsIgnoreCase("true")) {
      this.type = BOOLEAN_TYPE;
      this.value = new Boolean(true);
    } else if(identifier.equalsIgnoreCase("false")) {
      this.type = BOOLEAN_TYPE;
      this.value = new Boolean(false);
    } else {
      this.type = IDENTIFIER_TYPE;
      this.value = identifier;
    }
  }
  public Token(Double value) {
    this.type = NUMBER_TYPE;
    this.value = value;
  }
  public Token(Long value) {
    this.type = NUMBER_TYPE;
    this.value = value;
  }
  /**
   * Retypes this token in place and returns it, so readString can turn a fresh EOF-typed token
   * into a string token in one expression.
   */
  public Token setStringValue(String s) {
    this.type = STRING_TYPE;
    this.value = s;
    return this;
  }
  public String getStringValue() {
    return (String)value;
  }
  public String getText() {
    return (String)value;
  }
  public Object getValue() {
    return value;
  }
  protected int getType() {
    return type;
  }
  public boolean isIdentifier() {
    return type == IDENTIFIER_TYPE;
  }
  public boolean isNumber() {
    if(value instanceof Number) return true;
    return false;
  }
  public boolean isBoolean() {
    if(value instanceof Boolean) return true;
    return false;
  }
  public boolean isString() {
    return type == STRING_TYPE;
  }
  @Override
  public boolean equals(Object other) {
    if(other == null) return false;
    if(!(other instanceof Token)) return false;
    Token from = (Token)other;
    if(type != from.getType()) return false;
    // Only the value of the receiving token is checked, so a token without a value equals any
    // token of the same type, while identifiers x and y differ.
    if((value != null) && !value.equals(from.getValue()))
      return false;
    return true;
  }
}
