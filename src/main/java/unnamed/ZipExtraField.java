package unnamed;

import java.util.zip.ZipException;

/**
 * An extra field of a zip entry: its header id, its data for local and central headers, and the
 * parser that reads it back.
 */
public interface ZipExtraField
{
  LittleEndianShort getHeaderId();

  LittleEndianShort getDataLength();

  LittleEndianShort getCentralDataLength();

  byte[] getLocalBytes();

  byte[] getCentralBytes();

  /**
   * Reads the field from length bytes of the buffer, starting at start.
   */
  void parse(byte[] buffer, int start, int length) throws ZipException;
}
