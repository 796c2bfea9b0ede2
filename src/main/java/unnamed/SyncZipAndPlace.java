/*
 * Holds references to two controls and checks that their item and value lists mirror each other.
 * evaluate yields nothing; the static validateItemsValues does the check and throws an Error on
 * any mismatch. Four getters resolve each argument by name, either against the project form or
 * against the data sheet.
 */
package unnamed;

/**
 * SyncZipAndPlace checks that the items and values of a Zip control and a Place control
 * match crosswise.<br>
 * <br>Usage:<br>
 * SyncZipAndPlace(ControlZip, ControlPlace)
 */
public class SyncZipAndPlace extends BuiltinFunction {
    
    /**
     * Creates object, checks syntax.
     */
    public SyncZipAndPlace(Expression[] args) {
        super(args);

        // Both arguments must be present and non-null, or construction fails with the usage text.
        if (args == null || args.length < 2 || args[0] == null || args[1] == null)
            throw new Error("Syntax: " + usage());
    }

    public Object evaluate() {
        return null;
    }
    
    public static void validateItemsValues(String name1, String name2, String[] items1, String[] values1, String[] items2, String[] values2) {
        // All four lists being missing counts as a match.
        if(items1 == null && values1 == null && items2 == null && values2 == null) return;

        // Each control must have both lists or neither.
        if(items1 == null && values1 != null || items1 != null && values1 == null)
            throw new Error("Control '" + name1 + "' should have both Items and Values.");

        if(items2 == null && values2 != null || items2 != null && values2 == null)
            throw new Error("Control '" + name2 + "' should have both Items and Values.");

        // One control having lists while the other has none is a mismatch.
        if(items1 == null || items2 == null)
            throw new Error("Items and Values for controls '" + name1 + "'  and '" + name2 + "' do not match.");

        int length = items1.length;
        
        // All four arrays must have the same length as the first control's items.
        if(values1.length != length ||
          items2.length != length ||
          values2.length != length)
            throw new Error("Items and Values for controls '" + name1 + "'  and '" + name2 + "' have different size.");

        // Sorting copies leaves the caller's arrays in their original order.
        String[] it1 = copyArray(items1);
        String[] it2 = copyArray(items2);
        String[] v1 = copyArray(values1);
        String[] v2 = copyArray(values2);

        java.util.Arrays.sort(it1);
        java.util.Arrays.sort(it2);
        java.util.Arrays.sort(v1);
        java.util.Arrays.sort(v2);

        // The items of the first control must equal the values of the second as sorted lists, and
        // the reverse: items {A,B} with values {1,2} match items {2,1} with values {B,A}.
        if(java.util.Arrays.equals(it1, v2) && java.util.Arrays.equals(v1, it2))
            return;

        throw new Error("Items and Values for controls '" + name1 + "'  and '" + name2 + "' do not match.");
    }

    private static String[] copyArray(String[] orig) {
        String[] result = new String[orig.length];
        System.arraycopy(orig,0,result,0,orig.length);
        return result;
    }

    /**
     * Looks up the first argument by name in the form; null when no project is set or it is
     * not a cell reference.
     */
    public SceneNode getZipControl() {

        if(form == null)
            return null;

        Expression arg0 = args[0];
        
        // Only a cell reference supplies a name to look up; any other argument gives null.
        if(!(arg0 instanceof CellRef))
            return null;

        return form.findControl( ((CellRef)arg0).getName() );
    }

    public SceneNode getPlaceZipControl() {

        if(form == null)
            return null;

        Expression arg1 = args[1];

        if(!(arg1 instanceof CellRef))
            return null;

        // Resolves the second argument's name in the form, in the same way as the first.
        return form.findControl( ((CellRef)arg1).getName() );
    }

    /**
     * Same lookups against the sheet instead of the form.
     */
    public ValueNode getZipSheetControl() {

        // Returns null until setSheet has supplied a sheet.
        if(sheet == null)
            return null;
        
        Expression arg0 = args[0];
        
        if(!(arg0 instanceof CellRef))
            return null;

        return sheet.getItem( ((CellRef)arg0).getName() );
    }

    public ValueNode getPlaceSheetControl() {
        if(sheet == null)
            return null;
        
        Expression arg1 = args[1];

        if(!(arg1 instanceof CellRef))
            return null;

        // Resolves the second argument's name through sheet.getItem.
        return sheet.getItem( ((CellRef)arg1).getName() );
    }
    
    public String toString() {
        return "syncZipAndPlace(" + args[0] + ", " + args[1] + ")";
    }

    public static String usage() {
        return "syncZipAndPlace(controlZip, controlPlace)";
    }
}
