/*
 * An abstract Swing action that keeps a button model supplied through setModel.
 */
package unnamed;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;

public abstract class ModelAction extends AbstractAction
{
   private ButtonModel model;

   public void setModel(ButtonModel model)
   {
      this.model = model;
   }
}
