/*
 * Contract for a control tied to a ValueNode through bind, unbind or clearBinding, carrying an id
 * and an index.
 */
package unnamed;

public abstract interface BoundControl
{
  public abstract String getControlId();

  public abstract void bind(ValueNode binding);

  public abstract void unbind();

  public abstract boolean isValueValid();

  public abstract int getIndex();

  public abstract void setIndex(int index);

  public abstract void clearBinding();
}
