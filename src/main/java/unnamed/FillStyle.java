/*
 * Describes a drawn effect with flag bits read by hasShadow and hasGlow, an opacity, x and y byte
 * offsets, a blur radius, and two paint layers called fill and back. Each layer keeps a color, a
 * gradient, an image region and a texture side by side, and its type byte selects which one is in
 * use: 1 color, 2 gradient, 3 image, 4 texture. equals, hashCode and the binary write/read pair
 * look only at the selected member of each layer, so values held in unselected members affect
 * neither equality nor the stream. read must consume fields in exactly the order write produces
 * them.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FillStyle {
   /**
    * Bit 0 (value 1) is tested by hasShadow and bit 1 (value 2) by hasGlow; only read changes it
    * after construction.
    */
   private int flags = 0;

   private byte offsetX;
   private byte offsetY;
   private byte blurRadius;
   private float opacity = 1;

   /**
    * Selects the active fill member; values outside 1 to 4 make equals and write throw
    * AssertionError.
    */
   private byte fillType;
   private ArgbColor fillColor;
   private GradientSpec fillGradient;
   private Region fillImage;
   private StubSerializable fillTexture;
   
   /**
    * Same selection scheme as fillType, applied to the back layer.
    */
   private byte backType;
   private ArgbColor backColor;
   private GradientSpec backGradient;
   private Region backImage;
   private StubSerializable backTexture;

   /**
    * Defaults to a solid black fill over a solid white back, no offset, blur radius 2 and full
    * opacity; the image and texture members start null.
    */
   public FillStyle() {
      offsetX = 0;
      offsetY = 0;
      blurRadius = 2;
      
      fillType = 1; 
      fillColor = ArgbColor.fromColor(Color.BLACK);
      fillGradient = new GradientSpec();
      fillImage = null;
      fillTexture = null;
      
      backType = 1;
      backColor = ArgbColor.fromColor(Color.WHITE);
      backGradient = new GradientSpec();
      backImage = null;
      backTexture = null;
   }

   public int getFlags() {
      return flags;
   }
   
   public boolean hasShadow() {
      return (flags & 1) != 0;
   }
   
   public float getOpacity() {
      return opacity;
   }
   
   public byte getOffsetX() {
      return offsetX;
   }
   
   public byte getOffsetY() {
      return offsetY;
   }
   
   public byte getBlurRadius() {
      return blurRadius;
   }
   
   public byte getFillType() {
      return fillType;
   }
   
   /**
    * Converts the stored ArgbColor on each call.
    */
   public Color getFillColor() {
      return fillColor.toColor();
   }
   
   /**
    * Builds the paint from the stored GradientSpec on each call.
    */
   public GradientPaint getFillGradient() {
      return fillGradient.getPaint();
   }
   
   public Region getFillImage() {
      return fillImage;
   }
   
   public StubSerializable getFillTexture() {
      return fillTexture;
   }
   
   public boolean hasGlow() {
      return (flags & 2) != 0;
   }
   
   public byte getBackType() {
      return backType;
   }
   
   public Color getBackColor() {
      return backColor.toColor();
   }
   
   public GradientPaint getBackGradient() {
      return backGradient.getPaint();
   }
   
   public Region getBackImage() {
      return backImage;
   }
   
   public StubSerializable getBackTexture() {
      return backTexture;
   }
   
   /**
    * Objects that are not FillStyle, and null, give false. Fields are compared in the order flags,
    * fill type, active fill member, opacity, offsets, blur radius, back type and active back
    * member, returning at the first difference.
    */
   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof FillStyle)) {
         return false;
      }
      FillStyle that = (FillStyle) obj;
      if (this.getFlags() != that.getFlags()) {
         return false;
      }
      if (this.getFillType() != that.getFillType()) {
         return false;
      }
      switch (getFillType()) {
         case 1:
            if (!this.getFillColor().equals(that.getFillColor())) {
               return false;
            }
            break;
         case 2:
            // Gradients are compared as GradientSpec objects, not as the GradientPaint the getter
            // builds.
            if (!this.fillGradient.equals(that.fillGradient)) {
               return false;
            }
            break;
         case 3:
            if (!this.getFillImage().equals(that.getFillImage())) {
               return false;
            }
            break;
         case 4:
            if (!this.getFillTexture().equals(that.getFillTexture())) {
               return false;
            }
            break;
         default:
            throw new AssertionError(fillType);
      }
      if (this.getOpacity() != that.getOpacity()) {
         return false;
      }
      if (this.getOffsetX() != that.getOffsetX()) {
         return false;
      }
      if (this.getOffsetY() != that.getOffsetY()) {
         return false;
      }
      if (this.getBlurRadius() != that.getBlurRadius()) {
         return false;
      }
      if (this.getBackType() != that.getBackType()) {
         return false;
      }
      switch (getBackType()) {
         case 1:
            if (!this.getBackColor().equals(that.getBackColor())) {
               return false;
            }
            break;
         case 2:
            if (!this.backGradient.equals(that.backGradient)) {
               return false;
            }
            break;
         case 3:
            if (!this.getBackImage().equals(that.getBackImage())) {
               return false;
            }
            break;
         case 4:
            if (!this.getBackTexture().equals(that.getBackTexture())) {
               return false;
            }
            break;
         default:
            throw new AssertionError(backType);
      }
      return true;
   }
   
   /**
    * Feeds the same fields that equals compares into a RollingChecksum, so equal styles hash
    * equally; for an out-of-range type only the type byte is hashed instead of throwing.
    */
   @Override
   public int hashCode() {
      RollingChecksum hasher = new RollingChecksum();
      hasher.updateInt(flags);
      hasher.updateByte(offsetX);
      hasher.updateByte(offsetY);
      hasher.updateByte(blurRadius);
      hasher.updateFloat(opacity);
      hasher.updateByte(fillType);
      switch (fillType) {
         case 1:
            hasher.updateInt(fillColor.toArgb());
            break;
         case 2:
            hasher.updateInt(fillGradient.hashCode());
            break;
         case 3:
            hasher.updateInt(fillImage.hashCode());
            break;
         case 4:
            hasher.updateInt(fillTexture.hashCode());
            break;
         default:
            break;
      }
      hasher.updateByte(backType);
      switch (backType) {
         case 1:
            hasher.updateInt(backColor.toArgb());
            break;
         case 2:
            hasher.updateInt(backGradient.hashCode());
            break;
         case 3:
            hasher.updateInt(backImage.hashCode());
            break;
         case 4:
            hasher.updateInt(backTexture.hashCode());
            break;
         default:
            break;
      }
      return hasher.getHash();
   }
   
   /**
    * Stream layout: flags int, opacity float, then offsetX, offsetY, blurRadius, fillType and
    * backType bytes, then the fill payload, then the back payload. A color payload is one ARGB
    * int; the other kinds write their own format. The stream is flushed before returning.
    */
   public void write(DataOutputStream stream) throws IOException {
      stream.writeInt(flags);
      stream.writeFloat(opacity);
      stream.writeByte(offsetX);
      stream.writeByte(offsetY);
      stream.writeByte(blurRadius);
      stream.writeByte(fillType);
      stream.writeByte(backType);
      switch (fillType) {
         case 1:
            stream.writeInt(fillColor.toArgb());
            break;
         case 2:
            fillGradient.write(stream);
            break;
         case 3:
            fillImage.write(stream);
            break;
         case 4:
            fillTexture.write(stream);
            break;
         default:
            throw new AssertionError(fillType);
      }
      switch (backType) {
         case 1:
            stream.writeInt(backColor.toArgb());
            break;
         case 2:
            backGradient.write(stream);
            break;
         case 3:
            backImage.write(stream);
            break;
         case 4:
            backTexture.write(stream);
            break;
         default:
            throw new AssertionError(backType);
      }
      stream.flush();
   }
   
   /**
    * Mirrors write and updates fields in place as they are read, so a failure midway leaves the
    * earlier fields already changed. An IOException propagates unchanged, and an AssertionError
    * from an unknown type passes through too, since it is not an Exception.
    */
   public void read(DataInputStream stream) throws IOException {
      try {
         flags = stream.readInt();
         opacity = stream.readFloat();
         offsetX = stream.readByte();
         offsetY = stream.readByte();
         blurRadius = stream.readByte();
         fillType = stream.readByte();
         backType = stream.readByte();
         switch (fillType) {
            case 1:
               // Writes into the existing ArgbColor rather than replacing it.
               fillColor.setArgb(stream.readInt());
               break;
            case 2:
               fillGradient.read(stream);
               break;
            case 3:
               fillImage.read(stream);
               break;
            case 4:
               fillTexture.read(stream);
               break;
            default:
               throw new AssertionError(backType);
         }
         switch (backType) {
            case 1:
               backColor.setArgb(stream.readInt());
               break;
            case 2:
               backGradient.read(stream);
               break;
            case 3:
               backImage.read(stream);
               break;
            case 4:
               backTexture.read(stream);
               break;
            default:
               throw new AssertionError(backType);
         }
      } catch (IOException ex) {
         throw ex;
      } catch (Exception ex) {
         // Other exceptions become an AssertionError with no cause attached.
         throw new AssertionError();
      }
   }
}
