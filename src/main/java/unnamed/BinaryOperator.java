/*
 * Base for two-operand formula nodes: it holds the left and right sub-expressions and pushes the
 * sheet, form, row and column settings, reference collection and error binding down to both, so
 * callers only deal with the root of a tree. Subclasses supply evaluate and the symbol that
 * toString prints. The one-argument constructor leaves right null, and toString then prints the
 * symbol in front of the single operand.
 */
package unnamed;

import java.util.List;

public abstract class BinaryOperator extends Expression {
  protected boolean inverted = false;
  protected Expression left;
  protected Expression right;
  protected String operatorSymbol() {
    return "";
  }
  public BinaryOperator(Expression left) {
    if(left == null)
      throw new Error(formulaText("WrongOperationArg")+" '"+blank()+"'");
    this.left = left;
    this.right = null;
    this.left.copyPosition(this);
  }
  /**
   * A missing operand is rejected here with an Error, such as the null the parser returns when no
   * primary follows an operator.
   */
  public BinaryOperator(Expression left, Expression right) {
    if(left == null || right == null) {
      throw new Error(formulaText("WrongOperationArg")+" '"+blank()+"'");
    }
    this.left = left;
    this.right = right;
  }
  @Override
  public void collectReferences(List references) {
    // A direct CellRef operand is added only if the list does not already contain it; any other
    // operand is walked, so references nested deeper are found too.
    if(left != null) {
      if(left instanceof CellRef) {
        if(references.indexOf(left) == -1) {
          references.add(left);
        }
      } else {
        left.collectReferences(references);
      }
    }
    if(right != null) {
      if(right instanceof CellRef) {
        if(references.indexOf(right) == -1) {
          references.add(right);
        }
      } else {
        right.collectReferences(references);
      }
    }
  }
  @Override
  public void setRow(int position) {
    super.setRow(position);
    if(left != null) {
      left.setRow(position);
    }
    if(right != null) {
      right.setRow(position);
    }
  }
  @Override
  public void setColumn(int position) {
    super.setColumn(position);
    if(left != null) {
      left.setColumn(position);
    }
    if(right != null) {
      right.setColumn(position);
    }
  }
  @Override
  public boolean isError() {
    if(left != null && left.isError())
      return true;
    if(right != null && right.isError())
      return true;
    return false;
  }
  @Override
  public void bindControl(ValueNode control) {
    // Only operands that currently report an error receive the control.
    if(left != null && left.isError()) {
      left.bindControl(control);
    }
    if(right != null && right.isError()) {
      right.bindControl(control);
    }
  }
  @Override
  public void setSheet(DataModule sheet) {
    super.setSheet(sheet);
    if(left != null) {
      left.setSheet(sheet);
    }
    if(right != null) {
      right.setSheet(sheet);
    }
  }
  @Override
  public void setForm(Project form) {
    super.setForm(form);
    if(left != null) {
      left.setForm(form);
    }
    if(right != null) {
      right.setForm(form);
    }
  }
  @Override
  public String toString() {
    // The binary form prints fully parenthesized, e.g. (a + 1), so nesting stays visible.
    if(right != null) {
      return "("+left+" "+operatorSymbol()+" "+right+")";
    } else {
      return operatorSymbol()+left;
    }
  }
}
