package unnamed;

import java.awt.Component;

import javax.print.PrintService;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** renders the printer menu to only show the name of the printer. */
class PrinterNameRenderer extends DefaultListCellRenderer {
    final PrinterPanel panel; // reference to enclosing class.

    PrinterNameRenderer(PrinterPanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * A PrintService is shown by its name instead of its toString text. Any other value passes to
     * the default renderer unchanged.
     */
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
        if (value instanceof javax.print.PrintService)
            value = ((javax.print.PrintService)value).getName();
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }    
}
