/*
 * A container node of type 9 that keeps its direct children in a list and attaches a text, a flag
 * and a float value to each leaf, in three maps keyed by the leaf node. Leaves are the direct
 * non-container children plus the children of container children, one level down. Every
 * index-based accessor rebuilds that leaf set through getSortedChildren, which orders it by
 * position with PositionComparator, so an index is a place in layout order, not insertion order.
 * writeBody saves the fixed properties, and writeExtra saves the children followed by the three
 * per-leaf lists. readExtra rebuilds the children first, then assigns the lists by sorted
 * position, then sorts, reindexes and recomputes bounds.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class GridNode extends SceneNode {
   private boolean horizontal;
   /**
    * Cached leaf count. countLeaves refreshes it, and writeBody saves whatever it holds at that
    * moment.
    */
   private byte count;
   private byte gridSize;
   private boolean wrapping;
   private float rowHeight;
   private float spacingX;
   private float spacingY;
   private String label;
   /**
    * Text per leaf node. insertChild seeds entries only for direct leaves; leaves inside container
    * children gain entries only through the setters.
    */
   private HashMap texts;
   private HashMap flags;
   private byte statusIndex;
   private byte maxIndex;
   private byte titleLayer;
   private byte columnHeaderLayer;
   private byte targetPage;
   private boolean landscape;
   private byte rowNumberOffset;
   private HashMap values;
   private boolean stretched;
   /**
    * Direct children only, in the order sortChildren last left them, or in insertion order before
    * that.
    */
   private NodeList2 items;

   /**
    * Besides the type byte 9, the defaults differ from plain zero in several places: grid size 1
    * with wrapping on, spacing 2 on both axes, status and max index -1, and row number offset 1.
    */
   public GridNode(PageModel owner) {
      super(owner, (byte)9);
      this.horizontal = true;
      this.count = 0;
      this.gridSize = 1;
      this.wrapping = true;
      this.rowHeight = 0.0F;
      this.spacingX = 2.0F;
      this.spacingY = 2.0F;
      this.label = "";
      this.texts = new HashMap();
      this.flags = new HashMap();
      this.statusIndex = -1;
      this.maxIndex = -1;
      this.titleLayer = 0;
      this.columnHeaderLayer = 0;
      this.targetPage = 0;
      this.landscape = false;
      this.rowNumberOffset = 1;
      this.values = new HashMap();
      this.stretched = false;
      this.items = new NodeList2();
      this.enabled = true;
   }

   /**
    * Starts from the same defaults as the other constructor and then copies the source through the
    * setters, so the setter rules apply to the copied values.
    */
   public GridNode(GridNode source) {
      super(source);
      this.horizontal = true;
      this.count = 0;
      this.gridSize = 1;
      this.wrapping = true;
      this.rowHeight = 0.0F;
      this.spacingX = 2.0F;
      this.spacingY = 2.0F;
      this.label = "";
      this.texts = new HashMap();
      this.flags = new HashMap();
      this.statusIndex = -1;
      this.maxIndex = -1;
      this.titleLayer = 0;
      this.columnHeaderLayer = 0;
      this.targetPage = 0;
      this.landscape = false;
      this.rowNumberOffset = 1;
      this.values = new HashMap();
      this.stretched = false;
      this.items = new NodeList2();
      this.enabled = true;
      this.setHorizontal(source.isHorizontal());
      this.setCount(source.countLeaves());
      this.setGridSize(source.getGridSize());
      // This runs after setGridSize, so the source's wrapping flag replaces the true that a grid
      // size of 1 forces.
      this.setWrapping(source.isWrapping());
      this.setRowHeight(source.getRowHeight());
      this.setSpacingX(source.getSpacingX());
      this.setSpacingY(source.getSpacingY());
      this.setLabel(source.getLabel());
      this.setStatusIndex(source.getStatusIndex());
      this.setMaxIndex(source.getMaxIndex());
      this.setTitleLayer(source.getTitleLayer());
      this.setColumnHeaderLayer(source.getColumnHeaderLayer());
      this.setTargetPage(source.getTargetPage());
      this.setLandscape(source.isLandscape());
      this.setRowNumberOffset(source.getRowNumberOffset());
      // isStretched reports false while the source wraps, so such a copy stores false whatever the
      // source's own field holds.
      this.setStretched(source.isStretched());

      // Each clone goes through onChildAdded, which gives every direct leaf an empty text, a false
      // flag and its width as value before the source's entries are copied over them.
      for(int i = 0; i < source.getChildCount(); ++i) {
         this.onChildAdded((SceneNode)source.getChild(i).clone());
      }

      byte leafCount = this.countLeaves();

      // Entries are matched by sorted position, so leaf i of the copy takes leaf i's text, flag
      // and value from the source. Any exception ends all three loops and leaves the remaining
      // leaves with the entries they already had.
      try {
         int i;
         for(i = 0; i < leafCount; ++i) {
            this.setTextAt(i, source.getTextAt(i));
         }

         for(i = 0; i < leafCount; ++i) {
            this.setFlagAt(i, source.isFlagAt(i));
         }

         for(i = 0; i < leafCount; ++i) {
            this.setValueAt(i, source.getValueAt(i));
         }
      } catch (Exception e) {
      }

   }

   @Override
   public Object clone() {
      return new GridNode(this);
   }

   @Override
   public void setOwner(PageModel model) {
      super.setOwner(model);

      for(int i = 0; i < this.getChildCount(); ++i) {
         this.getChild(i).setOwner(model);
      }

   }

   public boolean isHorizontal() {
      return this.horizontal;
   }

   public void setHorizontal(boolean value) {
      this.horizontal = value;
   }

   /**
    * Recounts on every call and stores the result in count. For example, three direct leaves plus
    * one container holding two children gives 5. Deeper nesting is not counted, and a total above
    * 127 wraps negative in the byte.
    */
   public byte countLeaves() {
      this.count = 0;

      for(int i = 0; i < this.getChildCount(); ++i) {
         if (this.getChild(i).isContainer()) {
            for(int j = 0; j < this.getChild(i).getChildCount(); ++j) {
               ++this.count;
            }
         } else {
            ++this.count;
         }
      }

      return this.count;
   }

   /**
    * The int is narrowed to a byte: 200 becomes -56. The index, layer, page and offset setters
    * narrow the same way.
    */
   public void setCount(int value) {
      this.count = (byte)value;
   }

   public byte getGridSize() {
      return this.gridSize;
   }

   /**
    * Values below 1 are ignored. The check runs before narrowing, so 256 passes it and stores 0. A
    * stored size of 1 also turns wrapping on.
    */
   public void setGridSize(int value) {
      if (value < 1) {
         return;
      }

      this.gridSize = (byte)value;
      if (this.gridSize == 1) {
         this.setWrapping(true);
      }

   }

   public boolean isWrapping() {
      return this.wrapping;
   }

   public void setWrapping(boolean value) {
      this.wrapping = value;
   }

   public float getRowHeight() {
      return this.rowHeight;
   }

   public void setRowHeight(float value) {
      this.rowHeight = value;
   }

   public float getSpacingX() {
      return this.spacingX;
   }

   public void setSpacingX(float value) {
      this.spacingX = value;
   }

   public float getSpacingY() {
      return this.spacingY;
   }

   public void setSpacingY(float value) {
      this.spacingY = value;
   }

   public String getLabel() {
      // Returns an interned copy, or an empty string when the field is null.
      return this.label != null ? (new String(this.label)).intern() : "";
   }

   public void setLabel(String value) {
      if (value != null) {
         this.label = (new String(value)).intern();
      } else {
         this.label = "";
      }

   }

   public int getStatusIndex() {
      return this.statusIndex;
   }

   public void setStatusIndex(int value) {
      this.statusIndex = (byte)value;
   }

   public int getMaxIndex() {
      return this.maxIndex;
   }

   public void setMaxIndex(int value) {
      this.maxIndex = (byte)value;
   }

   public int getTitleLayer() {
      return this.titleLayer;
   }

   public void setTitleLayer(int value) {
      this.titleLayer = (byte)value;
   }

   public int getColumnHeaderLayer() {
      return this.columnHeaderLayer;
   }

   public void setColumnHeaderLayer(int value) {
      this.columnHeaderLayer = (byte)value;
   }

   public int getTargetPage() {
      return this.targetPage;
   }

   public void setTargetPage(int value) {
      this.targetPage = (byte)value;
   }

   public boolean isLandscape() {
      return this.landscape;
   }

   public void setLandscape(boolean value) {
      this.landscape = value;
   }

   public boolean isStretched() {
      // The stored flag only takes effect while wrapping is off. With wrapping on this always
      // reports false.
      return !this.isWrapping() ? this.stretched : false;
   }

   public void setStretched(boolean value) {
      this.stretched = value;
   }

   public byte getRowNumberOffset() {
      return this.rowNumberOffset;
   }

   public void setRowNumberOffset(int value) {
      this.rowNumberOffset = (byte)value;
   }

   @Override
   public boolean isContainer() {
      return true;
   }

   @Override
   public void onChildAdded(SceneNode node) {
      this.insertChild(node, false);
   }

   private void insertChild(SceneNode node, boolean updateArea) {
      if (this.items == null) {
         this.items = new NodeList2();
      }

      this.items.addNode(node);
      // Direct leaves start with an empty text, a false flag and their current width as value; for
      // example, a leaf 40 wide starts at 40.0. Containers get no entries of their own.
      if (!node.isContainer()) {
         this.texts.put(node, "");
         this.flags.put(node, new Boolean(false));
         this.values.put(node, new Float(node.getWidth()));
      }

      // The table observes its columns, so their formulas bind as column formulas.
      node.setObserver(this);
      // Setting the parent here lets child removal and lookups reach this grid from the child.
      node.setParent(this);
   }

   @Override
   public int getChildCount() {
      return this.items != null ? this.items.size() : 0;
   }

   @Override
   public SceneNode getChild(int index) {
      // An index outside the list yields null instead of an exception, so callers must check the
      // result.
      try {
         return this.items.getNode(index);
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   @Override
   public int indexOfChild(SceneNode child) {
      return this.items.indexOf(child);
   }

   @Override
   public int indexOfName(String name) {
      // Works on the sorted leaf list, so a match returns its position in layout order, compared
      // without regard to case. If a listed node is itself a container, its own index for the name
      // is returned unchanged. The result is -1 when nothing matches.
      NodeList2 sortedChildren = this.getSortedChildren();

      for(int i = 0; i < sortedChildren.size(); ++i) {
         if (sortedChildren.getNode(i).isContainer()) {
            int num = sortedChildren.getNode(i).indexOfName(name);
            if (num != -1) {
               return num;
            }
         } else if (sortedChildren.getNode(i).getKeyName().equalsIgnoreCase(name)) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public void collect(List output) {
      // Walks pre-order: the grid first, then each leaf, and each container child adds itself
      // before its own contents.
      output.add(this);

      for(int i = 0; i < this.getChildCount(); ++i) {
         if (this.getChild(i).isContainer()) {
            this.getChild(i).collect(output);
         } else {
            output.add(this.getChild(i));
         }
      }

   }

   /**
    * Removes node when it is a direct child, along with its text, flag and value entries, and
    * returns true. Otherwise the search is delegated to each child in turn.
    */
   @Override
   public boolean containsChild(SceneNode node) {
      if (this.items.indexOf(node) != -1) {
         this.texts.remove(node);
         this.flags.remove(node);
         this.values.remove(node);
         this.items.remove(node);
         return true;
      } else {
         for(int i = 0; i < this.items.size(); ++i) {
            if (this.items.getNode(i).containsChild(node)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Gives every direct child, and every child of a container child, the grid's own depth as its
    * index. getDepth is inherited unchanged here.
    */
   private void refreshChildren() {
      for(int i = 0; i < this.items.size(); ++i) {
         if (this.items.getNode(i).isContainer()) {
            for(int j = 0; j < this.items.getNode(i).getChildCount(); ++j) {
               this.items.getNode(i).getChild(j).setIndex(this.getDepth());
            }
         }

         this.items.getNode(i).setIndex(this.getDepth());
      }

   }

   /**
    * Builds a new list on each call, flattening one level of containers and sorting by position.
    * For example, with horizontal on, leaves at (10,5), (3,8) and (10,2) come out as (3,8),
    * (10,2), (10,5), because ties on x fall back to y.
    */
   public NodeList2 getSortedChildren() {
      NodeList2 result = new NodeList2();

      for(int i = 0; i < this.getChildCount(); ++i) {
         SceneNode node = this.getChild(i);
         if (node.isContainer()) {
            for(int j = 0; j < node.getChildCount(); ++j) {
               result.add(node.getChild(j));
            }
         } else {
            result.add(node);
         }
      }

      Collections.sort(result, new PositionComparator(this, this.horizontal));
      return result;
   }

   public void sortChildren() {
      // Sorts only the direct children in place. Children of container children keep their order
      // inside those containers.
      Collections.sort(this.items, new PositionComparator(this, this.horizontal));
   }

   public String getTextAt(int index) {
      // The leaf set is rebuilt and sorted on each call, so a loop of n indexed calls sorts n
      // times, and the index refers to the current layout.
      return this.getText(this.getSortedChildren().getNode(index));
   }

   public String getText(SceneNode target) {
      // A null target and a node without an entry both yield an empty string, so callers never
      // receive null here.
      if (target == null) {
         return "";
      } else {
         String text = (String)this.texts.get(target);
         return text != null ? text : "";
      }
   }

   public void setTextAt(int index, String value) {
      this.setText(this.getSortedChildren().getNode(index), value);
   }

   public void setText(SceneNode target, String value) {
      // Null and container targets are ignored. Any other node is accepted whether or not it
      // belongs to this grid.
      if (target != null && !target.isContainer()) {
         this.texts.put(target, value);
      }
   }

   public boolean isFlagAt(int index) {
      return this.isFlag(this.getSortedChildren().getNode(index));
   }

   public boolean isFlag(SceneNode target) {
      if (target == null) {
         return false;
      } else {
         Boolean flag = (Boolean)this.flags.get(target);
         // A node with no entry reads as false, and a null target does too.
         return flag != null ? flag : false;
      }
   }

   public void setFlagAt(int index, boolean value) {
      this.setFlag(this.getSortedChildren().getNode(index), value);
   }

   public void setFlag(SceneNode target, boolean value) {
      if (target != null && !target.isContainer()) {
         this.flags.put(target, new Boolean(value));
      }
   }

   public float getValueAt(int index) {
      return this.getValue(this.getSortedChildren().getNode(index));
   }

   public float getValue(SceneNode target) {
      if (target == null) {
         return 0.0F;
      } else {
         Float stored = (Float)this.values.get(target);
         // A node with no entry reads as 0.0, and a null target does too.
         return stored != null ? stored : 0.0F;
      }
   }

   public void setValueAt(int index, float value) {
      this.setValue(this.getSortedChildren().getNode(index), value);
   }

   public void setValue(SceneNode target, float value) {
      if (target != null && !target.isContainer()) {
         this.values.put(target, new Float(value));
      }
   }

   public void setValueIfInList(SceneNode target, float value) {
      // Stores the value only for a node that appears among the sorted leaves, meaning a direct
      // leaf or a leaf one level down.
      if (target != null && !target.isContainer() && this.getSortedChildren().indexOf(target) != -1) {
         this.values.put(target, new Float(value));
      }
   }

   public void setValueIfPresent(SceneNode target, float value) {
      // Stores the value only when the node already has a value entry, either from insertChild or
      // from an earlier set.
      if (target != null && !target.isContainer() && this.values.containsKey(target)) {
         this.values.put(target, new Float(value));
      }
   }

   @Override
   protected void writeBody(DataOutputStream writer) throws IOException {
      // readBody reads these fields back in exactly this order and with the same widths, so the
      // two methods must change together.
      writer.writeBoolean(this.horizontal);
      writer.writeByte(this.count);
      writer.writeByte(this.gridSize);
      writer.writeBoolean(this.wrapping);
      writer.writeFloat(this.rowHeight);
      writer.writeFloat(this.spacingX);
      writer.writeFloat(this.spacingY);
      writer.writeUTF(this.label);
      writer.writeByte(this.statusIndex);
      writer.writeByte(this.maxIndex);
      writer.writeByte(this.titleLayer);
      writer.writeByte(this.columnHeaderLayer);
      writer.writeByte(this.targetPage);
      writer.writeBoolean(this.landscape);
      writer.writeByte(this.rowNumberOffset);
      writer.writeBoolean(this.stretched);
   }

   @Override
   protected void writeExtra(DataOutputStream writer) throws IOException {
      // The children are written before the per-leaf lists because reading needs the leaves in
      // place before it can assign lists by position.
      writer.writeInt(this.items.size());

      int i;
      for(i = 0; i < this.items.size(); ++i) {
         this.items.getNode(i).write(writer);
      }

      // The count written is the flattened leaf count, and that many entries follow in
      // sorted-index order. readExtra assigns them back by position, not by node.
      NodeList2 sorted = this.getSortedChildren();
      writer.writeInt(sorted.size());

      for(i = 0; i < sorted.size(); ++i) {
         writer.writeUTF(this.getText(sorted.getNode(i)));
      }

      writer.writeInt(sorted.size());

      for(i = 0; i < sorted.size(); ++i) {
         writer.writeBoolean(this.isFlag(sorted.getNode(i)));
      }

      writer.writeInt(sorted.size());

      for(i = 0; i < sorted.size(); ++i) {
         writer.writeFloat(this.getValue(sorted.getNode(i)));
      }

      // Flushing here pushes the whole body out before the caller writes anything after this node.
      writer.flush();
   }

   @Override
   protected void readBody(DataInputStream reader) {
      try {
         this.horizontal = reader.readBoolean();
         this.count = reader.readByte();
         this.gridSize = reader.readByte();
         this.wrapping = reader.readBoolean();
         this.rowHeight = reader.readFloat();
         this.spacingX = reader.readFloat();
         this.spacingY = reader.readFloat();
         this.label = reader.readUTF();
         this.statusIndex = reader.readByte();
         this.maxIndex = reader.readByte();
         this.titleLayer = reader.readByte();
         this.columnHeaderLayer = reader.readByte();
         this.targetPage = reader.readByte();
         this.landscape = reader.readBoolean();
         this.rowNumberOffset = reader.readByte();
         this.stretched = reader.readBoolean();
      } catch (IOException e) {
      }

   }

   @Override
   protected void readExtra(DataInputStream reader) throws IOException {
      // Each child record is read in full before the next begins, so the type byte of one record
      // comes right after the last byte of the previous one.
      int childCount = reader.readInt();

      for(int i = 0; i < childCount; ++i) {
         byte type = reader.readByte();
         SceneNode node;
         // Each child record begins with its type byte. Groups (7) and panels (11) are read
         // without the getMaterialAt material that the other types receive right after reading.
         switch(type) {
         case 1:
            node = new RowLayout(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 2:
            node = new DataSeries(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 3:
            node = new TextBlock(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 4:
            node = new TimedTextControl(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 5:
            node = new Legend(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 6:
            node = new ToggleItem(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 7:
            node = new GroupNode(this.getOwner());
            node.read(reader);
            break;
         case 8:
            node = new ListField(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 10:
            node = new TextStyleControl(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 11:
            node = new ShadowStyle(this.getOwner());
            node.read(reader);
            break;
         case 12:
            node = new BoxElement(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 13:
            node = new TextStyle(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 14:
            node = new CheckElement(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 15:
            node = new ShapeElement(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 18:
            node = new HyperlinkControl(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         case 22:
            node = new LabelStyle(this.getOwner());
            node.read(reader);
            node.setMaterial(this.getMaterialAt(node.getKind()));
            break;
         default:
            node = null;
            // For an unknown type byte no node is created; only a message goes to standard error.
            System.err.println("Unknown control type: " + type);
            break;
         }

         if (node != null) {
            // afterLoad runs before the node is inserted, so insertChild seeds the value entry
            // from the width the loaded node reports.
            node.afterLoad();
            this.insertChild(node, false);
         }
      }

      // setTextAt resolves each position against the leaves just loaded, sorted by their bounds,
      // which matches the order writeExtra used when it wrote them.
      int textCount = reader.readInt();

      for(int i = 0; i < textCount; ++i) {
         this.setTextAt(i, reader.readUTF());
      }

      int flagCount = reader.readInt();

      for(int i = 0; i < flagCount; ++i) {
         this.setFlagAt(i, reader.readBoolean());
      }

      // Per-item values are only stored from file version 265 on.
      if (this.getOwner().getOwner().getVersion() >= 265) {
         int valueCount = reader.readInt();

         for(int i = 0; i < valueCount; ++i) {
            this.setValueAt(i, reader.readFloat());
         }
      }

      // The children are sorted only after the lists are assigned, because setTextAt sorts
      // independently and does not rely on the order of items.
      this.sortChildren();
      this.refreshChildren();
      this.updateBounds();
   }

   /**
    * Starts from the grid's current bounds. While that rectangle is empty, the next child's bounds
    * are cloned so that the later add calls cannot change the child's own rectangle. For example,
    * with empty bounds and children at (0,0,10,10) and (20,0,5,5), the result is (0,0,25,10).
    */
   private void updateBounds() {
      Rectangle2D.Float bounds = this.getBounds();

      for(int i = 0; i < this.items.size(); ++i) {
         if (bounds.isEmpty()) {
            bounds = (Rectangle2D.Float)this.items.getNode(i).getBounds().clone();
         } else {
            bounds.add(this.items.getNode(i).getBounds());
         }
      }

      this.setBounds(bounds);
   }
}
