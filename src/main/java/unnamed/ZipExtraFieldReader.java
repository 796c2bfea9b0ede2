package unnamed;

import java.util.zip.ZipException;

/**
 * Interface to read extra fields for a zip entry.
 * 
 */
public interface ZipExtraFieldReader extends ZipExtraField
{
  /**
   * Parses the field's information out of the bytes.
   * 
   * @throws ZipException when the buffer looks malformed.
   * @param buffer The buffer storing the data.
   * @param start The start offset within the buffer.
   * @param length The number of bytes to parse.
   */
  void parseExtra(byte[] buffer, int start, int length) throws ZipException;
}
