package unnamed;

import com.google.zxing.pdf417.PDF417Common;

/**
 * PDF417 tables (ISO/IEC 15438) for Pdf417Barcode2: the bar patterns of the three clusters, the
 * error correction coefficients and the text compaction sub-modes.
 */
public final class Pdf417Tables {

  /**
   * 17-module bar patterns of codewords 0 to 928, for clusters 0, 3 and 6.
   */
  public static int[][] clusters = new int[3][929];

  /**
   * Coefficients of the error correction generator polynomial per security level 0 to 8, lowest
   * degree first.
   */
  public static int[][] coefficients = new int[9][];

  /**
   * Text compaction: each character with its sub-mode (A upper, B lower, C mixed, D punctuation)
   * and its value, such as {"a", "B0"}.
   */
  public static String[][] textCodes;

  static {
    for (int symbol : PDF417Common.SYMBOL_TABLE) {
      // The cluster of a pattern is (b1 - b2 + b3 - b4 + 9) mod 9 over its bar widths.
      int[] bars = new int[4];
      int bar = -1;
      boolean dark = false;
      for (int bit = 16; bit >= 0; bit--) {
        boolean d = (symbol & (1 << bit)) != 0;
        if (d && !dark) {
          bar++;
        }
        if (d) {
          bars[bar]++;
        }
        dark = d;
      }
      int cluster = (bars[0] - bars[1] + bars[2] - bars[3] + 9) % 9;
      clusters[cluster / 3][PDF417Common.getCodeword(symbol)] = symbol;
    }

    // The generator polynomial is the product of (x - 3^i) for i = 1 .. 2^(level + 1), mod 929.
    for (int level = 0; level < 9; level++) {
      int k = 1 << (level + 1);
      int[] g = new int[k + 1];
      g[0] = 1;
      int root = 1;
      for (int i = 1; i <= k; i++) {
        root = root * 3 % 929;
        for (int j = i; j >= 0; j--) {
          int shifted = j > 0 ? g[j - 1] : 0;
          g[j] = (shifted + 929 - g[j] * root % 929) % 929;
        }
      }
      coefficients[level] = java.util.Arrays.copyOf(g, k);
    }

    String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
    String lower = "abcdefghijklmnopqrstuvwxyz";
    String mixed = "0123456789&\r\t,:#-.$/+%*=^";
    String punctuation = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'";
    java.util.List<String[]> codes = new java.util.ArrayList<String[]>();
    addCodes(codes, upper, "A");
    addCodes(codes, lower, "B");
    addCodes(codes, mixed, "C");
    addCodes(codes, punctuation, "D");
    textCodes = codes.toArray(new String[0][]);
  }

  private static void addCodes(java.util.List<String[]> codes, String chars, String mode) {
    for (int i = 0; i < chars.length(); i++) {
      codes.add(new String[] {chars.substring(i, i + 1), mode + i});
    }
  }

  private Pdf417Tables() {
  }
}
