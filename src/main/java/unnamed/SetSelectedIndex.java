package unnamed;

import java.util.List;

/**
* Set 0 based index to ComboBox.<br>
* <br>Usage:<br>
* setSelectedIndex(ComboBox, index)
*/
public class SetSelectedIndex extends BuiltinFunction {
    /**
     * True while the index is written and listeners are notified, so a nested evaluate in that
     * time returns null instead of writing again.
     */
    private boolean updating = false;
    
    /**
     * Creates object, checks syntax.
     */
    public SetSelectedIndex(Expression[] args) {

        super(args);

        if (args == null || args.length < 2)
            throw new Error("Syntax: " + usage());
    }

    /**
     * Collects references (cell names for evaluation order) from child expressions,
     * stores references in the list.
     * Checks for existance of the reference in the list before adding.
     * Disables AutoCalc for the ComboBox reference.
     */
    public void collectReferences(List list) {
        if (args != null) {
            for (int i = 0 ; i < args.length; i++) {
                if (args[i] != null) {
                    // Only the first argument gets AutoCalc disabled; the index argument is still
                    // calculated first. A reference is added once, using indexOf, which compares
                    // with equals.
                    if(args[i] instanceof CellRef) {
                        // don't need to calculate widget value to set its index
                        if (i == 0)
                            ((CellRef)args[i]).setAutoCalc(false);
                        
                        if (list.indexOf(args[i]) == -1)
                            list.add(args[i]);
                    } else {
                        // Other expressions add the references they need themselves.
                        args[i].collectReferences(list);
                    }
                }
            }
        }
    }

    public Object evaluate() {
        
        // don't set selected index multiple times
        if (updating)
            return null;
        
        // check args
        Object index = args[1].evaluate();
        if (isNull(index) || isNull(args[0]))
            return null;

        if (!(args[0] instanceof CellRef))
            return null;

        if (!(index instanceof Number))
            return null;

        ValueNode ref = ((CellRef)args[0]).getCell();
        if (ref != null && ref instanceof ChoiceItem) {
            updating = true;
            ChoiceItem choice = (ChoiceItem)ref;
            
            // intValue truncates a fractional index, so 2.9 selects index 2; the range is not
            // checked here.
            choice.setListIndex(((Number)index).intValue());
            choice.fireUpdated();
            updating = false;
        }
        
        // Returns true even when the first argument is not a ChoiceItem cell and nothing was set.
        return new Boolean(true);
    }

    public String toString() {
        return "setSelectedIndex(" + args[0] + ", " + args[1] + ")";
    }

    public static String usage() {
        return "setSelectedIndex(ComboBox, index)";
    }
}
