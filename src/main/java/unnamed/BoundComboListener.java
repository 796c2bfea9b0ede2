/*
 * BoundComboBox registers this listener on its bound ChoiceItem. A "value_updated" event, matched
 * ignoring case, copies the item's current value into the combo; events arriving after unbinding
 * are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BoundComboListener
implements PropertyChangeListener
{
    BoundComboListener (BoundComboBox combo)
    {
    	this.combo = combo;
    }
    
    public void propertyChange (PropertyChangeEvent evt)
    {
        if (combo.boundValue == null)
        	return;
        
        if ("value_updated".compareToIgnoreCase(evt.getPropertyName()) == 0) 
        {
        	// List indexes are 1-based, so a listIndex of 3 selects row 2.
        	if (combo.boundValue.isIndexed() && combo.boundValue.getListIndex() != -1)
        		combo.setSelectedIndex(combo.boundValue.getListIndex()-1); 
        	else
        		combo.setValue(combo.boundValue.computeValue());  
        }
    }
    
    final BoundComboBox combo;
}
