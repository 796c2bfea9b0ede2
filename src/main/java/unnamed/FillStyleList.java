/*
 * Raw ArrayList holding FillStyle entries, read back through a cast in getStyle.
 */
package unnamed;

import java.util.ArrayList;

public final class FillStyleList extends ArrayList {
   public void addStyle(FillStyle style) {
      add(style);
   }
   
   public FillStyle getStyle(int index) {
      return (FillStyle)get(index);
   }
}
