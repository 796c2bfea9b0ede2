/*
 * Opens a mail composer on Windows by first running a bundled registry query tool, whose output is
 * taken as the mail client command, and then choosing a launch path from substrings in that text.
 * For MAPI-style clients a bundled send tool is run with the attachment, recipients, subject and
 * body as quoted switches. Mozilla-family clients are launched by putting the base class argument
 * string in place of %1 in the queried command. detectClient stores the type and command in fields
 * that openMailClient and openMozilla read afterwards.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import com.beltavia.app.tool.Streams;
import com.beltavia.app.tool.StringUtil;

/**
 * Mail client implementation for Windows.
 */
public class WindowsMailClient extends MailClientBase
{
	private static final Logger logger = Logger.getLogger(WindowsMailClient.class.getName());
	/**
	 * Set only when one of the checks matches; if none ever matches it stays null and
	 * openMailClient returns false.
	 */
	private String m_clientType;
	/**
	 * Raw output of the registry tool, null when the tool could not be run.
	 */
	private String m_commandTemplate;

	public WindowsMailClient(MailDataProvider data)
	{
		super( data);
	}

	public boolean openMailClient()
	{
		detectClient();

		if ( "MAPI".equalsIgnoreCase( m_clientType))
		{
			return openMapi();
		}
		else if ( "MOZILLA".equalsIgnoreCase( m_clientType))
		{
			return openMozilla();
		}

		return false;
	}

	/**
	 * Detects a mail client to use on this platform.
	 */
	private void detectClient()
	{
		m_commandTemplate = queryRegistryClientPath();

		// MAPI is checked first, so text matching both lists counts as MAPI.
		if ( isMapiClient( m_commandTemplate))
		{
			m_clientType = "MAPI";
		}
		else if ( isMozillaClient( m_commandTemplate))
		{
			m_clientType = "MOZILLA";
		}
	}

	/**
	 * Opens external mail client based on MAPI. 
	 */
	private boolean openMapi()
	{
		String tool = extractSendMailTool();
		String args = buildSendMailArgs();

		if ( ( tool == null) || ( args == null))
		{
			return false;
		}

		try
		{
			Runtime.getRuntime().exec( tool + " " + args);
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "WinTools: Unable to run SendMail.exe", exception);
			return false;
		}

