package unnamed;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.layout.Resizer;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.Workbench;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base of the application's modal dialogs: an optional header above the content, OK/Cancel or
 * Close button bars, and the apply/accept/cancel/close paths. The dialog is built once, on the
 * first {@link #open()}, and shown modal and centred on the current frame.
 */
public abstract class BaseDialog extends JDialog {

    /** The packed size of the built dialog; set by {@link #buildDialog(boolean)}. */
    protected Dimension initialSize;

    private boolean built = false;

    private boolean canceled = false;

    protected BaseDialog() {
        super(Workbench.getCurrentFrame(), true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (canClose()) {
                    doCancel();
                }
            }
        });
    }

    // Building ***************************************************************

    /**
     * Builds a resizable dialog.
     */
    protected void build() {
        buildDialog(true);
    }

    /**
     * Puts the header (if any) above the content, lets resizeHook adjust the content, packs the
     * dialog and keeps the packed size as initialSize.
     */
    protected void buildDialog(boolean resizable) {
        JPanel pane = new JPanel(new BorderLayout());
        JComponent header = buildHeader();
        if (header != null) {
            pane.add(header, BorderLayout.NORTH);
        }
        JComponent content = buildContent();
        content.setBorder(Borders.DIALOG_BORDER);
        pane.add(content, BorderLayout.CENTER);
        setContentPane(pane);
        resizeHook(content);
        setResizable(resizable);
        pack();
        initialSize = getSize();
    }

    /**
     * Returns the header component; none by default.
     */
    protected JComponent buildHeader() {
        return null;
    }

    protected abstract JComponent buildContent();

    /**
     * Gives the content the default proportions.
     */
    protected void resizeHook(JComponent content) {
        Resizer.DEFAULT.resizeDialogContent(content);
    }

    // Buttons ****************************************************************

    protected JComponent buildButtonBarWithOKCancel() {
        JComponent bar = ButtonBarFactory.buildOKCancelBar(createOKButton(true), createCancelButton());
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return bar;
    }

    protected JComponent buildButtonBarWithClose() {
        UIFButton button = new UIFButton(localize("btnClose"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doClose();
            }
        });
        setDefaultButton(button);
        JComponent bar = ButtonBarFactory.buildCloseBar(button);
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return bar;
    }

    /**
     * Creates the OK button, the default button: it accepts and closes the dialog, or only
     * applies the values if <code>close</code> is false.
     */
    protected UIFButton createOKButton(final boolean close) {
        UIFButton button = new UIFButton(localize("btnOK"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (close) {
                    doAccept();
                } else {
                    doApply();
                }
            }
        });
        setDefaultButton(button);
        return button;
    }

    protected UIFButton createCancelButton() {
        UIFButton button = new UIFButton(localize("btnCancel"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
        return button;
    }

    /**
     * Creates a help button for the given help id. No help set exists; the button opens the
     * support page, as the Help menu does.
     */
    protected JButton createHelpButton(String helpId) {
        UIFButton button = new UIFButton(localize("btnHelp"));
        button.setActionCommand(helpId);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.openUrl(Resources.getString("Resource", "supportURL.path"));
            }
        });
        return button;
    }

    /**
     * Sets the button that Enter triggers; null for none.
     */
    protected void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }

    // Actions ****************************************************************

    /**
     * Stores the values of the dialog; nothing by default.
     */
    public void doApply() {
    }

    /**
     * Applies the values and closes the dialog as accepted.
     */
    public void doAccept() {
        doApply();
        canceled = false;
        close();
    }

    public void doCancel() {
        canceled = true;
        close();
    }

    public void doClose() {
        close();
    }

    /**
     * Tells whether the window's close box may cancel the dialog.
     */
    protected boolean canClose() {
        return true;
    }

    // Opening and closing ****************************************************

    /**
     * Builds the dialog on first use, centres it on the current frame and shows it modal; returns
     * when the dialog is closed.
     */
    public void open() {
        if (!built) {
            build();
            built = true;
        }
        canceled = false;
        setLocationRelativeTo(Workbench.getCurrentFrame());
        setVisible(true);
    }

    public void close() {
        setVisible(false);
        dispose();
    }

    public boolean hasBeenCanceled() {
        return canceled;
    }

    private static String localize(String key) {
        return Resources.getString("Framework", "BaseDialog." + key + ".text");
    }
}
