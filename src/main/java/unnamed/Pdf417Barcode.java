/*
 * Turns text into a grid of dark and light modules and paints it, using codeword values (254
 * unlatch, 230, 239 and 231 latches, 129 pad, 149-based scrambling) that match the Data Matrix
 * ECC200 scheme. On paint, buildMatrix can expand tilde escapes into characters plus a parallel
 * esc array. encodeMatrix then turns the character codes into codewords in the mode set by
 * encodeMode; in AUTO_MODE, encodeText switches modes using chooseMode. encodeMatrix next picks
 * the first symbolSizes row that fits, pads, and adds error correction per interleaved block, and
 * layoutMatrix places the bits inside region frames. currentMode and pendingCount are written
 * during encoding and read afterwards by the symbol-fitting step.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

public class Pdf417Barcode extends BarcodeBase {

  /**
   * Edge length in pixels of one painted module; paintBarcode multiplies matrix indices by it.
   */
  public int moduleSize = 8;
  /**
   * Pixel offset of the symbol from the top-left corner, copied into marginX and marginY on each
   * paint.
   */
  public int margin = 0;
  /**
   * When true, buildMatrix passes the text through expandEscapes, so tilde sequences become
   * control characters and special codewords.
   */
  public boolean useEscapes = false;
  /**
   * Forces buildMatrix on the next paint; buildMatrix clears it.
   */
  public boolean dirty = false;
  private String processedText = "";
  /**
   * Module grid indexed [x][y]; a non-zero cell is painted with barColor, zero with fillColor. It
   * is null until built or when encoding yields no symbol.
   */
  private int[][] matrix;
  /**
   * Mode the encoder is in; written by encodeText and encodeMatrix and read when encodeMatrix fits
   * the data to a symbol size.
   */
  private int currentMode = NUMERIC_MODE;
  /**
   * These symbol geometry fields are copied from the chosen symbolSizes row in encodeMatrix;
   * layoutMatrix and paintBarcode rely on them matching matrix.
   */
  private int columns;
  private int rows;
  private int clusterHeight;
  private int clusterWidth;
  private int dataRows;
  private int dataColumns;
  private int clusterCount;
  private int codewordCount;
  private int eccCount;
  private int codeBase;
  private int paddingBase;
  private int codeColumns;
  /**
   * Number of packed values (0 to 2) left over when encodeSegment last stopped; encodeMatrix uses
   * it to decide whether a trailing 254 can be dropped.
   */
  private int pendingCount = 0;
  private int tableIndex = 0;
  /**
   * Encoding used by encodeMatrix; AUTO_MODE lets encodeText switch among the other modes run by
   * run.
   */
  public int encodeMode = NUMERIC_MODE;
  public static int NUMERIC_MODE = 0;
  public static int UPPER_MODE = 1;
  public static int LOWER_MODE = 2;
  public static int MIXED_MODE = 3;
  public static int BYTE_MODE = 4;
  public static int AUTO_MODE = 5;

  /**
   * First symbolSizes row to try; -1, or a row too small for the data, starts the search from row
   * 0.
   */
  public int forcedTable = -1;
  /**
   * Set by encodeMatrix when any exception aborted encoding, cleared when a matrix is built.
   */
  protected boolean failed = false;

  public boolean isFailed() {
    return failed;
  }

  public Pdf417Barcode() {

    super(17);
  }

  // Scrambles a byte value with a pseudo-random offset derived from its codeword position.
  private int shiftValue255(int v, int pos) {
    // Example for pos 3: 149×3 = 447, 447 % 255 = 192, plus 1 gives 193; v = 100 then sums to 293,
    // which is over 255, so 37 is returned.
    int shift = 149 * pos % 255;
    shift += 1;
    int result = v + shift;
    if (result <= 255) {
      return result;
    }
    return result - 256;
  }

  private boolean isDigit(int ch) {
    // ASCII codes of '0' to '9'.
    return ch >= 48 && ch <= 57;
  }

  private void copyInts(int[] src, int[] dst, int srcPos, int dstPos, int len) {
    for (int i = 0; i < len; i++) {
      dst[dstPos + i] = src[srcPos + i];
    }
  }

  // Estimates which mode encodes the characters from start onwards most compactly.
  private int chooseMode(int[] chars, int mode, int start, String[] esc) {
    int i;
    double mixedTextScore;
    double upperTextScore;
    double bytesScore;
    double numbersScore;
    char temp;
    char swapped;
    String s;
    // From NUMERIC_MODE the other scores start at 1 (bytes at 1.25). From any other mode all start
    // one higher, and the current mode's own score is reset to 0 below.
    numbersScore = 0.0;
    upperTextScore = 1.0;
    mixedTextScore = 1.0;
    bytesScore = 1.25;
    i = start;
    if (mode != NUMERIC_MODE) {
      numbersScore = 1.0;
      upperTextScore = 2.0;
      mixedTextScore = 2.0;
      bytesScore = 2.25;
    }
    // upperTextScore tracks UPPER_MODE, mixedTextScore tracks LOWER_MODE and bytesScore tracks
    // MIXED_MODE, as the returns below show.
    if (mode == UPPER_MODE) {
      upperTextScore = 0.0;
    }
    if (mode == LOWER_MODE) {
      mixedTextScore = 0.0;
    }
    if (mode == MIXED_MODE) {
      bytesScore = 0.0;
    }
    while (i < chars.length) {
      temp = (char)chars[i];
      if (isDigit(temp)) {
        numbersScore += 0.5;
      } else if (temp > 127) {
        // Rounding before adding charges a pending half-digit as a whole codeword: after one digit
        // (0.5), a letter gives round(0.5) + 1 = 2.
        numbersScore = Math.round(numbersScore) + (long)2;
      } else {
        numbersScore = Math.round(numbersScore) + (long)1;
      }
      // A character whose table entry is a single value costs two thirds of a codeword, since
      // encodeSegment packs three values into two codewords.
      if (BarcodeTables.charValues[temp].length == 1) {
        upperTextScore += 0.66;
      } else if (temp > 127) {
        upperTextScore += 2.66;
      } else {
        upperTextScore += 1.33;
      }
      // The mixed score costs the character with its case swapped, matching the swap encodeSegment
      // does for LOWER_MODE.
      swapped = temp;
      s = "" + temp;
      if (temp >= 'A' && temp <= 'Z') {
        swapped = s.toLowerCase().charAt(0);
      }
      if (temp >= 'a' && temp <= 'z') {
        swapped = s.toUpperCase().charAt(0);
      }
      if (BarcodeTables.charValues[swapped].length == 1) {
        mixedTextScore += 0.66;
      } else if (swapped > 127) {
        mixedTextScore += 2.66;
      } else {
        mixedTextScore += 1.33;
      }
      bytesScore += 1.0;
      // A character with an escape entry can only be written by encodeNumeric, so numeric mode is
      // forced as soon as one is reached.
      if (esc[i] != null) {
        return NUMERIC_MODE;
      }
      // Early decisions start after five characters and need a lead of one codeword. Example from
      // NUMERIC_MODE with five digits: numbers is 2.5, bytes is 6.25, and both text scores are at
      // least 1 + 5×0.66 = 4.3, so 3.5 wins and NUMERIC_MODE is returned.
      if (i - start >= 4) {
        if (numbersScore + 1.0 <= upperTextScore &&
            numbersScore + 1.0 <= mixedTextScore &&
            numbersScore + 1.0 <= bytesScore) {
          return NUMERIC_MODE;
        }
        // Two tests lead to MIXED_MODE: bytes beating numbers alone, or beating both text scores
        // strictly.
        if (bytesScore + 1.0 <= numbersScore) {
          return MIXED_MODE;
        }
        if (bytesScore + 1.0 < mixedTextScore &&
            bytesScore + 1.0 < upperTextScore) {
          return MIXED_MODE;
        }
        if (mixedTextScore + 1.0 < numbersScore &&
            mixedTextScore + 1.0 < upperTextScore &&
            mixedTextScore + 1.0 < bytesScore) {
          return LOWER_MODE;
        }
        if (upperTextScore + 1.0 < numbersScore &&
            upperTextScore + 1.0 < mixedTextScore &&
            upperTextScore + 1.0 < bytesScore) {
          return UPPER_MODE;
        }
      }
      i++;
    }
    // At the end of input the rounded scores decide; ties go to NUMERIC_MODE first, and UPPER_MODE
    // is the fallback.
    numbersScore = Math.round(numbersScore);
    upperTextScore = Math.round(upperTextScore);
    mixedTextScore = Math.round(mixedTextScore);
    bytesScore = Math.round(bytesScore);
    if (numbersScore <= upperTextScore &&
        numbersScore <= mixedTextScore &&
        numbersScore <= bytesScore) {
      return NUMERIC_MODE;
    }
    if (mixedTextScore < numbersScore &&
        mixedTextScore < upperTextScore &&
        mixedTextScore < bytesScore) {
      return LOWER_MODE;
    }
    if (bytesScore < numbersScore &&
        bytesScore < mixedTextScore &&
        bytesScore < upperTextScore) {
      return MIXED_MODE;
    }
    return UPPER_MODE;
  }

  /**
   * Writes codewords for msg into C from index 0 and returns their count, letting chooseMode pick
   * the mode for each run. lastMode holds the mode of the previous output so that 254 is emitted
   * when leaving a segment mode.
   */
  private int encodeText(int length, int[] msg, int[] C, String[] esc) {
    // Fixed-size scratch buffers; input that needs more entries throws, and encodeMatrix catches
    // that.
    int[] temp = new int[6000];
    int[] temp2 = new int[6000];
    int count = 0;
    int i;
    i = 0;
    int m = NUMERIC_MODE;
    int[] intht64 = new int[1];
    int[] intht64b = new int[1];

    int lastMode =  NUMERIC_MODE;
    // Escape array passed with the short slices given to encodeNumeric; only slot 0 is ever set,
    // and it is cleared after each use.
    String[] esc2 = new String[10];
    for (int j = 0; j < esc2.length; j++) {
      esc2[j] = null;
    }

    currentMode = NUMERIC_MODE;

    while (i < length) {
      while (currentMode == NUMERIC_MODE &&
             i < length) {
        boolean done = false;
        // A digit pair is taken in numeric mode without consulting chooseMode and yields one
        // codeword.
        if (i + 1 < length &&
            isDigit(msg[i]) &&
            isDigit(msg[i + 1])) {
          if (lastMode != NUMERIC_MODE) {
            C[count++] = 254;
          }
          temp[0] = msg[i];
          temp[1] = msg[i + 1];
          int j = encodeNumeric(2, temp, temp2, esc2);
          copyInts(temp2, C, 0, count, j);
          count = count + j;
          i++;
          i++;
          done = true;
          lastMode = NUMERIC_MODE;
        }
        if (!done) {
          // A non-numeric answer ends this inner loop and lets the matching mode loop below take
          // over.
          int m2 = chooseMode(msg, currentMode, i, esc);
          if (m2 != NUMERIC_MODE) {
            lastMode = currentMode;
            currentMode = m2;
          }
        }
        if (!done && currentMode == NUMERIC_MODE) {
          if (lastMode != NUMERIC_MODE) {
            C[count++] = 254;
          }
          temp[0] = msg[i];
          // Passing the character's escape entry lets encodeNumeric emit its marker codeword and
          // any trailing bytes.
          esc2[0] = esc[i];
          int j = encodeNumeric(1, temp, temp2, esc2);
          esc2[0] = null;
          copyInts(temp2, C, 0, count, j);
          count = count + j;
          i++;
          lastMode = NUMERIC_MODE;
        }
      }
      while (currentMode == UPPER_MODE && i < length) {
        // Coming from LOWER or MIXED output, 254 unlatches first; coming from numeric, the latch
        // that encodeSegment writes is enough.
        if (lastMode != NUMERIC_MODE && lastMode != UPPER_MODE) {
          C[count++] = 254;
        }
        intht64[0] = i;
        // The latch is written only when entering the mode; multiMode makes encodeSegment stop at
        // the first packed-triple boundary so the mode can be reconsidered.
        int j = encodeSegment(length, intht64, msg, temp2, false,
                              lastMode != UPPER_MODE, true);
        i = intht64[0];
        copyInts(temp2, C, 0, count, j);
        count = count + j;
        m = chooseMode(msg, currentMode, i, esc);
        lastMode = currentMode;
        currentMode = m;
      }
      while (currentMode == LOWER_MODE && i < length) {
        if (lastMode != NUMERIC_MODE && lastMode != LOWER_MODE) {
          C[count++] = 254;
        }
        intht64[0] = i;
        int j = encodeSegment(length, intht64, msg, temp2, true,
                              lastMode != LOWER_MODE, true);
        i = intht64[0];
        copyInts(temp2, C, 0, count, j);
        count = count + j;
        m = chooseMode(msg, currentMode, i, esc);
        lastMode = currentMode;
        currentMode = m;
      }
      // The byte segment is written straight into C at count so that its position-based scrambling
      // uses absolute codeword positions; with forceSwitchBack it stops when chooseMode leaves
      // MIXED_MODE.
      if (currentMode == MIXED_MODE) {
        if (lastMode != NUMERIC_MODE && lastMode != MIXED_MODE) {
          C[count++] = 254;
        }
        intht64[0] = i;
        intht64b[0] = count;
        encodeMixedSegment(length, intht64, msg, intht64b, C, true, esc);
        i = intht64[0];
        // encodeMixedSegment reports the new end index of C, not the number of codewords it added.
        count = intht64b[0];
        m = chooseMode(msg, currentMode, i, esc);
        lastMode = currentMode;
        currentMode = m;
      }
    }
    return count;
  }

  /**
   * Copies characters from i64[0] into a byte segment written into C from index i64b[0]: latch
   * 231, a length field, then the bytes, each scrambled by shiftValue255 with its 1-based
   * position. It sets i64[0] to the next unread character and i64b[0] to the segment end, and
   * returns that end.
   */
  private int encodeMixedSegment(int
                                 length, int[] i64, int[] msg, int[] i64b,
                                 int[] C,
                                 boolean forceSwitchBack, String[] esc) {
    int count = 0;
    int[] temp = new int[6000];
    int i = i64b[0];
    int count2 = i64b[0];
    int i2, i3;
    i2 = 0;
    i3 = 0;

    int i4;
    for (int j = i64[0]; j < length; j++) {
      i4 = msg[j];
      temp[count++] = i4;

      // When auto-switching, the segment stops after the first character from which chooseMode no
      // longer prefers MIXED_MODE.
      if (forceSwitchBack) {
        if (chooseMode(msg, MIXED_MODE, j + 1, esc) != MIXED_MODE) {
          i64[0] = j + 1;
          break;
        }
      }
      i64[0] = j + 1;
    }
    C[count2++] = 231;
    // Segment length: one byte below 250, otherwise two bytes
    if (count < 250) {
      C[count2] = shiftValue255(count, count2 + 1);
      count2++;
    } else {
      // For 300 bytes the first length byte is 249 + 300/250 = 250 and the second is 300 % 250 =
      // 50, each then scrambled.
      C[count2] =
          shiftValue255(249 + (count - count % 250) / 250, count2 + 1);
      count2++;
      C[count2] = shiftValue255(count % 250, count2 + 1);
      count2++;
    }
    for (i = 0; i < count; i++) {
      C[count2] = shiftValue255(temp[i], count2 + 1);
      count2++;
    }
    i64b[0] = count2;
    return count2;
  }

  /**
   * Packs the table values of characters from i64[0] three at a time into codeword pairs, written
   * to C from index 0, and returns the count. With lower set, letters are case-swapped before
   * lookup. With multiMode it returns at the first character that leaves no pending values;
   * otherwise it runs to the end and flushes the leftovers.
   */
  private int encodeSegment(int length, int[] i64, int[] msg, int[] C,
      boolean lower, boolean forceSwitchBack, boolean multiMode) {
    int count = 0;
    int i = 0, i2 = 0;
    int[] temp3 = new int[3];
    int[] temp2;
    int count2;
    String[] esc;

    esc = new String[10];
    for (int j = 0; j < esc.length; j++) {
      esc[j] = null;
    }
    // 230 latches into UPPER_MODE and 239 into LOWER_MODE; callers set forceSwitchBack only when
    // the mode is entered.
    if (forceSwitchBack) {
      if (lower) {
        C[count++] = 239;
      } else {
        C[count++] = 230;
      }
    }

    for (i = i64[0]; i < length; i++) {
      int ordinal = msg[i];
      if (lower) {
        String str = "" + (char)ordinal;
        if (ordinal >= 'a' && ordinal <= 'z') {
          str = str.toUpperCase();
        }
        if (ordinal >= 'A' && ordinal <= 'Z') {
          str = str.toLowerCase();
        }
        ordinal = (int)str.charAt(0);
      }
      int[] multi = BarcodeTables.charValues[ordinal];

      // Every three values are packed into two codewords
      for (int j = 0; j < multi.length; j++) {
        temp3[i2++] = multi[j];
        if (i2 == 3) {
          // Example values 14, 15, 16: 14×1600 + 15×40 + 16 + 1 = 23017, written as 89 and 233.
          int t = temp3[0] * 1600 + temp3[1] * 40 + temp3[2] + 1;
          C[count++] = t / 256;
          C[count++] = t % 256;
          i2 = 0;
        }
      }

      // Stopping only at a triple boundary means no half-filled triple is carried across a mode
      // change; at the end of input, 254 unlatches.
      if (multiMode && i2 == 0) {
        pendingCount = i2;
        i64[0] = i + 1;
        if (i64[0] == length) {
          C[count++] = 254;
        }
        return count;
      }
    }

    i64[0] = length;
    if (i2 > 0) {
      // Two leftover values are completed with a 0 and followed by the 254 unlatch.
      if (i2 == 2) {
        int t = temp3[0] * 1600 + temp3[1] * 40 + 0 + 1;
        C[count++] = t / 256;
        C[count++] = t % 256;
        C[count++] = 254;
      }
      // One leftover value is not packed; instead 254 unlatches and the last character is
      // re-encoded through encodeNumeric.
      if (i2 == 1) {
        C[count++] = 254;
        temp2 = new int[2];
        int[] n = new int[i2];
        for (i = 0; i < i2; i++) {
          n[i] = msg[length - (i2 - i)];
        }
        count2 = encodeNumeric(i2, n, temp2, esc);
        for (i = 0; i < count2; i++) {
          C[count++] = temp2[i];
        }
      }
    } else {
      C[count++] = 254;
    }

    pendingCount = i2;
    return count;
  }

  @Override
  protected void paintBarcode(Graphics g) {
    int i, i2, aa, bb;

    // Margins are reapplied from margin on every paint.
    marginY = margin;
    marginX = margin;

    // Empty text paints nothing, not even the background.
    if (text.length() == 0) {
      return;
    }
    int w = getSize().width;
    int h = getSize().height;
    // filled comes from the base class; when it is false, the whole component is first cleared to
    // fillColor.
    if (!filled) {
      g.setColor(fillColor);
      g.fillRect(0, 0, w, h);
    }

    // The matrix is rebuilt only when absent or dirty. Changing text alone keeps the old one.
    if (matrix == null || dirty) {
      buildMatrix();
    }
    // Still null means encoding failed or no symbol size fit; only the background is shown.
    if (matrix == null) {
      return;
    }

    aa = margin;
    bb = margin;
    // The matrix's first index is x and its second is y, so matrix[i][i2] lands at module column
    // i, row i2.
    for (i2 = 0; i2 < columns; i2++) {
      for (i = 0; i < rows; i++) {
        if (matrix[i][i2] != 0) {
          fillModule(g, aa + moduleSize * i,
                     bb + moduleSize * i2,
                     moduleSize, barColor);
        } else {
          fillModule(g, aa + moduleSize * i,
                     bb + moduleSize * i2,
                     moduleSize, fillColor);
        }
      }
    }
    // The drawn extent plus margins is published to the base-class fields.
    endX = aa + moduleSize * rows;
    endY = bb + moduleSize * columns;
    totalWidth = endX + marginX;
    totalHeight = endY + marginY;
  }

  private void fillModule(Graphics g, int x, int y, int size, Color col_) {
    g.setColor(col_);
    g.fillRect(x, y, size, size);
  }

  // Pseudo-random scrambling used for the pad codewords after the first one.
  private int shiftValue254(int v, int pos) {
    // Example for position 11: 149×11 = 1639, 1639 % 253 = 121, plus 1 gives 122, and 129 + 122 =
    // 251 stays within 254.
    int shift = 149 * pos % 253;
    shift += 1;
    int result = v + shift;
    if (result <= 254) {
      return result;
    }
    return result - 254;
  }

  /**
   * Replaces tilde sequences in s and returns the result. Data a marker needs is stored in esc at
   * the index the marker gets in the result, which is where encodeNumeric later looks. A tilde
   * followed by an unknown character or too few characters is dropped, and the next character is
   * kept as text; a trailing tilde is dropped.
   */
  private String expandEscapes(String s, String[] esc) {
    String result = "", temp = "";
    int i = 0, i2;
    char ch, ch2;

    String s2 = s;
    double z;
    i = 0;
    i2 = s2.length();
    while (i < i2) {
      ch = s2.charAt(i);
      if (ch == '~') {
        if (i < i2 - 1) {
          ch2 = s2.charAt(i + 1);
          // ~@ to ~Z give control codes 0 to 26; for example, ~M becomes 13.
          if ( (int)ch2 >= 64 && (int)ch2 <= 90) {
            i++;
            result = result + (char) ( (int)ch2 - 64);
          }
          if (ch2 == '~') {
            result = result + '~';
            i++;
          }
          // ~1 becomes marker 232 with an empty esc entry at result positions 0, 1, 4 or 5, and
          // character 29 anywhere else.
          if (ch2 == '1') {

            if (result.length() == 0 || result.length() == 1 ||
                result.length() == 4 || result.length() == 5) {
              esc[result.length()] = "";
              result = result + (char) 232;
            } else {
              result = result + (char) 29;
            }

            i++;
          }
          if (ch2 == '2') {
            // ~2 takes the next three characters unchanged as esc data for marker 233.
            if (i < i2 - 4) {
              esc[result.length()] = "" + s2.charAt(i + 2) + s2.charAt(i + 3) +
                  s2.charAt(i + 4);
              result = result + (char) 233;
              i = i + 4;
            }
          }
          // ~3, ~5 and ~6 are accepted only as the first output character.
          if (ch2 == '3') {
            if (result.length() == 0) {
              esc[result.length()] = "";
              result = result + (char) 234;
              i++;
            }
          }
          if (ch2 == '5') {
            if (result.length() == 0) {
              esc[result.length()] = "";
              result = result + (char) 236;
              i++;
            }
          }
          if (ch2 == '6') {
            if (result.length() == 0) {
              esc[result.length()] = "";
              result = result + (char) 237;
              i++;
            }
          }
          if (ch2 == '7') {
            // ~7 reads six characters as a number z and stores one to three bytes for marker 241.
            // Example z = 1000: (1000 − 127)/254 = 3 gives 131, and 873 % 254 = 111 gives 112.
            if (i < i2 - 7) {

              temp = s2.substring(i + 2, i + 8);
              try {
                z = new Double(temp).doubleValue();
              } catch (Exception e) {
                // An unparsable number becomes 0, giving the single byte 1.
                z = 0;
              }
              if (z <= 126) {
                esc[result.length()] = "" + (char) ( (int) (z + 1));
                result = result + (char) 241;
              }
              if (z >= 127 && z <= 16382) {
                esc[result.length()] = "" +
                    (char) ( (int) ( (z - 127) / 254) + 128) +
                    (char) ( (int) ( (z - 127) % 254) + 1);
                result = result + (char) 241;
              }
              if (z >= 16383) {
                esc[result.length()] = "" + (char) ( (int) ( (z - 16383) / 64516) + 192) +
                    (char) ( ( (int) ( (z - 16383) / 254) % 254) + 1) +
                    (char) ( (int) ( (z - 16383) % 254) + 1);
                result = result + (char) 241;
              }

              i += 7;
            }
          }
          // ~d plus three decimal digits inserts that character code, capped at 255, or 0 if
          // unparsable.
          if (ch2 == 'd') {
            if (i < i2 - 4) {
              temp = s2.substring(i + 2, i + 5);
              int c = 0;
              try {
                c = new Integer(temp).intValue();
              } catch (Exception ex) {
                c = 0;
              }
              if (c > 255) {
                c = 255;
              }
              result = result + (char) c;
              i = i + 4;
            }
          }
        }
      } else {
        result = result + ch;
      }

      ++i;
    }
    return result;
  }

  private void buildMatrix() {
    // esc entries line up with msg indices because both are built from processedText.
    String[] esc = new String[5000];

    dirty = false;
    processedText = text;

    if (useEscapes) {
      processedText = expandEscapes(text, esc);
    }

    // Empty processed text returns early and leaves matrix unchanged.
    if (processedText.length() == 0) {
      return;
    }

    int[] msg = new int[processedText.length()];
    for (int j = 0; j < processedText.length(); j++) {
      msg[j] = (int) processedText.charAt(j);
    }

    matrix = encodeMatrix(msg, esc);
  }

  /**
   * Encodes msg in the configured mode, fits it to a symbolSizes row, pads, adds error correction
   * per block, interleaves the blocks and hands the result to layoutMatrix. Returns null when no
   * row fits or when any step throws.
   */
  private int[][] encodeMatrix(int[] msg, String[] esc) {
    int[] C;
    int length = 0, length2 = 0;
    int i = 0, i2 = 0, i3 = 0, i6 = 0;
    int[] temp;
    int[] intht64, intht64b;
    int[][] G;
    int i12;
    int[] tempdq;

    try {
      C = new int[5000];
      intht64 = new int[1];
      intht64b = new int[1];

      // Fixed modes set currentMode up front, because the fitting step reads it.
      if (encodeMode != AUTO_MODE) {
        currentMode = encodeMode;
      }

      if (encodeMode == AUTO_MODE) {
        length = encodeText(msg.length, msg, C, esc);
      }
      if (encodeMode == NUMERIC_MODE) {
        length = encodeNumeric(msg.length, msg, C, esc);
      }
      if (encodeMode == UPPER_MODE) {
        length = encodeSegment(msg.length, intht64, msg, C, false, true, false);
      }
      if (encodeMode == LOWER_MODE) {
        length = encodeSegment(msg.length, intht64, msg, C, true, true, false);
      }
      if (encodeMode == MIXED_MODE) {
        length2 = encodeMixedSegment(msg.length, intht64, msg, intht64b, C,
                                     false, esc);
        length = length2;
      }
      // BYTE_MODE uses character codes directly as codewords, with no latch or scrambling.
      if (encodeMode == BYTE_MODE) {
        length = msg.length;
        for (int i15 = 0; i15 < length; i15++) {
          C[i15] = msg[i15];
        }
      }

      int j = 0;

      // A forced row is used only if it holds the data; otherwise the search restarts at row 0.
      if (forcedTable != -1) {
        j = forcedTable;
        if (length > BarcodeTables.symbolSizes[j][7]) {
          j = 0;
        }
      }

      // Find the smallest symbol that holds all codewords
      while (length > BarcodeTables.symbolSizes[j][7] && j < 30) {
        // For UPPER or LOWER output one codeword too long for row j, a trailing 254 is removed so
        // the data fits exactly. With one pending value, the 254 before the last codeword is
        // dropped; with none, the final 254 is dropped.
        if (currentMode == UPPER_MODE ||
            currentMode == LOWER_MODE) {
          if (pendingCount == 1 && C[length - 2] == 254 &&
              BarcodeTables.symbolSizes[j][7] == length - 1) {
            C[length - 2] = C[length - 1];
            C[length - 1] = 0;

            length--;
            break;
          }
          if (pendingCount == 0 && C[length - 1] == 254 &&
              BarcodeTables.symbolSizes[j][7] == length - 1) {
            C[length - 1] = 0;

            length--;
            break;
          }
        }
        j++;
      }
      // Reaching 30 means no row fits; this return leaves failed unchanged.
      if (j == 30) {
        return (int[][]) null;
      }
      i12 = j;

      tableIndex = i12;
      // Columns 0 to 6 give the grid and region sizes used by layoutMatrix and paintBarcode,
      // column 7 the data capacity, and columns 9 to 11 the error-correction block parameters.
      columns = BarcodeTables.symbolSizes[i12][0];
      rows = BarcodeTables.symbolSizes[i12][1];
      clusterHeight = BarcodeTables.symbolSizes[i12][2];
      clusterWidth = BarcodeTables.symbolSizes[i12][3];
      dataRows = BarcodeTables.symbolSizes[i12][5];
      dataColumns = BarcodeTables.symbolSizes[i12][6];
      clusterCount = BarcodeTables.symbolSizes[i12][4];
      codewordCount = BarcodeTables.symbolSizes[i12][7];
      eccCount = BarcodeTables.symbolSizes[i12][8];
      codeBase = BarcodeTables.symbolSizes[i12][9];
      paddingBase = BarcodeTables.symbolSizes[i12][10];
      codeColumns = BarcodeTables.symbolSizes[i12][11];

      // If UPPER or LOWER data exactly fills the capacity and ends in 254, that codeword becomes
      // 129.
      if (  (currentMode == UPPER_MODE ||
            currentMode == LOWER_MODE) && pendingCount == 0) {
        if (length == codewordCount) {
          if (C[length - 1] == 254) {
            C[length - 1] = 129;
          }
        }
      }
      G = new int[10][255];
      boolean pad = true;
      // The first pad codeword is 129 unchanged; later ones are scrambled by shiftValue254 with
      // their 1-based position.
      for (i6 = length; i6 < codewordCount; i6++) {
        if (pad) {
          C[i6] = 129;
        } else {
          C[i6] = shiftValue254(129, i6 + 1);
        }
        pad = false;
      }
      i2 = 0;
      i3 = 0;
      // Codeword k goes to block k % codeColumns at position k / codeColumns. For example, with
      // two blocks, c0 to c5 become {c0, c2, c4} and {c1, c3, c5}.
      for (i = 1; i <= codewordCount; i++) {
        G[i2][i3] = C[i - 1];
        i2++;
        if (i2 == codeColumns) {
          i2 = 0;
          i3++;
        }
      }
      temp = new int[10];

      length2 = 0;
      Pdf417ErrorCorrection pdf = new Pdf417ErrorCorrection();
      // dataCount is set through the class, so the value is shared by every instance.
      Pdf417ErrorCorrection.dataCount = codeBase;

      for (i = 0; i < codeColumns; i++) {
        temp[i] = codeBase + paddingBase;
        int codeBase2 = codeBase;
        // For the row whose first value is 144, blocks after index 7 are one codeword shorter and
        // are encoded with 155 as their data count.
        if (columns == 144 && i > 7) {
          temp[i] = codeBase + paddingBase - 1;
          codeBase2 = 155;
        }
        // Each block array G[i] is handed to encode, and its first temp[i] entries are read back
        // below as the finished block.
        pdf.encode(G[i], codeBase2, paddingBase);
        length2 = length2 + temp[i];
      }

      tempdq = new int[length2];
      length = 0;
      int i10 = 0;

      // Blocks are read back interleaved, position by position across blocks, skipping positions
      // past a shorter block's length.
      for (i6 = 0; i6 < temp[0]; i6++) {
        for (i = 0; i < codeColumns; i++) {
          if (i6 < temp[i]) {
            tempdq[i10++] = G[i][i6];
            length++;
          }

        }
      }
      int[][] result = layoutMatrix(tempdq);
      failed = false;
      return result;
    }
    catch (Exception e) {
      // Any exception, including overrunning the fixed-size codeword buffers, sets failed and
      // yields null.
      failed = true;
      return (int[][]) null;
    }
  }

  /**
   * Builds the module grid: frames around each region first, then data bits from msg at the
   * positions Pdf417MatrixFiller assigns.
   */
  private int[][] layoutMatrix(int[] msg) {
    int i, i2, a, b, c;
    int[][] result = new int[rows][columns];
    int startX = 0, startY = 0;

    // Two regions sit side by side; otherwise the regions form a square grid with
    // sqrt(clusterCount) regions per side.
    if (clusterCount == 2) {
      drawFrame(result, startX, startY, clusterWidth + 2, clusterHeight + 2);
      drawFrame(result, startX + clusterWidth + 2, startY, clusterWidth + 2,
                clusterHeight + 2);
    } else {
      c = (int) Math.sqrt(clusterCount);

      for (a = 0; a < c; a++) {
        for (b = 0; b < c; b++) {
          drawFrame(result, startX + a * (clusterWidth + 2),
                    startY + b * (clusterHeight + 2),
                    clusterWidth + 2, clusterHeight + 2);
        }
      }
    }
    // Sized with 10 spare cells per row beyond the dataColumns × dataRows that are read.
    int[] intdq = new int[ (dataColumns + 10) * dataRows];
    Pdf417MatrixFiller f = new Pdf417MatrixFiller(this);

    f.columns = dataColumns;
    f.rows = dataRows;
    f.cells = intdq;

    f.fill();
    int count1 = 0, count2 = 0, i5 = 0;
    int col, col2, row, row2 = 1;

    // Cells above 9 encode codeword number * 10 + bit number; smaller values are fixed modules
    for (i2 = 0; i2 < dataRows; i2++) {
      col2 = 1;
      for (i = 0; i < dataColumns; i++) {
        // col2 and row2 start at 1 to step over the first frame line, and grow by 2 at each region
        // edge. Example with clusterWidth 10: i = 9 maps to x 10; then col2 becomes 3, so i = 10
        // maps to x 13, skipping the frame lines at 11 and 12.
        col = i + col2;
        row = i2 + row2;
        if (intdq[i2 * dataColumns + i] > 9) {
          i5 = intdq[i2 * dataColumns + i] / 10;
          int shiftCount = intdq[i2 * dataColumns + i] % 10;
          // Bit 1 is the most significant (mask 128) and bit 8 gives mask 1; codeword numbers are
          // 1-based. The cell keeps the masked value, such as 32, which paintBarcode paints dark
          // because it is non-zero.
          int mask = 1 << (8 - shiftCount);
          int bit = msg[i5 - 1] & mask;
          result[col][row] = bit;
        } else {
          result[col][row] = intdq[i2 * dataColumns + i];
        }

        if (i > 0) {
          if ( (i + 1) % clusterWidth == 0) {
            col2 += 2;
          }
        }
      }
      if (i2 > 0) {
        if ((i2 + 1) % clusterHeight == 0) {
          row2 += 2;
        }
      }
    }
    return result;
  }

  /**
   * Draws one region border in f[x][y]: the left column and bottom row are solid, the top row
   * alternates starting dark at the left, and the right column alternates starting light at the
   * top. The height loop runs second, so it decides the right-hand corners.
   */
  private void drawFrame(int[][] f, int left, int top, int width2,
                         int height2) {
    int i, i2, a, pix;

    i2 = 0;
    for (a = 0; a < width2; a++) {
      if (a % 2 == 0) {
        pix = 1;
      } else {
        pix = 0;
      }

      i = a + left;
      f[i][top + height2 - 1] = 1;
      f[i][top + 0] = pix;
    }
    i2 = 0;
    for (a = 0; a < height2; a++) {
      if ( (a + 1) % 2 == 0) {
        pix = 1;
      } else {
        pix = 0;
      }

      i2 = a + top;
      f[left + 0][i2] = 1;
      f[left + 0 + width2 - 1][i2] = pix;
    }
  }

  /**
   * Encodes length entries of msg as codewords written to C from index 0 and returns the count. A
   * digit pair becomes 130 plus its value ("42" gives 172). A code below 128 becomes code + 1 ('A'
   * gives 66). Higher codes become 235 followed by code − 127 (200 gives 235, 73).
   */
  private int encodeNumeric(int length, int[] msg, int[] C, String[] esc) {
    int i, i2, i3, a, group;
    int c = 0;
    i3 = 0;

    i2 = 0;
    for (i = 0; i < length; i++) {
      boolean done = false;
      // Two consecutive digits share one codeword
      if (i < length - 1) {
        if (msg[i] >= 48 && msg[i] <= 57) {
          if (msg[i + 1] >= 48 && msg[i + 1] <= 57) {
            if (i < length) {
              group = (msg[i] - 48) * 10 + (msg[i + 1] - 48);
              C[c++] = 130 + group;
              done = true;
              i++;
            }
          }
        }
      }
      // Only positions with an esc entry are treated as markers: 232, 234, 236 and 237 pass
      // through unchanged, while 233 and 241 are followed by the bytes stored in esc. A marker
      // code without an entry is encoded as a normal character.
      if (!done && esc[i] != null) {
        if (msg[i] == 234 || msg[i] == 237 || msg[i] == 236 || msg[i] == 232) {
          C[c++] = msg[i];
          done = true;
        }

        if (msg[i] == 233 || msg[i] == 241) {
          C[c++] = msg[i];
          for (a = 0; a < esc[i].length(); a++) {
            C[c++] = (int)esc[i].charAt(a);
          }
          done = true;
        }
      }

      if (!done) {
        if (msg[i] < 128) {
          C[c++] = msg[i] + 1;
        } else {
          C[c++] = 235;
          C[c++] = msg[i] - 128 + 1;

        }

      }
    }

    return c;
  }

}
