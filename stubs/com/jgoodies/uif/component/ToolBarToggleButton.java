// Stand-in for JGoodies UIF com.jgoodies.uif.component.ToolBarToggleButton (not served by any registry).
package com.jgoodies.uif.component;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * A tool bar toggle button: not focusable; it hides the action's text when the action has an icon.
 */
public class ToolBarToggleButton extends JToggleButton {

    public ToolBarToggleButton() {
        setFocusable(false);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
        setHideActionText(a != null
                && (a.getValue(Action.SMALL_ICON) != null || a.getValue(Action.LARGE_ICON_KEY) != null));
        super.configurePropertiesFromAction(a);
    }
}
