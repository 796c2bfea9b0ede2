package unnamed;

/**
 * Uses the standard Base64 alphabet with '=' padding. Line breaks and URL-safe characters are
 * neither produced nor accepted.
 */
public class Base64Codec {

    private static char[] alphabet = new char[64];

    private static byte[] decodeTable;

    static {
        int idx = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            alphabet[idx++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            alphabet[idx++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            alphabet[idx++] = c;
        }
        alphabet[idx++] = '+';
        alphabet[idx++] = '/';

        decodeTable = new byte[128];

        for (int i=0; i<decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i=0; i<64; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }

    /**
     * Encodes a byte array into a Base64 character vector.
     * Adds padding characters '=' as needed.
     */
    public static char[] encode(byte[] input) {
        int ilen = input.length;
        // Example: 4 input bytes give olen (16+2)/3 = 6 and 8 output characters, so the last two
        // are '='. 5 bytes give olen 7 and one '='.
        int olen = ((ilen * 4 + 2) / 3);    // output length without padding
        char[] output = new char[(ilen + 2) / 3 * 4];
        int ipos = 0;
        int opos = 0;
        while (ipos < ilen) {

            // What we're doing here is to take 3 bytes of input
            // data (24 bits) and encode it as four 6-bit values,
            // using zero bytes if we run out of data at the end.
            // 0xff makes this byte a value between 0 and 255.
            int i0 = input[ipos++] & 0xff;
            int i1 = ipos < ilen ? input[ipos++] & 0xff: 0;
            int i2 = ipos < ilen ? input[ipos++] & 0xff: 0;

            // >>> is a logical (non-sign-preserving) right shift.
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            // map the four six-bit indexes to their alphabet characters.
            output[opos++] = alphabet[o0];
            output[opos++] = alphabet[o1];
            // the last two are replaced by padding past the end of the data.
            output[opos] = opos < olen ? alphabet[o2] : '=';
            opos++;
            output[opos] = opos < olen ? alphabet[o3] : '=';
            opos++;
        }
        return output;
    }

    /**
     * Decodes a vector of Base64 encoded characters to a byte array
     * of decoded characters.
     */
    public static byte[] decode(char[] input) {
        int ilen = input.length;
        // Checked before padding is stripped, so the input must keep its '='. Every trailing '='
        // is then dropped, whatever their count.
        if (ilen%4 != 0) {
            throw new IllegalArgumentException (
                "Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (ilen > 0 && input[ilen-1] == '=') {
            ilen--;
        }
        // Example: 8 characters with two '=' leave ilen 6 and olen 4 bytes.
        int olen = (ilen * 3) / 4;
        byte[] output = new byte[olen];
        int ipos = 0;
        int opos = 0;

        while (ipos < ilen) {
            char i0 = input[ipos++];
            char i1 = input[ipos++];
            // Missing characters count as 'A' (value zero), and the opos checks below drop the
            // bytes they would add.
            char i2 = ipos < ilen ? input[ipos++] : 'A';
            char i3 = ipos < ilen ? input[ipos++] : 'A';
            // Checked first because the table has only 128 entries. Other characters outside the
            // alphabet, including an '=' inside the data, map to -1 and are rejected next.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            output[opos++] = (byte)o0;
            if (opos<olen) { output[opos++] = (byte)o1; }
            if (opos<olen) { output[opos++] = (byte)o2; }
        }
        return output;
    }
}
