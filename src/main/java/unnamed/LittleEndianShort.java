/*
 * Holds an int and converts its low 16 bits to and from two bytes, low byte first. equals and
 * hashCode use the stored int, which is never masked, so 0x10001 and 1 are unequal even though
 * they encode to the same bytes.
 */
package unnamed;

public final class LittleEndianShort implements Cloneable
{
   private int value;

   public LittleEndianShort(int value)
   {
      this.value = value;
   }

   public LittleEndianShort(byte[] buffer, int offset)
   {
      this.value = LittleEndianShort.fromBytes(buffer, offset);
   }

   public byte[] toBytes()
   {
      byte[] buffer = new byte[2];
      // Only bits 0 to 15 are written; 0x1234 gives the bytes 0x34, 0x12.
      buffer[0] = (byte) (value & 0x000000FF);
      buffer[1] = (byte) ((value & 0x0000FF00) >> 8);
      return buffer;
   }

   public int getValue()
   {
      return value;
   }

   public static byte[] toBytes(int value)
   {
      byte[] buffer = new byte[2];
      buffer[0] = (byte) (value & 0x000000FF);
      buffer[1] = (byte) ((value & 0x0000FF00) >> 8);
      return buffer;
   }

   public static int fromBytes(byte[] buffer, int offset)
   {
      // Masking each byte undoes sign extension, so the result is always between 0 and 65535; the
      // bytes 0xFF, 0xFF give 65535, not -1.
      return ((buffer[offset + 1] << 8) & 0xFF00) + (buffer[offset] & 0xFF);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null || (obj instanceof LittleEndianShort == false))
         return false;

      int value2 = ((LittleEndianShort) obj).getValue();
      return (value == value2);
   }

   @Override
   public int hashCode()
   {
      return value;
   }

   @Override
   public Object clone()
   {
      try
      {
         return super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new RuntimeException(e);
      }
   }
}
