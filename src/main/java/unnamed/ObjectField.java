/*
 * Holds one value of any type, copying the types it knows (boxed numbers, strings, booleans, dates
 * and byte arrays) on the way in and out. setValue fires change events, marks the field resolved
 * when the stored copy is null and detaches a linked field whose value differs from the master's.
 * applyValue fires update events and always leaves the field unresolved. The value is not
 * streamed, since writeData and readData do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class ObjectField extends ValueNode implements ActionProperty
{
	private Object value;


	public ObjectField()
	{
		super((byte)11);
	}
	
	public ObjectField(String name)
	{
		super((byte)11, name);
	}

	public ObjectField(ObjectField orig)
	{
		super(orig);
		
		// Reading through computeValue means a linked original passes on its master's value.
		if (!orig.isResolved())
			setValue(orig.computeValue());
	}

	@Override
	public Object clone()
	{
		return new ObjectField(this);
	}

	
	@Override
	public ValueNode copy()
	{
		return new ObjectField(getName());
	}


	private ObjectField getMaster()
	{
		return (ObjectField)parent;
	}


	@Override
	public Object computeValue() 
	{ 
		if (isResolved()) return null;
		else if (isLinked()) return getMaster().computeValue();
		
		return value; 
	}


	@Override
	public void setValue(Object newValue)
	{
		// copyValue returns null for any type it does not handle, so setting, for example, a list
		// stores null and marks the field resolved.
		Object oldValue = (value == null) ? null : copyValue(value);
		boolean wasResolved = resolved;

		value = (newValue == null) ? null : copyValue(newValue);
		resolved = (value == null);

		if (isLinked())
        {
        	ObjectField master = getMaster();
        	
    		if (master != null)
        	{
        		// Detaches only when the master holds a value that differs; a master with no value
        		// keeps the link.
        		if (master.computeValue() != null)
        			if (!master.computeValue().equals(value))
        				detach();
        	}
        }

		if (wasResolved)
			fireValueChanged(null, value == null ? null : copyValue(value));
		else
			fireValueChanged(oldValue, value == null ? null : copyValue(value));
	}
	

	@Override
	public void applyValue(Object newValue)
	{
		Object oldValue = (value == null) ? null : copyValue(value);
		boolean wasResolved = resolved;

		value = (newValue == null) ? null : copyValue(newValue);
		// Even a null value leaves the field unresolved here.
		resolved = false;

		if (wasResolved)
			fireValueUpdated(null, value == null ? null : copyValue(value));
		else
			fireValueUpdated(oldValue, value == null ? null : copyValue(value));
	}


    @Override
    protected void writeData(DataOutputStream output) throws IOException
    {
    }

    @Override
    protected void readData(DataInputStream input)
    {
    }


    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (!(object instanceof ObjectField)) return false;

        ObjectField other = (ObjectField)object;
        if (!getName().equalsIgnoreCase(other.getName()))
        	return false;
        
        // Both sides are compared through computeValue, so resolved or linked fields compare as
        // null or as their masters' values.
        if (computeValue() == null && other.computeValue() == null)
            return true;
        if (computeValue() == null && other.computeValue() != null)
            return false;
        if (!computeValue().equals(other.computeValue()))
            return false;

        return true;
    }


	@Override
	public String toString()
	{
		if (isLinked()) return getMaster().toString();

		if (value != null)
		{
			// The four common number types are formatted directly; other values use their own
			// toString.
			if (value instanceof Number)
			{
				if (value instanceof Double)
					return String.valueOf(((Double)value).doubleValue());
				if (value instanceof Long)
					return String.valueOf(((Long)value).longValue());
				if (value instanceof Float)
					return String.valueOf(((Float)value).floatValue());
				if (value instanceof Integer)
					return String.valueOf(((Integer)value).intValue());
			}
			
			return value.toString();
		}

		return "";
	}


	private static Object copyValue(Object original)
	{
		if (original != null)
		{
			if (original instanceof Number)
			{
				// New boxed instances are made, so the stored object is not the caller's; a Short
				// or BigDecimal matches no case and copies to null.
				if (original instanceof Double)
					return new Double(((Double)original).doubleValue());
				if (original instanceof Long)
					return new Long(((Long)original).longValue());
				if (original instanceof Float)
					return new Float(((Float)original).floatValue());
				if (original instanceof Integer)
					return new Integer(((Integer)original).intValue());
			}

			if (original instanceof String)
				return new String((String)original);

			if (original instanceof Boolean)
				return new Boolean(((Boolean)original).booleanValue());

			if (original instanceof Date)
				return (Date)(((Date)original).clone());
			
			// Arrays are cloned shallowly, which for bytes is a full copy.
			if (original instanceof byte[])
				return ((byte[])original).clone();
		}

		return null;
	}
}
