/*
 * Text element of type 2 holding a label, layer and group numbers, opacity, anchor, size,
 * visibility and lock flags, an AffineSpec transform, and optional offsets that pair each stored
 * horizontal offset with one shared vertical offset. write and read stream these fields in the
 * same order. read expects the caller to have consumed the type byte already, and the offsets
 * block is present only when locked is true. Getters hand out new geometry objects built from the
 * stored floats.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class TextItem extends Element3 {

    private byte type2;
    private int layer;
    private int group;
    private String label;
    private float opacity;
    private AffineSpec transform;
    private float anchorX;
    private float anchorY;
    private float width;
    private float height;
    private boolean visible;
    private boolean locked;
    private float offsets[];
    private float offsetY;

    public TextItem() {
        super((byte) 2);
        // label and offsets start null, so they must be set, as read does, before write runs.
        transform = new AffineSpec();
        opacity = 0.0F;
        group = 0;
        visible = false;
        locked = false;
    }

    public int getLayer() {
        return layer;
    }

    public int getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }

    public float getOpacity() {
        return opacity;
    }

    public java.awt.geom.AffineTransform getTransform() {
        // Builds a fresh transform from the stored spec on each call, so callers may change the
        // result without touching the item.
        return (java.awt.geom.AffineTransform) new AffineTransform(transform.scaleX, transform.shearX, transform.shearY, transform.scaleY, transform.translateX, transform.translateY).clone();
    }

    public java.awt.geom.Point2D getAnchor() {
        return new Point2D.Float(anchorX, anchorY);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public java.awt.geom.Point2D getOffset(int i) {
        // Offset i pairs offsets[i] with the shared offsetY. With no offsets, or with i past the
        // end, the origin (0,0) is returned, and a negative i throws
        // ArrayIndexOutOfBoundsException.
        if (offsets != null && offsets.length > i)
            return new Point2D.Float(offsets[i], offsetY);
        return new Point2D.Float();
    }

    @Override
    public void write(DataOutputStream dataoutputstream) throws IOException {
        // Unlike read, write emits the type byte itself.
        dataoutputstream.writeByte(getType());
        dataoutputstream.writeByte(type2);
        dataoutputstream.writeInt(layer);
        dataoutputstream.writeInt(group);
        dataoutputstream.writeUTF(label);
        dataoutputstream.writeFloat(opacity);
        dataoutputstream.writeFloat(anchorX);
        dataoutputstream.writeFloat(anchorY);
        dataoutputstream.writeFloat(width);
        dataoutputstream.writeFloat(height);
        dataoutputstream.writeBoolean(visible);
        dataoutputstream.writeBoolean(locked);
        // The offsets block exists only for locked items: offsetY, a count, then that many floats.
        // offsets must be non-null in this case.
        if (locked) {
            dataoutputstream.writeFloat(offsetY);
            int i = offsets.length;
            dataoutputstream.writeInt(i);
            for (int j = 0; j < i; j++)
                dataoutputstream.writeFloat(offsets[j]);

        }
        // The transform comes last, matching read.
        transform.write(dataoutputstream);
        dataoutputstream.flush();
    }

    @Override
    public void read(DataInputStream datainputstream) throws IOException {
        // Starts after the type byte, which the caller has already read.
        type2 = datainputstream.readByte();
        layer = datainputstream.readInt();
        group = datainputstream.readInt();
        label = datainputstream.readUTF();
        opacity = datainputstream.readFloat();
        anchorX = datainputstream.readFloat();
        anchorY = datainputstream.readFloat();
        width = datainputstream.readFloat();
        height = datainputstream.readFloat();
        visible = datainputstream.readBoolean();
        locked = datainputstream.readBoolean();
        // An unlocked item keeps whatever offsets and offsetY it already had.
        if (locked) {
            offsetY = datainputstream.readFloat();
            int i = datainputstream.readInt();
            if (i < 0)
                throw new IOException("Negative offset count: " + i);
            // The array starts at no more than 1024 entries and doubles toward the declared count
            // as values arrive, so a large count cannot force a big allocation before the data
            // exists. Example: a count of 1500 grows 1024, then 1500.
            float[] af = new float[Math.min(i, 1024)];
            for (int j = 0; j < i; j++) {
                if (j == af.length)
                    af = Arrays.copyOf(af, (int) Math.min((long) i, (long) af.length * 2L));
                af[j] = datainputstream.readFloat();
            }
            offsets = af;

        }
        transform.read(datainputstream);
    }
}
