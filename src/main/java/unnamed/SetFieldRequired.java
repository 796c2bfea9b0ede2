/*
 * Implements setFieldRequired(flag, field). It resolves the field cell from a CellRef argument
 * and, when the Boolean differs from the cell's current state, changes one of its flags and fires
 * an update on the cell.
 */
package unnamed;

import java.util.List;

public class SetFieldRequired extends BuiltinFunction {
   /**
    * True only while this instance is changing a cell and firing its update; a re-entrant evaluate
    * during that time returns null at once, so an update that runs this function again does not
    * recurse.
    */
   private boolean fChanging = false;

   public SetFieldRequired(Expression[] args) {
      super(args);

      if(args == null || args.length < 2)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      if(fChanging)
          return null;

      Object objRequired = args[0].evaluate();
      if(isNull(objRequired) || isNull((Object)args[0]))
         return null;

      if(!(objRequired instanceof Boolean))
         return null;

      if(!(args[1] instanceof CellRef))
         return null;

      ValueNode cell = ((CellRef)args[1]).getCell();
      if(cell != null) {
         boolean fRequired = ((Boolean)objRequired).booleanValue();

         // Skipping an unchanged value avoids firing an update for nothing.
         if(fRequired != cell.isReadOnly()) {
            fChanging = true;

            cell.setReadOnly(fRequired);
            cell.fireUpdated();

            fChanging = false;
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
      return "setFieldRequired(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setFieldRequired(true|false, field_name)";
   }
}
