package unnamed;

import com.jgoodies.swing.util.CompoundIcon;
import com.jgoodies.swing.util.MySwingUtilities;
import com.jgoodies.swing.util.NullIcon;
import com.jgoodies.uif.component.ToolBarButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *
 * Incorporates the normal "main" button into a drop-down
 * toolbar button. A mouse press on the main button behaves
 * like a normal button press. A mouse press on the drop-down
 * arrow brings up a popup menu.
 */

public final class DropDownButton extends JPanel {

    private JButton m_mainButton;

    private AbstractButton m_arrowButton;

    private JPopupMenu m_popupMenu;

    /**
     * When true, the main button opens the popup instead of running its action, and the arrow
     * mirrors its pressed and armed state.
     */
    protected boolean dropPressed;

    /**
     * Constructor
     */

    public DropDownButton(JButton mainButton, JPopupMenu menu) {
        m_mainButton = mainButton;
        m_popupMenu = menu;
        dropPressed = false;

        // Only a button with an Action is wrapped; a button driven by plain listeners keeps
        // running them even when dropPressed is set.
        Action mainAction = m_mainButton.getAction();
        if (mainAction != null) {
            m_mainButton.setAction(new PopupAwareAction(this, mainAction));
        }

        createArrowButton();
        layoutButtons();

        syncState(null);
    }

    /**
     * Creates the arrow button used for popping up the menu
     */

    private void createArrowButton() {

        // Keeps the arrow's rollover, enabled and (when dropPressed) pressed state in step with
        // the main button.
        m_mainButton.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                syncState(e);
            }
        });

        // The arrow height is 70% of the main button's preferred height if it has an icon, else
        // 16. For example, 30 gives 21.
        int mainHeight = m_mainButton.getIcon() != null
                ? (int) (m_mainButton.getPreferredSize().height * 0.7)
                : 16;

        Icon arrowIcon = new DownArrowIcon();

        CompoundIcon compoundIcon = new CompoundIcon(
                new NullIcon(new Dimension(arrowIcon.getIconWidth(),
                        mainHeight)), arrowIcon,
                0);

        m_arrowButton = new ToolBarButton(compoundIcon);
        Insets arrowMargins = m_arrowButton.getMargin();
        // Zero left and right margins keep the arrow button narrow.
        m_arrowButton.setMargin(new Insets(arrowMargins.top, 0,
                arrowMargins.bottom, 0));

        // Fixing minimum, preferred and maximum to the main button's height keeps both buttons
        // level in any layout.
        int mainPrefHeight = m_mainButton.getPreferredSize().height;
        Dimension arrowButtonSize = m_arrowButton.getPreferredSize();
        arrowButtonSize.height = mainPrefHeight;
        m_arrowButton.setMinimumSize(arrowButtonSize);
        m_arrowButton.setPreferredSize(arrowButtonSize);
        m_arrowButton.setMaximumSize(arrowButtonSize);

        m_arrowButton.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                syncRollover(e);
            }
        });

        // Clicking the arrow always opens the popup, whatever dropPressed is.
        m_arrowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onMainAction(e);
            }
        });

        // Both showing and hiding clear pressed on both buttons, so neither stays stuck pressed
        // around the popup.
        m_popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                onPopupHidden(e);
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                onPopupShown(e);
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * Lays out the main button and the arrow, adjusting
     * for the preferences of each among other things
     */

    protected void layoutButtons() {
        // The main button and then the arrow in one row. The arrow's REMAINDER ends the row, and a
        // weightx of 0 stops both from widening.
        setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        gc.fill = GridBagConstraints.VERTICAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weightx = 0;
        add(m_mainButton, gc);

        gc.gridwidth = GridBagConstraints.REMAINDER;
        add(m_arrowButton, gc);

        setOpaque(false);
    }

    /**
     * Fired when the arrow button is clicked
     */

    protected void onMainAction(ActionEvent e) {
        showPopup();
    }

    /**
     * Pops up the menu
     */

    protected void showPopup() {
        // Opens the popup directly below the main button, aligned with its left edge.
        m_popupMenu.show(m_mainButton, 0, m_mainButton.getHeight());
    }

    /**
     * Sync state
     */

    protected void syncState(ChangeEvent e) {

        m_arrowButton.getModel().setRollover(
                m_mainButton.getModel().isRollover());

        // Pressed and armed are mirrored only in drop mode; otherwise pressing the main button
        // leaves the arrow unpressed.
        if (dropPressed) {
            m_arrowButton.getModel()
                    .setPressed(m_mainButton.getModel().isPressed());
            m_arrowButton.getModel()
                    .setArmed(m_mainButton.getModel().isPressed());
        }

        m_arrowButton.getModel().setEnabled(m_mainButton.getModel().isEnabled());
    }

    /**
     * Sync rollover state
     */

    protected void syncRollover(ChangeEvent e) {
        // Rollover on either button highlights both. DefaultButtonModel fires no event when the
        // value is unchanged, so this and syncState do not loop.
        m_mainButton.getModel().setRollover(
                m_arrowButton.getModel().isRollover());
    }

    /**
     * Fired when the popup menu is hidden
     */

    protected void onPopupHidden(PopupMenuEvent e) {
        m_mainButton.getModel().setPressed(false);
        m_arrowButton.getModel().setPressed(false);
    }

    /**
     * Fired when the popup menu is displayed
     */

    protected void onPopupShown(PopupMenuEvent e) {
        m_mainButton.getModel().setPressed(false);
        m_arrowButton.getModel().setPressed(false);
    }

    /**
     * Adds this button to a tool bar
     */

    public void addToToolBar(JToolBar toolBar) {
        // Adding to the toolbar moves the two buttons out of this panel, since a component has
        // only one parent.
        toolBar.add(m_mainButton);
        toolBar.add(m_arrowButton);
    }

    /**
     * Sets whether the main button pops up the menu instead
     * of running its action, with the arrow button following
     * the main button's pressed state.
     *
     * @param b Should the drop section be active?
     */

    public void setDropPressed(boolean b) {
        dropPressed = b;
    }

    /**
     *
     * @return The drop down (arrow) button
     */

    public AbstractButton getArrowButton() {
        return m_arrowButton;
    }

    // Overriding methods of the JComponent

    public float getAlignmentX() {
        return m_mainButton.getAlignmentX();
    }

    public Dimension getMaximumSize() {
        // Reporting the preferred size as the maximum stops layouts from stretching this panel.
        return getPreferredSize();
    }

    public void updateUI() {
        super.updateUI();
        // The popup is not in this component tree, so it needs its own UI update. The null check
        // matters because JPanel's constructor calls updateUI before the field is set.
        if (m_popupMenu != null)
            MySwingUtilities.updateComponentTreeUI(m_popupMenu);
    }

}
