package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Updates the owner when its source changes.
  */
public class ChangeWatcher 
implements PropertyChangeListener
{
    final InfoPointBlock owner;

    /** Constructor.
     * @param owner1
     */
    protected ChangeWatcher(InfoPointBlock owner1) {
        this.owner = owner1;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events arriving before a source is attached are ignored.
        if (owner.source == null) {
            return;
        }

        // retrieve text from source
        owner.text = owner.source.getText();

        String svgText = owner.splitCaption(owner.text);

        // An empty split result keeps the previously loaded content.
        if (svgText.length() > 0) {
            owner.loadContent(svgText);
        }

        // follow source visibility and redraw
        owner.setVisible(owner.source.isVisible());
        // Layout is invalidated before repainting so the redraw uses the updated content and
        // visibility.
        owner.invalidate();
        owner.repaint();
    }
}
