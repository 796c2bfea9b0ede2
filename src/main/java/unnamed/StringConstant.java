/*
 * Literal string node; evaluation and printing both return the stored text unchanged, without
 * quotes.
 */
package unnamed;

public class StringConstant extends Expression {
  protected String text;
  public StringConstant(String text) {
    super();
    this.text = text;
  }
  @Override
  public Object evaluate() {
    return text;
  }
  @Override
  public String toString() {
    return text;
  }
}
