/*
 * Forwards left mouse clicks on a link button to that button's change listener.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkButtonMouseAdapter extends MouseAdapter {
  final LinkButton owner;

  LinkButtonMouseAdapter(LinkButton owner) {
    this.owner=owner;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getButton()==MouseEvent.BUTTON1) {
      // Set before firing so the listener can read the click.
      owner.lastEvent=e;
      owner.fireStateChanged();
    }
  }
}
