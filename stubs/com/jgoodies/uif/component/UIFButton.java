// Stand-in for JGoodies UIF com.jgoodies.uif.component.UIFButton (not served by any registry).
package com.jgoodies.uif.component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A dialog button.
 */
public class UIFButton extends JButton {

    public UIFButton(String text) {
        super(text);
    }

    public UIFButton(Action action) {
        super(action);
    }

    public UIFButton(Icon icon) {
        super(icon);
    }
}
