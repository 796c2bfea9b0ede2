// Stand-in for JGoodies UIF com.jgoodies.uif.builder.MenuBuilder (not served by any registry).
package com.jgoodies.uif.builder;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds a JMenu with a title and mnemonic, item by item.
 */
public class MenuBuilder {

    private final JMenu menu;

    public MenuBuilder(String text, char mnemonic) {
        menu = new JMenu(text);
        menu.setMnemonic(mnemonic);
    }

    public JMenuItem add(Action action) {
        return menu.add(action);
    }

    public JMenuItem add(JMenuItem item) {
        return menu.add(item);
    }

    public void addSeparator() {
        menu.addSeparator();
    }

    public JMenu getMenu() {
        return menu;
    }
}
