/*
 * Shows the page print layout-shift settings and saves them when Print is pressed. The settings
 * come from PreviewSettings.getInstance(), and the constructor's initialize call builds a
 * LayoutShiftPanel over their local settings, along with the two buttons. buildContent places the
 * panel and a separator above the button bar. Print calls doAccept, which is overridden to save
 * the settings before the base accept runs. Cancel calls doCancel, with no save step in this
 * class. Focus traversal keys are extended on the dialog itself.
 */
package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Allows users to modify print options.
 */
public class PrintOptionsDialog
        extends BaseDialog {

    private UIFButton printButton;

    private UIFButton cancelButton;

    private LayoutShiftPanel layoutPanel;

    /**
     * Passed to the layout panel as its local settings and saved in doAccept.
     */
    private PreviewSettings options = PreviewSettings.getInstance();

    public PrintOptionsDialog() {
        setTitle(localize("MainTitle"));

        initialize();
    }

    /**
     * Adds the traversal keys first. They are set on the dialog window rather than on any child,
     * so the components need not exist yet.
     */
    void initialize() {
        addTraversalKeys();
        // Create the shift panels we need
        layoutPanel = new LayoutShiftPanel(
                localize("LocalLayoutShift"), options.getLocalSettings());

        printButton = new UIFButton(localize("btnPrint"));
        // The bold font is set before the size is measured, so the doubled width accounts for the
        // bold text.
        printButton.setFont(printButton.getFont().deriveFont(Font.BOLD));
        Dimension d = printButton.getPreferredSize();
        // Doubles only the preferred width; for example, a preferred 80 by 24 becomes 160 by 24.
        d.width *= 2;
        printButton.setPreferredSize(d);
        setDefaultButton(printButton);
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doAccept();
            }
        });
        cancelButton = new UIFButton(localize("btnCancel"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
    }

    @Override
    protected JComponent buildContent() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createMainPanel(), BorderLayout.CENTER);
        mainPanel.add(createButtonBar(), BorderLayout.SOUTH);
        pack();
        return mainPanel;
    }

    private JComponent createMainPanel() {
        // One column, the wider of its preferred size and 250dlu, that grows. Rows are the shift
        // panel, a 10dlu gap, the separator and an 8dlu bottom gap.
        FormLayout mainLayout = new FormLayout(
                "max(pref;250dlu):grow", // columns
                "pref, 10dlu, pref, 8dlu"); // rows
        PanelBuilder mainBuilder = new PanelBuilder(mainLayout);
        CellConstraints cc = new CellConstraints();
        mainBuilder.add(layoutPanel.buildPanel(), cc.xy(1, 1));
        mainBuilder.addSeparator("", cc.xy(1, 3));
        return mainBuilder.getPanel();
    }

    private JComponent createButtonBar() {
        ButtonBarBuilder b = new ButtonBarBuilder();
        // The leading gap and glue push both buttons to the right. addFixed places them at their
        // own preferred sizes, which keeps Print's doubled width.
        b.addUnrelatedGap();
        b.addGlue();
        b.addFixed(printButton);
        b.addRelatedGap();
        b.addFixed(cancelButton);

        return b.getPanel();
    }

    @Override
    protected void resizeHook(JComponent contentPanel) {
    // No content resizing to be handled
    }

    @Override
    protected void build() {
        // Calls buildDialog(false) rather than build(). The traversal keys were already added in
        // initialize.
        super.buildDialog(false);
        setSize(initialSize);
        pack();

    }

    @Override
    public void doAccept() {
        // The settings are saved before the base accept runs.
        options.save();
        super.doAccept();
    }

    protected static String localize(String text) {
        // For example, "btnPrint" becomes "dlgPagePrintOptions.btnPrint.text" in the "Framework"
        // bundle.
        return Resources.getString(
                        "Framework",
                        "dlgPagePrintOptions." + text + ".text");
    }

    /**
     * Works like the password dialog's version, copying each unmodifiable key set before extending
     * it. The differences are that it sets keys on the dialog window, not its content pane, and
     * that Shift+Enter also moves focus backward.
     */
    private void addTraversalKeys() {
        // Start from the current forward traversal keys.
        Set focusTraversalKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);

        // Define new forward traversal keys.
        Set newFocusTraversalKeys = new HashSet(focusTraversalKeys);
        newFocusTraversalKeys.add(KeyStroke
                .getKeyStroke(KeyEvent.VK_TAB, 0));
        newFocusTraversalKeys.add(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0));

        // Associate new forward traversal keys.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                newFocusTraversalKeys);

        // Start from the current backward traversal keys.
        focusTraversalKeys = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

        // Define new backward traversal keys.
        newFocusTraversalKeys = new HashSet(focusTraversalKeys);
        newFocusTraversalKeys.add(KeyStroke.getKeyStroke(
                KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
        // Shift+Enter moves focus backward, mirroring plain Enter going forward.
        newFocusTraversalKeys.add(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK));

        // Associate new backward traversal keys.
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                newFocusTraversalKeys);
    }

}
