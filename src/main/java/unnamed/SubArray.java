package unnamed;

/**
 * Returns a byte array created from another byte array's contents.
 * <pre>
 * Syntax:
 * 
 * SubArray(byte_array, start[, count])
 * 
 * byte_array         ; source array 
 * start              ; starting byte offset, starts counting from 0 
 * [count]            ; optional, specifies the maximum length of the
 *                      returned byte array. Length must be >= 1. 
 * </pre>
 * Errors:
 * 
 * Returns an empty String if the source byte array does not start in the
 * specified offset. If the optional count parameter is set but fails
 * because it is out of boundaries, the (shorter) array which is possible
 * is returned.
 * <p>Examples:
 * <pre>
 * SubArray([0x1, 0x2, 0x3, 0x4], 2)        -> [0x3, 0x4]
 * SubArray([0x1, 0x2, 0x3, 0x4], 2, 1)     -> [0x3]
 * SubArray([0x1, 0x2, 0x3, 0x4], 6, 12)    -> ""
 * SubArray([0x1, 0x2, 0x3, 0x4], 1, 12)    -> [0x2, 0x3, 0x4]
 * </pre>
 */
public class SubArray extends BuiltinFunction {

  public SubArray(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 2 || arg[0] == null || arg[1] == null) {
      throw new Error(
        "Syntax: SubArray(byte_array, start[, count])"
      );
    }
  }

  @Override
  public Object evaluate() {

    Object ar = args[0].evaluate();
    Object st = args[1].evaluate();
    Object ct = (args.length > 2 ? args[2].evaluate() : null);

    // A null array, start or given count yields null, while values of the wrong type yield an
    // empty string below.
    if (isNull(ar) || isNull(st) || (args.length > 2 && isNull(ct))) {
      return(null);
    }

    // -1 marks a value that was absent or not a number. A start of -1 therefore counts as missing,
    // and a count of -1 means no limit.
    int start = -1;
    byte[] buf = null;
    int count = -1;

    if (ar instanceof byte[]) {
      buf = (byte[])ar;
    }
    if (st instanceof Number) {
      start = ((Number)st).intValue();
    }
    if (ct instanceof Number) {
      count = ((Number)ct).intValue();
    }

    try {
      if (buf == null || start == -1) {
        return("");
      }

      int len;

      if (count == -1) {
        len = buf.length - start;
      }
      else {
        // The count is capped at the remaining bytes: for length 4, start 1 and count 12, len is
        // 3.
        len = Math.min(count, buf.length - start);
      }

      // A start past the end or a count of zero leaves len <= 0 and gives "".
      if (len <= 0) {
        return("");
      }

      byte[] ret = new byte[len];
      System.arraycopy(buf, start, ret, 0, len);
      return(ret);
    }
    catch (IndexOutOfBoundsException e) {
      return("");
    }
  }
}
