// Stand-in for JGoodies UIF com.jgoodies.swing.panels.CardPanel (not served by any registry).
package com.jgoodies.swing.panels;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * A panel with a CardLayout; cards are added with their name as constraint, e.g.
 * add(panel, "info"), and shown by that name.
 */
public class CardPanel extends JPanel {

    public CardPanel() {
        super(new CardLayout());
    }

    public void showCard(String name) {
        ((CardLayout) getLayout()).show(this, name);
    }
}
