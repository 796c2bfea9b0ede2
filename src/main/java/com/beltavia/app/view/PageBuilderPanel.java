/*
 * Panel tied to a MainPageBuilder that passes look-and-feel changes on to the builder's page
 * component tree.
 */
package com.beltavia.app.view;

import com.jgoodies.swing.util.MySwingUtilities;

import javax.swing.JPanel;

class PageBuilderPanel extends JPanel {

    final MainPageBuilder builder;

    PageBuilderPanel(MainPageBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // The JPanel constructor calls updateUI before builder is assigned; the component count is
        // zero then, so this returns early.
        if (getComponentCount() == 0) {
            return;
        }

        // Propagate look-and-feel changes to the page component tree.
        MySwingUtilities.updateComponentTreeUI(builder.page);
    }
}
