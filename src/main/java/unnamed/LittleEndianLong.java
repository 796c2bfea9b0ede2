/*
 * Converts the low 32 bits of a long to four bytes, lowest first, and back as a non-negative long.
 */
package unnamed;

/**
 * Four-byte little-endian unsigned value, the 32-bit partner of LittleEndianShort.
 */
public final class LittleEndianLong
{
   public static byte[] toBytes(long value)
   {
      byte[] buffer = new byte[4];
      buffer[0] = (byte) (value & 0xFF);
      buffer[1] = (byte) ((value >> 8) & 0xFF);
      buffer[2] = (byte) ((value >> 16) & 0xFF);
      buffer[3] = (byte) ((value >> 24) & 0xFF);
      return buffer;
   }

   public static long fromBytes(byte[] buffer, int offset)
   {
      // Widening byte 3 before shifting makes 01 00 00 80 read 2147483649, not negative.
      return ((long) (buffer[offset + 3] & 0xFF) << 24) + ((buffer[offset + 2] & 0xFF) << 16)
         + ((buffer[offset + 1] & 0xFF) << 8) + (buffer[offset] & 0xFF);
   }
}
