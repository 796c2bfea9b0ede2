package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node of type 16 holding a color, opacity, a tint switch and an offset; its depth is always -1.
 */
public final class TintNode extends SceneNode {
   private ArgbColor color = new ArgbColor();
   private float opacity;
   private boolean tintEnabled;
   private float offset;

   public TintNode(PageModel owner) {
      super(owner, (byte)16);
      this.opacity = 1.0F;
      this.tintEnabled = false;
      this.offset = 0.0F;
      this.depth = -1;
   }

   /**
    * setColor builds a new ArgbColor, so the copy and the source never share a color object.
    */
   public TintNode(TintNode obj) {
      super(obj);
      this.opacity = 1.0F;
      this.tintEnabled = false;
      this.offset = 0.0F;
      this.setColor(obj.getColor());
      this.setOpacity(obj.getOpacity());
      this.setTintEnabled(obj.isTintEnabled());
      this.setOffset(obj.getOffset());
   }

   @Override
   public Object clone() {
      return new TintNode(this);
   }

   @Override
   public int getDepth() {
      return -1;
   }

   @Override
   public void setDepth(int value) {
   }

   public Color getColor() {
      return this.color.toColor();
   }

   public void setColor(Color value) {
      this.color = new ArgbColor(value);
   }

   public float getOpacity() {
      return this.opacity;
   }

   /**
    * Stored as given, with no range check.
    */
   public void setOpacity(float value) {
      this.opacity = value;
   }

   public boolean isTintEnabled() {
      return this.tintEnabled;
   }

   public void setTintEnabled(boolean value) {
      this.tintEnabled = value;
   }

   public float getOffset() {
      return this.offset;
   }

   public void setOffset(float value) {
      this.offset = value;
   }

   @Override
   protected void writeBody(DataOutputStream writer) throws IOException {
      // Record is int ARGB, float, boolean, float, 13 bytes in all; readBody must keep this order.
      writer.writeInt(this.color.toArgb());
      writer.writeFloat(this.opacity);
      writer.writeBoolean(this.tintEnabled);
      writer.writeFloat(this.offset);
   }

   @Override
   protected void readBody(DataInputStream reader) {
      // A read error leaves the fields not yet read at their previous values.
      try {
         this.color.setArgb(reader.readInt());
         this.opacity = reader.readFloat();
         this.tintEnabled = reader.readBoolean();
         this.offset = reader.readFloat();
      } catch (IOException e) {
      }

   }
}
