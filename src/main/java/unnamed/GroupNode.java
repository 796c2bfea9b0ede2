/*
 * A container node of type 7 that holds a flat list of children under a name, reports a fixed
 * depth of -1, and grows its bounds to cover its children. It replaces the base write and read
 * with its own format: a type byte, a length-prefixed block of the group's own properties, then a
 * child count and each child's record. read expects the caller to have consumed the type byte
 * already, as GridNode.readExtra does. It recomputes bounds once, after every child record has
 * been read.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public final class GroupNode extends SceneNode {
   private String name = "";
   private NodeList2 children;

   /**
    * A new group starts disabled with depth -1. getDepth and setDepth also hold it at -1 whatever
    * the field is later set to.
    */
   public GroupNode(PageModel owner) {
      super(owner, (byte)7);
      this.children = new NodeList2();
      this.enabled = false;
      this.depth = -1;
   }

   public GroupNode(GroupNode source) {
      super(source);
      this.children = new NodeList2();
      this.enabled = false;
      this.depth = -1;
      this.setKeyName(source.getKeyName());

      for(int i = 0; i < source.getChildCount(); ++i) {
         this.onChildAdded((SceneNode)source.getChild(i).clone());
      }

   }

   @Override
   public Object clone() {
      return new GroupNode(this);
   }

   @Override
   public void setOwner(PageModel model) {
      super.setOwner(model);

      for(int i = 0; i < this.getChildCount(); ++i) {
         this.getChild(i).setOwner(model);
      }

   }

   @Override
   public int getDepth() {
      return -1;
   }

   @Override
   public void setDepth(int value) {
   }

   @Override
   public String getKeyName() {
      return this.name != null ? (new String(this.name)).intern() : "";
   }

   @Override
   public void setKeyName(String value) {
      if (value != null) {
         this.name = (new String(value)).intern();
      } else {
         this.name = "";
      }

   }

   @Override
   public boolean isContainer() {
      return true;
   }

   @Override
   public void onChildAdded(SceneNode node) {
      // Adding through this path recomputes the bounds after every insertion, unlike read, which
      // defers that to a single update.
      this.insertChild(node, true);
   }

   private void insertChild(SceneNode node, boolean updateArea) {
      if (this.children == null) {
         this.children = new NodeList2();
      }

      this.children.addNode(node);
      node.setParent(this);
      if (updateArea) {
         this.updateBounds();
      }

   }

   @Override
   public int getChildCount() {
      return this.children != null ? this.children.size() : 0;
   }

   @Override
   public SceneNode getChild(int index) {
      try {
         return this.children.getNode(index);
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   @Override
   public int indexOfChild(SceneNode child) {
      return this.children.indexOf(child);
   }

   @Override
   public int indexOfName(String name) {
      // Searches direct children only, compares without regard to case, and returns -1 when
      // nothing matches.
      for(int i = 0; i < this.children.size(); ++i) {
         if (this.children.getNode(i).getKeyName().compareToIgnoreCase(name) == 0) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public void collect(List output) {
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
    * Removes node and returns true when it is a direct child. Otherwise each child is asked in
    * turn, and the first one that reports node ends the search.
    */
   @Override
   public boolean containsChild(SceneNode node) {
      // The direct removal is tried first, so a node found at this level is never searched for in
      // the children.
      if (this.children.remove(node)) {
         return true;
      }

      for(int i = 0; i < this.children.size(); ++i) {
         if (this.children.getNode(i).containsChild(node)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Writes the type byte itself, unlike read, which leaves that byte to the caller.
    */
   @Override
   public void write(DataOutputStream writer) throws IOException {
      writer.writeByte(this.getType());
      // The group's own properties go into a length-prefixed block, followed by the children.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream header = new DataOutputStream(buffer);
      header.writeUTF(this.name);
      header.writeFloat(this.x);
      header.writeFloat(this.y);
      header.writeFloat(this.width);
      header.writeFloat(this.height);
      header.writeBoolean(this.selected);
      header.writeUTF(this.note);
      header.writeBoolean(this.locked);
      header.flush();
      header.close();
      Object unused = null;
      byte[] bytes = buffer.toByteArray();
      // The length prefix lets read pull the whole property block in one piece before it parses
      // any field.
      writer.writeInt(bytes.length);
      writer.write(bytes);
      writer.flush();
      // The child records follow the block directly, each written by its own write method, which
      // starts with that child's type byte.
      writer.writeInt(this.children.size());

      for(int i = 0; i < this.children.size(); ++i) {
         this.children.getNode(i).write(writer);
      }

      writer.flush();
   }

   @Override
   protected void writeBody(DataOutputStream writer) {
   }

   /**
    * The matching type byte must already have been read from the stream; this starts at the block
    * length.
    */
   @Override
   public void read(DataInputStream reader) throws IOException {
      byte[] bytes = readBlock(reader, reader.readInt());
      DataInputStream header = new DataInputStream(new ByteArrayInputStream(bytes));

      // A block shorter than these fields throws inside the try, so parsing stops and the
      // remaining fields keep their old values.
      try {
         this.name = header.readUTF();
         this.x = header.readFloat();
         this.y = header.readFloat();
         this.width = header.readFloat();
         this.height = header.readFloat();
         this.selected = header.readBoolean();
         this.note = header.readUTF();
         this.locked = header.readBoolean();
      } catch (IOException e) {
      }

      header.close();
      Object unused = null;
      int childCount = reader.readInt();

      for(int i = 0; i < childCount; ++i) {
         // Only toggle items are kept as children of a group.
         if (reader.readByte() == 6) {
            ToggleItem item = new ToggleItem(this.getOwner());
            item.read(reader);
            item.setMaterial(this.getMaterialAt(item.getKind()));
            item.afterLoad();
            // Children are inserted without a bounds update, and the single update after the loop
            // covers them all.
            this.insertChild(item, false);
         }
      }

      this.updateBounds();
   }

   @Override
   protected void readBody(DataInputStream reader) {
   }

   /**
    * Reads up to length bytes in chunks of 8192 and stops early at end of stream, so the returned
    * array can be shorter than requested. For example, a length of 20000 reads 8192, 8192 and then
    * 3616. A negative length throws.
    */
   private static byte[] readBlock(DataInputStream reader, int length) throws IOException {
      if (length < 0) {
         throw new IOException("Invalid block length: " + length);
      }

      // The initial capacity is capped at 8192, so a large declared length does not allocate the
      // whole buffer before any bytes arrive.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[8192];
      int remaining = length;
      while (remaining > 0) {
         int n = reader.read(chunk, 0, Math.min(chunk.length, remaining));
         if (n < 0) {
            break;
         }
         out.write(chunk, 0, n);
         remaining -= n;
      }

      return out.toByteArray();
   }

   /**
    * Works like the grid's bounds union: while the running rectangle is empty it takes a clone of
    * the child's bounds, and after that it adds each child's bounds.
    */
   private void updateBounds() {
      Rectangle2D.Float union = this.getBounds();

      for(int i = 0; i < this.children.size(); ++i) {
         if (union.isEmpty()) {
            union = (Rectangle2D.Float)this.children.getNode(i).getBounds().clone();
         } else {
            union.add(this.children.getNode(i).getBounds());
         }
      }

      this.setBounds(union);
   }
}
