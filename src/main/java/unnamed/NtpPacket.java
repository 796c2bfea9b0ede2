/*
 * Holds the fields of a 48-byte NTP packet and converts them to and from the wire layout. toBytes
 * packs the header into byte 0, root delay and dispersion as 16.16 fixed point, the reference id,
 * and four 64-bit timestamps at offsets 16, 24, 32 and 40. The byte-array constructor reverses
 * this. Timestamps are doubles in seconds: the first four bytes hold whole seconds and the last
 * four the fraction.
 */
package unnamed;

public class NtpPacket
{
  public byte leapIndicator = 0;
  public byte version = 3;
  public byte mode = 0;
  
  public short stratum = 0;
  public byte poll = 0;
  public byte precision = 0;

  public double rootDelay = 0;
  public double rootDispersion = 0;
  public byte[] referenceId = {0,0,0,0};

  public double referenceTimestamp = 0;
  public double originateTimestamp = 0;
  public double receiveTimestamp = 0;
  public double transmitTimestamp = 0;  

  /**
   * A request packet with mode 3 and a transmit timestamp read from the local clock.
   */
  public NtpPacket()
  {
    mode = 0x03;
    transmitTimestamp = (System.currentTimeMillis() / 1000.0) + 2208988800.0;
  }
  
  /**
   * Needs at least 48 bytes; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  public NtpPacket(byte[] b) 
  {
    leapIndicator = (byte) ((b[0] >> 6) & 0x3); 
    version = (byte) ((b[0] >> 3) & 0x7); 
    mode = (byte) (b[0] & 0x7); 
    stratum = unsignedByteToShort(b[1]); 
    poll = b[2]; 
    precision = b[3]; 

    this.rootDelay = 256.0 * b[4] + unsignedByteToShort(b[5]) + unsignedByteToShort(b[6]) / 256.0 + unsignedByteToShort(b[7]) / 65536.0; 

    this.rootDispersion = 256.0 * unsignedByteToShort(b[8]) + unsignedByteToShort(b[9]) + unsignedByteToShort(b[10]) / 256.0 + unsignedByteToShort(b[11]) / 65536.0; 

    this.referenceId[0] = b[12]; 
    this.referenceId[1] = b[13]; 
    this.referenceId[2] = b[14]; 
    this.referenceId[3] = b[15]; 

    this.referenceTimestamp = readTimeStamp(b, 16); 
    this.originateTimestamp = readTimeStamp(b, 24); 
    this.receiveTimestamp = readTimeStamp(b, 32); 
    this.transmitTimestamp = readTimeStamp(b, 40); 
  }

  public byte[] toBytes()
  {
    byte[] p = new byte[48];
    
    // With a request's defaults (leap 0, version 3, mode 3), this packs to 0<<6 | 3<<3 | 3 = 27.
    p[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
    p[1] = (byte) stratum;
    p[2] = poll;
    p[3] = precision;

    int l = (int) (rootDelay*65536.0);
    p[4] = (byte) ((l >> 24) & 0xFF);
    p[5] = (byte) ((l >> 16) & 0xFF);
    p[6] = (byte) ((l >> 8) & 0xFF);
    p[7] = (byte) (l & 0xFF);    
    
    long ul = (long) (rootDispersion*65536.0);
    p[8] = (byte) ((ul >> 24) & 0xFF);
    p[9] = (byte) ((ul >> 16) & 0xFF);
    p[10] = (byte) ((ul >> 8) & 0xFF);
    p[11] = (byte) (ul & 0xFF);   
    
    p[12] = referenceId[0];
    p[13] = referenceId[1];
    p[14] = referenceId[2];
    p[15] = referenceId[3];

    writeTimeStamp(p, 16, referenceTimestamp);
    writeTimeStamp(p, 24, originateTimestamp);
    writeTimeStamp(p, 32, receiveTimestamp);
    writeTimeStamp(p, 40, transmitTimestamp);
    
    return p; 
  }  
  
  public static short unsignedByteToShort(byte b)
  { 
    if ((b & 0x80) == 0x80)
    {
      return (short) (128 + (b & 0x7f)); 
    } 
    else
    {
      return (short) b; 
    }
  }
  
  public static double readTimeStamp(byte[] buf, int i) 
  {
    double r = 0.0; 
    for (int j = 0; j < 8; j++)
    {
      double d = unsignedByteToShort(buf[i+j]) * Math.pow(2, (3-j) * 8); 
      r += d;
    }
    return r;      
  }
  
  /**
   * Writes d as eight bytes weighted 2^24 down to 2^-32, subtracting each byte's share before the
   * next. For 256.5 the bytes are 0,0,1,0,128,0,0,0 before the last one is overwritten.
   */
  public static void writeTimeStamp(byte[] buf, int i, double d)
  {	
    for (int j = 0; j < 8; j++)
    {
      double e = Math.pow(2, (3-j) * 8);
      buf[i+j] = (byte) (d/e);
      d -= unsignedByteToShort(buf[i+j])*e;
    }
    //add rounding noise to avoid always rounding down
    buf[i+7] = (byte) (Math.random()*255.0);
  }  
}
