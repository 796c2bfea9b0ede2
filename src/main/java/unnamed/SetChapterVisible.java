/*
 * Implements setChapterVisible(flag, name, ...), which shows or hides named chapters of the form.
 * It evaluates the Boolean flag and gathers the distinct String chapter names, then passes each
 * name to the form. If the form reports a change for any of them, it notifies the sheet's change
 * listener once.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SetChapterVisible extends BuiltinFunction {
   public SetChapterVisible(Expression[] args) {
      super(args);

      // Only the first two arguments must be present; later ones may be null and are skipped
      // during evaluation.
      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objVisible = args[0].evaluate();
      if(isNull(objVisible))
         return null;

      if(!(objVisible instanceof Boolean))
         return null;

      ArrayList catlist = new ArrayList();

      // Index 0 holds the flag, so names start at 1; a non-String result is skipped and a repeated
      // name is kept once, so ("A", "B", "A") yields [A, B].
      for(int i=1; i<args.length; i++) {
         if(args[i] == null)
            continue;

         Object chapter = args[i].evaluate();
         if(!(chapter instanceof String))
             continue;

         if(catlist.indexOf(chapter) == -1)
            catlist.add(chapter);
      }

      // If no argument evaluated to a String, there is nothing to change and form is not
      // touched.
      if(catlist.size() == 0)
         return null;

      if(form != null) {
         boolean fSheetUpdated = false;

         boolean fVisible = ((Boolean)objVisible).booleanValue();
         for(int i=0; i<catlist.size(); i++) {
            String catname = (String)catlist.get(i);

            if(form.setChapterVisible(catname, fVisible)) {
               fSheetUpdated = true;
            }
         }

         // The listener is called once after the loop, not once per chapter, and only if some form
         // call returned true.
         if(sheet != null && fSheetUpdated) {
            ChangeListener handler = sheet.getChangeListener();
            if(handler != null)
               handler.stateChanged(new ChangeEvent(this));
         }
      }

      return null;
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("setChapterVisible(");
      for(int i=0; i<args.length; i++) {
         sb.append(args[i]);
         if(i < args.length-1)
            sb.append(", ");
      }
      sb.append(")");

      return sb.toString();
   }

   public static String getSyntax() {
      return "setChapterVisible(true|false, chapter_name [, chapter_name[, ...]])";
   }
}