		return true;
	}

	/**
	 * Opens Mozilla mail client.
	 */
	private boolean openMozilla()
	{
		String arguments = buildArgumentString();
		// Only the first %1 is replaced, and quoteReplacement keeps any $ or backslash in the
		// arguments from being read as group references.
		String command = m_commandTemplate.replaceFirst( "%1", Matcher.quoteReplacement( arguments));
		
		try
		{
			Runtime.getRuntime().exec( command);
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "WinTools: Unable to run Mozilla mail client. " +
				"Command: " + command, exception);
			
			return false;
		}

		return true;
	}
	
	/**
	 * Extracts the SendMail tool.
	 * @return The full path to this tool or 'null' if extraction failed.
	 */
	private String extractSendMailTool()
	{
		InputStream stream = WindowsMailClient.class.getResourceAsStream( "/files/win/mail.tmp");

		if ( stream == null)
		{
			logger.log( Level.WARNING, "Unexpected",
				new Exception( "Unable to read SendMail.exe from resource."));

			return null;
		}

		try
		{
			File dir = new File( System.getProperty( "java.io.tmpdir"), "snapform");

			dir.mkdirs();

			// The .exe suffix lets Windows run the copy as a program, and deleteOnExit waits
			// because the tool keeps running after this method returns.
			File tool = File.createTempFile( "smsf", ".exe", dir);
			Streams.copyToFile( stream, tool);
			tool.deleteOnExit();

			return tool.getAbsolutePath();
		}
		catch ( Throwable exception)
		{
			logger.log( Level.WARNING, "Failed to create SendMail.exe.", exception);

			return null;
		}
	}

	/**
	 * Builds the arguments for SendMail.exe
	 */
	private String buildSendMailArgs()
	{
		StringBuffer buffer = new StringBuffer();
		
		String mailAttachmentPath = getMessage().buildMailAttachment();
		// Without an existing attachment file no arguments are built, so openMapi launches
		// nothing.
		if ( mailAttachmentPath == null) return null;
		File mailAttachment = new File( mailAttachmentPath);
		if ( !mailAttachment.exists()) return null;
		
		try
		{
			buffer.append( " -attachment ");
			buffer.append( quoteArgument( mailAttachmentPath));

			if ( getMessage().getToList() != null)
			{
				buffer.append( " -to ");
				// Addresses are joined with ";" for this tool, whereas buildArgumentString uses
				// MailAddressFormatter's default.
				buffer.append( quoteArgument( MailAddressFormatter.format( getMessage().getToList(), ";")));
			}

			if ( getMessage().getCcList() != null)
			{
				buffer.append( " -cc ");
				buffer.append( quoteArgument( MailAddressFormatter.format( getMessage().getCcList(), ";")));
			}

			if ( getMessage().getBccList() != null)
			{
				buffer.append( " -bcc ");
				buffer.append( quoteArgument( MailAddressFormatter.format( getMessage().getBccList(), ";")));
			}
			
			if ( getMessage().getSubjectOverride() != null)
			{
				buffer.append( " -subject ");
				buffer.append( quoteArgument( getMessage().getSubjectOverride()));
			}
	
			if ( getMessage().getBodyOverride() != null)
			{
				buffer.append( " -body ");

				String text = getMessage().getBodyOverride();
				// The regex \n matches a line break and the replacement \\n writes a literal
				// backslash and n, so a two-line body becomes one line containing the two
				// characters \n.
				text = text.replaceAll( "\\n", "\\\\n");

				buffer.append( quoteArgument( text));
			}
		}
		catch (Exception exception)
		{
			logger.log( Level.WARNING, "Failed to create arguments for SendMail.exe.", exception);

			return null;
		}
		
		return buffer.toString();
	}

	/**
	 * Encloses a value in double quotes following the Windows command line conventions.
	 */
	private static String quoteArgument( String value)
	{
		// Backslashes are counted and written only once the next character is known: before a
		// quote the run is doubled plus one to escape it, elsewhere it stays as is, and a trailing
		// run is doubled so it cannot escape the closing quote. Example: a\"b becomes "a\\\"b",
		// c:\dir\ becomes "c:\dir\\", and null becomes "".
		String text = ( value == null) ? "" : value;
		StringBuilder result = new StringBuilder( "\"");
		int backslashes = 0;

		for ( int i = 0; i < text.length(); i++)
		{
			char c = text.charAt( i);

			if ( c == '\\')
			{
				backslashes++;
				continue;
			}

			if ( c == '"')
			{
				for ( int j = 0; j < backslashes * 2 + 1; j++) result.append( '\\');
			}
			else
			{
				for ( int j = 0; j < backslashes; j++) result.append( '\\');
			}

			backslashes = 0;
			result.append( c);
		}

		for ( int j = 0; j < backslashes * 2; j++) result.append( '\\');
		result.append( '"');

		return result.toString();
	}

	/**
	 * Runs QueryReg and returns its output.
	 * @return The output of the tool or 'null' if running it failed.
	 */
	private String queryRegistryClientPath()
	{
		String tool = extractQueryRegTool();

		if ( tool != null)
		{
			try
			{
				// Output is read on a separate thread while waitFor blocks, and join makes sure
				// all of it has arrived before getOutput.
				Process process = Runtime.getRuntime().exec( tool);
				OutputCollector collector = new OutputCollector( process.getInputStream());
				collector.start();
				process.waitFor();
				collector.join();
				
				String result = collector.getOutput();
				
				try
				{
					// This copy is deleted right after its run, while the send tool copy stays
					// until JVM exit because it is still running.
					new File( tool).delete();
				}
				catch (Exception exception) {}

				return result;
			}
			catch ( Throwable exception)
			{
				logger.log( Level.WARNING, "WinTools: Unable to run QueryReg.exe", exception);
				return null;
			}
		}

		return null;
	}

	/**
	 * Extracts the QueryReg tool.
	 * @return The full path to this tool or 'null' if extraction failed.
	 */
	private String extractQueryRegTool()
	{
		InputStream stream = WindowsMailClient.class.getResourceAsStream( "/files/win/reg.tmp");

		if ( stream == null)
		{
			logger.log( Level.WARNING, "Unexpected",
				new Exception( "Unable to read QueryReg from resource."));
			
			return null;
		}

		try
		{
			File dir = new File( System.getProperty( "java.io.tmpdir"), "snapform");
			dir.mkdirs();

			// The same prefix as the send tool is safe because createTempFile gives each file a
			// unique name.
			File tool = File.createTempFile( "smsf", ".exe", dir);
			Streams.copyToFile( stream, tool);
			
			return tool.getAbsolutePath();
		}
		catch ( Throwable exception)
		{
			logger.log( Level.WARNING, "Failed to create QueryReg.", exception);
			return null;
		}
	}

	/**
	 * Whether specified registry value indicates that MAPI mail client should be used.
	 */
	private boolean isMapiClient( String registryValue)
	{
		// Each test is a case-insensitive substring check on the whole command text, so a match
		// anywhere in the path or arguments counts.
		if ( StringUtil.containsIgnoreCase( registryValue, "micros~")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "outlook")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "msimn.exe")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "wlmail.exe")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "notes.exe")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "eudora.exe")) return true;
		
		return false;
	}

	/**
	 * Whether specified registry value indicates that Mozilla mail client should be used.
	 */
	private boolean isMozillaClient( String registryValue)
	{
		if ( StringUtil.containsIgnoreCase( registryValue, "Mozilla")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "thunderbird.exe")) return true;
		if ( StringUtil.containsIgnoreCase( registryValue, "SeaMonkey.exe")) return true;
	
		return false;
	}
}
