package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;

/**
 * Barcode painter. Draws the linear symbologies itself and is the base of the two-dimensional
 * Pdf417Barcode (type 17, Data Matrix) and Pdf417Barcode2 (type 16, PDF417). Lengths are in
 * model units (points); the module width and row height are given in centimetres.
 */
public class BarcodeBase {

  /** Points per centimetre. */
  private static final double UNITS_PER_CM = 72 / 2.54;

  /**
   * Linear symbologies by type: 0 Code 128, 1 Code 39, 2 Code 93, 3 Codabar, 4 Interleaved 2 of 5,
   * 5 EAN-13, 6 EAN-8, 7 UPC-A, 8 UPC-E.
   */
  private static final int CODE39 = 1;
  private static final int CODABAR = 3;
  private static final int ITF = 4;
  private static final int UPCA = 7;
  private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

  public int barcodeType = 0;
  /** The value to encode. */
  public String text = "";
  /** The human-readable line under a linear symbol. */
  public String caption = "";
  public Color barColor = Color.BLACK;
  /** Background; painted unless filled is set. */
  public Color fillColor = Color.WHITE;
  public boolean filled = false;
  /** Quarter turns of the symbol (0 to 3). */
  public int shapeKind = 0;
  /** Narrow module width in centimetres. */
  public float offsetRatio = 0;
  /** Row height of stacked symbols in centimetres. */
  public float sizeRatio = 0;
  public int narrowWidth = 1;
  public int wideWidth = 2;
  public int rowHeight = 0;
  public int currentX, currentY, originX, originY, rightEdge, bottomEdge;
  public int marginX, marginY, endX, endY, totalWidth, totalHeight;

  /** Linear settings: check character, its display, font, wide to narrow ratio, Codabar guards. */
  public boolean checkChar = true;
  public boolean showCheckChar = true;
  public Font font = null;
  public float spaceBefore = 2.0f;
  public char firstMarker = 'A';
  public char secondMarker = 'B';
  public boolean bold, restartNumbering, ascending, descending;
  public float hangingIndent, spaceAfter, scale, labelOffset, tabWidth, lineHeight, verticalAlign;
  public byte level;
  public char thirdMarker, numeralStyle;
  public String numberDigits = "";

  private Dimension size = new Dimension(0, 0);

  public BarcodeBase(int barcodeType) {
    this.barcodeType = barcodeType;
  }

  public BarcodeBase(String text) {
    this.text = text == null ? "" : text;
  }

  public void setSize(int width, int height) {
    size = new Dimension(width, height);
  }

  public Dimension getSize() {
    return new Dimension(size);
  }

  /**
   * Paints the symbol with its top left corner at the origin, turned by shapeKind quarter turns.
   */
  public void paint(Graphics2D g) {
    Dimension d = shapeKind % 4 == 0 ? null : getBarcodeSize();
    Graphics2D g2 = (Graphics2D) g.create();
    if (d != null) {
      g2.rotate(Math.toRadians(90.0 * (shapeKind % 4)));
      if (shapeKind % 4 == 1) {
        g2.translate(0, -d.height);
      } else if (shapeKind % 4 == 2) {
        g2.translate(-d.width, -d.height);
      } else {
        g2.translate(-d.width, 0);
      }
    }
    if (offsetRatio > 0) {
      narrowWidth = Math.max(1, (int) Math.round(offsetRatio * UNITS_PER_CM));
    }
    if (sizeRatio > 0) {
      rowHeight = Math.max(1, (int) Math.round(sizeRatio * UNITS_PER_CM));
    }
    wideWidth = Math.max(narrowWidth + 1, Math.round(narrowWidth * spaceBefore));
    clearState();
    paintBarcode(g2);
    g2.dispose();
  }

