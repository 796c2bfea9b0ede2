/*
 * Shows the link popup when the mouse enters a LayoutItem. The popup is first hidden and taken off
 * the pane. For a locked item only, it is then added back on the popup layer, bound to that item
 * and laid out at the pane's current scale.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;

class PopupHoverListener extends MouseAdapter {
    final ReportPane owner;

    PopupHoverListener(ReportPane pane) {
        this.owner = pane;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof LayoutItem) {
            if (owner.popup != null) {
                owner.popup.setVisible(false);
                owner.remove(owner.popup);
            }
            LayoutItem source = (LayoutItem) e.getSource();
            if (source.isLocked()) {

                owner.add(owner.popup, JLayeredPane.POPUP_LAYER);
                owner.popup.setHandle(source);
                owner.popup.layout(owner.scaleX, owner.scaleY);
                owner.popup.setVisible(true);

            }
        }
    }
}
;
