/*
 * Asks for a password. The constructor picks one of two titles and creates the controls.
 * buildContent lays out a labeled password field above a centered OK/Cancel bar. OK, or Enter in
 * the field, copies the typed characters into password and accepts the dialog, while Cancel
 * cancels it. getPassword returns the last accepted value, or the empty string if nothing was
 * accepted.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Prompts for a password.
 *
 */
public final class PasswordDialog2 extends BaseDialog implements ActionListener {

    /**
     * Changes only on accept, so after Cancel callers still get the previous value.
     */
    private String password = "";

    private UIFButton okButton;
    private UIFButton cancelButton;
    private JPasswordField passwordField;


    /**
     * Constructs a PasswordDialog2 that shows the main title.
     */
    public PasswordDialog2() {
        this(false);
    }

    /**
     * Constructs a PasswordDialog2 with the title chosen by the flag.
     *
     * @param userPassword  {@code true} for the user password title,
     *     {@code false} for the main title
     */
    public PasswordDialog2(boolean userPassword) {
        if (userPassword)
            setTitle(getLocalizedText("UserPwd"));
        else{
            setTitle(getLocalizedText("MainTitle"));
        }
        // Controls are created here, before buildContent places them into panels.
        createControls();
    }

    protected static String getLocalizedText(String resourceKey) {
        // For example btnOK reads dlgPassword.btnOK.text from the Framework bundle.
        return Resources.getString("Framework", "dlgPassword." + resourceKey + ".text");
    }

    private void createControls() {
        okButton       = new UIFButton(getLocalizedText("btnOK"));
        cancelButton   = new UIFButton(getLocalizedText("btnCancel"));
        passwordField = new JPasswordField(25);
        // Each typed character is shown as a filled circle.
        passwordField.setEchoChar('\u25CF');

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // A text field fires its action listener when Enter is pressed, so Enter submits like OK.
        passwordField.addActionListener(this);
    }

    @Override
    public JComponent buildContent() {
        JPanel dialogPanel = new JPanel(new BorderLayout());

         dialogPanel.add(createPasswordPanel(), BorderLayout.CENTER);
        dialogPanel.add(createButtonBar(), BorderLayout.SOUTH);
        pack();
        return dialogPanel;
    }

    private JComponent createButtonBar() {
        JPanel buttonBar;
        // On macOS Cancel is placed left of OK; elsewhere OK comes first.
        if (Utilities.IS_OS_MAC) {
            buttonBar = ButtonBarFactory.buildCenteredBar(cancelButton, okButton);
        } else {
            buttonBar = ButtonBarFactory.buildCenteredBar(okButton, cancelButton);
        }
        buttonBar.setOpaque(false);
        setDefaultButton(okButton);
        return buttonBar;
    }

    private JComponent createPasswordPanel() {
        // The label goes in column 1 and the field in the growing column 3; the 10dlu second row
        // adds space above the button bar.
        FormLayout layout = new FormLayout(
                "pref, 4dlu, pref:grow",
                "fill:pref, 10dlu"
        );

        PanelBuilder b = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        b.addLabel(getLocalizedText("Label"), cc.xy(1, 1));
        b.add(passwordField, cc.xy(3, 1));
        return b.getPanel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (okButton.equals(e.getSource()) || passwordField.equals(e.getSource())) {
            // The password is stored before doAccept runs, so getPassword already holds it at that
            // point.
            password = new String(passwordField.getPassword());
            doAccept();
        } else if (cancelButton.equals(e.getSource())) {
            doCancel();
        }
    }

    public String getPassword() {
        return password;
    }

    @Override
    protected void resizeHook(JComponent content) {
        // No implementation required.
    }

}
