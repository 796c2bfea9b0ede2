package unnamed;

import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Extra field storing Unix permissions, UID, GID and a text entry.
 */
public class ZipUnicodeExtraField implements ZipExtraField, Cloneable
{
  /**
   * The header ID is returned as is; getDataLength and the byte methods describe its payload.
   */
  private static final LittleEndianShort HEADER_ID = new LittleEndianShort(0x756E);

  /** Unix permission. */
  private int permissions = 0;

  /** Entry UID. */
  private int uid = 0;

  /** Entry GID. */
  private int gid = 0;

  /** The text entry. */
  private String text = "";

  /** Is this a directory entry. */
  private boolean directory = false;

  /** The CRC for verification. */
  private CRC32 crc = new CRC32();


  /**
   * Creates a new extra field.
   */
  public ZipUnicodeExtraField()
  {
  }

  /**
   * @see ZipExtraField#getHeaderId()
   */
  @Override
  public LittleEndianShort getHeaderId()
  {
    return HEADER_ID;
  }

  /**
   * @see ZipExtraField#getDataLength()
   */
  @Override
  public LittleEndianShort getDataLength()
  {
    // 4 CRC + 2 permission + 4 text length + 2 UID + 2 GID = 14 bytes before the text; for
    // example, "abc" gives 17.
    return new LittleEndianShort(14 + getText().getBytes().length);
  }

  /**
   * @see ZipExtraField#getCentralDataLength()
   */
  @Override
  public LittleEndianShort getCentralDataLength()
  {
    return getDataLength();
  }

  /**
   * Gets the bytes used for local file headers. This contains the CRC, the permissions, the text length, the UID and
   * GID fields and the text.
   * 
   * @return The bytes.
   */
  @Override
  public byte[] getLocalBytes()
  {
    // The buffer leaves out the CRC, so it holds 10 bytes plus the text; the CRC is computed over
    // these bytes and prefixed afterwards.
    byte[] localBytes = new byte[getDataLength().getValue() - 4];
    System.arraycopy(LittleEndianShort.toBytes(getPermissions()), 0, localBytes, 0, 2);

    // Uses the platform default charset; parse decodes with the default charset too.
    byte[] textBytes = getText().getBytes();
    System.arraycopy(LittleEndianLong.toBytes(textBytes.length), 0, localBytes, 2, 4);
    System.arraycopy(LittleEndianShort.toBytes(getUid()), 0, localBytes, 6, 2);
    System.arraycopy(LittleEndianShort.toBytes(getGid()), 0, localBytes, 8, 2);
    System.arraycopy(textBytes, 0, localBytes, 10, textBytes.length);

    crc.reset();
    crc.update(localBytes);

    long value = crc.getValue();
    byte[] data = new byte[localBytes.length + 4];
    System.arraycopy(LittleEndianLong.toBytes(value), 0, data, 0, 4);
    System.arraycopy(localBytes, 0, data, 4, localBytes.length);
    return data;
  }

  /**
   * @see ZipExtraField#getCentralBytes()
   */
  @Override
  public byte[] getCentralBytes()
  {
    return getLocalBytes();
  }

  /**
   * Gets the UID.
   * 
   * @return The entry UID.
   */
  public int getUid()
  {
    return uid;
  }

  /**
   * Gets the GID.
   * 
   * @return The entry GID.
   */
  public int getGid()
  {
    return gid;
  }

  /**
   * Gets the text. Will be empty when not set.
   * 
   * @return The text.
   */
  public String getText()
  {
    return text;
  }

  /**
   * Checks whether a text is specified.
   * 
   * @return True when a text entry is specified.
   */
  public boolean hasText()
  {
    return getText().length() != 0;
  }

  /**
   * Sets the entry Unix permissions. Defaults to 0 (no permissions). The file will be finalized with {@link #applyFileType
   * applying} the file type. @param permissions The permissions.
   */
  public void setPermissions(int permissions)
  {
    this.permissions = applyFileType(permissions);
  }

  /**
   * Gets the entry permissions, including the file type bits.
   * 
   * @return The entrry permissions.
   */
  public int getPermissions()
  {
    return this.permissions;
  }

  /**
   * Sets whether a directory is specified when no text is specified.
   * 
   * @param isDirectory True when a directory is specified.
   */
  public void setDirectory(boolean isDirectory)
  {
    directory = isDirectory;
    permissions = applyFileType(permissions);
  }

  /**
   * Checks whether a directory is specified.
   * 
   * @return True when a directory is specified.
   */
  public boolean isDirectory()
  {
    return directory && !hasText();
  }

  /**
   * @see ZipExtraField#parse(byte[], int, int)
   */
  @Override
  public void parse(byte[] localData, int start, int length) throws ZipException
  {
    // Rejects negative starts, fields shorter than the 14-byte fixed part, and lengths running
    // past the array before any read.
    if (start < 0 || length < 14 || length > localData.length - start)
    {
      throw new ZipException("bad extra field length " + length);
    }
    long crcStart = LittleEndianLong.fromBytes(localData, start);
    byte[] crcData = new byte[length - 4];
    System.arraycopy(localData, start + 4, crcData, 0, length - 4);

    crc.reset();
    crc.update(crcData);
    long crcCipher = crc.getValue();
    if (crcStart != crcCipher)
    {
      throw new ZipException("bad CRC checksum " + Long.toHexString(crcStart) + " instead of "
          + Long.toHexString(crcCipher));
    }

    int local = 0;
    int permission = LittleEndianShort.fromBytes(crcData, local);
    local += 2;
    long textLength = LittleEndianLong.fromBytes(crcData, local);
    // The declared text length must fit in the 10 bytes that remain after the fixed fields.
    if (textLength < 0 || textLength > crcData.length - 10)
    {
      throw new ZipException("bad text length " + textLength);
    }
    byte[] entry = new byte[(int) textLength];
    local += 4;
    uid = LittleEndianShort.fromBytes(crcData, local);
    local += 2;
    gid = LittleEndianShort.fromBytes(crcData, local);
    local += 2;

    if (entry.length == 0)
    {
      text = "";
    }
    else
    {
      System.arraycopy(crcData, local, entry, 0, entry.length);
      text = new String(entry);
    }

    // The directory flag is set first, and the text before it, so applyFileType in setPermissions
    // picks the right type.
    setDirectory((permission & 0x4000) != 0);
    setPermissions(permission);
  }

  /**
   * Applies correct file type bits like 0100000. @param permissions The set permissions.
   * @return corrected permission settings.
   */
  protected int applyFileType(int permissions)
  {
    // Text entries get 0120000, directories 040000, all others 0100000; only the low 07777 bits of
    // the input survive, so 0755 for a plain file gives 0100755.
    int fileType = 0100000;
    if (hasText())
    {
      fileType = 0120000;
    }
    else if (isDirectory())
    {
      fileType = 040000;
    }
    return fileType | (permissions & 07777);
  }

  /**
   * Clones the object.
   * 
   * @return A working clone.
   */
  @Override
  public Object clone()
  {
    try
    {
      ZipUnicodeExtraField copy = (ZipUnicodeExtraField) super.clone();
      // Each copy gets its own checksum object, because getLocalBytes and parse reset and update
      // it.
      copy.crc = new CRC32();
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException(e);
    }
  }
}
