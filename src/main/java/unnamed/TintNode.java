/*
 * Stores an ARGB color along with stroke width, ellipse and dash settings, and saves them as an
 * int followed by three fixed-width fields.
 */
package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node of type 16 holding a color, stroke width, ellipse switch and dash length; depth is always -1.
 */
public final class TintNode extends SceneNode {
   private ArgbColor color = new ArgbColor();
   private float strokeWidth;
   private boolean ellipse;
   private float dashLength;

   public TintNode(PageModel owner) {
      super(owner, (byte)16);
      this.strokeWidth = 1.0F;
      this.ellipse = false;
      this.dashLength = 0.0F;
      this.depth = -1;
   }

   /**
    * The depth field is not set to -1 here, but getDepth returns -1 regardless.
    */
   public TintNode(TintNode source) {
      super(source);
      this.strokeWidth = 1.0F;
      this.ellipse = false;
      this.dashLength = 0.0F;
      this.setColor(source.getColor());
      this.setStrokeWidth(source.getStrokeWidth());
      this.setEllipse(source.isEllipse());
      this.setDashLength(source.getDashLength());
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
      // A new Color is built from the stored ARGB value on each call.
      return this.color.toColor();
   }

   public void setColor(Color value) {
      // Replaces the stored object rather than changing it, so a color set earlier stays
      // unchanged.
      this.color = new ArgbColor(value);
   }

   public float getStrokeWidth() {
      return this.strokeWidth;
   }

   public void setStrokeWidth(float value) {
      this.strokeWidth = value;
   }

   public boolean isEllipse() {
      return this.ellipse;
   }

   public void setEllipse(boolean value) {
      this.ellipse = value;
   }

   public float getDashLength() {
      return this.dashLength;
   }

   public void setDashLength(float value) {
      this.dashLength = value;
   }

   @Override
   protected void writeBody(DataOutputStream writer) throws IOException {
      // The color goes out as one ARGB int, and readBody reads back the same four fields in the
      // same order.
      writer.writeInt(this.color.toArgb());
      writer.writeFloat(this.strokeWidth);
      writer.writeBoolean(this.ellipse);
      writer.writeFloat(this.dashLength);
   }

   @Override
   protected void readBody(DataInputStream reader) {
      // An IOException stops reading at the field that failed; that field and every later one keep
      // the values they had before.
      try {
         this.color.setArgb(reader.readInt());
         this.strokeWidth = reader.readFloat();
         this.ellipse = reader.readBoolean();
         this.dashLength = reader.readFloat();
      } catch (IOException e) {
      }

   }
}
