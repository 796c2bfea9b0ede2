package unnamed;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * Data Matrix ECC200 tables for Pdf417Barcode: the C40 values of each character and the symbol
 * sizes, square before rectangular.
 */
public final class BarcodeTables {

  /**
   * C40 values of the characters 0 to 255. Basic set characters have one value; shift 1, 2 and 3
   * characters have the shift value first; characters above 127 start with the upper shift (1, 30).
   */
  public static int[][] charValues = new int[256][];

  /**
   * One row per symbol size: rows, columns, region height, region width, region count, data rows,
   * data columns, data codewords, error codewords, data and error codewords per block, block
   * count. The 24 square sizes come first, then the 6 rectangular ones (height first), so the
   * smallest-fit search finds a square symbol unless a rectangular size is forced.
   */
  public static int[][] symbolSizes;

  static {
    for (int c = 0; c < 128; c++) {
      if (c == ' ') {
        charValues[c] = new int[] {3};
      } else if (c >= '0' && c <= '9') {
        charValues[c] = new int[] {c - '0' + 4};
      } else if (c >= 'A' && c <= 'Z') {
        charValues[c] = new int[] {c - 'A' + 14};
      } else if (c < 32) {
        charValues[c] = new int[] {0, c};
      } else if (c <= 47) {
        charValues[c] = new int[] {1, c - 33};
      } else if (c <= 64) {
        charValues[c] = new int[] {1, c - 58 + 15};
      } else if (c <= 95) {
        charValues[c] = new int[] {1, c - 91 + 22};
      } else {
        charValues[c] = new int[] {2, c - 96};
      }
    }
    for (int c = 128; c < 256; c++) {
      int[] low = charValues[c - 128];
      int[] v = new int[low.length + 2];
      v[0] = 1;
      v[1] = 30;
      System.arraycopy(low, 0, v, 2, low.length);
      charValues[c] = v;
    }

    // The square sizes by capacity, then the rectangular sizes by capacity.
    java.util.List<SymbolInfo> sizes = new java.util.ArrayList<SymbolInfo>();
    for (SymbolShapeHint shape : new SymbolShapeHint[] {SymbolShapeHint.FORCE_SQUARE, SymbolShapeHint.FORCE_RECTANGLE}) {
      for (int i = 1; i <= 1558; i++) {
        SymbolInfo s = SymbolInfo.lookup(i, shape, null, null, false);
        if (s != null && !sizes.contains(s)) {
          sizes.add(s);
        }
      }
    }
    symbolSizes = new int[sizes.size()][];
    for (int j = 0; j < symbolSizes.length; j++) {
      SymbolInfo s = sizes.get(j);
      int regions = (s.getSymbolDataWidth() / s.matrixWidth) * (s.getSymbolDataHeight() / s.matrixHeight);
      symbolSizes[j] = new int[] {s.getSymbolHeight(), s.getSymbolWidth(), s.matrixHeight, s.matrixWidth,
          regions, s.getSymbolDataHeight(), s.getSymbolDataWidth(), s.getDataCapacity(),
          s.getErrorCodewords(), s.getDataLengthForInterleavedBlock(1),
          s.getErrorLengthForInterleavedBlock(1), s.getInterleavedBlockCount()};
    }
  }

  private BarcodeTables() {
  }
}
