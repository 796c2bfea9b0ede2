/*
 * Dialog for choosing the forms printer, the listings printer and the print shift, all backed by
 * the shared PreviewSettings instance. The constructor runs a ReloadTask modally with this dialog
 * as its argument and waits for it to finish. initControls creates the three panels and the OK and
 * Cancel buttons, which must exist before buildContent places them. OK saves the settings and
 * closes the dialog. The shift panel writes into the global settings group on every change,
 * whether or not OK is pressed.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.beltavia.app.tool.HeaderPanel;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog zur Einstellung von Verschiebung der Druckseite und Einstellung der Drucker.
 */

public class PrinterSetupDialog extends BaseDialog {

    /**
     * These icons are loaded once, when the class is initialized, and shared as static fields;
     * LayoutShiftPanel takes the shift and arrow icons from here.
     */
    static ImageIcon shiftIcon = Resources2.getIcon("Verschiebungen.icon");
    static ImageIcon arrowLeftIcon = Resources2.getIcon("ArrowLeft.icon");
    static ImageIcon arrowRightIcon = Resources2.getIcon("ArrowRight.icon");
    static ImageIcon arrowUpIcon = Resources2.getIcon("ArrowUp.icon");
    static ImageIcon arrowDownIcon = Resources2.getIcon("ArrowDown.icon");
    
    // Controls *******************************************************************
    
    private UIFButton okButton;
    private UIFButton cancelButton;
    private PrinterPanel listingsPanel;
    private PrinterPanel formsPanel;
    private LayoutShiftPanel layoutShiftPanel;
    
    // Daten **********************************************************************

    private PreviewSettings settings;   // Referenz auf die Einstellungen

    // Konstruktoren **************************************************************    
    
    /**
     * Der Konstruktor erzeugt den Dialog.
     */
    
    public PrinterSetupDialog() {
        super();
        // This is the same instance that PrintOriginalsDialog reads, so changes made here show
        // there once its controls are reloaded.
        this.settings = PreviewSettings.getInstance();
        createSettingsPanelFocusInit();
    }
    
    // Erzeugung und Initialisierung ***********************************************
    
    private void createSettingsPanelFocusInit() { // In Konstruktor aufgerufen

        // Vorbereitung modal als Aufgabe ausführen
        ReloadTask task = new ReloadTask(this);
        // runAndWait blocks until the task completes; the task is then disposed and the reference
        // dropped.
        task.runAndWait();
        task.dispose();                
        task = null;
    }

    void initControls() {
        setupFocusKeys();
        // The listings panel edits the standard printer setting, and the forms panel edits the
        // original printer setting.
        listingsPanel = new PrinterPanel(this, getLocalizedText("ListingsPrinter"), settings.getStdPrinter());
        formsPanel = new PrinterPanel(this, getLocalizedText("FormsPrinter"), settings.getOrgPrinter());
        // The shift panel edits the global SettingsGroup in place, so changes are live before OK.
        layoutShiftPanel = new LayoutShiftPanel(getLocalizedText("LayoutShift"), settings.getGlobalSettings());
        okButton = new UIFButton(getLocalizedText("btnOK"));
        okButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doAccept();
                    }
                });
        cancelButton = new UIFButton(getLocalizedText("btnCancel"));
        cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doCancel();
                    }
                });
    }
    
    // Workhorse
    
    protected void resizeHook(JComponent content) {
    }
    
    
    // Implements Dialog **********************************************************
    
    protected void build() {
        // pack runs after setSize, so the final size follows the preferred size of the built
        // content.
        super.buildDialog(false);
        setSize(initialSize);
        pack();
    }
    
    public void doAccept() {
        // The settings are saved before the base accept closes the dialog.
        settings.save();
        super.doAccept();
    }

    // Implements DialogExt *******************************************************
    
    protected JComponent buildHeader() {
        return new HeaderPanel(
                getLocalizedText("MainTitle"),
                getLocalizedText("Header"),
                Resources2.getIcon("printSetup.icon"));
    }
    
    protected JComponent buildContent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createSettingsPanel(), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
        return panel;        
    }

    private JComponent createButtonPanel() {
        // OK and Cancel are aligned to the right, and the bar is transparent so the dialog
        // background shows through.
        JPanel panel = ButtonBarFactory.buildRightAlignedBar(okButton, cancelButton);
        panel.setOpaque(false);
        return panel;        
    }    
    
    private JComponent createSettingsPanel() {
        // Row 1 holds the forms printer, row 3 the shift, row 5 the listings printer and row 9 a
        // separator; row 7 stays empty as extra spacing.
        FormLayout layout =new FormLayout(
                "max(pref;250dlu):grow", 
                "pref, 10dlu, pref, 6dlu, pref, 10dlu, pref, 10dlu, pref, 8dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(formsPanel.buildPanel(), cc.xy(1, 1));                
        builder.add(layoutShiftPanel.buildPanel(), cc.xy(1, 3));
        builder.add(listingsPanel.buildPanel(), cc.xy(1, 5));                
        builder.addSeparator("", cc.xy(1, 9)); 
        return builder.getPanel();        
    }
    
    // Utilities ******************************************************************
    
    protected static String getLocalizedText(String suffix) {
        return Resources.getString("Framework", "dlgPrinterSetup." + suffix + ".text");
    }
    
    // Tab- und Enter-Key für den Fokuswechsel            

    private void setupFocusKeys() {
        // Forward:
        Set accept = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        // The set returned by getFocusTraversalKeys cannot be modified, so it is copied before
        // keys are added.
        Set acceptFwd = new HashSet(accept);
        acceptFwd.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        // Enter moves focus forward like Tab, and Shift+Enter below moves it backward. Tab and
        // Shift+Tab are added as well; a HashSet keeps each key only once if it is already
        // present.
        acceptFwd.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, acceptFwd);
        // Backward:
        Set acceptBwd = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        Set acceptBwdBwd = new HashSet(acceptBwd);
        acceptBwdBwd.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
        acceptBwdBwd.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, acceptBwdBwd);    
    }
    
}
