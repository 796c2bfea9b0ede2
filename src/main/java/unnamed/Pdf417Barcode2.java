/*
 * Renders a PDF417 barcode onto an AWT Graphics, either as a normal symbol or as one segment of a
 * Macro PDF417 set. paintBarcode clears the area and calls drawBarcode. drawBarcode first builds
 * the macro control codewords, then passes the input bytes to one of three encoders chosen by
 * encodingMode. Each encoder sizes the symbol, setting rowCount and overflow. It then fills a
 * codeword array that starts with a length descriptor, pads it, appends the macro codewords and
 * calls addErrorCorrection. drawBarcode then draws every row as start pattern, left indicator,
 * data codewords, right indicator and stop pattern. segmentOffsets passes the input position at
 * which the next segment starts, so segments must be encoded in index order.
 */
package unnamed;

import java.awt.Graphics;
import java.math.BigInteger;

public final class Pdf417Barcode2
        extends BarcodeBase {

    /**
     * encodeRuns turns this value into the run string "81111113", which is drawn at the left edge
     * of every row.
     */
    final int startPattern = 130728; // decimal value of bit pattern 11111111010101000
    final int stopPattern = 130324; // decimal value of bit pattern 11111110100010100

    /**
     * Each encoder writes entry macroIndex + 1 with the input position where it stopped, and reads
     * entry macroIndex as its start when macroIndex > 0; a normal symbol (macroIndex -1) writes
     * entry 0.
     */
    public int[] segmentOffsets = new int[5000];    // offsets of macropdf1417 segments for building multisegment Symbols

    /**
     * When larger than the computed minimum, the encoders use this value as rowCount instead.
     */
    public int minRows = 0;    // minimum number of rows for the Symbol
    /**
     * 0 means no limit beyond 928 cells; the encoders write values above 90 back as 90, and a
     * positive value caps capacity at columns * maxRows cells.
     */
    public int maxRows = 0;
    /**
     * Written only by the encoders and read by the drawing loop, so it always reflects the last
     * encoding run.
     */
    private int rowCount = 0;
    /**
     * The encoders treat a value outside 1..30 as 1 for their own sizing, but drawing reads this
     * field directly.
     */
    public int columns = 10;    //number of columns for the Symbol
    /**
     * Gives 2^(level+1) error correction codewords (level 0 gives 2, level 2 gives 8), selects the
     * coefficient row and enters the cluster 1 and 2 row indicators.
     */
    public int securityLevel = 0;    //security level for the Symbol
    /**
     * Any value other than 0, 1 or 2 leaves textCodes null, so nothing is drawn.
     */
    public int encodingMode = 0;    //compaction mode: 0=byte, 1=text, 2=numeric
    /**
     * Index 0 also emits the optional fields timeStamp, sender, addressee and fileSize; the
     * segment whose index + 1 equals segmentCount gets the terminator 922.
     */
    public int macroIndex = -1;    //controls the type of symbol:
    // 0 start of a MacroPDF1417 multi Symbol, index at 0
    // 1...n macroPDF1417 multi Symbol
    // -1  normal PDF417 Symbol
    public int[] extraCodewords = new int[0];    //is an array of all additionally codewords
    /**
     * Encoded with encodeText; an empty string leaves the field out.
     */
    public String fileId = "";    //file ID for MacroPDF1417 multi Symbol
    /**
     * Encoded with encodeNumeric, so it must contain decimal digits only.
     */
    public String timeStamp = "";    //time stamp
    public String sender = "";    //sender
    public String addressee = "";    //addressee
    /**
     * Emitted only in segment 0, and only when positive.
     */
    public long fileSize = 0;    //file size
    /**
     * Zero-padded to five digits before numeric encoding; any value above -1 adds field 1 to the
     * macro block.
     */
    public int segmentCount = 0;    //total number of segments
    public long checksum = 0;
    /**
     * setData copies the caller's array, so later changes to that array do not affect the symbol.
     */
    public byte[] rawData = null; // rawData will be prefered to 'text' if not null
    /**
     * Reset by every encoder run and set only when rows * columns exceeds 928 cells; a row count
     * above 90 makes the encoder return null without setting it.
     */
    protected boolean overflow = false;

    public boolean isOverflow() {
        return overflow;
    }

    public Pdf417Barcode2() {
        super(16);
    }

    /**
     * Without rawData this counts characters of text, which can differ from the byte count later
     * produced by getBytes.
     */
    public int getDataLength() {
        return rawData != null ? rawData.length : text.length();
    }

    /**
     * Both sources are cleared first, so null or an unsupported type leaves empty text; a byte
     * array also forces byte compaction.
     */
    public void setData(Object data) {
        rawData = null;
        text = "";
        if (data == null) {
            return;
        }
        if (data instanceof String) {
            text = (String) data;
        } else if (data instanceof byte[]) {
            this.rawData = new byte[((byte[]) data).length];
            System.arraycopy(data, 0, this.rawData, 0, this.rawData.length);
            this.encodingMode = 0;
        }
    }

    /**
     * currentX advances for spaces as well as bars, so a space keeps its width without being
     * painted.
     */
    protected void drawBar(Graphics graphics, int width, boolean barExists, int currentY, int rowHeight) {
        if (barExists) {
            graphics.setColor(barColor);
            graphics.fillRect(currentX, currentY, width, rowHeight);
        }
        currentX += width;
    } // drawBar

    /**
     * Draws one pattern left to right: each position pairs a colour character ('b' paints,
     * anything else leaves a gap) with a width character. 'n' and 'w' select the narrow and wide
     * widths, and '1'..'8' select that many narrow widths. Any other width character draws nothing
     * and does not move currentX.
     */
    protected void drawPattern(Graphics graphics, String colorPattern, String runLengthPattern, int y, int h) {
        for (int i = 0; i < colorPattern.length(); i++) {
            char color = colorPattern.charAt(i);
            char size = runLengthPattern.charAt(i);
            if (size == 'n') {
                drawBar(graphics, this.narrowWidth, color == 'b', y, h);
            }
            if (size == 'w') {
                drawBar(graphics, this.wideWidth, color == 'b', y, h);
            }
            if (size == '1') {
                drawBar(graphics, this.narrowWidth, color == 'b', y, h);
            }
            if (size == '2') {
                drawBar(graphics, 2 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '3') {
                drawBar(graphics, 3 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '4') {
                drawBar(graphics, 4 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '5') {
                drawBar(graphics, 5 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '6') {
                drawBar(graphics, 6 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '7') {
                drawBar(graphics, 7 * this.narrowWidth, color == 'b', y, h);
            }
            if (size == '8') {
                drawBar(graphics, 8 * this.narrowWidth, color == 'b', y, h);
            }
        }
    }

    /**
     * Splits the low 17 bits of value into runs of equal bits, scanning upward from bit 0 and
     * prepending each finished run length, so the string reads from the most significant bit down.
     * For 130728 (11111111010101000) the runs are 8,1,1,1,1,1,1,3, giving "81111113". A run longer
     * than nine bits would produce two digits for one run.
     */
    protected String encodeRuns(int value) {
        int count = 0;
        int bit = 1;
        int oldVal = -1;
        String result = "";
        // Exactly 17 bits are scanned, the module width of every pattern drawn here.
        for (int i = 0; i < 17; i++) {
            if (oldVal == -1) {
                oldVal = value & bit;
                if (oldVal > 0) {
                    oldVal = 1;
                }
            }
            int p = value & bit;
            if (p > 0) {
                p = 1;
            }
            if (oldVal == p) {
                count++;
            } else {
                // Prepending rather than appending is what puts the highest bits first.
                result = count + result;
                oldVal = value & bit;
                if (oldVal > 0) {
                    oldVal = 1;
                }
                count = 1;
            }
            bit = bit * 2;
        }
        // The last run has not been added inside the loop and is flushed here.
        result = count + result;
        return result;
    }

    /**
     * Builds the macro codewords, encodes the data, and draws the rows. Encoding happens before
     * the null-graphics check, so a call without graphics still updates rowCount, overflow and
     * segmentOffsets.
     */
    protected void drawBarcode(Graphics graphics) {
        currentY = originY;
        currentX = originX;
        // A zero row height falls back to 6 so the rows remain visible.
        if (rowHeight == 0) {
            rowHeight = 6;
        }
        int[] textCodes = null;
        int[] indexCodes = null;
        int[] fileIdCodes = null;
        int[] senderCodes = null;
        int[] addresseeCodes = null;
        int[] segCountCodes = null;
        int[] fileSizeCodes = null;
        int[] timeStampCodes = null;
        int[] macroCodes = new int[0];
        // The index is padded to five digits before encoding: index 2 becomes "00002",
        // encodeNumeric reads "100002" = 111*900 + 102, and the codewords are 111 and 102.
        if (this.macroIndex > -1) {
            String val = "" + this.macroIndex;
            while (val.length() < 5) {
                val = "0" + val;
            }
            indexCodes = encodeNumeric(val);
        }
        // With the default segmentCount of 0 this branch runs too, encoding "00000".
        if (this.segmentCount > -1) {
            String val = "" + this.segmentCount;
            while (val.length() < 5) {
                val = "0" + val;
            }
            segCountCodes = encodeNumeric(val);
        }
        // Codeword arrays are prepared only for non-empty fields; the assembly below checks the
        // same conditions before reading them.
        if (this.fileSize > 0) {
            fileSizeCodes = encodeNumeric("" + this.fileSize);
        }
        if (this.timeStamp.length() > 0) {
            timeStampCodes = encodeNumeric(timeStamp);
        }
        if (this.fileId.length() > 0) {
            fileIdCodes = encodeText(fileId);
        }
        if (this.sender.length() > 0) {
            senderCodes = encodeText(sender);
        }
        if (this.addressee.length() > 0) {
            addresseeCodes = encodeText(addressee);
        }
        // The macro block begins with 928, then the segment index and any extraCodewords. Each
        // optional field follows as 923, a field number 0..5 and its codewords. The scratch array
        // holds 500 entries.
        if (this.macroIndex > -1) {
            int[] values = new int[500];
            int i = 0;
            values[i++] = 928;
            for (int j = 0; j < indexCodes.length; j++) {
                values[i++] = indexCodes[j];
            }
            // extraCodewords are copied unchanged, between the index and the first 923 field.
            for (int j = 0; j < this.extraCodewords.length; j++) {
                values[i++] = this.extraCodewords[j];
            }
            if (this.fileId.length() > 0) {
                values[i++] = 923;
                values[i++] = 0;
                for (int j = 0; j < fileIdCodes.length; j++) {
                    values[i++] = fileIdCodes[j];
                }
            }
            if (this.segmentCount > -1) {
                values[i++] = 923;
                values[i++] = 1;
                for (int j = 0; j < segCountCodes.length; j++) {
                    values[i++] = segCountCodes[j];
                }
            }
            // Timestamp, sender, addressee and file size appear only in the first segment.
            if (macroIndex == 0) {
                if (this.timeStamp.length() > 0) {
                    values[i++] = 923;
                    values[i++] = 2;
                    for (int j = 0; j < timeStampCodes.length; j++) {
                        values[i++] = timeStampCodes[j];
                    }
                }
                if (this.sender.length() > 0) {
                    values[i++] = 923;
                    values[i++] = 3;
                    for (int j = 0; j < senderCodes.length; j++) {
                        values[i++] = senderCodes[j];
                    }
                }
                if (this.addressee.length() > 0) {
                    values[i++] = 923;
                    values[i++] = 4;
                    for (int j = 0; j < addresseeCodes.length; j++) {
                        values[i++] = addresseeCodes[j];
                    }
                }
                if (this.fileSize > 0) {
                    values[i++] = 923;
                    values[i++] = 5;
                    for (int j = 0; j < fileSizeCodes.length; j++) {
                        values[i++] = fileSizeCodes[j];
                    }
                }
            }
            // 922 marks the last segment: with segmentCount 3 it is added when macroIndex is 2.
            if (this.segmentCount == this.macroIndex + 1) {
                values[i++] = 922;
            }
            macroCodes = new int[i];
            for (int j = 0; j < i; j++) {
                macroCodes[j] = values[j];
            }
        }
        byte[] data;
        // rawData takes priority; text is converted with the platform default charset of getBytes.
        if (this.rawData != null) {
            data = this.rawData;
        } else {
            data = this.text.getBytes();
        }
        // Mode 0 is also forced by setData for byte arrays; mode 2 uses the digit-based encoder.
        if (this.encodingMode == 0)
        // byte compaction
        {
            textCodes = encodeByteCompaction(data, macroCodes, columns);
        }
        if (this.encodingMode == 2)
        // numeric compaction
        {
            textCodes = encodeByteCompactionAlt(data, macroCodes, columns);
        }
        if (this.encodingMode == 1)
        // text compaction
        {
            textCodes = encodeTextBytes(data, macroCodes, columns);
        }
        // Sizing has already happened at this point, so returning here still leaves the computed
        // layout in the fields.
        if (graphics == null) {
            return;
        }
        if (textCodes == null) {
            return;
        }
        // Codewords are read sequentially across rows, so row r column c shows entry r * columns +
        // c, starting with the length descriptor.
        int dataIndex = 0; // Index to extract the Codewords
        // rowCount comes from the encoder just run, so row count and codeword array always match
        // in size.
        for (int row = 0; row < this.rowCount; row++) {
            currentX = originX;
            int value = 0;
            int terminate = columns - 1;
            // Rows cycle through three cluster tables, and es counts completed groups of three
            // rows; both choose the row-indicator entry below.
            int cluster = modulo(row, 3);
            int es = row / 3;
            int row3 = (this.rowCount - 1) / 3;
            // row3 carries the row count, row4 the security level combined with the row count, and
            // terminate the column count; the left and right indicators rotate through these by
            // cluster.
            int row4 = this.securityLevel * 3 + modulo(this.rowCount - 1, 3);
            // The start pattern is built from startPattern for every row.
            drawPattern(graphics, "bwbwbwbw", encodeRuns(this.startPattern), currentY, rowHeight);
            // left rectangular ROW indicator
            switch (cluster) {
                // Left indicator entries are 30 * es plus row3, row4 or terminate for clusters 0,
                // 1, 2. In the first group of a 3-row, 10-column symbol, the cluster 0 row uses
                // entry 0 on the left and entry 9 on the right.
                case 0:
                    value = Pdf417Tables.clusters[cluster][30 * es + row3];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;

                case 1:
                    value = Pdf417Tables.clusters[cluster][30 * es + row4];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;
                case 2:
                    value = Pdf417Tables.clusters[cluster][30 * es + terminate];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;
            }
            // dataCODEWORDS
            try {
                // Each codeword value indexes the cluster table of this row, and the table entry
                // is drawn as its 17-bit run pattern.
                for (int col = 0; col < columns; col++) {
                    value = textCodes[dataIndex++];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(Pdf417Tables.clusters[cluster][value]), currentY, rowHeight);
                }
            } catch (ArrayIndexOutOfBoundsException ab) {
                // Drawing stops at the current row; rows already drawn stay on the graphics.
                System.err.println("ArrayIndexOutOfBoundsException in PDF Barcode");
                return;
            }
            // right rectangular ROW indicator
            switch (cluster) {
                // The right indicator uses the same three values as the left, shifted by one
                // cluster.
                case 0:
                    value = Pdf417Tables.clusters[cluster][30 * es + terminate];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;

                case 1:
                    value = Pdf417Tables.clusters[cluster][30 * es + row3];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;
                case 2:
                    value = Pdf417Tables.clusters[cluster][30 * es + row4];
                    drawPattern(graphics, "bwbwbwbw", encodeRuns(value), currentY, rowHeight);
                    break;
            }
            // stop pattern
            drawPattern(graphics, "bwbwbwbwb", "711311121", currentY, rowHeight);
            // currentY steps one row height per row, and the edges are refreshed after every row,
            // so they describe the last row drawn.
            currentY += rowHeight;
            rightEdge = currentX + originX;
            bottomEdge = currentY + originY;
        }

    } // drawBarcode

    /**
     * Text-compacts a macro field string. Each character is looked up in the text table, which
     * gives an alphabet letter and a value. Latch or shift values 27, 28 or 29 are inserted when
     * the alphabet changes, and value pairs are packed into codewords as first * 30 + second.
     * Example: values 1, 2, 3 are padded to 1, 2, 3, 29 and become 32 and 119. The scratch buffer
     * holds 1000 values.
     */
    private int[] encodeText(String data)
    // Text compaction, begins in alphabet A
    {
        int[] values = new int[1000];
        int i = 0;
        int c = 0;
        int l = 0;
        String alphabet = "A";
        String tempAlphabet = "A";
        int start = 0;
        int end = 0;
        String lastAlphabet = "A";
        while (i < data.length()) {
            // Characters missing from the table are dropped silently.
            int index = findIndex(Pdf417Tables.textCodes, data.substring(i, i + 1));
            i++;
            if (index < 0) {
                continue;
            }
            // Once B has been latched, an A state is turned back into B at each new character;
            // only the path from C back to A resets lastAlphabet.
            if (lastAlphabet.compareTo("B") == 0 && alphabet.compareTo("A") == 0) {
                alphabet = "B";
            }
            String s = Pdf417Tables.textCodes[index][1];
            // Table entries have the form letter + decimal value, for example an A, B, C or D
            // prefix followed by the number.
            int value = new Integer(s.substring(1, s.length())).intValue();
            String subAlphabet = "" + s.charAt(0);
            //If subAlphabet ==  Alphabet Just add the Value to result
            boolean processed = false;
            if (subAlphabet.compareTo(alphabet) == 0) {
                values[c++] = value;
                processed = true;
            }
            //If subAlphabet is Δ, process this value as Lookahead and return back to previous Alphabet
            if (subAlphabet.compareTo("D") == 0 && processed == false) {
                // D characters get 29 before the value and do not change the current alphabet, so
                // only this one character is shifted.
                values[c++] = 29;
                values[c++] = value;
                processed = true;
            }
            //If subAlphabet is Γ switch to Alphabet latch to Gamma before adding value
            if (subAlphabet.compareTo("C") == 0 && alphabet.compareTo("C") != 0 && processed == false) {
                // 28 latches to C and stays there until an A character latches back.
                values[c++] = 28;
                values[c++] = value;
                processed = true;
                alphabet = "C";
            }
            //If subAlphabet is Beta switch to Alphabet latch to Beta before adding value
            if (subAlphabet.compareTo("B") == 0 && alphabet.compareTo("B") != 0 && processed == false) {
                values[c++] = 27;
                values[c++] = value;
                processed = true;
                alphabet = "B";
                lastAlphabet = "B";
            }
            //If subAlphabet is Alpha switch to Alphabet latch to Alpha before adding value (process Beta or Gamm before if necessary)
            if (subAlphabet.compareTo("A") == 0 && alphabet.compareTo("A") != 0 && processed == false) {
                // Leaving B uses 27, and leaving C uses 28 and clears lastAlphabet, before the A
                // value is written.
                if (alphabet.compareTo("B") == 0) {
                    values[c++] = 27;
                }
                if (alphabet.compareTo("C") == 0) {
                    values[c++] = 28;
                    lastAlphabet = "A";
                }
                values[c++] = value;
                processed = true;
                alphabet = "A";
            }
        }
        // Packing needs an even count, so an odd count is padded with 29.
        if (modulo(c, 2) != 0) {
            values[c++] = 29;
        }
        //Now convert to a valid Format
        int[] codes = new int[c / 2];
        int step = 0;
        // Even steps start a codeword and odd steps fold the second value into it, so codes[n] =
        // values[2n] * 30 + values[2n+1].
        while (step < c) {
            if (modulo(step, 2) == 0) {
                codes[step / 2] = values[step];
            } else {
                codes[step / 2] = codes[(step - 1) / 2] * 30 + values[step];
            }
            step++;
        }
        return codes;
    }

    /**
     * Type 16 is drawn here; any other barcodeType goes to the superclass painter.
     */
    @Override
    protected void paintBarcode(Graphics graphics) {
        // caption is cleared and the origin reset to 0,0, so the symbol always starts at the
        // top-left corner.
        if (barcodeType != 16) {
            super.paintBarcode(graphics);
            return;
        }
        caption = "";
        clearState();
        originY = 0;
        originX = 0;

        currentX = originX; // x position where next bar will get drawn

        int width = getSize().width;
        int height = getSize().height;

        // The background is filled over the whole component size only when filled is false.
        if (!filled) {
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, width, height);
        }
        drawBarcode(graphics);
    }

    /**
     * Byte compaction: result[0] is the length descriptor and result[1] the latch. Example with 20
     * bytes, security level 0 and 10 columns: minCells = 2 + 15 + 2 + 2 = 21, giving 3 rows and 30
     * cells, of which 28 are free. Three groups fill cells 2..16, the remaining 2 bytes go to
     * cells 17 and 18, cells 19..27 get 900, result[0] = 28, and the check codewords go into cells
     * 28 and 29.
     */
    protected int[] encodeByteCompaction(byte[] data, int[] macroCodes, int columns) {
        // Byte compaction: result[1] holds the mode latch, 924 once a group of 6 bytes was encoded,
        // 901 if single bytes follow
        // Each group of 6 bytes is converted from base 256 to 5 codewords of base 900
        // Formula is b6 256^5 + b5 256^4+b4...b1 with b being the byte value
        // Remaining bytes are stored one per codeword
        // Unused cells are filled with the padding codeword 900

        this.overflow = false;

        // Level 0 gives 2, level 2 gives 8, and level 8 gives 512 check codewords.
        int errorCorrectionWords = (int) Math.pow(2, this.securityLevel + 1);
        int posA = 0;
        int posB = 0;
        // A continuing segment resumes where the previous segment stopped.
        if (macroIndex > 0) {
            posB = segmentOffsets[macroIndex];
        }
        if (columns < 1 || columns > 30) {
            columns = 1;
        }
        int maxQuietZoneCells = 928;
        int maxrowCount = 928;
        //Calculation min and max Rows
        if (maxRows > 90) {
            maxRows = 90;
        }
        // Without maxRows the capacity stays at 928 cells.
        if (maxRows > 0) {
            maxrowCount = columns * maxRows;
        }
        int maxdata = maxrowCount - errorCorrectionWords - macroCodes.length;
        // Full 6-byte groups cost 5 cells each, leftover bytes cost one cell each, plus
        // descriptor, latch, check and macro codewords.
        int minCells = 2 + (data.length - posB) / 6 * 5 + modulo(data.length - posB, 6) + errorCorrectionWords + macroCodes.length;
        if (minCells > maxrowCount) {
            minCells = maxrowCount;
        }
        // Rounded up to whole rows, with at least 3 rows.
        int minrowCount = minCells / columns;
        if (modulo(minCells, columns) != 0) {
            minrowCount++;
        }
        if (minrowCount < 3) {
            minrowCount = 3;
        }
        // More than 90 rows is rejected with null, and overflow stays false.
        if (minrowCount > 90) {
            return null;
        }
        // A larger minRows overrides the computed count, and the extra cells are filled with
        // padding.
        if (minrowCount > this.minRows) {
            this.rowCount = minrowCount;
        } else {
            minrowCount = this.minRows;
            this.rowCount = this.minRows;
        }

        // The matrix size: every cell holds one codeword, check codewords included.
        int dataCells = minrowCount * columns;

        int free = dataCells - errorCorrectionWords - macroCodes.length;
        // free counts the cells available for descriptor, latch and data.
        if (dataCells > maxQuietZoneCells) {
            this.overflow = true;
            System.err.println("Too many codewords on symbol (max. is 928)");
            return null;
        }
        int[] result = new int[dataCells];

        // Data starts at cell 2 behind the descriptor and latch; 901 is assumed until a group is
        // written.
        int cell = 2;
        // Now Assign Values
        result[1] = 901;
        posA = posB;
        // A group is taken only while six input bytes remain and five cells are free, so a short
        // tail is left for single-byte cells.
        while (posA + 5 < data.length && free >= cell + 5) {
            BigInteger val = new BigInteger("0");
            int step = 0;
            while (step < 6) {
                BigInteger mult = val.multiply(new BigInteger("256"));
                // Java bytes are signed, so negative values are shifted into 0..255 before being
                // added to the base-256 number.
                int first = data[posA++];
                if (first < 0) {
                    first = 256 + first;
                }
                val = mult.add(new BigInteger("" + first));
                step++;
            }
            // The five base-900 digits are written most significant first by filling the group
            // from its last cell backward.
            for (int offset = 0; offset <= 4; offset++) {
                result[cell + 4 - offset] = val.mod(new BigInteger("900")).intValue();
                val = val.divide(new BigInteger("900"));
            }
            cell += 5;
            result[1] = 924;
        }
        //Finish the last Letters
        if (posA < data.length && cell < free) {
            // Leftover single bytes reset the latch to 901, so 924 remains only when the data ends
            // exactly on a group boundary.
            result[1] = 901;
        }
        // Bytes that no longer fit stay unencoded and become the start of the next segment.
        while (posA < data.length && cell < free) {
            result[cell] = data[posA++];
            if (result[cell] < 0) {
                result[cell] = 256 + result[cell];
            }
            cell++;
        }

        // With macroIndex -1 this writes entry 0.
        segmentOffsets[macroIndex + 1] = posA;

        // Fill up the remaining Cells with the padding codeword 900
        while (cell < dataCells - errorCorrectionWords - macroCodes.length) {
            // Padding stops where the macro codewords begin, so they end directly before the check
            // codewords.
            result[cell++] = 900;
        }
        // Now add the Macro Codes
        int i = 0;
        while (i < macroCodes.length) {
            result[cell++] = macroCodes[i++];
        }
        // The descriptor counts itself, the latch, data, padding and macro codewords, but not the
        // check codewords.
        result[0] = cell;
        // Add Correction Bytes to the Result
        addErrorCorrection(result, cell);
        return result;
    }

    /**
     * Prefixes a "1" so leading zeros survive, parses the result as decimal and returns its
     * base-900 digits, most significant first. "00002" gives 100002 = 111*900 + 102, that is [111,
     * 102]. Non-digit input makes BigInteger throw NumberFormatException, and the scratch array
     * limits the result to 30 codewords.
     */
    public int[] encodeNumeric(String data) {
        int c = 0;
        int[] result = new int[30];
        String M = "1";
        M = M + data;
        BigInteger val = new BigInteger(M);
        // The digits come out least significant first and are reversed below.
        while (val.compareTo(new BigInteger("0")) != 0) {
            result[c++] = val.mod(new BigInteger("900")).intValue();
            val = val.divide(new BigInteger("900"));
        }
        int i = 1;
        int[] temp = new int[c];
        while (i <= c) {
            temp[i - 1] = result[c - i];
            i++;
        }
        return temp;
    }

    /**
     * Numeric compaction under latch 902: input bytes are read as characters in groups of up to
     * 44, prefixed with "1" and converted to base 900. A full group of 45 digits lies between
     * 900^14 and 900^15, so it always gives 15 codewords; "12345" becomes 112345 = 124*900 + 745,
     * that is [124, 745].
     */
    protected int[] encodeByteCompactionAlt(byte[] data, int[] macroCodes, int columns) {
        // Numeric compaction: groups of up to 44 digits, prefixed with 1, are converted to base 900
        this.overflow = false;
        // Capacity checks follow the same rules as byte compaction, but data is encoded first and
        // the rows are sized from the actual codeword count.
        int errorCorrectionWords = (int) Math.pow(2, this.securityLevel + 1);
        int posB = 0;
        if (columns < 1 || columns > 30) {
            columns = 1;
        }
        int maxQuietZoneCells = 928;
        int maxrowCount = 928;
        if (macroIndex > 0) {
            posB = segmentOffsets[macroIndex];
        }
        //Calculation min and max Rows
        if (this.maxRows > 90) {
            this.maxRows = 90;
        }
        if (this.maxRows > 0) {
            maxrowCount = columns * this.maxRows;
        }
        int maxdata = maxrowCount - errorCorrectionWords - macroCodes.length;
        if (columns < 1 || columns > 30) {
            columns = 1;
        }
        // room for the data codewords plus padding and error correction (at most 928 cells)
        int[] result = new int[1000 + data.length];
        // Holds the base-900 digits of one group, least significant first.
        int[] cache = new int[30];
        int posA = posB;
        // Cells 0 and 1 are reserved for descriptor and latch.
        int cell = 2;
        int useCells = 0;
        // Now Assign Values
        int len = posA;
        // len remembers where the current group starts so a group that does not fit can be rolled
        // back.
        while (posA < data.length) {
            try {
                String resultString = "1";
                len = posA;
                int i = 0;
                while (i < 44) {
                    if (posA < data.length) {
                        // Bytes are appended as characters, so anything other than a digit makes
                        // the BigInteger parse fail.
                        resultString = resultString + (char) data[posA++];
                    }
                    i++;
                }
                // The leading "1" keeps leading zeros of the group.
                BigInteger val = new BigInteger(resultString);
                int c = 0;
                while (val.compareTo(new BigInteger("0")) != 0) {
                    cache[c++] = val.mod(new BigInteger("900")).intValue();
                    val = val.divide(new BigInteger("900"));
                }
                //Test if Result less maxCells
                if (cell + c <= maxdata) {
                    // Digits are copied most significant first; useCells counts data codewords for
                    // sizing.
                    i = 1;
                    while (i <= c) {
                        result[cell++] = cache[c - i];
                        useCells++;
                        i++;
                    }
                } else {
                    // The whole group is dropped and its start becomes the next segment's offset.
                    posA = len;
                    break;
                }
            } catch (NumberFormatException nfe) {
                // A non-digit input aborts with an empty array rather than null.
                System.err.println("NumberFormatException in PDF Barcode.");
                return new int[0];
            }
        }
        try {
            // With macroIndex -1 this writes entry 0.
            this.segmentOffsets[macroIndex + 1] = posA;
            // Sizing uses the codewords actually produced: data + 2 + check + macro.
            int minCells = useCells + 2 + errorCorrectionWords + macroCodes.length;
            int minrowCount = minCells / columns;
            if (modulo(minCells, columns) != 0) {
                minrowCount++;
            }
            if (minrowCount < 3) {
                minrowCount = 3;
            }
            // More than 90 rows gives null without setting overflow.
            if (minrowCount > 90) {
                return null;
            }
            if (minrowCount > this.minRows) {
                this.rowCount = minrowCount;
            } else {
                minrowCount = this.minRows;
                this.rowCount = this.minRows;
            }
            int dataCells = minrowCount * columns;
            // Too many cells sets overflow and returns null.
            if (dataCells > maxQuietZoneCells) {
                this.overflow = true;
                System.err.println("Too many codewords on symbol (max. is 928)");
                return null;
            }
            int i = 0;
            // Fill up the remaining Cells with the padding codeword 900
            while (cell < dataCells - errorCorrectionWords - macroCodes.length) {
                // Padding with 900 fills up to the macro codewords.
                result[cell++] = 900;
            }
            // Now add the Macro Codes
            i = 0;
            while (i < macroCodes.length) {
                result[cell++] = macroCodes[i++];
            }
            // The latch is set after the loop because every shown path of this encoder uses 902.
            result[0] = cell;
            result[1] = 902;
            // Add Correction Bytes to the Result

            addErrorCorrection(result, cell);
            // result was over-allocated, so it is trimmed to exactly rows * columns cells, check
            // codewords included.
            int[] real = new int[dataCells];
            i = 0;
            while (i < dataCells) {
                real[i] = result[i];
                i++;
            }
            return real;
        } catch (ArrayIndexOutOfBoundsException ab) {
            // Reached when the sized symbol exceeds the buffer or segmentOffsets.
            System.err.println("ArrayIndexOutOfBoundsException in PDF Barcode.");
            return new int[0];
        }
    }

    /**
     * Text compaction over bytes, using the same alphabet and latch rules as encodeText.
     * Characters are added until the estimated codeword count reaches maxdata, then pairs are
     * packed as first * 30 + second into result[1] onward. Padding pairs 30,0 each become 900
     * (30*30 + 0).
     */
    protected int[] encodeTextBytes(byte[] data, int[] macroCodes, int columns) {
        this.overflow = false;

        // Sizing rules match the other encoders: 2^(level+1) check codewords, at most 90 rows and
        // at most 928 cells.
        int errorCorrectionWords = (int) Math.pow(2, this.securityLevel + 1);
        int posA = 0;
        String alphabet = "A";
        String tempAlphabet = "A";
        int start = 0;
        int end = 0;
        String lastAlphabet = "A";
        if (columns < 1 || columns > 30) {
            columns = 1;
        }
        int posB = 0;
        int maxrowCount = 928;
        int maxQuietZoneCells = 928;
        // A continuing segment starts reading at the stored offset.
        if (macroIndex > 0) {
            posA = segmentOffsets[macroIndex];
            posB = posA;
        }
        //Calculation min and max Rows
        if (this.maxRows > 90) {
            this.maxRows = 90;
        }
        // maxRows limits capacity to columns * maxRows cells.
        if (this.maxRows > 0) {
            maxrowCount = columns * this.maxRows;
        }
        int maxdata = maxrowCount - errorCorrectionWords - macroCodes.length;
        int[] textCodes = new int[2 * maxQuietZoneCells + data.length * 3];
        // cell counts base-30 values in textCodes, not codewords.
        int cell = 0;
        int c = 0;
        int macroPDF1417 = 0;
        int asignedRAM = 0;
        // len and lln are snapshots taken before each character so it can be undone entirely,
        // latches included.
        while (posA < data.length) {
            int len = posA;
            int lln = cell;
            // Each byte is looked up as a single character; bytes not in the table are skipped.
            int i = findIndex(Pdf417Tables.textCodes, "" + (char) data[posA]);
            posA++;
            if (i >= 0) {
                // Same rule as encodeText: after a B latch, an A state is promoted to B for each
                // new character.
                if (lastAlphabet.compareTo("B") == 0 && alphabet.compareTo("A") == 0) {
                    alphabet = "B";
                }
                String s = Pdf417Tables.textCodes[i][1];
                int value = new Integer(s.substring(1, s.length())).intValue();
                String subAlphabet = "" + s.charAt(0);
                //If subAlphabet ==  Alphabet Just add the Value to result
                boolean processed = false;
                if (subAlphabet.compareTo(alphabet) == 0) {
                    textCodes[cell++] = value;
                    processed = true;
                }
                //If subAlphabet is Δ, process this value as Lookahead and return back to previous Alphabet
                if (subAlphabet.compareTo("D") == 0 && processed == false) {
                    textCodes[cell++] = 29;
                    textCodes[cell++] = value;
                    processed = true;
                }
                //If subAlphabet is Γ switch to Alphabet latch to Gamma before adding value
                if (subAlphabet.compareTo("C") == 0 && alphabet.compareTo("C") != 0 && processed == false) {
                    textCodes[cell++] = 28;
                    textCodes[cell++] = value;
                    processed = true;
                    alphabet = "C";
                }
                //If subAlphabet is Beta switch to Alphabet latch to Beta before adding value
                if (subAlphabet.compareTo("B") == 0 && alphabet.compareTo("B") != 0 && processed == false) {
                    textCodes[cell++] = 27;
                    textCodes[cell++] = value;
                    processed = true;
                    alphabet = "B";
                    lastAlphabet = "B";
                }
                //If subAlphabet is Alpha switch to Alphabet latch to Alpha before adding value (process Beta or Gamm before if necessary)
                if (subAlphabet.compareTo("A") == 0 && alphabet.compareTo("A") != 0 && processed == false) {
                    if (alphabet.compareTo("B") == 0) {
                        textCodes[cell++] = 27;
                    }
                    if (alphabet.compareTo("C") == 0) {
                        textCodes[cell++] = 28;
                        lastAlphabet = "A";
                    }
                    textCodes[cell++] = value;
                    processed = true;
                    alphabet = "A";
                }
            }
            //Break Condition: stop when the text codewords no longer fit into maxdata
            double val = Math.ceil(cell / 2 + 1);
            int max = (int) val;
            // cell / 2 + 1 estimates codewords as one per value pair plus the descriptor; on
            // reaching maxdata the last character and its latch values are dropped.
            if (max >= maxdata) {
                //Fallback to len
                posA = len;
                // Restoring cell discards any latch values written for the dropped character.
                cell = lln;
                break;
            }
        }
        // Pairing needs an even count, so a trailing 29 is added when it is odd.
        if (modulo(cell, 2) != 0) {
            textCodes[cell++] = 29;
        }
        //Set segmentCounter
        this.segmentOffsets[macroIndex + 1] = posA;
        //Now flush Buffer to inner and outer Results
        int minCells = cell / 2 + 1 + errorCorrectionWords + macroCodes.length;
        // realcell is the number of codewords after packing: pairs plus the descriptor.
        int realcell = cell / 2 + 1;
        int minrowCount = minCells / columns;
        if (modulo(minCells, columns) != 0) {
            minrowCount++;
        }
        if (minrowCount < 3) {
            minrowCount = 3;
        }
        // More than 90 rows returns null without setting overflow.
        if (minrowCount > 90) {
            return null;
        }
        if (minrowCount > this.minRows) {
            this.rowCount = minrowCount;
        } else {
            minrowCount = this.minRows;
            this.rowCount = this.minRows;
        }
        int dataCells = minrowCount * columns;
        if (dataCells > maxQuietZoneCells) {
            this.overflow = true;
            System.err.println("Too many codewords on symbol (max. is 928)");
            return null;
        }
        //Now fill the empty space with 30;0
        int i = 0;
        // Each iteration adds one padding codeword as the pair 30,0, which packs to 900.
        while (i < dataCells - errorCorrectionWords - macroCodes.length - realcell) {
            textCodes[cell++] = 30;
            textCodes[cell++] = 0;
            i++;
        }
        // result is sized to the full matrix, so the check codewords fit after the data.
        int[] result = new int[dataCells];
        // The descriptor covers descriptor, data and padding, but not macro or check codewords.
        // Example: 30 cells with 2 check codewords and no macro codewords give 28.
        result[0] = dataCells - errorCorrectionWords - macroCodes.length;
        i = 1;
        // Pair j lands in result[j+1]: the even element starts it and the odd element folds in as
        // result * 30 + value.
        while (i <= cell) {
            if (modulo(i - 1, 2) == 0) {
                result[(i - 1) / 2 + 1] = textCodes[i - 1];
            } else {
                result[i / 2] = result[(i - 1) / 2 + 1] * 30 + textCodes[i - 1];
            }
            i++;
        }
        // Now add the Macro Codes
        i = 0;
        while (i < macroCodes.length) {
            // Macro codewords occupy the cells just before the check codewords.
            result[dataCells - errorCorrectionWords - macroCodes.length + i] = macroCodes[i++];
        }
        // Add Correction Bytes to the Result
        addErrorCorrection(result, result.length - errorCorrectionWords);
        // Check codewords cover everything before the last 2^(level+1) cells.
        return result;
    }

    /**
     * Computes Reed-Solomon check codewords modulo 929 over col[0..cells-1], using the coefficient
     * row of securityLevel, and writes them to col[cells] onward. col must have room for cells +
     * 2^(securityLevel+1) entries.
     */
    protected void addErrorCorrection(int[] col, int cells) {
        // The count must match the encoder's, because the check codewords are placed right after
        // the cells it reserved.
        int errorCorrectionWords = (int) Math.pow(2, this.securityLevel + 1);
        int[] e = new int[errorCorrectionWords];
        int k = 0;
        int modulo = 929;
        // Initialize e
        int i = 0;
        // The registers start at zero for every call, so repeated calls give the same result.
        while (i < errorCorrectionWords) {
            e[i] = 0;
            i++;
        }
        // Calculate codeword by calculation
        i = 0;
        // Each data codeword is fed through a shift register that divides by the generator
        // polynomial.
        while (i < cells) {
            // k is the feedback term: the incoming codeword plus the highest register.
            k = this.modulo((col[i] + e[errorCorrectionWords - 1]), modulo);
            int j = errorCorrectionWords - 1;
            // Registers shift up by one, and each gets the lower register minus k times its
            // coefficient; subtracting from 929 negates the product modulo 929.
            while (j >= 1) {
                int term =
                        929 - this.modulo((k * Pdf417Tables.coefficients[this.securityLevel][j]), modulo);
                e[j] = this.modulo((term + e[j - 1]), modulo);
                j--;
            }
            // The lowest register has no predecessor and takes only the negated product.
            e[0] = 929 - this.modulo((k * Pdf417Tables.coefficients[this.securityLevel][0]), modulo);
            e[0] = this.modulo(e[0], modulo);
            i++;
        }

        // Substract each non-zero value in e from modulo
        i = errorCorrectionWords - 1;
        // Nonzero registers are negated to form the check codewords; zero stays zero so no value
        // 929 appears.
        while (i >= 0) {
            if (e[i] != 0) {
                e[i] = 929 - e[i];
            }
            i--;
        }
        i = 0;
        while (i < errorCorrectionWords) {
            // The highest register is written first, so the check codewords follow in descending
            // register order.
            col[cells + i] = e[errorCorrectionWords - (i + 1)];
            i++;
        }
    }
}
