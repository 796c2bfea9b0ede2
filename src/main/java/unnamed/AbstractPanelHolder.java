/*
 * Base for holders that build a Swing panel on request: createPanel calls the subclass's
 * buildPanel and keeps the result in panel.
 */
package unnamed;

import javax.swing.JPanel;

abstract class AbstractPanelHolder
{
    protected AbstractPanelHolder ()
    {
    }
    
    protected JPanel createPanel ()
    {
    	panel = buildPanel();
        return panel;
    }
    
    protected abstract JPanel buildPanel();
    
    public void refresh ()
    {
    }
    
    protected JPanel panel;
}
