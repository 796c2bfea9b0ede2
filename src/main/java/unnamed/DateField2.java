/*
 * Holds a single Date value, stored and handed out as clones, with text parsing and a compact text
 * form. setDate and its millisecond and text variants fire change events and may detach a linked
 * field whose new date differs from the master's. The Quiet variants fire update events instead
 * and never detach. The inherited resolved flag means no date: setDate sets it for null, while
 * setDateQuiet always clears it. Persistence writes the date as epoch milliseconds, with 0
 * standing for no date.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public final class DateField2 extends ValueNode
{
	private Date date;


	public DateField2()
	{
		super((byte)5);
	}

	public DateField2(String name)
	{
		super((byte)5, name);
	}

	public DateField2(final String name, final Date date)
	{
        super((byte)5, name);
        setDate(date);
    }

	public DateField2(DateField2 orig)
	{
		super(orig);

		// A resolved original is left unset, so the copy keeps its constructor state.
		if (!orig.isResolved())
			setDate(orig.getDate());
	}

	@Override
	public Object clone()
	{
		return new DateField2(this);
	}


	@Override
	public ValueNode copy()
	{
		return new DateField2(getName());
	}


	private DateField2 getMaster()
	{
		return (DateField2)parent;
	}


	@Override
	public Object computeValue()
	{
		if (isResolved()) return null;
		if (isLinked())   return getMaster().computeValue();

		return date;
	}


	public Date getDate()
	{
		if (isResolved()) return null;
		// A linked field reads the master's date instead of its own stored one.
		if (isLinked()) return getMaster().getDate();

		return date != null ? (Date)date.clone() : null;
	}

	@Override
	public void setValue(final Object value)
	{
		if (value instanceof Date)
			setDate((Date)value);
		else if (value instanceof Number)
			setDateMillis(((Number)value).longValue());
        else if (value instanceof String)
			setDate(parseDate((String)value));
		else reset();
	}


	@Override
	public void parseValue(String source)
	{
		final Date date = parseDate(source);
		setDate(date);
    }


	public void setDate(final Date date)
	{
		Date oldValue = (this.date == null) ? null : (Date)this.date.clone();
		boolean wasResolved = resolved;

		this.date = (date != null) ? (Date)date.clone() : null;
		resolved = (this.date == null);
		
		if (isLinked())
        {
        	DateField2 master = getMaster();
        	if (master != null)
        	{
        		// Detaches only when the master holds a date that differs; a master with no date
        		// leaves the link in place.
        		if (master.getDate() != null)
        			if (!master.getDate().equals(this.date))
        				detach();
        	}
        }

		if (wasResolved)
			fireValueChanged(null, this.date == null ? null : (Date)this.date.clone());
		else
			fireValueChanged(oldValue, this.date == null ? null : (Date)this.date.clone());
	}


	public void setDateMillis(final long millis)
	{
		setDate(new Date(millis));
	}


	@Override
	public void applyValue(final Object value)
	{
		if (value instanceof Date)
			setDateQuiet((Date)value);
		else if (value instanceof Number)
			setDateMillisQuiet(((Number)value).longValue());
        else if (value instanceof String)
			setDateQuiet(parseDate((String)value));
		else reset();
	}


	public void setDateQuiet(Date date)
	{
		Date oldValue = (this.date == null) ? null : (Date)this.date.clone();
		boolean wasResolved = resolved;

		this.date = (date != null) ? (Date)date.clone() : null;
		// Unlike setDate, a null date here still leaves the field unresolved.
		resolved = false;

		if (wasResolved)
			fireValueUpdated(null, this.date == null ? null : (Date)this.date.clone());
		else
			fireValueUpdated(oldValue, this.date == null ? null : (Date)this.date.clone());
	}


	public void setDateMillisQuiet(long millis)
	{
		// Zero milliseconds is skipped entirely, so an update of 0 keeps the current date and
		// fires no event.
		if (millis != 0)
			setDateQuiet(new Date(millis));
	}


    @Override
    protected void writeData(DataOutputStream output) throws IOException
    {
		output.writeLong(date != null ? date.getTime() : 0L);
		output.flush();
    }

    @Override
    protected void readData(DataInputStream input)
    {
		try
		{
			long date = input.readLong();

			// A resolved field consumes the long but keeps no value from it; an unresolved one
			// reads 0 as no date.
			if (!isResolved())
				setDateQuiet(date != 0L ? new Date(date) : null);
		}
		catch (IOException e) {  }
    }


    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (!(object instanceof DateField2)) return false;

        DateField2 other = (DateField2)object;

        if (!getName().equalsIgnoreCase(other.getName())) return false;

        // Two fields without dates are equal once their names match ignoring case; linked fields
        // compare their masters' dates.
        if (getDate() == null && other.getDate() == null)
            return true;
        if (getDate() == null && other.getDate() != null)
            return false;
        if (!getDate().equals(other.getDate()))
            return false;

        return true;
    }


	@Override
	public String toString()
	{
		if (isLinked()) return getMaster().toString();

		if (date != null)
		{
			// Time-only dates print as e.g. "0930", and anything else prints as e.g. "20200315",
			// so the time of a full date is dropped.
			if (isTimeOnly())
				return (new SimpleDateFormat("HHmm")).format(date);
			else
				return (new SimpleDateFormat("yyyyMMdd")).format(date);
		}

		return "";
    }


	private static Date parseDate(String source)
	{
		try
		{
			// The keyword tests ignore case and only need a prefix, so "Today's" also yields the
			// current date and time.
			if (source.toLowerCase().startsWith("today"))
			{
				return new Date();
			}
			else if (source.toLowerCase().startsWith("now"))
			{
				// current time of day on 1970-01-01
                GregorianCalendar now = new GregorianCalendar();
                // Hours, minutes, seconds and milliseconds of the current moment are kept; only
                // the date part is moved.
                now.set(Calendar.DAY_OF_MONTH, 1);
                now.set(Calendar.MONTH, 0);
                now.set(Calendar.YEAR, 1970);
				return now.getTime();
			}

			// Patterns are tried in order and the first match wins; for example "20200315" gives
			// 15 March 2020.
			if (Pattern.matches("^\\d\\d\\d\\d(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])$", source))
			{
				int year = Integer.parseInt(source.substring(0, 4));
				int month = Integer.parseInt(source.substring(4, 6));
				int day = Integer.parseInt(source.substring(6));
				return createDate(year, month, day);
			}

			// Dotted day-first with a two-digit year, e.g. "15.03.20" gives 15 March 2020; it is
			// tested before the year-first pattern below, which would also accept it.
			if (Pattern.matches("^(0[1-9]|[12][0-9]|3[01])[.](0[1-9]|1[012])[.]\\d\\d$", source))
			{
				String[] parts = source.split("[- /.]");
				int day = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int year = Integer.parseInt(parts[2]);
				return createDate(year, month, day);
			}

			// Year-first with two or four year digits: "2020-03-15" gives 15 March 2020, and
			// "15/03/20" with slashes lands here as year 15, month 3, day 20, i.e. 20 March 2015.
			if (Pattern.matches("^(\\d\\d)?\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$", source))
			{
				String[] parts = source.split("[- /.]");
				int year = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int day = Integer.parseInt(parts[2]);
				return createDate(year, month, day);
			}

			if (Pattern.matches("^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](\\d\\d)?\\d\\d$", source))
			{
				String[] parts = source.split("[- /.]");
				int day = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int year = Integer.parseInt(parts[2]);
				return createDate(year, month, day);
			}

			// Reached only when day-first fails, e.g. "12/25/2020": month 25 rejects the pattern
			// above, so here the month is 12 and the day 25.
			if (Pattern.matches("^(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](\\d\\d)?\\d\\d$", source))
			{
				String[] parts = source.split("[- /.]");
				int month = Integer.parseInt(parts[0]);
				int day = Integer.parseInt(parts[1]);
				int year = Integer.parseInt(parts[2]);
				return createDate(year, month, day);
			}

			{
				// Four digits read as hours and minutes give that time on 1 January 1970 in the
				// local zone, e.g. "0930" is 09:30.
				if (Pattern.matches("^(0[0-9]|1[0-9]|2[0-3])[0-5][0-9]$", source))
				{
					int hour = Integer.parseInt(source.substring(0, 2));
					int minute = Integer.parseInt(source.substring(2, 4));

					GregorianCalendar calendar = new GregorianCalendar(1970, 0, 1, hour, minute, 0);
					return calendar.getTime();
				}
			}

			// Any other text, and any exception while parsing, yields null, which setDate treats
			// as clearing the value.
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}


	private static Date createDate(int year, int month, int day)
	{
		// Years below 25 are moved into the 2000s, e.g. 7 becomes 2007; other years are used as
		// given.
		if (year < 25)
			year += 2000;

		// GregorianCalendar counts months from 0, hence month - 1.
		return (new GregorianCalendar(year, month - 1, day)).getTime();
	}


	private boolean isTimeOnly()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		// Midnight on 1 January 1970 does not count as time-only, so it prints as a date.
		return (calendar.get(Calendar.YEAR) == 1970 &&
			calendar.get(Calendar.MONTH) == Calendar.JANUARY &&
			calendar.get(Calendar.DAY_OF_MONTH) == 1 &&
			(calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0));
	}
}
