package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import com.beltavia.app.tool.BusyCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/** Panel to represent the printer devices in the system. */
class PrinterPanel implements ActionListener, PropertyChangeListener {
    /** Reference to owner dialog. */
    final PrinterSetupDialog owner;

    /**
     * The title of this panel (display).
     */
    private String title;

    /**
     * The current settings for this printing context.
     */
    private PrintSettings settings;

    /** The command to change the printer. */
    private JComboBox printerCombo;

    /** The command to change the paper tray. */
    private JComboBox trayCombo;

    /** A second paper tray selection. */
    private JComboBox copiesCombo;

    /** number of copies. */
    private BoundNumericTextField copiesSpinner;

    /** Current printer for this context. */
    private PrintService printService;

    /** Create a Paper panel instance based on information in the given PrintSettings object. */
    public PrinterPanel(PrinterSetupDialog owner, String title, PrintSettings settings) {
        this.owner = owner;
        this.title = title;
        this.settings = settings;
        initComponents();
    }

    /**
     * Dispatches on the event source. Only the printer combo triggers a tray reload; the two tray
     * combos just store the chosen tray's value.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource().equals(this.printerCombo)) {
            //  adjust the tray selections.
            PrintService item = (PrintService)printerCombo.getSelectedItem();
            // Reselecting the same queue does nothing. Names compare case-insensitively, as in
            // findPrinter.
            if(null != item && !item.getName().equalsIgnoreCase(settings.getPrinterName())) {
                BusyCursor.start();
                settings.setPrinterName(item.getName());
                // then update the selection from the new choices.
                updateTrays(trayCombo, item, -1);
                updateTrays(copiesCombo, item, -1);
                BusyCursor.stop();
            }
        }
        else if(evt.getSource().equals(trayCombo)) {
            MediaTray item = (MediaTray)trayCombo.getSelectedItem();
            // store the chosen tray.
            if(null != item)
                settings.setTray(item.getValue());
        }
        else if(evt.getSource().equals(copiesCombo)) {
            MediaTray item = (MediaTray)copiesCombo.getSelectedItem();
            // store the chosen tray.
            if(null != item)
                settings.setAlternateTray(item.getValue());
        }
    }

    /** Update the printing preferences settings here.
     *@param e The property change event.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // A null value is replaced by 1, so settings never receive an empty count.
        if(e.getSource().equals(this.copiesSpinner)) {
            int count = 0;
            if(null != copiesSpinner.getValue())
                count = ((Number)copiesSpinner.getValue()).intValue();
            else {
                copiesSpinner.setValue(new Integer(1)); // set this field to non-null.
                count = 1;
            }

            settings.setCopies(count);
        }
    }

    /** Produce a printer tray panel.     */
    public JComponent buildPanel() {
        // Columns are indent, label, gap, field and a growing filler. Rows 1, 3, 5 and 7 hold
        // content, with 4dlu gaps between them.
        FormLayout layout = new FormLayout(
            "20dlu, max(60dlu;pref), 4dlu, max(140dlu;pref), 2dlu:grow",
            "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref");

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        // The separator spans all five columns.
        builder.addSeparator(title, cc.xyw(1, 1, 5));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Printer"), cc.xy(2, 3));
        builder.add(printerCombo, cc.xy(4, 3));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("PaperTrayA4"), cc.xy(2, 5));
        builder.add(trayCombo, cc.xy(4, 5));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("NumberOfCopies"), cc.xy(2, 7));
        builder.add(buildCopiesPanel(), cc.xy(4, 7));
        return builder.getPanel();
    }

    private JComponent buildCopiesPanel() {
        // The first column keeps the copies field narrow; the growing column takes up the
        // remaining width.
        FormLayout layout = new FormLayout(
            "max(20dlu;pref), 1dlu:grow",
            "pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(copiesSpinner, cc.xy(1, 1));
        // Non-opaque, so the enclosing panel's background shows through.
        builder.getPanel().setOpaque(false);
        return builder.getPanel();
    }

    /** Initialize all of the GUI components. */
    private void initComponents() {
        // setup the printing combobox here.
        printService = findPrinter(settings.getPrinterName());
        printerCombo = new JComboBox(lookupPrinters());
        printerCombo.setSelectedItem(printService);
        printerCombo.setRenderer(new PrinterNameRenderer(this));
        // The listener is added after the initial selection, so setting up the combo does not echo
        // values back into settings.
        printerCombo.addActionListener(this);
        trayCombo = new JComboBox(listTrays(printService));
        updateTrays(trayCombo, printService, settings.getTray());
        trayCombo.addActionListener(this);
        // second paper tray
        copiesCombo = new JComboBox();
        updateTrays(copiesCombo, printService, settings.getAlternateTray());
        copiesCombo.addActionListener(this);
        // number of copies field
        copiesSpinner = new BoundNumericTextField("X", (byte)1, 3);
        copiesSpinner.setValue(new Integer(settings.getCopies()));
        copiesSpinner.setHorizontalAlignment(JTextField.LEADING);
        // Only changes to the "value" property are reported here.
        copiesSpinner.addPropertyChangeListener("value", this);
    }

    /** Update the paper tray registered with the combo box to only show
     * supported selections.
     */
    private void updateTrays(JComboBox combo, PrintService ps, int v) {
        combo.setModel(new DefaultComboBoxModel(listTrays(ps)));
        combo.setSelectedItem(findTray(ps, v));
    }

    /** Locate any printers that we might be able to use.
     */
    private PrintService[] lookupPrinters() {
        PrintService []retval;
        try {
            retval = PrintServiceLookup.lookupPrintServices(null, null);            
        } catch(Throwable tw) {
            retval = new PrintService[]{};
        }
        return retval;
    }

    /** Locate the named print queue.
     * @param name The name to locate.
     * @return The named print service, else the default print service.
     */
    private PrintService findPrinter(String name) {
        if(null != name && name.length() > 0) {
            PrintService all[] = this.lookupPrinters();
            for(int i = 0; i < all.length; ++i) {
                if(name.equalsIgnoreCase(all[i].getName()))
                    return all[i];
            }
        }
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    /** List the paper trays supported by the printer. */
    private MediaTray[] listTrays(PrintService printService) {
        try {
        Media[] trays = (Media[])printService.getSupportedAttributeValues(Media.class, null, null);
        //  reduce media attribute list to actual paper trays.
        int qt = 0;
        for (int i = 0; i < trays.length; i++) {
            if (trays[i] instanceof MediaTray)
                qt++;
        }
        MediaTray []md = new MediaTray[qt];
        qt = 0;
        for (int i = 0; i < trays.length; i++)
            if (trays[i] instanceof MediaTray) {
                md[qt] = (MediaTray) trays[i];
                qt++;
            }
        return md;
        } catch (Throwable tw) {
            System.err.println("Unable to locate enumerate paper trays.");
            return new MediaTray[]{ MediaTray.MAIN };
        }
    }

    /** Locate the paper tray with the given value.
     * @param v The tray value to locate.
     * @return The paper tray, never null.
     */
    private MediaTray findTray(PrintService printService, int v) {
        MediaTray retval = MediaTray.MAIN;
        if(v >= 0) {
            try {
                MediaTray []all = this.listTrays(printService);
                for(int i = 0; i < all.length; ++i) {
                    if(all[i].getValue() == v) {
                        retval = all[i];
                        break;
                    }
                }
            } catch (Throwable tw) {
                // ignore the error, use the default retval setting.
            }
        }
        return retval;
    }
}
