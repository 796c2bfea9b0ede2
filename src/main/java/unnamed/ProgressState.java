/*
 * Tracks a labelled count of done steps against a total, with an on/off flag.
 */
package unnamed;

public class ProgressState
{
	public boolean isEnabled()
	{
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled)
	{
		ProgressState.isEnabled = isEnabled;
	}

	public int getTotal()
	{
		return intTotal;
	}

	public void setTotal(int total)
	{
		intTotal = total;
	}

	public int getDone()
	{
		return intDone;
	}

	public void increment()
	{
		intDone++;
	}

	public boolean hasPending()
	{
		// The test is for inequality, so counting past the total makes it true again; for example,
		// total 3 and done 4.
		return intTotal != intDone;
	}

	public int getRemaining()
	{
		return getTotal() - getDone();
	}

	public String getLabel()
	{
		return strLabel;
	}

	public void setLabel(String label)
	{
		strLabel = label;
	}

	/**
	 * This field is static, so setEnabled on any instance changes the flag for all of them.
	 */
	private static boolean isEnabled = false;
	private int intTotal = 0;
	private int intDone = 0;
	private String strLabel = null;
}
