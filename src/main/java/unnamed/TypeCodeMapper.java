/*
 * Maps type codes: 5 to 1, 6 to 3, 7 to 4, 2 and 3 to 2, and anything else, 4 included, to 0.
 */
package unnamed;

public final class TypeCodeMapper
{
  public static int mapCode(int value)
  {
    switch (value) {
    case 5:
      return 1;
    case 6:
      return 3;
    case 7:
      return 4;
    case 2:
    case 3:
      return 2;
    case 4:
    }
    return 0;
  }
}
