/*
 * Reacts to property changes of the value an ImageBlock is bound to: it reloads the block's image
 * from that value, reapplies visibility from the value's enabled flag and queues a repaint on the
 * event thread.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class ImageChangeListener implements PropertyChangeListener
{
    final ImageBlock owner;

    ImageChangeListener(ImageBlock owner)
    {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (owner.source == null)
            return;

        if ((owner.source instanceof BinaryField) || (owner.source instanceof ChoiceItem))
        {
            owner.image = ImageBlock.resolveImage(owner.control, owner.source);
        }

        owner.setVisible(owner.source.isEnabled());

        SwingUtilities.invokeLater(new ImageChangeRefresher(this));
    }
}
