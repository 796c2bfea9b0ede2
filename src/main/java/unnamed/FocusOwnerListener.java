/*
 * Reacts to keyboard focus manager property changes for the pane. Every change first hides the
 * link popup and takes it off the pane. When the new permanent focus owner is a LayoutItem, it
 * becomes the pane's focusedComponent. If that item is a child of the pane and is locked, the
 * popup is added back on the popup layer, bound to the item and laid out at the pane's scale. The
 * context help then shows the item's form node.
 */
package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLayeredPane;

class FocusOwnerListener implements PropertyChangeListener {
    final ReportPane owner;

    FocusOwnerListener(ReportPane pane) {
        this.owner = pane;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        if (owner.popup != null) {
            owner.popup.setVisible(false);
            owner.remove(owner.popup);
        }
        if ("permanentFocusOwner".equals(propertyName)) {
            if (event.getNewValue() != null && event.getNewValue() instanceof LayoutItem) {

                owner.focusedComponent = (LayoutItem) event.getNewValue();

                if (owner.focusedComponent != null && owner.getIndexOf(((Component) owner.focusedComponent)) != -1) {
                    if (owner.focusedComponent.isLocked()) {

                        owner.add(owner.popup, JLayeredPane.POPUP_LAYER);
                        owner.popup.setHandle(owner.focusedComponent);
                        owner.popup.layout(owner.scaleX, owner.scaleY);
                        owner.popup.setVisible(true);


                    }

                    owner.module.getContextHelpPanel().setCurrentNode(owner.focusedComponent.getFormNode());
                }
            }

        }
    }
}
;
