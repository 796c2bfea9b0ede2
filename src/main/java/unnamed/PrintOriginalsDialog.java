/*
 * Dialog that lists the document's pages in a table and prints the selected one. Selecting a row
 * moves the main module's page selection, relabels the print button with the page number and
 * enables the button only for a printable page. Pressing the button loads per-page settings and,
 * in adjust mode, opens an options dialog. It then runs a modal PrintPageTask, which calls
 * printPage back on this dialog, and finally marks the row printed and refreshes the table. The
 * radio buttons and the checkbox mirror the shared PreviewSettings instance: they are loaded from
 * it after each sub-dialog and written back on every click.
 */
package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.util.DefaultUnitConverter;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PrintOriginalsDialog extends BaseDialog implements ActionListener, ListSelectionListener {
    
    /**
     * Supplies the page selection model, which drives the table rows and the current page, and the
     * document, which is printed and records printed pages.
     */
    protected MainModule mainModule;
    protected PageTable pageTable;
    protected PageTableModel pageTableModel;
    
    // Controls *******************************************************************
    
    private UIFButton printPageButton;
    private UIFButton setupPrinterButton;
    private UIFButton closeButton;
    private JRadioButton printWithAdjustRadio;
    private JRadioButton printDirectRadio;
    private JCheckBox printListingsCheckBox;
    
    // Constructors ***************************************************************
    
    public PrintOriginalsDialog(MainModule mainModule) {
        super();
        setTitle(getLocalizedText("MainTitle"));
        this.mainModule = mainModule;
        // initComponents must run before buildContent, because buildContent only places the
        // controls created there.
        initComponents();
    }
    
    // Initialisierung ************************************************************
    
    private void initComponents() { // In Konstruktor aufgerufen
        printPageButton = new UIFButton(ActionManager.getSharedAction("printPage"));
        printPageButton.addActionListener(this);
        printPageButton.setHorizontalTextPosition(SwingConstants.LEADING);
        printPageButton.setFont(printPageButton.getFont().deriveFont(Font.BOLD));
        // The gap between the button text and its icon is 15 horizontal dialog units, converted to
        // pixels for this button's font.
        printPageButton.setIconTextGap(
                DefaultUnitConverter.getInstance().dialogUnitXAsPixel(15, printPageButton));
        setupPrinterButton = new UIFButton(getLocalizedText("SetupPrinter"));
        setupPrinterButton.addActionListener(this);
        closeButton = new UIFButton(getLocalizedText("btnClose"));
        closeButton.addActionListener(this);
        printWithAdjustRadio = new JRadioButton(getLocalizedText("PrintWithAdjust"));
        printDirectRadio = new JRadioButton(getLocalizedText("PrintDirect"));
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(printWithAdjustRadio);
        radioGroup.add(printDirectRadio);
        printWithAdjustRadio.addActionListener(this);
        printDirectRadio.addActionListener(this);
        printListingsCheckBox = new JCheckBox(getLocalizedText("PrintListings"));
        printListingsCheckBox.addActionListener(this);
        // Both sources come from mainModule, so mainModule must be set before this line, as the
        // constructor does.
        pageTableModel = new PageTableModel(this, this.mainModule.getPageSelectionModel(), this.mainModule.getDocument());
        pageTable = new PageTable(this, pageTableModel);
        // Registered after the table exists; valueChanged then keeps the print button and the page
        // selection in step with the table.
        pageTable.getSelectionModel().addListSelectionListener(this);        
        // loadSettings runs last because it sets the radio buttons and the checkbox created above.
        loadSettings();
    }
    
    // Workhorse
    
    protected JComponent buildContent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTablePanel(), BorderLayout.CENTER);
        panel.add(createButtonBar(), BorderLayout.SOUTH);
        pack();
        return panel;        
    }
    
    private JComponent createTablePanel() {
        FormLayout layout = new FormLayout(
                "max(pref;300dlu):grow",
                "pref, 1dlu, fill:pref:grow, 8dlu, fill:pref, 4dlu, bottom:pref, 6dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(getLocalizedText("TableTitle"),     cc.xy(1, 1));
        builder.add(createTableScrollPanel(),                    cc.xy(1, 3));
        builder.add(createTableAndButtonsPanel(),                cc.xy(1, 5));
        builder.addSeparator("",                                 cc.xy(1, 7)); 
        return builder.getPanel();
    }
    
    private JComponent createTableAndButtonsPanel() {
        // The options box sits on the left and the print-page box on the right; both grow, with an
        // 8dlu gap between them.
        FormLayout layout = new FormLayout(
                "fill:pref:grow, 8dlu, fill:pref:grow",
                "fill:pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(createOptionsPanel(),   cc.xy(1, 1));
        builder.add(createPrintPagePanel(),   cc.xy(3, 1));
        return builder.getPanel();
    }
        
    private JComponent createOptionsPanel() {
        FormLayout layout = new FormLayout(
                "2dlu, pref, 6dlu, pref:grow, 2dlu",
                "pref, 2dlu, pref, 4dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(getLocalizedText("TitleOptions"),    cc.xyw(1, 1, 5));
        builder.add(printWithAdjustRadio,                    cc.xy(2, 3));
        builder.add(printDirectRadio,                        cc.xy(4, 3));
        builder.add(printListingsCheckBox,                   cc.xyw(2, 5, 4));
        return builder.getPanel();
    }
    
    private JComponent createPrintPagePanel() {
        FormLayout layout = new FormLayout(
                "2dlu, fill:pref:grow, 2dlu",
                "pref, 2dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(getLocalizedText("PrintPage"), cc.xyw(1, 1, 3));
        builder.add(createPrintButtonPanel(), cc.xy(2, 3));
        return builder.getPanel();
    }
    
    private JComponent createPrintButtonPanel() {
        FormLayout layout = new FormLayout(
                "fill:pref:grow",
                "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setBorder(Borders.DLU2_BORDER);
        CellConstraints cc = new CellConstraints();        
        builder.add(printPageButton, cc.xy(1, 1));                
        return builder.getPanel();        
    }
    
    private JComponent createButtonBar() {
        ButtonBarBuilder builder = new ButtonBarBuilder();
        // The glue pushes Close to the right edge and keeps Setup at the left.
        builder.addFixed(setupPrinterButton);
        builder.addGlue();
        builder.addRelatedGap();
        builder.addFixed(closeButton);
        return builder.getPanel();
    }
    
    private JComponent createTableScrollPanel() {
        // Except on Mac, a header 14 pixels high or lower grows by 6; for example, 14 becomes 20,
        // while 15 is left as it is.
        if (!Utilities.IS_OS_MAC) {
            Dimension header = pageTable.getTableHeader().getPreferredSize();
            if (header.height <= 14) {
                header.height += 6;            
            }
            pageTable.getTableHeader().setPreferredSize(header);
        }
        // Column reordering is off, so column 0 always holds the page name and column 1 the
        // status, as setupColumns expects by index.
        pageTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane result = new JScrollPane(pageTable);        
        // The width of 1 leaves the width to the surrounding layout; 75 pixels is the preferred
        // visible height.
        pageTable.setPreferredScrollableViewportSize(new Dimension(1, 75));        
        // Preselects the row at the page selection model's current position.
        pageTable.setupColumns(mainModule.getPageSelectionModel().getPosition());
        Color windowColor = UIManager.getColor("window");
        result.getViewport().setOpaque(false);
        result.getViewport().setBackground(windowColor);
        result.setOpaque(false);
        // Empty panels fill the two corners beside the vertical scrollbar.
        result.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new JPanel());
        result.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, new JPanel());
        // Hintergrund bleibt auch nach einem Look-and-Feel-Wechsel in der Fensterfarbe
        JPanel panel = new JPanel(new GridLayout(0, 1)) {
            public void updateUI() {
                super.updateUI();
                setBackground(UIManager.getColor("window"));
            }
        };
        panel.add(result);
        return panel;  
    }
    
    // Settings
    
    private void loadSettings() {
        // Exactly one radio button ends up selected, since both belong to one ButtonGroup.
        if (PreviewSettings.getInstance().isAdjustment()) {
            printWithAdjustRadio.setSelected(true);
        } else {
            printDirectRadio.setSelected(true);
        }
        printListingsCheckBox.setSelected(PreviewSettings.getInstance().isListings());
    }
    
    private void saveSettings() {
        // Writes both choices into the shared PreviewSettings in memory; PreviewSettings.save() is
        // called only when Close is pressed.
        PreviewSettings.getInstance().setAdjustment(printWithAdjustRadio.isSelected());
        PreviewSettings.getInstance().setListings(printListingsCheckBox.isSelected());        
    }
    
    // Event-Handling *************************************************************
    
    /**
     * Wird aktiviert wenn einer der Buttons oder eine der Optionen gedrückt wird.
     */
    
    public void actionPerformed(ActionEvent e) { 
        // Wurde Button "Drucker setup..." gedrückt?        
        if (e.getSource().equals(setupPrinterButton)) {
            // PrinterSetupDialog works on the same PreviewSettings instance, so the controls are
            // reloaded after it closes.
            new PrinterSetupDialog().open();
            loadSettings();
            return;
        }
        
        if (e.getSource().equals(printPageButton)) {
            // valueChanged disables this button whenever no row is selected, so it is pressed only
            // with a selected row.
            printPageWithDialog(pageTable.getSelectedRow());
            return;
        }
        
        if (e.getSource().equals(closeButton)) {
            // Settings changed through the options are saved before the dialog closes.
            PreviewSettings.getInstance().save();
            doClose();
            return;
        }
        
        if (e.getSource().equals(printWithAdjustRadio) ||
            e.getSource().equals(printDirectRadio)     ||
            e.getSource().equals(printListingsCheckBox)) {
            // Any option click copies all three controls into the settings, not only the one
            // clicked.
            saveSettings();
            return;
        }
    }

    /**
     * Wird beim Auswählen einer Tabellenzeile ausgelöst.
     */
    
    public void valueChanged(ListSelectionEvent e) {
        // Nur "echte" Ereignisse behandeln
        if (e.getValueIsAdjusting()) {
            // Skips intermediate events while a selection is still changing, so only the final
            // selection is handled.
            return;
        }
        // Gültige Auswahl?
        boolean valid = (pageTable.getSelectedRow() != -1);
        // The button is disabled at once when no row is selected; for a valid row it is set again
        // below, according to whether the page is printable.
        printPageButton.setEnabled(valid);
        if (!valid) {
            return;
        }            
        BusyCursor.start(this);
        // Seitenauswahl anpassen
        mainModule.getPageSelectionModel().goTo(pageTable.getSelectedRow());
        // Seitennummer ermitteln und ButtonText setzen
        int pageNumber = mainModule.getPageSelectionModel().getPosition() + 1;
        // The localized text may contain "%n" as the place for the page number: "Print page %n
        // now" with page 3 gives "Print page 3 now". Text without "%n" gets the number appended
        // after a space, for example "Print 3".
        String buttonText = getLocalizedText("ButtonText");
        String[] ss = buttonText.split("%n");
        String buttonString = "";
        if ((ss != null) && (ss.length == 2)) {
            buttonString = ss[0] + String.valueOf(pageNumber) + ss[1];                
        } else {
            buttonString = buttonText + " " + String.valueOf(pageNumber);
        }
        printPageButton.setText(buttonString);
        // Button "Seite drucken" aktiv setzen wenn die Seite druckbar ist
        printPageButton.setEnabled(isPagePrintable(pageTable.getSelectedRow())); 
        BusyCursor.stop(this);
    }
    
    boolean isPagePrintable(int position) {
        int pageIndex = getPageForPosition(position);
        // -1 means no page exists for the position, which counts as not printable. Otherwise the
        // page's printable flag decides, as printing reads it (PageRenderer2, ListingPrinter).
        if (pageIndex != -1) {
            return mainModule.getDocument().getForm().getPage(pageIndex).isPrintable();
        } else {
            return false;
        }
    }
    
    /**
     * Maps a table position to a page index by counting only printable pages. For printable flags
     * [true, false, true], position 1 returns index 2. Returns -1, with a warning, when there are
     * fewer pages than the position requires.
     */
    int getPageForPosition(int position) {
        Project project = mainModule.getDocument().getForm();
        int matchingPosition = 0;
        // Walks the pages in order and counts only printable ones; a page that is not printable
        // never advances matchingPosition.
        for (int i = 0; i < project.getPageCount(); i++) {
            PageModel page = project.getPage(i);
            if (page.isPrintable()) {
                if (position == matchingPosition) {
                    return i;
                } else {
                    matchingPosition++;
                }
            }
        }
        System.err.println("WARN! dlgPrintOriginals.getPageForPosition: Unable to find page for position '" + position + "'.");
        // The -1 result is what isPagePrintable treats as not printable.
        return -1;
    }
    
    // Utilities ******************************************************************
    
    protected static String getLocalizedText(String suffix) {
        // For example, "PageName" becomes the key "dlgPrintOriginals.PageName.text", looked up
        // under "Framework".
        return Resources.getString("Framework", "dlgPrintOriginals." + suffix + ".text");
    }

    private void printPageWithDialog(int selectedRow) {
        // The per-page key is the document title, an underscore and the table row; for example,
        // title "Report" and row 2 give "Report_2". It is loaded before the options dialog opens
        // and before printing.
        String pageKey = mainModule.getDocument().getTitle() + "_" + selectedRow;
        PreviewSettings.getInstance().loadLocal(pageKey);
        if (printWithAdjustRadio.isSelected()) {
            PrintOptionsDialog dialog = new PrintOptionsDialog();
            dialog.open();
            // The options dialog can change PreviewSettings, so the controls are reloaded. On
            // cancel, the method returns before printing and before the row is marked printed.
            loadSettings();
            if (dialog.hasBeenCanceled()) {
                return;
            }
        }
        PrintPageTask task = new PrintPageTask(this, selectedRow);
        // Blocks until the task's doWork, which calls printPage with this row, has finished.
        task.runAndWait();
        task.dispose();                
        task = null;
        // The row is marked only after the print task returns; the status column shows it after
        // the refresh below.
        mainModule.getDocument().markPagePrinted(selectedRow);
        // fireTableDataChanged makes JTable clear its selection, so the selected row is saved
        // before the refresh and set again after it. Setting it again also triggers valueChanged.
        int selection = pageTable.getSelectedRow();
        pageTableModel.fireTableDataChanged();
        pageTable.getSelectionModel().setSelectionInterval(selection, selection);        
    }
    
    /**
     * Takes a table row, not a page index. The first FormPrinter pass always prints; the second
     * runs only when listings are enabled in the settings.
     */
    void printPage(int row) {
        // The table row is turned into a page index by counting printable pages only.
        int pageNumber = getPageForPosition(row);
        new FormPrinter(mainModule.getDocument(), false, true).printPage(pageNumber, false);
        if (PreviewSettings.getInstance().isListings()) {
            new FormPrinter(mainModule.getDocument(), true, false).printPage(pageNumber, true);
        }
    }
}
