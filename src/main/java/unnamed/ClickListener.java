/*
 * When an enabled StateButton in state 1 gets a left click, it is set to state 0 with its
 * listeners notified, and a ClickRepaintTask is queued.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ClickListener extends MouseAdapter {
  final StateButton owner;


  ClickListener(StateButton b) {
    owner = b;
  }


  public void mouseClicked(MouseEvent evt) {
    if (owner.isEnabled() && (evt.getButton() == MouseEvent.BUTTON1)) {
      if (owner.getState() == 1) {
        owner.setStateAndNotify(0);
        SwingUtilities.invokeLater(new ClickRepaintTask(this));
      }
    }
  }

}
