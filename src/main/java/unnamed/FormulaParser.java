/*
 * Recursive-descent parser that turns formula text into an Expression tree, with one method per
 * precedence level of the grammar above and each loop building left-associative operator nodes.
 * The static parse strips the leading "=" or "==", runs the chain from parseOr, requires that the
 * tokenizer is exhausted, then attaches the sheet and form to the whole tree. The instance keeps a
 * single lookahead token in currentToken, which advance refreshes. Syntax problems surface as
 * Error with localized messages.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/*
expr:
  expr-or

expr-or:
  expr-and
  expr-or "or" expr-and

expr-and:
  expr-equality
  expr-and "and" expr-equality

expr-equality:
  expr-comparison
  expr-equality "=" expr-comparison
  expr-equality "<>" expr-comparison

expr-comparison:
  expr-additive
  expr-comparison "<" expr-additive
  expr-comparison ">" expr-additive
  expr-comparison "<=" expr-additive
  expr-comparison ">=" expr-additive

expr-additive:
  expr-multiplicative
  expr-additive "+" expr-multiplicative
  expr-additive "-" expr-multiplicative

expr-multiplicative:
  expr-power
  expr-multiplicative "*" expr-power
  expr-multiplicative "/" expr-power
  expr-multiplicative "%" expr-power

expr-power:
  expr-unary
  expr-power "^" expr-primary

expr-unary:
  expr-primary
  "-" expr-primary
  "not" expr-primary
  
expr-primary:
  identifier
  identifier "(" args ")"
  number
  boolean
  string
  "(" expr ")"

identifier:
  letter _letter
  
_letter:
  (empty)
  letter _letter
  digit _letter
*/
public class FormulaParser {
  private static String EQUALS_SIGN = "=";
  private static String DOUBLE_EQUALS_SIGN = EQUALS_SIGN + EQUALS_SIGN;
  /**
   * Parse and return a formula.
   */
  public static Expression parse(
    String formula,
    DataModule sheet,
    Project form
  ) {
    // One or two characters are dropped whether or not they are equal signs, so the formula is
    // expected to start with "=", and "==" is checked first; "=a+1" parses "a+1".
    int n = 0;
    if(isDoubleEqualsPrefix(formula)) {
      n = DOUBLE_EQUALS_SIGN.length();
    } else {
      n = EQUALS_SIGN.length();
    }
    FormulaParser p = new FormulaParser(formula.substring(n));
    Expression expr = p.parseOr();
    // Leftover tokens mean parseOr stopped early, e.g. "=a b" leaves the identifier b unread.
    if(!p.atEnd()) {
      throw new Error(localizeFunctionMessage("ParseError")+" "+formula);
    }
    // A null tree means no primary was found at the start, as with the empty formula "=".
    if(expr != null) {
      expr.setSheet(sheet);
      expr.setForm(form);
      return expr;
    } else {
      throw new Error(">>> "+localizeFunctionMessage("ParseError")+" "+formula);
    }
  }
  public static boolean isEqualsPrefix(String formula) {
    return StringUtils.startsWith(formula, EQUALS_SIGN);
  }
  public static boolean isDoubleEqualsPrefix(String formula) {
    return StringUtils.startsWith(formula, DOUBLE_EQUALS_SIGN);
  }
  private FormulaTokenizer lexer;
  private Token currentToken;
  /**
   * Primes the lookahead so every parse method can inspect currentToken at once.
   */
  public FormulaParser(String formula) {
    lexer = new FormulaTokenizer(new StringReader(formula));
    advance();
  }
  protected boolean atEnd() {
    return currentToken.equals(Token.EOF);
  }
  protected Expression parseOr() {
    Expression left = parseAnd();
    // Or binds loosest, so a and b or c groups as (a and b) or c.
    while(currentToken.equals(Token.OR)) {
      advance();
      left = new OrOperator(left, parseAnd());
    }
    return left;
  }
  protected Expression parseAnd() {
    Expression left = parseEquality();
    while(currentToken.equals(Token.AND)) {
      advance();
      left = new And(left, parseEquality());
    }
    return left;
  }
  protected Expression parseEquality() {
    Expression left = parseComparison();
    while(
      currentToken.equals(Token.EQUAL) ||
      currentToken.equals(Token.NOT_EQUAL)
    ) {
      if(currentToken.equals(Token.EQUAL)) {
        advance();
        left = new Equal(left, parseComparison());
      } else if(currentToken.equals(Token.NOT_EQUAL)) {
        advance();
        left = new NotEqual(left, parseComparison());
      }
    }
    return left;
  }
  protected Expression parseComparison() {
    Expression left = parseAdditive();
    // Only one comparison per chain is allowed: after a < b is built, another comparison operator
    // throws MissingANDOR, so a < b < c must be split with and/or.
    while(isComparisonOperator()) {
      if(currentToken.equals(Token.GREATER)) {
        advance();
        left = new GreaterThan(left, parseAdditive());
        
      } else if(currentToken.equals(Token.GREATER_EQUAL)) {
        advance();
        left = new GreaterOrEqual(left, parseAdditive());
        
      } else if(currentToken.equals(Token.LESS)) {
        advance();
        left = new LessThan(left, parseAdditive());
        
      } else if(currentToken.equals(Token.LESS_EQUAL)) {
        advance();
        left = new LessOrEqual(left, parseAdditive());
      }
      if(isComparisonOperator()) {
        throw new Error(localizeFunctionMessage("MissingANDOR"));
      }
    }
    return left;
  }
  protected boolean isComparisonOperator() {
    return
      currentToken.equals(Token.LESS_EQUAL) ||
      currentToken.equals(Token.GREATER_EQUAL) ||
      currentToken.equals(Token.LESS) ||
      currentToken.equals(Token.GREATER)
    ;
  }
  protected Expression parseAdditive() {
    Expression left = parseMultiplicative();
    while(
      (currentToken.equals(Token.PLUS)) ||
      (currentToken.equals(Token.MINUS)))
    {
      if (currentToken.equals(Token.PLUS)) {
        advance();
        left = new AddOperator(left, parseMultiplicative());
      } else if(currentToken.equals(Token.MINUS)) {
        advance();
        left = new Subtract(left, parseMultiplicative());
      }
    }
    return left;
  }
  protected Expression parseMultiplicative() {
    Expression left = parsePower();
    // Identity comparison works here because the tokenizer returns the shared constants for '*',
    // '/' and '%'.
    while(
      (currentToken == Token.MULTIPLY) ||
      (currentToken == Token.DIVIDE) ||
      (currentToken == Token.PERCENT)
    ) {
      if(currentToken.equals(Token.MULTIPLY)) {
        advance();
        left = new MultiplyOperator(left, parsePower());
      } else if(currentToken.equals(Token.DIVIDE)) {
        advance();
        left = new Divide(left, parsePower());
      } else if(currentToken.equals(Token.PERCENT)) {
        advance();
        left = new Modulo(left, parsePower());
      }
    }
    return left;
  }
  protected Expression parsePower() {
    Expression left = parseUnary();
    // The exponent is parsed as a primary, not a unary, so 2^3^2 is (2^3)^2. A signed exponent
    // such as 2^-1 leaves a null right operand, which the operator constructor rejects.
    while(currentToken.equals(Token.POWER)) {
      advance();
      left = new PowerOperator(left, parsePrimary());
    }
    return left;
  }
  // '-' expr
  // 'not' expr
  protected Expression parseUnary() {
    // Negation is rewritten as multiplication by -1; "not" wraps the operand, whatever it is.
    boolean sign = currentToken.equals(Token.MINUS);
    boolean logic = currentToken.equals(Token.NOT);
    if(sign || logic) {
      advance();
    }
    // Only one prefix is taken: in -2^2 the primary 2 is negated first and parsePower then raises
    // (2 * -1) to 2, giving 4.0, while --x finds no primary and yields null.
    Expression operand = parsePrimary();
    if((operand != null) && sign) {
      operand = new MultiplyOperator(operand, new NumberConstant(-1));
    }
    else if((operand != null) && logic) {
      operand = new Not(operand);
    }
    return operand;
  }
  protected Expression parsePrimary() {
    if(currentToken.equals(Token.LPAREN)) {
      advance();
      Expression expr = parseOr();
      if(!currentToken.equals(Token.RPAREN)) {
        throw new Error(localizeFunctionMessage("MissingBracket"));
      }
      advance();
      return expr;
    } else if(currentToken.isString()) {
      return parseString();
    } else if(currentToken.isIdentifier()) {
      return parseIdentifier();
    } else if(currentToken.isNumber()) {
      return parseNumber();
    } else if(currentToken.isBoolean()) {
      return parseBoolean();
    } else {
      return null;
    }
  }
  protected Expression parseIdentifier() {
    String name = currentToken.getText();
    advance();
    // The tokenizer lowercases identifiers, so PI and Pi are constants too, and the name e
    // likewise cannot name a cell.
    if(name.equalsIgnoreCase("pi")) {
      return new NumberConstant(Math.PI);
    } else if(name.equalsIgnoreCase("e")) {
      return new NumberConstant(Math.E);
    } else if(BuiltinFunction.isKnownFunction(name)) {
      return BuiltinFunction.create(name, parseArguments());
    } else {
      return new CellRef(name);
    }
  }
  protected Expression[] parseArguments() {
    if(currentToken.equals(Token.LPAREN)) {
      ArrayList args = new ArrayList();
      // Each round skips the '(' or ',' just seen and parses a full expression; empty parentheses
      // f() yield one null argument, which function constructors may reject.
      do {
        advance();
        args.add(parseOr());
      } while(currentToken.equals(Token.COMMA));
  
      if(!currentToken.equals(Token.RPAREN)) {
        throw new Error(localizeFunctionMessage("MissingBracket"));
      }
      Expression[] result = new Expression[args.size()];
      for(int i=0; i<args.size(); i++) {
        result[i] = (Expression)args.get(i);
      }
      advance();
      return result;
    } else {
      throw new Error(localizeFunctionMessage("MissingBrackets"));
    }
  }
  /**
   * Integer literals become long constants, all others double.
   */
  protected Expression parseNumber() {
    Number n = (Number)currentToken.getValue();
    advance();
    if(n instanceof Long) {
      return new NumberConstant(n.longValue());
    } else {
      return new NumberConstant(n.doubleValue());
    }
  }
  protected Expression parseString() {
    String s = currentToken.getStringValue();
    advance();
    return new StringConstant(s);
  }
  protected Expression parseBoolean() {
    Boolean b = (Boolean)currentToken.getValue();
    advance();
    return new BooleanConstant(b);
  }
  protected void advance() {
    try {
      // An IOException from the tokenizer, such as an unknown character or a malformed number,
      // becomes an Error whose text does not carry the tokenizer's message.
      currentToken = lexer.nextToken();
    } catch(IOException ex) {
      throw new Error("i/o error");
    }
  }
  protected static String localizeFunctionMessage(String key) {
    // Looks up text from Resources under group Functions and key Formula.<key>.text, e.g.
    // Formula.ParseError.text.
    return Resources.getString("Functions", "Formula."+key+".text");
  }
  public static String getSheetSeparator() {
    // Two colons, the separator the tokenizer keeps inside identifiers when custom connections are
    // on.
    return FormulaTokenizer.SHEET_SEPARATOR;
  }
}
