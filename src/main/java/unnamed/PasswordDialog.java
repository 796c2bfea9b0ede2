/*
 * Collects a password typed twice and keeps it only when both entries match. The constructor
 * creates the buttons and password fields; build() then adds focus traversal keys to the content
 * pane, and buildContent supplies the body: the two-field form above an OK/Cancel bar.
 * actionPerformed is the single listener for both buttons. OK compares the fields: on a mismatch
 * it shows an error and clears both, otherwise it stores the text and calls doAccept. Cancel calls
 * doCancel. getPassword returns the stored value, which stays the empty string until OK succeeds
 * with matching entries.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.Dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * Dialog for entering and confirming a password.
 */
public final class PasswordDialog extends BaseDialog implements ActionListener {

    /**
     * Written only on a successful OK with matching fields; a mismatch or Cancel leaves it as it
     * was.
     */
    private String password = "";

    private UIFButton okButton;

    private UIFButton cancelButton;

    private JPasswordField passwordField;
    private JPasswordField confirmField;

    /**
     * Creates the controls here, before build, so that buildContent and createButtonBar have
     * components ready to place.
     */
    public PasswordDialog() {
        setTitle(localize("MainTitle"));
        createControls();
    }

    /**
     * Builds a key for the "Framework" bundle; for example "MainTitle" becomes
     * "dlgSetPassword.MainTitle.text".
     */
    protected static String localize(String text) {
        return Resources.getString("Framework", "dlgSetPassword." + text + ".text");
    }

    //
    // Creates all text fields, buttons, labels we need for the dialog.
    //
    private void createControls() {
        // Create both control buttons and add an action listener
        okButton = new UIFButton(localize("btnOK"));
        // Both buttons share this dialog as their listener; actionPerformed tells them apart by
        // the event source.
        okButton.addActionListener(this);
        cancelButton = new UIFButton(localize("btnCancel"));
        cancelButton.addActionListener(this);

        // Create the central components we need
        passwordField = new JPasswordField(25);
        // Both fields use the same echo glyph, so neither shows the typed characters.
        passwordField.setEchoChar('\u25cf');
        confirmField = new JPasswordField(25);
        confirmField.setEchoChar('\u25cf');
    }

    /**
     * Builds the dialog.
     */
    @Override
    protected void build() {
        super.build();
        // Runs after super.build, so the keys are added to the content pane that the base dialog
        // has set up.
        addTraversalKeys();
        setSize(initialSize);
        // pack runs last, so the window ends at its content's preferred size rather than at
        // initialSize.
        pack();
    }

    @Override
    public JComponent buildContent() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createPasswordPanel(), BorderLayout.CENTER);
        mainPanel.add(createButtonBar(), BorderLayout.SOUTH);
        pack();
        return mainPanel;
    }

    //
    // Build OK/Cancel button panel.
    //
    private JComponent createButtonBar() {
        JPanel bar;
        // On macOS the bar reads Cancel then OK; elsewhere OK comes first. Both orders are
        // right-aligned.
        if (Utilities.IS_OS_MAC)
            bar = ButtonBarFactory.buildRightAlignedBar(cancelButton,
                    okButton);
        else
            bar = ButtonBarFactory.buildRightAlignedBar(okButton,
                    cancelButton);

        bar.setOpaque(false);
        setDefaultButton(okButton);
        return bar;
    }

    private JComponent createPasswordPanel() {
        // Columns are label, a 4dlu gap and a growing field. Rows are password, gap, confirm, a
        // growing gap of at least 10dlu, separator and a 4dlu bottom gap, so extra height goes
        // above the separator.
        FormLayout layout = new FormLayout(
                "pref, 4dlu, pref:grow", // cols
                "pref, 6dlu, pref, 10dlu:grow, pref, 4dlu"); // rows
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(localize("Password"), cc.xy(1, 1));
        builder.add(passwordField, cc.xy(3, 1));
        builder.addLabel(localize("Confirm"), cc.xy(1, 3));
        builder.add(confirmField, cc.xy(3, 3));
        // The separator spans all three columns, starting at column 1.
        builder.addSeparator("", cc.xyw(1, 5, 3));
        return builder.getPanel();
    }

    // Interface Methods *********************************************

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events whose source is neither button fall through both branches and are ignored.
        if (okButton.equals(e.getSource())) {
            // Compares the full text of both fields. For example, "abc" against "abd" shows the
            // error, empties both fields and returns with the dialog still open. Two empty fields
            // count as a match and store "".
            if (!new String(passwordField.getPassword()).equals(new String(
                    confirmField.getPassword()))) {
                Dialogs
                        .showError(localize("DoesNotMatch"));
                passwordField.setText("");
                confirmField.setText("");
                return;
            }
            // This point is reached only when both fields hold equal text, so this read matches
            // the confirmation.
            password = new String(passwordField.getPassword());
            doAccept();
        } else if (cancelButton.equals(e.getSource())) {
            doCancel();
        }
    }

    /**
     * Returns the password set in the dialog. This value should only be
     * accessed after the dialog is committed.
     * 
     * @return the password input string.
     */
    public String getPassword() {
        return password;
    }

    @Override
    protected void resizeHook(JComponent contentPanel) {
        // Nothing to do.
    }

    /**
     * Container.getFocusTraversalKeys returns an unmodifiable set, so each set is copied into a
     * HashSet, extended and set back. Forward gains Tab and plain Enter. Backward gains Shift+Tab.
     */
    private void addTraversalKeys() {
        // Start from the current forward traversal keys.
        Container contentPane = getContentPane();
        Set focusTraversalKeys = contentPane
                .getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);

        // Define new forward traversal keys.
        Set newFocusTraversalKeys = new HashSet(focusTraversalKeys);
        newFocusTraversalKeys.add(KeyStroke
                .getKeyStroke(KeyEvent.VK_TAB, 0));
        // Plain Enter moves focus to the next field, for example from the password field to the
        // confirmation field.
        newFocusTraversalKeys.add(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0));

        // Associate new forward traversal keys.
        contentPane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                newFocusTraversalKeys);

        // Start from the current backward traversal keys.
        focusTraversalKeys = contentPane
                .getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

        // Define new backward traversal keys.
        newFocusTraversalKeys = new HashSet(focusTraversalKeys);
        newFocusTraversalKeys.add(KeyStroke.getKeyStroke(
                KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));

        // Associate new backward traversal keys.
        contentPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                newFocusTraversalKeys);
    }
}
