/*
 * Orders scene nodes by the top-left corner of their bounds, using x first when horizontal is set
 * and y first otherwise, with the other coordinate breaking ties. GridNode uses it both to build
 * its sorted leaf list and to sort its direct children. The result therefore decides which leaf
 * each index-based text, flag or value refers to.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class PositionComparator implements Comparator {
   private boolean horizontal;
   final GridNode owner;

   public PositionComparator(GridNode grid, boolean horizontal) {
      this.owner = grid;
      this.horizontal = horizontal;
   }

   @Override
   public int compare(Object a, Object b) {
      // If either argument is not a SceneNode, the result is 1 and no bounds are compared.
      if (!(a instanceof SceneNode)) {
         return 1;
      } else if (!(b instanceof SceneNode)) {
         return 1;
      } else {
         Rectangle2D first = ((SceneNode)a).getBounds();
         Rectangle2D second = ((SceneNode)b).getBounds();
         double value1 = this.horizontal ? first.getX() : first.getY();
         double value2 = this.horizontal ? second.getX() : second.getY();
         if (value1 < value2) {
            return -1;
         } else if (value1 > value2) {
            return 1;
         } else {
            // Ties on the main axis are ordered by the other axis.
            value1 = this.horizontal ? first.getY() : first.getX();
            value2 = this.horizontal ? second.getY() : second.getX();
            if (value1 < value2) {
               return -1;
            } else if (value1 > value2) {
               return 1;
            } else {
               return 0;
            }
         }
      }
   }
}
