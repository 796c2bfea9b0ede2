// Stand-in for JGoodies UIF com.jgoodies.uif.component.ToolBarButton (not served by any registry).
package com.jgoodies.uif.component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button: not focusable; like JToolBar.add(Action), it hides the action's text when the
 * action has an icon.
 */
public class ToolBarButton extends JButton {

    public ToolBarButton(Action action) {
        super(action);
        setFocusable(false);
    }

    public ToolBarButton(Icon icon) {
        super(icon);
        setFocusable(false);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
        setHideActionText(a != null
                && (a.getValue(Action.SMALL_ICON) != null || a.getValue(Action.LARGE_ICON_KEY) != null));
        super.configurePropertiesFromAction(a);
    }
}
