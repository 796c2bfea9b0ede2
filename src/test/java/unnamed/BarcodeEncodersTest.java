/*
 * Checks each barcode painter in the same way: a symbol is configured, its size is taken from the
 * painter, and it is painted scaled onto a white image with a margin. zxing's MultiFormatReader,
 * using TRY_HARDER, must then read back the expected text. Linear types are covered, as are the
 * square and forced rectangular shapes of Pdf417Barcode, the three encoding modes of
 * Pdf417Barcode2, and the AlignmentConstants and LabelRenderer painters. There are also two input
 * cases where no symbol is produced, a zero width or a failed flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Each barcode painter encodes a value and paints it; zxing's readers decode the image back.
 */
public class BarcodeEncodersTest {

  /** Paints at the given scale onto a white image with a quiet zone and decodes it. */
  private static String decode(int w, int h, int scale, java.util.function.Consumer<Graphics2D> painter)
      throws Exception {
    // q is a white border of 20 image pixels on each side; for example, a 100 by 40 symbol at
    // scale 2 gives a 240 by 120 image.
    int q = 20;
    BufferedImage img = new BufferedImage(w * scale + 2 * q, h * scale + 2 * q, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    // The translate comes before the scale, so the border stays 20 pixels at any scale while the
    // painter draws from (0,0) in unscaled units.
    g.translate(q, q);
    g.scale(scale, scale);
    painter.accept(g);
    g.dispose();
    int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))), hints).getText();
  }

  /**
   * The size is read from the painter itself, so it must be called after the value and size
   * settings are made.
   */
  private static String decode(BarcodeBase b, int scale) throws Exception {
    Dimension d = b.getBarcodeSize();
    return decode(d.width, d.height, scale, b::paint);
  }

  @Test
  public void linearTypesEncodeTheirSymbology() throws Exception {
    // type, value, decoded (EAN-13 and UPC-A add their check digit; Code 39 its modulo 43 character)
    String[][] cases = {{"0", "Code-128 x", "Code-128 x"}, {"1", "CODE39", "CODE39W"}, {"3", "40156", "40156"},
        {"4", "12345670", "12345670"}, {"5", "400638133393", "4006381333931"}, {"7", "03600029145", "036000291452"}};
    for (String[] c : cases) {
      BarcodeBase b = new BarcodeBase(c[1]);
      b.barcodeType = Integer.parseInt(c[0]);
      b.setSize(0, 40);
      assertEquals(c[2], decode(b, 2));
    }
    // For type 5, a value that is not all digits is expected to yield a zero-width symbol, with no
    // exception.
    BarcodeBase bad = new BarcodeBase("not digits");
    bad.barcodeType = 5;
    bad.setSize(0, 40);
    assertEquals(0, bad.getBarcodeSize().width);
  }

  @Test
  public void dataMatrixDecodesInEveryShapeAndFailsOnUnencodableText() throws Exception {
    StringBuilder digits = new StringBuilder();
    // 300 repetitions of ten digits give exactly 3000 digits.
    while (digits.length() < 3000) {
      digits.append("0123456789");
    }
    // forced rectangular 12x36 (two regions), otherwise square: one region, several regions and
    // two blocks, and the 144 size with its shorter blocks
    for (String v : new String[] {"Hello World 123", "ÄÖÜ abc", "x".repeat(300), digits.toString()}) {
      Pdf417Barcode p = new Pdf417Barcode();
      p.encodeMode = Pdf417Barcode.AUTO_MODE;
      p.forcedTable = v.startsWith("Hello") ? 27 : -1;
      p.moduleSize = 3;
      p.text = v;
      assertEquals(v, decode(p, 1));
      assertTrue(!p.isFailed());
      Dimension d = p.getBarcodeSize();
      // With the forced table, the width is three times the height, as 36 is three times 12; every
      // other value gives a square.
      assertEquals(v.startsWith("Hello") ? 3 * d.height : d.height, d.width);
    }
    Pdf417Barcode p = new Pdf417Barcode();
    p.encodeMode = Pdf417Barcode.AUTO_MODE;
    p.text = "\u20ac";
    // getBarcodeSize runs the encoding, and the euro sign is expected to set the failed flag
    // rather than throw.
    p.getBarcodeSize();
    assertTrue(p.isFailed());
  }

  @Test
  public void pdf417DecodesInByteTextAndNumericCompaction() throws Exception {
    String[] values = {"Bytes: \u00e9t\u00e9 2024", "Text mode, Mixed: a1#b2!", "1234567890123456789012345678901234567890123456789"};
    for (int mode = 0; mode < 3; mode++) {
      Pdf417Barcode2 p = new Pdf417Barcode2();
      // bytes as given; text and numeric values go through the platform charset (ASCII here)
      p.setData(mode == 0 ? values[0].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1) : values[mode]);
      // The loop index doubles as the mode: 0 encodes the bytes, 1 uses text compaction and 2
      // numeric compaction.
      p.encodingMode = mode;
      p.columns = 4;
      p.securityLevel = 2;
      p.offsetRatio = 0.03f;
      p.sizeRatio = 0.2f;
      assertEquals(values[mode], decode(p, 2));
    }
  }

  @Test
  public void aztecAndQrDecode() throws Exception {
    AlignmentConstants aztec = new AlignmentConstants();
    aztec.setFontSize(23);
    aztec.setText("Aztec \u00fc 42");
    // The size is taken after the font size and text are set, and then passed to the shared decode
    // with scale 2.
    Dimension d = aztec.getContentSize();
    assertEquals("Aztec \u00fc 42", decode(d.width, d.height, 2, aztec::paint));

    LabelRenderer qr = new LabelRenderer();
    qr.setValue("QR \u4e2d\u6587 42");
    d = qr.getRenderedSize();
    // This QR value mixes non-Latin characters with ASCII and is painted at scale 3.
    assertEquals("QR \u4e2d\u6587 42", decode(d.width, d.height, 3, qr::paint));
  }
}
