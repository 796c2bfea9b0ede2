/*
 * Named reference node made for any identifier that is not a constant or a function. It evaluates
 * to the computed value of the cell bound through setCell, or to null while unbound, and also
 * carries a free value slot and an autoCalc flag for other code.
 */
package unnamed;

import java.util.List;

public class CellRef extends Expression {
  String name;
  ValueNode cell;
  Object value;
  boolean autoCalc = true;
  public CellRef(String name) {
    super();
    this.name = name;
    this.cell = null;
  }
  public String getName() {
    return name;
  }
  public void setCell(ValueNode cell) {
    this.cell = cell;
  }
  public ValueNode getCell() {
    return cell;
  }
  public void setValue(Object value) {
    this.value = value;
  }
  public Object getValue() {
    return value;
  }
  public boolean isAutoCalc() {
    return autoCalc;
  }
  public void setAutoCalc(boolean autoCalc) {
    this.autoCalc = autoCalc;
  }
  @Override
  public Object evaluate() {
    if(cell != null) {
      return cell.computeValue();
    } else {
      return null;
    }
  }
  @Override
  public String toString() {
    return name;
  }
  @Override
  public void collectReferences(List references) {
    // Adds itself only if the list does not already contain it.
    if(references.indexOf(this) == -1) {
      references.add(this);
    }
  }
}
