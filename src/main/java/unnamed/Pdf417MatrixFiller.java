package unnamed;

/**
 * Data Matrix ECC200 module placement (ISO/IEC 16022): fills the mapping matrix of a symbol with
 * codeword number * 10 + bit number (codewords from 1, bit 1 the most significant), or with 0 and
 * 1 for the fixed modules of an unused corner.
 */
public final class Pdf417MatrixFiller {

  public int columns;
  public int rows;
  public int[] cells;
  private final Pdf417Barcode owner;

  public Pdf417MatrixFiller(Pdf417Barcode owner) {
    this.owner = owner;
  }

  /**
   * Places every codeword along the diagonal sweep, corner patterns included.
   */
  public void fill() {
    for (int i = 0; i < rows * columns; i++) {
      cells[i] = 0;
    }
    int chr = 1;
    int row = 4;
    int col = 0;
    do {
      if (row == rows && col == 0) {
        corner(chr++, new int[] {rows - 1, 0, rows - 1, 1, rows - 1, 2, 0, columns - 2, 0, columns - 1,
            1, columns - 1, 2, columns - 1, 3, columns - 1});
      }
      if (row == rows - 2 && col == 0 && columns % 4 != 0) {
        corner(chr++, new int[] {rows - 3, 0, rows - 2, 0, rows - 1, 0, 0, columns - 4, 0, columns - 3,
            0, columns - 2, 0, columns - 1, 1, columns - 1});
      }
      if (row == rows - 2 && col == 0 && columns % 8 == 4) {
        corner(chr++, new int[] {rows - 3, 0, rows - 2, 0, rows - 1, 0, 0, columns - 2, 0, columns - 1,
            1, columns - 1, 2, columns - 1, 3, columns - 1});
      }
      if (row == rows + 4 && col == 2 && columns % 8 == 0) {
        corner(chr++, new int[] {rows - 1, 0, rows - 1, columns - 1, 0, columns - 3, 0, columns - 2,
            0, columns - 1, 1, columns - 3, 1, columns - 2, 1, columns - 1});
      }
      // Sweep up and to the right, then down and to the left.
      do {
        if (row < rows && col >= 0 && cells[row * columns + col] == 0) {
          utah(row, col, chr++);
        }
        row -= 2;
        col += 2;
      } while (row >= 0 && col < columns);
      row += 1;
      col += 3;
      do {
        if (row >= 0 && col < columns && cells[row * columns + col] == 0) {
          utah(row, col, chr++);
        }
        row += 2;
        col -= 2;
      } while (row < rows && col >= 0);
      row += 3;
      col += 1;
    } while (row < rows || col < columns);
    // An unfilled lower right corner gets its fixed pattern.
    if (cells[rows * columns - 1] == 0) {
      cells[rows * columns - 1] = 1;
      cells[rows * columns - columns - 2] = 1;
    }
  }

  private void module(int row, int col, int chr, int bit) {
    if (row < 0) {
      row += rows;
      col += 4 - ((rows + 4) % 8);
    }
    if (col < 0) {
      col += columns;
      row += 4 - ((columns + 4) % 8);
    }
    cells[row * columns + col] = 10 * chr + bit;
  }

  /** The standard L-shaped codeword with its lower right module at row, col. */
  private void utah(int row, int col, int chr) {
    module(row - 2, col - 2, chr, 1);
    module(row - 2, col - 1, chr, 2);
    module(row - 1, col - 2, chr, 3);
    module(row - 1, col - 1, chr, 4);
    module(row - 1, col, chr, 5);
    module(row, col - 2, chr, 6);
    module(row, col - 1, chr, 7);
    module(row, col, chr, 8);
  }

  /** A corner codeword: eight row, column pairs for bits 1 to 8. */
  private void corner(int chr, int[] at) {
    for (int bit = 0; bit < 8; bit++) {
      module(at[2 * bit], at[2 * bit + 1], chr, bit + 1);
    }
  }
}
