/*
 * Refreshes the owning box's selection and colors from its row on every connection event the row
 * fires.
 */
package unnamed;

 class RefreshListener2 implements java.beans.PropertyChangeListener
 {
  final ChoiceCheckBox enclosingComponent;

  RefreshListener2(ChoiceCheckBox c)
  {
      enclosingComponent=c;
  }

  public void propertyChange(java.beans.PropertyChangeEvent pce)
  {
      enclosingComponent.refresh();
  }
 }
