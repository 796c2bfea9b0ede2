package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

/**
 * Render model of a BoxElement (type 12): a square Aztec symbol. The horizontal alignment selects
 * the data kind (JUSTIFIED: bytes), the stroke width is the module size, the font size the error
 * correction percentage and the line limit the layer count (-1: as many as the data needs).
 */
public class AlignmentConstants {

  public static final int DEFAULT_H_ALIGN = 0;
  public static final int JUSTIFIED = 1;
  public static final int DEFAULT_V_ALIGN = 0;

  private Color foregroundColor = Color.BLACK;
  private Color backgroundColor = Color.WHITE;
  private Color border = null;
  private boolean fitted, locked, visible2, italic;
  private boolean transparent = false;
  private byte hAlign = DEFAULT_H_ALIGN;
  private byte vAlign = DEFAULT_V_ALIGN;
  private int strokeWidth = 2;
  private int columnSpan, rowSpan, offset;
  private int fontSize = Encoder.DEFAULT_EC_PERCENT;
  private int lineLimit = -1;
  private String text = "";
  private byte[] imageData = null;
  private BitMatrix matrix = null;
  private boolean failed = false;

  public void setForegroundColor(Color c) { foregroundColor = c; }
  public void setBackgroundColor(Color c) { backgroundColor = c; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBorder(Color c) { border = c; }
  public void setFitted(boolean b) { fitted = b; }
  public void setHAlign(byte b) { hAlign = b; }
  public void setVAlign(byte b) { vAlign = b; }
  public void setStrokeWidth(int w) { strokeWidth = w; }
  public void setLocked(boolean b) { locked = b; }
  public void setColumnSpan(int n) { columnSpan = n; }
  public void setRowSpan(int n) { rowSpan = n; }
  public void setOffset(int n) { offset = n; }
  public void setFontSize(int n) { fontSize = n; matrix = null; }
  /** Whether the background is left unpainted. */
  public void setTextMode(boolean b) { transparent = b; }
  public boolean isTransparent() { return transparent; }
  public void setLineLimit(int n) { lineLimit = n; matrix = null; }
  public void setVisible2(boolean b) { visible2 = b; }
  public void setItalic(boolean b) { italic = b; }
  public void setText(String s) { text = s; imageData = null; matrix = null; }
  public void setImageData(byte[] data) { imageData = data; text = ""; matrix = null; }

  /** Whether the data could not be encoded. */
  public boolean isHighlighted() {
    encode();
    return failed;
  }

  /** Modules per side of the symbol; 0 without data or when encoding failed. */
  public int getLineCount() {
    if (text.length() == 0 && imageData == null) {
      return 0;
    }
    encode();
    return matrix == null ? 0 : matrix.getWidth();
  }

  /** Size of the symbol with a margin of one module, in model units. */
  public Dimension getContentSize() {
    encode();
    int modules = matrix == null ? 0 : matrix.getWidth() + 2;
    return new Dimension(modules * strokeWidth, modules * strokeWidth);
  }

  public void paint(Graphics2D g) {
    encode();
    if (matrix == null) {
      return;
    }
    int n = matrix.getWidth();
    g.setColor(foregroundColor);
    for (int y = 0; y < n; y++) {
      for (int x = 0; x < n; x++) {
        if (matrix.get(x, y)) {
          g.fillRect((x + 1) * strokeWidth, (y + 1) * strokeWidth, strokeWidth, strokeWidth);
        }
      }
    }
  }

  private void encode() {
    if (matrix != null) {
      return;
    }
    try {
      int layers = lineLimit == -1 ? Encoder.DEFAULT_AZTEC_LAYERS : lineLimit;
      AztecCode code;
      if (imageData != null) {
        code = Encoder.encode(imageData, fontSize, layers);
      } else if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
        code = Encoder.encode(text, fontSize, layers);
      } else {
        code = Encoder.encode(text, fontSize, layers, StandardCharsets.UTF_8);
      }
      matrix = code.getMatrix();
      failed = false;
    } catch (IllegalArgumentException e) {
      failed = true;
    }
  }
}
