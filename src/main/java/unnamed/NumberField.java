/*
 * Holds a double value with a sign flag and a scale code that controls rounding and display. Both
 * value setters, setValue and setValueQuiet, negate the magnitude when the sign flag is set and
 * then round with roundValue. setValue fires change events and detaches a linked field whose
 * result differs from the master's, while setValueQuiet fires update events and never detaches.
 * All instances share one static DecimalFormat, so getFormattedValue sets its pattern from the
 * scale just before each use. Scale changes travel up through parent links, and attach pushes this
 * field's scale to the new master.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public final class NumberField extends ValueNode
{
	/**
	 * Shared by every instance; its pattern is whatever applyFormatPattern set last.
	 */
	private static DecimalFormat format = new DecimalFormat("###0.########");

	private boolean negative = false;
	private double numericValue;
	private byte scale = 0;


	public NumberField()
	{
		super((byte)2);
		format.setDecimalSeparatorAlwaysShown(false);
	}

	public NumberField(String name)
	{
		super((byte)2, name);
		format.setDecimalSeparatorAlwaysShown(false);
	}

	public NumberField(String name, boolean negative)
	{
		super((byte)2, name);
		this.negative = negative;
		format.setDecimalSeparatorAlwaysShown(false);
	}

	public NumberField(String name, double value)
	{
		super((byte)2, name);
		// Runs before the format line below and with the scale still 0, so the value is rounded to
		// eight decimals.
		setValue(value);
		format.setDecimalSeparatorAlwaysShown(false);
	}

	public NumberField(NumberField orig)
	{
		super(orig);

		// This copies the sign flag.
		negative = orig.isNegative();
		
		if (!orig.isResolved())
			setValue(orig.getValue());

		format.setDecimalSeparatorAlwaysShown(false);
		setScale(orig.getScale());
	}

	@Override
	public Object clone()
	{
		return new NumberField(this);
	}


	@Override
	public ValueNode copy()
	{
		// Keeps the name and sign flag but not the value or scale.
		return new NumberField(getName(), isNegative());
	}


	@Override
	public void copyFrom(ValueNode other)
	{
		super.copyFrom(other);

		// Sign flag and scale are copied only from another NumberField; other node types get only
		// what super copies.
		if (other instanceof NumberField)
		{
			setNegative(((NumberField)other).isNegative());
			setScale(((NumberField)other).getScale());
		}
	}


	@Override
	public boolean isNegative()
	{
		return negative;
	}


	public void setNegative(boolean negative)
	{
		this.negative = negative;
	}


	private NumberField getMaster()
	{
		return (NumberField)parent;
	}


	@Override
	public Object computeValue()
	{
		if (isResolved()) return null;

		if (isLinked())
		{
			// A negative-flagged link always yields a non-positive value, e.g. a master of 5 gives
			// -5.
			if (isNegative())
				return new Double(-Math.abs(getMaster().getValue()));

			return getMaster().computeValue();
		}

		return new Double(numericValue);
	}


	public double getValue()
	{
		// Unlike computeValue, this ignores the resolved flag and returns the last stored number.
		if (isLinked())
		{
			if (isNegative())
				return -Math.abs(getMaster().getValue());

			return getMaster().getValue();
		}

		return numericValue;
	}


	public String getFormattedValue()
	{
		if (isResolved())
			return "";

		applyFormatPattern(scale);

		// The sign is carried by the flag, not the text: a stored -12.5 prints as "12.5".
		if (isNegative())
			return format.format(Math.abs(getValue()));

		return format.format(getValue());
	}


	@Override
	public void setValue(Object newValue)
	{
		if (newValue instanceof Number)
		{
			setValue((Number)newValue);
		}
		else if (newValue instanceof String)
		{
			try
			{
				// Plain text is parsed without the comma swap used by parseValue, so "3,5" here
				// resets the field.
				setValue(Double.parseDouble((String)newValue));
			}
			catch (NumberFormatException ex)
			{
				reset();
			}
		}
		else reset();
	}
	

	public void setValue(Number number)
	{
		if (number == null)
			reset();
		else
			this.setValue(number.doubleValue());
	}


	public void setValue(double value)
	{
		double oldValue = numericValue;
		boolean wasResolved = resolved;

		numericValue = value;
		resolved = false;

		// e.g. with the flag set, 7.126 at scale 3 becomes -7.126 and then -7.13.
		if (isNegative())
			numericValue = -Math.abs(numericValue);

		numericValue = roundValue(numericValue, scale);

		if (isLinked())
		{
			NumberField master = getMaster();
			if (master != null)
			{
				// The field detaches when its rounded value differs from the inherited value
				// (the master's value with this field's sign flag applied) rounded the same way.
				double inherited = isNegative() ? -Math.abs(master.getValue()) : master.getValue();
				// Double.compare treats NaN as equal to itself, unlike ==.
				if (java.lang.Double.compare(numericValue, roundValue(inherited, scale)) != 0)
					detach();
			}
		}
		
		if (wasResolved)
			fireValueChanged(null, new Double(this.numericValue));
		else
			fireValueChanged(new Double(oldValue), new Double(this.numericValue));
	}


	@Override
	public void parseValue(String source)
	{
		try { setValue(Double.parseDouble(source.replace(',', '.'))); }
		catch (NumberFormatException ex) { reset(); }
	}


	@Override
	public void applyValue(Object newValue)
	{
		if (newValue instanceof Number)
		{
			setValueQuiet((Number)newValue);
		}
		else if (newValue instanceof String)
		{
			// A comma decimal separator is accepted, e.g. "3,5" becomes 3.5.
			final String value = ((String)newValue).replace(',', '.');
			try
			{
			    setValueQuiet(Double.parseDouble(value));
			}
			catch (NumberFormatException ex) { reset(); }
		}
		else reset();
	}
	

	public void setValueQuiet(Number number)
	{
		if (number == null)
			reset();
		else
			this.setValueQuiet(number.doubleValue());
	}


	public void setValueQuiet(double value)
	{
		double oldValue = numericValue;
		boolean wasResolved = resolved;

		numericValue = value;
		resolved = false;

		if (isNegative())
			numericValue = -Math.abs(this.numericValue);

		numericValue = roundValue(numericValue, scale);

		if (wasResolved)
			fireValueUpdated(null, new Double(this.numericValue));
		else
			fireValueUpdated(new Double(oldValue), new Double(this.numericValue));
	}


	public byte getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = (byte)scale;
		
		// Recurses up the whole master chain, so every ancestor NumberField takes the same scale.
		if (parent != null && parent instanceof NumberField)
			((NumberField)parent).setScale(scale);

		// Rounds the stored value in place without firing any event.
		if (!resolved)
			numericValue = roundValue(numericValue, this.scale);
	}


	// scale codes: 0 up to 8 decimals, 1 none, 2 nearest 0.05, 3 two decimals,
	// 5 one decimal, 6 three decimals, 7 four decimals, 8 nearest 0.5
	static public double roundValue(double value, int scale)
	{
		// Codes missing from the switch, such as 4, return the value unchanged.
		switch (scale)
		{
		case 6:
			value = Math.round(value*1000.0D)/1000.0D;
			break;

		case 3:
            value = Math.round(value*100.0D)/100.0D;
			break;

		case 5:
            value = Math.round(value*10.0D)/10.0D;
			break;

		case 0:
            value = Math.round(value*100000000.0D)/100000000.0D;
			break;

		case 2:
		    // Rounds to the nearest multiple of 0.05, then to two decimals to drop binary error:
		    // 1.23 / 0.05 = 24.6 rounds to 25, and 25 * 0.05 * 100 is about 125, giving 1.25.
		    value = Math.round(Math.round(value/0.05D) * 0.05D * 100.0D)/100.0D;
			break;

		case 8:
		    // Same scheme for 0.5 steps: 1.3 / 0.5 = 2.6 rounds to 3, giving 1.5.
		    value = Math.round(Math.round(value/0.5D) * 0.5D * 10.0D)/10.0D;
			break;

        case 1:
        		// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        		value = Math.round(value);
        		break;

        case 7:
                value = Math.round(value*10000.0D)/10000.0D;
                break;
		}

		return value;
	}


	static public void applyFormatPattern(int scale)
	{
		// A code with no case leaves the previous pattern in place.
		switch (scale)
		{
		case 1:
			format.applyPattern("###0");
			break;

		case 6:
			format.applyPattern("###0.000");
			break;

		case 2:
		case 3:
			format.applyPattern("###0.00");
			break;

		case 8:
		case 5:
			format.applyPattern("###0.0");
			break;

		case 0:
			format.applyPattern("###0.########");
			break;

		case 7:
            format.applyPattern("###0.0000");
            break;
		}
	}


    @Override
    protected boolean isUnresolved()
    {
        return true;
    }


    @Override
    protected void writeData(DataOutputStream output) throws IOException
    {
		// Layout is the sign flag as one byte, then eight bytes of value only when unresolved, so
		// the reader must be in the same resolved state to stay aligned with the stream.
		output.writeBoolean(isNegative());
		if (!isResolved()) output.writeDouble(getValue());
		output.flush();
    }

    @Override
    protected void readData(DataInputStream input)
    {
		try
		{
			negative = input.readBoolean();
			if (!isResolved()) setValueQuiet(input.readDouble());
		}
		catch (IOException e) { }
    }


    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (!(object instanceof NumberField)) return false;

        NumberField other = (NumberField)object;
        if (!getName().equalsIgnoreCase(other.getName())) return false;
        // Compared with ==, so fields holding NaN never equal each other.
        if (getValue() != other.getValue()) return false;
        if (isNegative() != other.isNegative()) return false;

        return true;
    }


	@Override
	public String toString()
	{
		return getFormattedValue();
	}


    @Override
    public void attach(ValueNode master, boolean copy)
    {
    		super.attach(master, copy);
    		// Scale flows from this field to the master, which passes it on up its own chain.
    		if (getMaster() != null)
    			getMaster().setScale(getScale());
    }
}