  /**
   * Size of the unturned symbol with its margins, found by painting it once on a scratch image.
   */
  public Dimension getBarcodeSize() {
    int kind = shapeKind;
    shapeKind = 0;
    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    try {
      paint(g);
    } finally {
      g.dispose();
      shapeKind = kind;
    }
    return new Dimension(Math.max(totalWidth, rightEdge), Math.max(totalHeight, bottomEdge));
  }

  public Dimension getContentSize() {
    return getBarcodeSize();
  }

  /** Resets the drawing position and the measured edges. */
  protected void clearState() {
    currentX = originX;
    currentY = originY;
    rightEdge = 0;
    bottomEdge = 0;
    endX = 0;
    endY = 0;
    totalWidth = 0;
    totalHeight = 0;
  }

  /**
   * Draws a linear symbol: a quiet zone of ten narrow modules on each side, bars as tall as the
   * size leaves above the caption. Text the symbology cannot encode draws nothing.
   */
  protected void paintBarcode(Graphics g) {
    if (!filled) {
      g.setColor(fillColor);
      g.fillRect(0, 0, size.width, size.height);
    }
    boolean[] modules;
    try {
      modules = encodeLinear();
    } catch (IllegalArgumentException e) {
      return;
    }
    FontMetrics fm = font == null || caption.length() == 0 ? null : g.getFontMetrics(font);
    int textHeight = fm == null ? 0 : fm.getHeight();
    int barHeight = Math.max(1, size.height - textHeight);
    boolean twoWidths = barcodeType == CODE39 || barcodeType == CODABAR || barcodeType == ITF;
    marginX = 10 * narrowWidth;
    currentX = originX + marginX;
    g.setColor(barColor);
    for (int i = 0; i < modules.length;) {
      int run = 1;
      while (i + run < modules.length && modules[i + run] == modules[i]) {
        run++;
      }
      int width = twoWidths ? (run > 1 ? wideWidth : narrowWidth) : run * narrowWidth;
      if (modules[i]) {
        g.fillRect(currentX, originY, width, barHeight);
      }
      currentX += width;
      i += run;
    }
    endX = currentX;
    endY = originY + barHeight;
    if (fm != null) {
      g.setFont(font);
      g.drawString(caption, marginX + (endX - marginX - fm.stringWidth(caption)) / 2, endY + fm.getAscent());
    }
    totalWidth = endX + marginX;
    totalHeight = endY + textHeight;
  }

  /** Encodes text for the linear symbology and sets the caption. */
  private boolean[] encodeLinear() {
    String value = text;
    caption = text;
    OneDimensionalCodeWriter writer;
    switch (barcodeType) {
      case CODE39:
        writer = new Code39Writer();
        if (checkChar) {
          // Modulo 43 check character
          int sum = 0;
          for (int i = 0; i < value.length(); i++) {
            sum += Math.max(0, CODE39_CHARS.indexOf(value.charAt(i)));
          }
          value += CODE39_CHARS.charAt(sum % 43);
          if (showCheckChar) {
            caption = value;
          }
        }
        break;
      case 2:
        writer = new Code93Writer();
        break;
      case CODABAR:
        writer = new CodaBarWriter();
        value = firstMarker + value + secondMarker;
        break;
      case ITF:
        writer = new ITFWriter();
        break;
      case 5:
        writer = new EAN13Writer();
        break;
      case 6:
        writer = new EAN8Writer();
        break;
      case UPCA:
        // UPC-A is EAN-13 with a leading zero.
        writer = new EAN13Writer();
        value = "0" + value;
        break;
      case 8:
        writer = new UPCEWriter();
        break;
      default:
        writer = new Code128Writer();
        break;
    }
    return writer.encode(value);
  }

  /** Mathematical modulo: the result has the sign of b. */
  protected int modulo(int a, int b) {
    return ((a % b) + b) % b;
  }

  /** Index of the row of table whose first entry is s, or -1. */
  protected int findIndex(String[][] table, String s) {
    for (int i = 0; i < table.length; i++) {
      if (table[i][0].equals(s)) {
        return i;
      }
    }
    return -1;
  }
}
