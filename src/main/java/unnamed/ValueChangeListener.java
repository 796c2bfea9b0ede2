/*
 * Reacts to property events from a bound row, matching names case-insensitively: value_reset
 * resyncs the selected flag and group, value_updated mirrors the row into the box, and
 * value_changed goes to the box's single ChangeListener. Events arriving after unbind are ignored
 * because row is then null.
 */
package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;

class ValueChangeListener
      implements java.beans.PropertyChangeListener
{
   final ChoiceCheckBox enclosingComponent;

   ValueChangeListener(ChoiceCheckBox c)
   {
      enclosingComponent = c;
   }

   public void propertyChange(java.beans.PropertyChangeEvent pce)
   {
      if (enclosingComponent.row == null) return;

      if ("value_reset".equalsIgnoreCase(pce.getPropertyName()))
      {
         try
         {
            if (!enclosingComponent.cell.isSelected()) 
            {
               // With an unselected cell the flag follows the row's read-only state; exceptions
               // here are swallowed.
               enclosingComponent.selected = enclosingComponent.row.isReadOnly();
            }

            ButtonGroup bg = enclosingComponent.getButtonGroup();
            if ( bg != null && bg instanceof ToggleGroup)
               ((ToggleGroup)bg).syncSelection();
         } 
         catch (Exception localException)
         { }
      }

      if ("value_updated".equalsIgnoreCase(pce.getPropertyName()))
      {

         // Captured before setSelected so the checked-to-unchecked transition below can be
         // detected.
         boolean oldSelect=enclosingComponent.selected;
         // Setting the row's own value makes the item listener see no difference, so nothing is
         // written back.
         enclosingComponent.setSelected(enclosingComponent.row.getValue());
         enclosingComponent.setEnabled((!enclosingComponent.cell.isFormReadOnly()) && (!enclosingComponent.row.isRequired()));

         enclosingComponent.setVisible(enclosingComponent.row.isEnabled());
         if (!enclosingComponent.cell.isSelected()) 
         {
            enclosingComponent.selected = enclosingComponent.isRowCheckedValue();
         }

         // state transition from checked to unchecked? then clear
         if ( oldSelect && !enclosingComponent.isChecked())
            enclosingComponent.resetGroup();

         enclosingComponent.scheduleRepaint();
      } else if ("value_changed".equalsIgnoreCase(pce.getPropertyName()))
      {
         if (enclosingComponent.changeListener != null)
         {
            enclosingComponent.changeListener.stateChanged(new ChangeEvent(enclosingComponent.row));
         }
      }
   }
}
