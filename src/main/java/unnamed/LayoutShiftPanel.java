/*
 * Edits a horizontal and a vertical print shift as two integer fields, each set between two arrow
 * buttons that step it by one. Both fields report through one "value" property listener, which
 * copies the number into the SettingsGroup passed to the constructor. The group is therefore the
 * only store of the shift; nothing is buffered here. The arrow buttons change only the field
 * values, so a typed edit and a click both reach the group through that same listener. The
 * constructor creates every control, and buildPanel only lays them out, so buildPanel must come
 * after construction.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.uif.component.UIFToolBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Edits the X/Y print shift. Field values are written straight into the given SettingsGroup on
 * every change.
 */
public class LayoutShiftPanel implements ActionListener, PropertyChangeListener {
    
    // Daten **********************************************************************
    
    private String title;           // Titel der Verschiebungs-Anzeige
    /**
     * Shared with the caller rather than copied: the constructor reads its current X and Y as
     * starting values, and propertyChange calls setX or setY on it after every field change.
     */
    private SettingsGroup settings;
    
    // Referenzen *****************************************************************
    
    private BoundNumericTextField xSpinner;
    private BoundNumericTextField ySpinner;
    /**
     * Left and right step the X field, up and down step the Y field; all four report to
     * actionPerformed on this panel.
     */
    private UIFButton leftButton;
    private UIFButton rightButton;
    private UIFButton upButton;
    private UIFButton downButton;

    // Konstruktor ****************************************************************
    
    public LayoutShiftPanel(String title, SettingsGroup settings) {
        super();
        this.title = title;
        this.settings = settings;
        // The fields and buttons are created here so that buildPanel, which only places them,
        // finds them ready.
        initFields();        
    }
    
    private void initFields() {
        xSpinner = new BoundNumericTextField("X", (byte) 1);
        xSpinner.setValue(new Integer(settings.getX()));        
        xSpinner.setHorizontalAlignment(SwingConstants.CENTER);
        // Only the "value" property is watched, so other property events from the field never
        // reach propertyChange.
        xSpinner.addPropertyChangeListener("value", this);
        ySpinner = new BoundNumericTextField("Y", (byte) 1);
        ySpinner.setValue(new Integer(settings.getY()));        
        ySpinner.setHorizontalAlignment(SwingConstants.CENTER);
        ySpinner.addPropertyChangeListener("value", this);
        // Arrow Buttons
        leftButton = createArrowButton(PrinterSetupDialog.arrowLeftIcon);
        // Each arrow button is sized and wired the same way by createArrowButton, with this panel
        // as its action listener.
        rightButton = createArrowButton(PrinterSetupDialog.arrowRightIcon);
        upButton = createArrowButton(PrinterSetupDialog.arrowUpIcon);
        downButton = createArrowButton(PrinterSetupDialog.arrowDownIcon);
    }
    
    /**
     * Events are matched by their source. A null value counts as 0: it is put back into the field
     * and still written to settings, so setX and setY never receive a null. For example, clearing
     * the X field shows 0 again and calls setX(0).
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource().equals(xSpinner)) {
            int newValue = 0;
            if (xSpinner.getValue() != null) {
                newValue = ((Number)xSpinner.getValue()).intValue();
            } else {
                // The cleared field is reset to 0 so that the arrow buttons, which cast the value
                // to Number, find a number again.
                xSpinner.setValue(new Integer(0));
            }
            settings.setX(newValue);
            return;
        }        
        if (e.getSource().equals(ySpinner)) {
            int newValue = 0;
            if (ySpinner.getValue() != null) {
                newValue = ((Number)ySpinner.getValue()).intValue();
            } else {
                ySpinner.setValue(new Integer(0));
            }
            settings.setY(newValue);
            return;
        }        
    }
    
    // Event-Handling *************************************************************
    
    public void actionPerformed(ActionEvent e) {
        // Left and up subtract one, right and down add one; for example, X at 3 and a click on
        // left sets the field to 2. This method never touches settings; the field's "value"
        // listener carries the new number there.
        if (e.getSource().equals(leftButton)) {
            int newValue = ((Number)xSpinner.getValue()).intValue() - 1;
            xSpinner.setValue(new Integer(newValue));
            return;
        }
        if (e.getSource().equals(rightButton)) {
            int newValue = ((Number)xSpinner.getValue()).intValue() + 1;
            xSpinner.setValue(new Integer(newValue));
            return;
        }
        if (e.getSource().equals(upButton)) {
            int newValue = ((Number)ySpinner.getValue()).intValue() - 1;
            ySpinner.setValue(new Integer(newValue));
            return;
        }
        if (e.getSource().equals(downButton)) {
            int newValue = ((Number)ySpinner.getValue()).intValue() + 1;
            ySpinner.setValue(new Integer(newValue));
            return;
        }
    }

    /**
     * Erzeugt ein JPanel zur Einstellung der Druckverschiebung.
     */
    
    JComponent buildPanel() {        
        // Eleven columns: column 2 holds the axis name, 4 the left or up label, 6 the
        // arrow-field-arrow strip, 8 the right or down label and 10 the icon. Row 1 holds the
        // titled separator, and rows 3 and 5 hold the two axes.
        FormLayout layout = new FormLayout(
                "20dlu, max(40dlu;pref), 4dlu, right:pref, 2dlu, max(50dlu;pref), 2dlu, left:pref, 16dlu, pref, 2dlu:grow",
                "pref, 4dlu, pref, 4dlu, pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        // The separator spans all 11 columns, from column 1 through column 11.
        builder.addSeparator(title, cc.xyw(1, 1, 11));
        // Verschiebung links/rechts
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Horizontal"), cc.xy(2, 3));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Left"), cc.xy(4, 3));
        builder.add(createToolBar(leftButton, xSpinner, rightButton), cc.xy(6, 3));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Right"), cc.xy(8, 3));
        // Verschiebung oben/unten
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Vertical"), cc.xy(2, 5));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Up"), cc.xy(4, 5));
        builder.add(createToolBar(upButton, ySpinner, downButton), cc.xy(6, 5));
        builder.addLabel(PrinterSetupDialog.getLocalizedText("Down"), cc.xy(8, 5));
        // Icon
        builder.add(new JLabel(PrinterSetupDialog.shiftIcon), cc.xywh(10, 3, 1, 3));                
        return builder.getPanel();
    }
    
    private UIFButton createArrowButton(ImageIcon icon) {
        UIFButton result = new UIFButton(icon);
        result.setRolloverEnabled(true);
        result.addActionListener(this);
        Dimension d = result.getPreferredSize();
        // Makes the button square, using its preferred height for both sides; for example, a
        // preferred 30x22 becomes 22x22. Setting the minimum, preferred and maximum sizes alike
        // keeps the layout from stretching it.
        d = new Dimension(d.height, d.height);
        result.setMinimumSize(d);
        result.setPreferredSize(d);
        result.setMaximumSize(d);
        return result;
    }
    
    /**
     * Places three components in a row with a gap of 1 between neighbours; buildPanel uses it for
     * arrow, field, arrow.
     */
    private JComponent createToolBar(JComponent first, JComponent middle, JComponent last) {
        UIFToolBar result =  new UIFToolBar("");
        result.add(first);
        result.addGap(1);
        result.add(middle);
        result.addGap(1);
        result.add(last);
        return result;
    }
}
