/*
 * Shows a hand cursor while the mouse is over the component, but only if the component is enabled
 * when the mouse enters. On exit it goes back to the cursor inherited from the parent.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class HandCursorListener extends MouseAdapter
{
    private JComponent component;

    public HandCursorListener(JComponent component)
    {
        this.component = component;
    }

    public void mouseEntered(MouseEvent event)
    {
        if(component.isEnabled())
            component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent event)
    {
        component.setCursor(null);
    }
}
