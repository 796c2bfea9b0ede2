package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

/**
 * Render model of a LabelStyle (type 22): a QR Code symbol. errorCorrection is the error correction
 * level (0 L, 1 M, 2 Q, 3 H), moduleSize the module size and quietZone the quiet zone in modules.
 */
public class LabelRenderer {

  public static final int DEFAULT_ERROR_CORRECTION = 1;
  private static final ErrorCorrectionLevel[] LEVELS = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M,
      ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

  private Color backgroundColor = Color.WHITE;
  private Color foregroundColor = Color.BLACK;
  private boolean italic, focusable;
  private boolean transparent = false;
  private int borderWidth, indent, orientation, columnSpan, rowSpan;
  private int errorCorrection = DEFAULT_ERROR_CORRECTION;
  private int moduleSize = 1;
  private int quietZone = 0;
  private String data = "";
  private boolean bytes = false;
  private ByteMatrix matrix = null;
  private boolean failed = false;

  public void setItalic(boolean b) { italic = b; }
  public void setBackgroundColor(Color c) { backgroundColor = c; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setForegroundColor(Color c) { foregroundColor = c; }
  public void setBorderWidth(int n) { borderWidth = n; }
  public void setErrorCorrection(int n) { errorCorrection = n; matrix = null; failed = false; }
  public void setModuleSize(int n) { moduleSize = n; }
  public void setQuietZone(int n) { quietZone = n; }
  public void setFocusable(boolean b) { focusable = b; }
  public void setIndent(int n) { indent = n; }
  public void setOrientation(int n) { orientation = n; }
  public void setColumnSpan(int n) { columnSpan = n; }
  public void setRowSpan(int n) { rowSpan = n; }
  /** Whether the background is left unpainted. */
  public void setTransparent(boolean b) { transparent = b; }
  public boolean isTransparent() { return transparent; }

  /**
   * null clears the data, a byte array is encoded as bytes, anything else as its text.
   */
  public void setValue(Object value) {
    bytes = value instanceof byte[];
    if (value == null) {
      data = "";
    } else if (bytes) {
      data = new String((byte[]) value, StandardCharsets.ISO_8859_1);
    } else {
      data = value.toString();
    }
    matrix = null;
    failed = false;
  }

  /** Characters (or bytes) to encode. */
  public int getLength() {
    return data.length();
  }

  /** Whether the data could not be encoded. */
  public boolean isEncodingFailed() {
    encode();
    return failed;
  }

  /** Size of the symbol with its quiet zone, in model units. */
  public Dimension getRenderedSize() {
    encode();
    int modules = matrix == null ? 0 : matrix.getWidth() + 2 * quietZone;
    return new Dimension(modules * moduleSize, modules * moduleSize);
  }

  public void paint(Graphics2D g) {
    encode();
    if (matrix == null) {
      return;
    }
    g.setColor(foregroundColor);
    for (int y = 0; y < matrix.getHeight(); y++) {
      for (int x = 0; x < matrix.getWidth(); x++) {
        if (matrix.get(x, y) == 1) {
          g.fillRect((x + quietZone) * moduleSize, (y + quietZone) * moduleSize, moduleSize, moduleSize);
        }
      }
    }
  }

  private void encode() {
    if (matrix != null || data.length() == 0) {
      return;
    }
    Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    if (!bytes && !StandardCharsets.ISO_8859_1.newEncoder().canEncode(data)) {
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    }
    try {
      matrix = Encoder.encode(data, LEVELS[Math.max(0, Math.min(3, errorCorrection))], hints).getMatrix();
    } catch (WriterException e) {
      failed = true;
    }
  }
}
