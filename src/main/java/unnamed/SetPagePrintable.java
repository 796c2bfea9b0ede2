/*
 * Implements setPagePrintable(flag, page, ...), which sets the printable state of form pages. Page
 * arguments may be numbers or Strings handed to IntListParser.parseIntList, and all of them go
 * into one list. Each page in range then gets the flag.
 */
package unnamed;

import java.util.ArrayList;

public class SetPagePrintable extends BuiltinFunction {
   public SetPagePrintable(Expression[] args) {
      super(args);

      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objPrintable = args[0].evaluate();
      if(isNull(objPrintable))
         return null;

      if(!(objPrintable instanceof Boolean))
         return null;

      ArrayList pagelist = new ArrayList();

      for(int i=1; i<args.length; i++) {
         if(args[i] == null)
            continue;

         Object pageSpec = args[i].evaluate();

         // Duplicates are found with equals, so Integer 2 and Double 2.0 both stay; setting a page
         // twice gives the same result as setting it once.
         if(pageSpec instanceof Number) {
            if(pagelist.indexOf(pageSpec) == -1)
               pagelist.add(pageSpec);
         }
         else if(pageSpec instanceof String) {
             IntListParser.parseIntList((String)pageSpec, pagelist);
         }
      }

      // With no page numbers the form is not touched.
      if(pagelist.size() == 0)
         return null;

      if(form != null) {
         boolean fPrintable = ((Boolean)objPrintable).booleanValue();
         for(int i=0; i<pagelist.size(); i++) {
            // Page numbers are 1-based: page 1 is index 0, and intValue truncates 2.7 to page 2.
            int index = ((Number)pagelist.get(i)).intValue() - 1;

            // Out-of-range numbers such as 0 or one past the page count are skipped silently.
            if(index >= 0 && index < form.getPageCount()) {
               PageModel page = form.getPage(index);
               page.setPrintable(fPrintable);
            }
         }
      }

      // Unlike setPageVisible, no change listener is notified.
      return null;
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("setPagePrintable(");
      for(int i=0; i<args.length; i++) {
         sb.append(args[i]);
         if(i < args.length-1)
            sb.append(", ");
      }
      sb.append(")");

      return sb.toString();
   }

   public static String getSyntax() {
      return "setPagePrintable(true|false, page_number [, page_number[, ...]])";
   }
}
