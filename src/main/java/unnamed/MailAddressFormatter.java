package unnamed;

import com.beltavia.app.tool.MainModule;
import com.jgoodies.util.Utilities;

/**
 * Sends the open document by e-mail: collects the mail data of the document, hands it to the
 * mail program of the system and, if none can be started, shows it for a manual mail.
 * The static methods format the address lists for the mail clients.
 */
public class MailAddressFormatter
{
	private final MainModule module;
	private MailDataProvider mailData;

	public MailAddressFormatter( MainModule module)
	{
		this.module = module;
	}

	/**
	 * Collects addresses, subject and body and writes the attachment once; the mail clients read
	 * the collected values.
	 */
	public void prepare()
	{
		DocumentData data = module.getDocument();

		final String[] to = data.getToList();
		final String[] cc = data.getCcList();
		final String[] bcc = data.getBccList();
		final String subject = data.getSubjectOverride();
		final String body = data.getBodyOverride();
		final String attachment = data.buildMailAttachment();

		mailData = new MailDataProvider()
		{
			@Override
			public String[] getToList() { return to; }

			@Override
			public String[] getCcList() { return cc; }

			@Override
			public String[] getBccList() { return bcc; }

			@Override
			public String getSubjectOverride() { return subject; }

			@Override
			public String getBodyOverride() { return body; }

			@Override
			public String buildMailAttachment() { return attachment; }
		};
	}

	/**
	 * Opens the mail program of the system with the prepared mail; if that fails, the mail data
	 * is shown in an UnableToSendMailDialog.
	 */
	public void show()
	{
		boolean opened;

		if ( Utilities.IS_OS_MAC)
		{
			opened = new MacMailClient( mailData).openMailClient();
		}
		else if ( Utilities.IS_OS_WINDOWS)
		{
			opened = new WindowsMailClient( mailData).openMailClient();
		}
		else
		{
			opened = new LinuxMailClient( mailData).openMailClient();
		}

		if ( !opened)
		{
			new UnableToSendMailDialog( mailData).open();
		}
	}

	/**
	 * Joins the addresses with commas; null gives "".
	 */
	public static String format( String[] addresses)
	{
		return format( addresses, ",");
	}

	/**
	 * Joins the addresses with the given separator; null gives "".
	 */
	public static String format( String[] addresses, String separator)
	{
		StringBuffer buffer = new StringBuffer();

		if ( addresses != null)
		{
			for ( int i = 0; i < addresses.length; i++)
			{
				if ( i > 0) buffer.append( separator);
				buffer.append( addresses[i]);
			}
		}

		return buffer.toString();
	}
}
