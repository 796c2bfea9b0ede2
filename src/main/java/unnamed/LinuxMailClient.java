/*
 * Opens the desktop mail composer on Linux by copying a bundled shell script resource to a
 * temporary file and running it with /bin/sh, passing one mailto URL built from the message data.
 * The URL always carries the attachment path, and recipients, subject and body are added only when
 * present. Any failure in extraction, URL building or process launch is logged and becomes a false
 * result instead of an exception.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.beltavia.app.tool.Streams;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.UrlTools;

/**
 * Mail client implementation for Linux.
 */
public class LinuxMailClient extends MailClientBase
{
	private static final Logger logger = Logger.getLogger(LinuxMailClient.class.getName());

	public LinuxMailClient(MailDataProvider data)
	{
		super( data);
	}

	/**
	 * Returns true as soon as the process has started; it neither waits for the script nor checks
	 * its exit status.
	 */
	public boolean openMailClient()
	{
		String command = "/bin/sh";
		String tool = extractXdgEmailScript();
		String mailUrl = buildMailtoUrl();
		
		// A missing script, or a message without an existing attachment file, leaves nothing to
		// launch.
		if ( ( tool == null) || ( mailUrl == null))
		{
			return false;
		}

		String[] args = { command, tool, mailUrl};

		try
		{
			// Passing an array keeps the URL as a single argument, so spaces or ampersands in it
			// are not split apart.
			Runtime.getRuntime().exec( args);
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "LinuxTools: Unable to open mail client.", exception);
			return false;
		}

		return true;
	}


	/**
	 * Extracts the script file to be used with shell to run xdg-email.
	 * @return The full path to this file or 'null' if extraction failed.
	 */
	private String extractXdgEmailScript()
	{
		InputStream stream = LinuxMailClient.class.getResourceAsStream( "/files/linux/xdg-email.tmp");

		if ( stream == null)
		{
			logger.log( Level.WARNING, "Unexpected",
				new Exception( "Unable to read xdg-email from resource."));

			return null;
		}

		try
		{
			File dir = new File( System.getProperty( "java.io.tmpdir"), "snapform");

			// The result is not checked; if the directory still does not exist, createTempFile
			// throws and the catch returns null.
			dir.mkdirs();

			File tool = File.createTempFile( "mail", ".sh", dir);
			Streams.copyToFile( stream, tool);
			// Deletion waits for JVM exit because the shell reads the script after this method has
			// returned.
			tool.deleteOnExit();

			return tool.getAbsolutePath();
		}
		catch ( Throwable exception)
		{
			logger.log( Level.WARNING, "Failed to create xdg-mail script.", exception);

			return null;
		}
	}
	
	private String buildMailtoUrl()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "mailto:");
		
		// A null path or a path to a missing file aborts the whole URL, so no mail is composed
		// without its attachment.
		String mailAttachmentPath = getMessage().buildMailAttachment();
		if ( mailAttachmentPath == null) return null;
		File mailAttachment = new File( mailAttachmentPath);
		if ( !mailAttachment.exists()) return null;
		
		try
		{
			// The attachment always comes first, so it takes the "?" and every later field starts
			// with "&", e.g. mailto:?attach=<encoded path>&to=<formatted list>.
			buffer.append( "?attach=");
			buffer.append( UrlTools.encodePath( mailAttachmentPath));
			
			if ( getMessage().getToList() != null)
			{
				buffer.append( "&to=");
				buffer.append( MailAddressFormatter.format( getMessage().getToList()));
			}

			if ( getMessage().getCcList() != null)
			{
				buffer.append( "&cc=");
				buffer.append( MailAddressFormatter.format( getMessage().getCcList()));
			}

			if ( getMessage().getBccList() != null)
			{
				buffer.append( "&bcc=");
				buffer.append( MailAddressFormatter.format( getMessage().getBccList()));
			}
			
			// Subject and body are URL-encoded, while the recipient lists are appended as
			// MailAddressFormatter.format returns them.
			if ( CopyrightText.hasText( getMessage().getSubjectOverride()))
			{
				buffer.append( "&subject=");
				buffer.append( UrlTools.encode( getMessage().getSubjectOverride()));
			}

			if ( CopyrightText.hasText( getMessage().getBodyOverride()))
			{
				buffer.append( "&body=");
				buffer.append( UrlTools.encode( getMessage().getBodyOverride()));
			}
		}
		catch (Exception exception)
		{
			logger.log( Level.WARNING, "Failed to create mailTo string.", exception);

			return null;
		}
		
		return buffer.toString();
	}
}
