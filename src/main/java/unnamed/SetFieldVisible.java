/*
 * Implements setFieldVisible(flag, field): when the Boolean differs from the cell's enabled state,
 * it sets that state silently and then asks the sheet to recompute its layout.
 */
package unnamed;

import java.util.List;

public class SetFieldVisible extends BuiltinFunction {
   public SetFieldVisible(Expression[] args) {
      super(args);

      if(args == null || args.length < 2)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objVisible = args[0].evaluate();
      if(isNull(objVisible) || isNull((Object)args[0]))
         return null;

      if(!(objVisible instanceof Boolean))
         return null;

      // As with the other field functions, args[1] is inspected as a CellRef node, not evaluated.
      if(!(args[1] instanceof CellRef))
         return null;

      ValueNode cell = ((CellRef)args[1]).getCell();
      if(cell != null) {
         boolean fVisible = ((Boolean)objVisible).booleanValue();

         // Layout is redone only on a real change, so repeated calls with the same value cost
         // nothing.
         if(fVisible != cell.isEnabled()) {
            cell.setEnabledSilently(fVisible);

            sheet.updateLayout();
         }
      }

      return null;
   }

   @Override
   public void collectReferences(List nodes) {
      // Auto-calc is switched off on the target reference before the base class collects
      // references.
      if(args != null && args.length > 1 && args[1] instanceof CellRef) {
         ((CellRef)args[1]).setAutoCalc(false);
      }

      super.collectReferences(nodes);
   }

   public String toString() {
      return "setFieldVisible(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setFieldVisible(true|false, field_name)";
   }
}
