/*
 * Shows a read-only dialog with the recipients, subject, body and attachment name of a mail that
 * could not be sent, so the user can send it by hand. The constructor asks the MailDataProvider to
 * build the attachment once and keeps its path. initComponents then creates every field from the
 * provider's data. buildContent only lays out those existing components, so initComponents must
 * have run before it. The attachment button copies the file to the clipboard on Windows and offers
 * a save dialog elsewhere.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;

import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.Streams;
import com.beltavia.app.tool.Workbench;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Shows a dialog that allows a interactive manual copy and paste
 * of email addresses and contents.
 */
public class UnableToSendMailDialog extends BaseDialog {

    /**
     * Package-visible because FileTransferable logs through it as well.
     */
    static final Logger LOGGER = Logger.getLogger(UnableToSendMailDialog.class.getName());

    /**
     * Loaded once for the class and shared by every dialog instance.
     */
    private static Icon errorIcon = Resources2.getIcon("UnableToSendMail.image");

    private MailDataProvider mailData;
    private UIFButton closeButton;
    
    private JTextPane messagePane;

    // Mail Message
    private JTextField toField;
    private JTextField ccField;
    private JTextField bccField;
    private JTextField subjectField;
    private JTextPane bodyPane;
    private JTextField attachmentField;
    private UIFButton attachmentButton;
    /**
     * Path of the attachment built in the constructor; the attachment name field, the clipboard
     * copy and the save action all read it.
     */
    private String filePath;

    // Construction ***********************************************************

    public UnableToSendMailDialog(MailDataProvider mailData) {
        setTitle(localize("Title"));
        this.mailData = mailData;
        // buildMailAttachment must run before initComponents, because getFileName reads filePath
        // when the attachment field is created.
        filePath = this.mailData.buildMailAttachment();
        initComponents();
    }

