/*
 * Holds the message data shared by the platform mail clients and builds the comma-separated
 * key='value' argument used to launch compose-capable clients. Subclasses reach the data only
 * through getMessage, and the provider passed to the constructor is kept for the object's
 * lifetime.
 */
package unnamed;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base class for mail client implementations on various platforms.
 */
public class MailClientBase
{
	private MailDataProvider message;

	public MailClientBase( MailDataProvider data)
	{
		message = data;
	}

	protected MailDataProvider getMessage()
	{
		return message;
	}
	
	/**
	 * Builds the arguments for external tool.
	 */
	protected final String buildArgumentString()
	{
		// Fields come in the fixed order to, cc, bcc, subject, attachment, body, each only when
		// non-null, with commas only between them. Example: To "a@x" and subject "Hi" give
		// to='a@x',subject='Hi'.
		StringBuffer buffer = new StringBuffer();
		
		if ( getMessage().getToList() != null)
		{
			buffer.append( "to='");
			buffer.append( MailAddressFormatter.format( getMessage().getToList()));
			buffer.append( "'");
		}

		if ( getMessage().getCcList() != null)
		{
			if ( buffer.length() > 0) buffer.append( ",");
			buffer.append( "cc='");
			buffer.append( MailAddressFormatter.format( getMessage().getCcList()));
			buffer.append( "'");
		}

		if ( getMessage().getBccList() != null)
		{
			if ( buffer.length() > 0) buffer.append( ",");
			buffer.append( "bcc='");
			buffer.append( MailAddressFormatter.format( getMessage().getBccList()));
			buffer.append( "'");
		}

		if ( getMessage().getSubjectOverride() != null)
		{
			if ( buffer.length() > 0) buffer.append( ",");
			buffer.append( "subject='");
			buffer.append( getMessage().getSubjectOverride());
			buffer.append( "'");
		}

		String attachmentPath = getMessage().buildMailAttachment();
		if ( attachmentPath != null)
		{
			if ( buffer.length() > 0) buffer.append( ",");
			buffer.append( "attachment='");
			buffer.append( toFileUrl( attachmentPath));
			buffer.append( "'");
		}

		if ( getMessage().getBodyOverride() != null)
		{
			if ( buffer.length() > 0) buffer.append( ",");
			buffer.append( "body='");
			buffer.append( getMessage().getBodyOverride());
			buffer.append( "'");
		}
		
		return buffer.toString();
	}

	private String toFileUrl( String path)
	{
		try
		{
			URL url = new File( path).toURI().toURL();
			return "file://" + url.getPath();
		}
		catch ( MalformedURLException exception) {}

		// If URL construction fails, the raw path is used without encoding.
		return "file://" + path;
	}
}
