/*
 * A JSplitPane with a borderless, transparent frame and a 5 px divider whose look comes from
 * DividerBorder.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

final class ThinDividerSplitPane extends JSplitPane {

    public ThinDividerSplitPane() {
        // Installing BasicSplitPaneUI directly gives access to its divider, whose border then
        // draws the grip dots.
        BasicSplitPaneUI ui = new BasicSplitPaneUI();
        setUI(ui);
        ui.getDivider().setBorder(new DividerBorder(this));
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        setMinimumSize(new Dimension(20, 20));
        setDividerSize(5);
    }

    /**
     * Left empty so a look-and-feel change does not replace the UI and the divider border set in
     * the constructor.
     */
    @Override
    public void updateUI() {
    }
}
