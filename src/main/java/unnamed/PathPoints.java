/*
 * Stores a path as parallel arrays of points and segment-type bytes, streams them to and from a
 * data stream, and replays them as a java.awt PathIterator. read fills the arrays and write emits
 * them. getPathIterator resets the cursor fields and returns this same object, so every caller
 * shares the arrays and cursor state and only one iteration can run at a time. Each currentSegment
 * call records how many entries its segment spans and whether a close is owed, and next uses that
 * record to move the cursor, so currentSegment must be called before each next.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class PathPoints implements PathIterator {

    /**
     * Holds one point per type byte, with points[j] paired to segmentTypes[j]; quadratic and cubic
     * segments take their extra points from the entries that follow.
     */
    private Point2D[] points;
    private byte[] segmentTypes;

    public PathPoints() {
        points = null;
        segmentTypes = null;
    }

    public void write(DataOutputStream output) throws IOException {
        // Null types write a count of 0. Each entry is one type byte followed by x and y narrowed
        // to floats, so each entry takes 9 bytes after the 4-byte count.
        int count = segmentTypes != null ? segmentTypes.length : 0;
        output.writeInt(count);
        for (int j = 0; j < count; j++) {
            output.writeByte(segmentTypes[j]);
            output.writeFloat((float) points[j].getX());
            output.writeFloat((float) points[j].getY());
        }

        output.flush();
    }

    public void read(DataInputStream input) throws IOException {
        int count = input.readInt();
        // A count of 0 or less leaves the current arrays untouched. A failure partway through does
        // too, because the fields are replaced only after every entry is read.
        if (count > 0) {
            // Capacity starts at no more than 1024 and doubles toward the declared count as
            // entries actually arrive, so a large count does not allocate up front. Example: a
            // count of 3000 grows 1024, 2048, then 3000.
            int capacity = Math.min(count, 1024);
            Point2D[] readPoints = new Point2D[capacity];
            byte[] readTypes = new byte[capacity];
            for (int j = 0; j < count; j++) {
                if (j == readPoints.length) {
                    int grown = (int) Math.min((long) count, (long) readPoints.length * 2L);
                    readPoints = Arrays.copyOf(readPoints, grown);
                    readTypes = Arrays.copyOf(readTypes, grown);
                }
                readTypes[j] = input.readByte();
                float x = input.readFloat();
                float y = input.readFloat();
                readPoints[j] = new java.awt.geom.Point2D.Float(x, y);
            }
            points = readPoints;
            segmentTypes = readTypes;

        }
    }

    /**
     * Cursor state shared with getPathIterator: index is the current entry, segmentLength is the
     * number of entries the last segment consumed, and pendingSegment says whether a SEG_CLOSE is
     * still owed.
     */
    private int index = 0;
    private int segmentLength = 0;
    private boolean pendingSegment = false;

    public PathIterator getPathIterator(AffineTransform affinetransform) {
        index = 0;
        segmentLength = 0;
        pendingSegment = false;
        // A non-null transform is reported on standard error and then ignored, so coordinates come
        // back unchanged.
        if (affinetransform != null)
            System.err.println("WARN! PathPoints.getPathIterator: Transformation is not implemented!!!");
        // Returns null when either array is missing, as before read has loaded any entries.
        return segmentTypes != null && points != null ? this : null;
    }

    // A set high bit (0x80) on a point's type makes the iterator emit an extra SEG_CLOSE after the segment.
    @Override
    public int currentSegment(float af[]) {
        // A close owed by the previous call is emitted first. Clearing the flag lets the following
        // next advance past the segment the close belonged to.
        if (pendingSegment) {
            pendingSegment = false;
            return 4;
        }
        byte segmentType = segmentTypes[index];
        // A flagged entry keeps only its low two bits, so it can only select types 0 to 3.
        if ((segmentType & 0x80) != 0) {
            pendingSegment = true;
            segmentType &= 3;
        }
        // Types map to PathIterator constants: 0 SEG_MOVETO, 1 SEG_LINETO, 2 SEG_QUADTO, 3
        // SEG_CUBICTO, 4 SEG_CLOSE. Example: types {0, 0x81} give MOVETO, then LINETO with a close
        // owed, then SEG_CLOSE, then isDone.
        switch (segmentType) {
            case 0: // '\0'
                af[0] = (float) points[index].getX();
                af[1] = (float) points[index].getY();
                segmentLength = 1;
                return 0;

            case 1: // '\001'
                af[0] = (float) points[index].getX();
                af[1] = (float) points[index].getY();
                segmentLength = 1;
                return 1;

            case 2: // '\002'
                af[0] = (float) points[index].getX();
                af[1] = (float) points[index].getY();
                af[2] = (float) points[index + 1].getX();
                af[3] = (float) points[index + 1].getY();
                segmentLength = 2;
                // For a quadratic, a flag on the entry of its end point also owes a close.
                if ((segmentTypes[index + 1] & 0x80) != 0)
                    pendingSegment = true;
                return 2;

            case 3: // '\003'
                af[0] = (float) points[index].getX();
                af[1] = (float) points[index].getY();
                af[2] = (float) points[index + 1].getX();
                af[3] = (float) points[index + 1].getY();
                af[4] = (float) points[index + 2].getX();
                af[5] = (float) points[index + 2].getY();
                segmentLength = 3;
                // For a cubic, a flag on either of the two following entries owes a close.
                if ((segmentTypes[index + 1] & 0x80) != 0 || (segmentTypes[index + 2] & 0x80) != 0)
                    pendingSegment = true;
                return 3;

            case 4: // '\004'
                segmentLength = 1;
                return 4;
        }
        // Reached only by unflagged type bytes outside 0 to 4.
        throw new AssertionError(segmentTypes[index]);
    }

    /**
     * Decodes exactly as the float version does, but keeps the coordinates as doubles.
     */
    @Override
    public int currentSegment(double ad[]) {
        if (pendingSegment) {
            pendingSegment = false;
            return 4;
        }
        byte segmentType = segmentTypes[index];
        if ((segmentType & 0x80) != 0) {
            pendingSegment = true;
            segmentType &= 3;
        }
        switch (segmentType) {
            case 0: // '\0'
                ad[0] = points[index].getX();
                ad[1] = points[index].getY();
                segmentLength = 1;
                return 0;

            case 1: // '\001'
                ad[0] = points[index].getX();
                ad[1] = points[index].getY();
                segmentLength = 1;
                return 1;

            case 2: // '\002'
                ad[0] = points[index].getX();
                ad[1] = points[index].getY();
                ad[2] = points[index + 1].getX();
                ad[3] = points[index + 1].getY();
                segmentLength = 2;
                if ((segmentTypes[index + 1] & 0x80) != 0)
                    pendingSegment = true;
                return 2;

            case 3: // '\003'
                ad[0] = points[index].getX();
                ad[1] = points[index].getY();
                ad[2] = points[index + 1].getX();
                ad[3] = points[index + 1].getY();
                ad[4] = points[index + 2].getX();
                ad[5] = points[index + 2].getY();
                segmentLength = 3;
                if ((segmentTypes[index + 1] & 0x80) != 0 || (segmentTypes[index + 2] & 0x80) != 0)
                    pendingSegment = true;
                return 3;

            case 4: // '\004'
                segmentLength = 1;
                return 4;
        }
        throw new AssertionError(segmentTypes[index]);
    }

    @Override
    public boolean isDone() {
        // Not done while a close is still owed, even after index has passed the last entry.
        return index >= segmentTypes.length && !pendingSegment;
    }

    @Override
    public void next() {
        // While a close is owed, the cursor stays put so the next currentSegment can emit it.
        // After that it advances by the entries the last segment consumed. Example: a cubic at
        // index 4 moves index to 7.
        if (!pendingSegment)
            index += segmentLength;
    }

    @Override
    public int getWindingRule() {
        // 1 is PathIterator.WIND_NONZERO.
        return 1;
    }

}
