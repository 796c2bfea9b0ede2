/*
 * Holds a byte array value together with two signed byte settings, scale and precision, which both
 * start at -1. The inherited resolved flag marks the empty state: storeBytes sets it when given
 * null and clears it for any array. setBytes and setBytesQuiet both go through storeBytes, then
 * fire a change event or an update event. Reads hand out copies of the stored array, or fall back
 * to the linked master held in parent. writeData and readData stream the length, the bytes, then
 * scale and precision, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BinaryField extends ValueNode implements ActionProperty
{
	private byte[] bytes;
	private byte scale = -1;
	private byte precision = -1;


	public BinaryField()
	{
		super((byte)7);
	}

	public BinaryField(String name)
	{
		super((byte)7, name);
	}

	public BinaryField(BinaryField orig)
	{
		super(orig);

		// Goes through setBytes, so copying fires a change event on the new field, and the array
		// is copied twice: once by getBytes and once by storeBytes.
		setBytes(orig.getBytes());
		setScale(orig.getScale());
		setPrecision(orig.getPrecision());
	}

	@Override
	public Object clone()
	{
		return new BinaryField(this);
	}


	@Override
	public ValueNode copy()
	{
		// Keeps only the name; bytes, scale and precision stay at their defaults.
		return new BinaryField(getName());
	}


	private BinaryField getMaster()
	{
		return (BinaryField)parent;
	}


	@Override
	public Object computeValue()
	{
		// Reports null for a resolved field even when it is linked, while getBytes below still
		// falls back to the master in that case.
		if (isResolved()) return null;
		if (isLinked())   return getMaster().computeValue();

		return getBytes();
	}

	public byte[] getBytes()
	{
		// Returns a fresh copy, so callers cannot change the stored array; with no own bytes a
		// linked field returns the master's copy, otherwise null.
		if (!isResolved() && bytes != null)
		{
			byte[] b = new byte[bytes.length];
			System.arraycopy(bytes, 0, b, 0, bytes.length );
			return b;
		}

		return isLinked() ? getMaster().getBytes() : null;
	}

	@Override
	public void setValue(Object value)
	{
		if (value instanceof byte[]) setBytes((byte[])value);
	    else reset();
	}

	public void setBytes(byte[] bytes)
	{
		byte[] oldValue = getBytes();
		boolean wasResolved = resolved;

		storeBytes(bytes);

		// A field that held no value reports null as the old value rather than whatever getBytes
		// found, such as a master's bytes.
		if (wasResolved)
			fireValueChanged(null, getBytes());
		else
			fireValueChanged(oldValue, getBytes());
	}


	@Override
	public void parseValue(String source)
	{
		setBytes(Base64Codec.decode(source.toCharArray()));
	}


	@Override
	public void applyValue(Object value)
	{
		if (value instanceof byte[]) setBytesQuiet((byte[])value);
	    else reset();
	}

	public void setBytesQuiet(byte[] bytes)
	{
		byte[] oldValue = getBytes();
		boolean wasResolved = resolved;

		storeBytes(bytes);

		if (wasResolved)
			fireValueUpdated(null, getBytes());
		else
			fireValueUpdated(oldValue, getBytes());
	}


	public void storeBytes(byte[] bytes)
	{
		if (bytes != null)
		{
			// The incoming array is copied, so later changes to the caller's array do not reach
			// this field.
			this.bytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
			resolved = false;
		}
		else
		{
			this.bytes = null;
			resolved = true;
		}
	}


	public byte getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		// Values outside -128..127 wrap when cast, e.g. 200 is stored as -56.
		this.scale = (byte)scale;
	}


	public byte getPrecision()
	{
		return precision;
	}

	public void setPrecision(int precision)
	{
		this.precision = (byte)precision;
	}


    @Override
    protected void writeData(DataOutputStream output) throws IOException
    {
		// Layout is a 4-byte length, the bytes, then scale and precision as one byte each; three
		// bytes give 4 + 3 + 1 + 1 = 9 bytes, and an empty field writes length 0 with no bytes.
		if (!isResolved() && bytes != null)
		{
			output.writeInt(bytes.length);
			for (int i = 0; i < bytes.length; i++)
				output.writeByte(bytes[i]);
		}
		else output.writeInt(0);

		output.writeByte(scale);
		output.writeByte(precision);
		output.flush();
    }

    @Override
    protected void readData(DataInputStream input)
    {
		try
		{
			int len = input.readInt();

			// A zero length marks the field resolved and leaves the bytes field as it was.
			if (len > 0)
			{
				bytes = new byte[len];
				for (int i = 0; i < len; i++)
					bytes[i] = input.readByte();
			}
			else markResolved(true);

			scale = input.readByte();
			precision = input.readByte();
		}
		catch (IOException e) {  }
    }


    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (!(object instanceof BinaryField)) return false;

        if (object == null) return false;

        BinaryField other = (BinaryField)object;
        if (!getName().equalsIgnoreCase(other.getName())) return false;

        // The field's own stored bytes are compared with the other field's computed value, which
        // for a linked other is its master's value.
        byte[] otherBytes = (byte[])other.computeValue();
        if (isResolved() != other.isResolved())
            return false;

        if (bytes != null && otherBytes != null)
        {
            if (bytes.length != otherBytes.length) return false;
            for (int i = 0; i < bytes.length; i++)
			    if (bytes[i] != otherBytes[i])
				    return false;
        }
        else if (bytes == null && otherBytes != null)
            return false;
        else if (bytes != null && otherBytes == null)
            return false;

        if (getScale() != other.getScale())
            return false;

        if (getPrecision() != other.getPrecision())
            return false;

        return true;
    }


	@Override
	public String toString()
	{
		if (isLinked()) return getMaster().toString();

		// Only the field's own bytes are encoded to Base64; with none the result is an empty
		// string.
		if (bytes != null)
			return new String(Base64Codec.encode(bytes));

		return "";
	}
}
