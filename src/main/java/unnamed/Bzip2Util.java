/*
 * Wraps bzip2 streaming with a two-byte "BZ" header. compress writes the header, then pushes the
 * input through CompressOutputStream in 64 KB chunks. decompressStream checks or skips the same
 * header, then drains DecompressInputStream into the output. Both methods close the streams they
 * are given, so callers must not use those streams afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Bzip2Util
{  
  
  /**
   * compress writes these two characters first, and decompressStream compares them one byte at a
   * time.
   */
  public static String getMagic()
  {
    return ("BZ");
  }

  public static void compress(InputStream istream, OutputStream ostream)
      throws IOException
  {
    final int size = 65536;
    byte buffer[] = new byte[size];

    // write magic number
    byte magic[] = getMagic().getBytes();
    for( int i = 0; i < magic.length; i++ )
    {
      ostream.write((int)magic[i]);
    }

    // define a compression stream
    CompressOutputStream cstream = new CompressOutputStream(ostream);

    try
    {
      // compress the content
      int count = 0;
      // A read that returns 0 bytes ends the loop, as end of stream (-1) does.
      while( (count = istream.read(buffer)) > 0 )
      {
        cstream.write(buffer, 0, count);
      }
    }
    finally
    {
      // The nested finally still closes cstream when istream.close() throws.
      try
      {
        // flush remaining data
        istream.close();
        istream = null;
      }
      finally
      {
        cstream.close();
        cstream = null;
      }
    }
  }

  public static void decompress(InputStream istream, OutputStream ostream)
      throws IOException
  {
    decompressStream(istream, ostream, false);
  }

  /**
   * With skip true, the caller must already have consumed the two header bytes. Otherwise a stream
   * that does not start with "BZ" fails with IOException before any output is written. Empty input
   * fails too, because -1 cast to byte never equals 'B'.
   */
  public static void decompressStream(InputStream istream, OutputStream ostream,
                                      boolean skip) throws IOException
  {
    final int size = 65536;
    byte buffer[] = new byte[size];

    // read magic number and test
    if( !skip )
    {
      byte magic1 = (byte)getMagic().charAt(0);
      byte magic2 = (byte)getMagic().charAt(1);
      if( (byte)istream.read() != magic1 ) throw new IOException(
          "Wrong Bzip2 format encoding!" );
      if( (byte)istream.read() != magic2 ) throw new IOException(
          "Wrong Bzip2 format encoding!" );
    }

    // define a decompression stream
    DecompressInputStream cstream = new DecompressInputStream(istream);

    // decompress the content
    int count = 0;
    while( (count = cstream.read(buffer)) > 0 )
    {
      ostream.write(buffer, 0, count);
    }
    cstream.close();
    cstream = null;

    // flush remaining data
    ostream.flush();
    ostream.close();
    ostream = null;
  }
}