    private void initComponents() {
        closeButton = new UIFButton(localize("ButtonClose"));
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
        
        messagePane = createTextPane(localize("Message"));
        messagePane.setOpaque(false);

        // TO
        toField = new JTextField(MailAddressFormatter.format(mailData.getToList()));
        // Recipient fields are read-only, so the user can select and copy addresses but not change
        // them.
        toField.setEditable(false);

        // CC
        ccField = new JTextField(MailAddressFormatter.format(mailData.getCcList()));
        ccField.setEditable(false);

        // BCC
        bccField = new JTextField(MailAddressFormatter.format(mailData.getBccList()));
        bccField.setEditable(false);

        // SUBJECT
        subjectField = new JTextField(mailData.getSubjectOverride());
        subjectField.setEditable(false);

        // TEXT
        bodyPane = createTextPane(mailData.getBodyOverride());

        // Only the file name is shown, not the full path held in filePath.
        attachmentField = new JTextField(getFileName());
        attachmentField.setEditable(false);
        // The label and the click action branch on the same OS flag, so the button text always
        // matches what a click does.
        attachmentButton =
                new UIFButton(Utilities.IS_OS_WINDOWS
                        ? localize("ButtonToClipboard")
                        : localize("ButtonSaveTo"));
        attachmentButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (Utilities.IS_OS_WINDOWS) {
                    copyAttachment();
                } else {
                    saveAttachment();
                }
            }
        });
    }

    // Building ***************************************************************

    private Component buildEmailPanel() {
        // There are three columns: labels, a 4dlu gap, and fields that grow from 200dlu. Rows
        // alternate content and gaps, so content sits on odd rows 1 to 17. Row 13 is the 30dlu
        // body area, and the growing row 16 absorbs extra height above the closing separator.
        FormLayout layout =
                new FormLayout(
                        "right:pref, 4dlu, fill:200dlu:grow",
                        "fill:pref, 8dlu, " +
                        "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, " +
                        "4dlu, fill:30dlu, 4dlu, pref, 12dlu:grow, pref");
        PanelBuilder b = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        b.add(buildHeaderPanel(), cc.xyw(1, 1, 3));

        b.addSeparator(localize("EmailInfo"), cc.xyw(1, 3, 3));
        b.addLabel(localize("EmailTo") + ":", cc.xy(1, 5));
        b.add(toField, cc.xy(3, 5));
        b.addLabel("Cc:", cc.xy(1, 7));
        b.add(ccField, cc.xy(3, 7));
        b.addLabel("Bcc:", cc.xy(1, 9));
        b.add(bccField, cc.xy(3, 9));

        // SUBJECT
        b.addLabel(localize("EmailSubject") + ":", cc.xy(1, 11));
        b.add(subjectField, cc.xy(3, 11));

        // TEXT
        b.addLabel(localize("EmailText") + ":", cc.xy(1, 13, "right,top"));
        b.add(new JScrollPane(bodyPane), cc.xy(3, 13));

        // ATTACHMENT
        b.addLabel(localize("EmailAttachment") + ":", cc.xy(1, 15));
        b.add(buildAttachmentPanel(), cc.xy(3, 15));

        b.addSeparator("", cc.xyw(1, 17, 3));
        return b.getPanel();
    }

    private Component buildHeaderPanel() {
        // The icon keeps its preferred width, and the message takes the remaining width in a row
        // at least 30dlu tall.
        FormLayout layout = new FormLayout("pref, 10dlu, fill:1dlu:grow", "fill:max(30dlu;default)");
        PanelBuilder b = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        b.add(new JLabel(errorIcon), cc.xy(1, 1, "center,top"));
        // Both the scroll pane and its viewport are made non-opaque so the transparent message
        // pane shows the panel background behind it.
        JScrollPane p = UIFactory.createStrippedScrollPane(messagePane);
        p.setOpaque(false);
        p.getViewport().setOpaque(false);
        b.add(p, cc.xy(3, 1));
        return b.getPanel();
    }

    private Component buildAttachmentPanel() {
        // The attachment name stretches while the button keeps its preferred width.
        FormLayout layout = new FormLayout("pref:grow, 2dlu, pref", "pref");
        PanelBuilder b = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        b.add(attachmentField, cc.xy(1, 1));
        b.add(attachmentButton, cc.xy(3, 1));
        return b.getPanel();
    }

    // Misc *******************************************************************

    /**
     * Gets and returns a localizes string for the given key.
     * 
     * @param key
     *            The Key for the Texts.
     * @return The Text
     */
    protected static String localize(String key) {
        // Each key is wrapped as dlgUnableToSendMail.<key>.text in the Framework bundle; for
        // example, Title becomes dlgUnableToSendMail.Title.text. A key missing from the bundle
        // comes back as a [MISSING RESOURCE: ...] text rather than an exception.
        return Resources.getString("Framework", "dlgUnableToSendMail." + key + ".text");
    }

    // Overridings ************************************************************

    @Override
    protected void resizeHook(JComponent content) {
    // NOTHING
    }

    @Override
    public JComponent buildContent() {
        // The email panel fills the centre, and the bar from buildButtonBarWithClose sits below
        // it.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildEmailPanel(), BorderLayout.CENTER);
        panel.add(buildButtonBarWithClose(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Save Attachment.
     */
    final void saveAttachment() {
        FileDialog fileDialog = new FileDialog(Workbench.getActiveView(),
                localize("SaveAttachmnet"), FileDialog.SAVE);
        // The save dialog starts in the user's home directory.
        fileDialog.setDirectory(System.getProperty("user.home"));
        // A FileDialog is modal by default, so show() returns only after the user picks a file or
        // cancels.
        fileDialog.show();
        // The dialog was cancelled
        if (fileDialog.getFile() == null) {
            return;
        }

        try {
            // An IOException during the copy is reported through an error dialog and not rethrown.
            Streams.copyFile(new File(filePath), new File(fileDialog.getDirectory()
                    + fileDialog.getFile()));
        } catch (IOException e) {
            Dialogs
                    .showError(localize("UnableToSaveAttachment"));
        }
    }

    final void copyAttachment() {
        try {
            // Any Throwable, including clipboard access errors from the toolkit, is caught and
            // only logged, so a failed copy leaves the dialog open with no message to the user.
            FileTransferable.copyToClipboard(new File(filePath));
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Unable to copy file to Clipboard.", e);
        }
    }

    /**
     * Text panes are read-only, transparent and borderless so they look like labels while still
     * allowing selection and line wrapping.
     */
    private static JTextPane createTextPane(String text) {
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setMargin(new Insets(0, 0, 0, 0));
        textPane.setBorder(BorderFactory.createEmptyBorder());
        textPane.setText(text);
        return textPane;
    }

    private String getFileName() {
        // Returns only the last path element; for example, a path ending in report.pdf gives
        // report.pdf.
        return new File(filePath).getName();
    }
}
