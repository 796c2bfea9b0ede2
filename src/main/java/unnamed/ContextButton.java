package unnamed;

import javax.swing.JButton;

/**
 * A button on a page that opens context actions; the page pane tells it apart from other sources of
 * change events.
 */
class ContextButton extends JButton {
}
