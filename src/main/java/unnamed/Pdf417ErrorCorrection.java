package unnamed;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

/**
 * Data Matrix ECC200 Reed-Solomon error correction over GF(256), one interleaved block at a time.
 */
public final class Pdf417ErrorCorrection {

  /**
   * Data codewords per block of the symbol being encoded.
   */
  public static int dataCount;

  private final ReedSolomonEncoder encoder = new ReedSolomonEncoder(GenericGF.DATA_MATRIX_FIELD_256);

  /**
   * Appends eccCw error codewords to block, right after its first dataCw data codewords.
   */
  public void encode(int[] block, int dataCw, int eccCw) {
    int[] word = new int[dataCw + eccCw];
    System.arraycopy(block, 0, word, 0, dataCw);
    encoder.encode(word, eccCw);
    System.arraycopy(word, dataCw, block, dataCw, eccCw);
  }
}
