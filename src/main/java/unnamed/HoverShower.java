package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/** Shows the target component while the mouse is over it.
 */
class HoverShower
    extends MouseAdapter 
{
    private JComponent target;
    final InfoPointBlock owner;

    /** Constructor
     * @param owner
     * @param target
     */
    public HoverShower(InfoPointBlock owner, JComponent target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
        // Resized to preferred size before showing, because the component may still have zero
        // size.
        target.setSize(target.getPreferredSize());
        target.setVisible(true);
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        // Hides as soon as the mouse leaves the target.
        target.setVisible(false);
    }
}
