/*
 * Implements setFieldWritable(flag, field), built like setFieldRequired. It resolves the cell from
 * a CellRef argument, updates one flag only when the flag would change, and fires an update,
 * guarded against re-entry.
 */
package unnamed;

import java.util.List;

public class SetFieldWritable extends BuiltinFunction {
   /**
    * Set across the change and fireUpdated so that an evaluate reached from that update returns
    * null instead of recursing.
    */
   private boolean fChanging = false;

   public SetFieldWritable(Expression[] args) {
      super(args);

      if(args == null || args.length < 2)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      if(fChanging)
          return null;

      Object objWritable = args[0].evaluate();
      if(isNull(objWritable) || isNull((Object)args[0]))
         return null;

      if(!(objWritable instanceof Boolean))
         return null;

      if(!(args[1] instanceof CellRef))
         return null;

      ValueNode cell = ((CellRef)args[1]).getCell();
      if(cell != null) {
         // The argument is inverted here: true gives false and false gives true, and that inverted
         // value is compared with isRequired().
         boolean fWritable = !((Boolean)objWritable).booleanValue();

         if(fWritable != cell.isRequired()) {
            fChanging = true;

            cell.setRequiredSilently(fWritable);
            cell.fireUpdated();

            fChanging = false;
         }
      }

      return null;
   }

   @Override
   public void collectReferences(List nodes) {
      if(args != null && args.length > 1 && args[1] instanceof CellRef) {
         ((CellRef)args[1]).setAutoCalc(false);
      }

      super.collectReferences(nodes);
   }

   public String toString() {
      return "setFieldWritable(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setFieldWritable(true|false, field_name)";
   }
}
