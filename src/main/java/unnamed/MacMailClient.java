/*
 * Opens a new message in the user's default macOS mail handler. openMailClient first reads the
 * handler id for the mailto scheme from the LaunchServices preferences, converting the plist to
 * XML with plutil and scanning its dict entries, then dispatches on four known ids. Two ids are
 * served by an AppleScript written to a temp file and run with osascript; the other two start an
 * executable with -compose and the base class argument string. m_defaultHandler is set by
 * detectDefaultHandler and read right after it by openMailClient.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.beltavia.app.tool.Streams;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.XmlUtils;

/**
 * Mail client implementation for Mac OS X.
 */
public class MacMailClient extends MailClientBase
{
	private static final Logger logger = Logger.getLogger( MacMailClient.class.getName());
	/**
	 * Holds the handler id from the latest detection; "unknown" when the preferences file is
	 * absent or could not be read.
	 */
	private String m_defaultHandler;

	public MacMailClient( MailDataProvider message)
	{
		super( message);
	}

	public boolean openMailClient()
	{
		// Detection runs on every call, so a change of default handler is seen the next time.
		detectDefaultHandler();

		if ( "com.apple.mail".equalsIgnoreCase( m_defaultHandler))
		{
			return openAppleMail();
		}
		else if ( "com.microsoft.entourage".equalsIgnoreCase( m_defaultHandler))
		{
			return openEntourage();
		}
		else if ( "org.mozilla.thunderbird".equalsIgnoreCase( m_defaultHandler))
		{
			return openThunderbird();
		}
		else if ( "org.mozilla.seamonkey".equalsIgnoreCase( m_defaultHandler))
		{
			return openSeamonkey();
		}

		// Any other id, including "unknown", means no supported client.
		return false;
	}

	/**
	 * Detects the default mail client handler.
	 */
	private void detectDefaultHandler()
	{
		// Starting at "unknown" makes a missing preferences file match no handler in
		// openMailClient.
		m_defaultHandler = "unknown";
		File list = new File( System.getProperty( "user.home"),
			"Library/Preferences/com.apple.LaunchServices.plist");

		if ( list.exists())
		{
			try
			{
				// plutil writes its XML output into this temp file and leaves the preferences file
				// unchanged.
				File xmlFile = File.createTempFile( "LaunchServices", ".xml");
				String[] command = { "plutil", "-convert", "xml1", "-o",
					xmlFile.getAbsolutePath(), list.getAbsolutePath()};

				// waitFor blocks until the conversion ends; only exit code 0 leads to parsing the
				// XML file.
				if ( Runtime.getRuntime().exec( command).waitFor() == 0)
				{
					m_defaultHandler = readMailtoHandler( xmlFile);
					logger.info( "Default mail handler is '" + m_defaultHandler + "'.");
				}
				else
				{
					logger.log( Level.WARNING, "Unexpected.", new Exception( "Unable to convert " +
						"'Library/Preferences/com.apple.LaunchServices.plist'."));
				}
				xmlFile.delete();
			}
			catch (Throwable exception)
			{
				logger.log( Level.WARNING, "Unexpected.", exception);
			}
			
			// An empty result from readMailtoHandler means no mailto entry was found, and the
			// system mail application id is then assumed. A failed conversion or an exception
			// leaves "unknown", which is not empty and so is kept.
			if ( CopyrightText.isEmpty( m_defaultHandler))
			{
				m_defaultHandler = "com.apple.mail";
			}
		}
	}
	
	/**
	 * Reads default handler for mailto from a LaunchServices.plist file converted to XML.
	 */
	private String readMailtoHandler( File listFile)
	{
		Document document = XmlUtils.parseFile( listFile);

		if ( document != null)
		{
			// Takes the first dict in the document and the first array below it, and treats each
			// dict child of that array as one handler entry.
			Element array = ( Element)XmlUtils.findDescendantElement( ( Element)XmlUtils.findDescendantElement( document, "dict"), "array");
			
			for ( Element option : ( ArrayList< Element>)XmlUtils.findChildElements( ( Node)array, "dict"))
			{
				List values = XmlUtils.findChildElements( ( Node)option, "string");
				// An entry matches when any of its string children equals "mailto", ignoring case;
				// the key that string sits under is not checked.
				boolean mailtoFound = false;

				for ( Element value : ( List< Element>)values)
				{
					if ( "mailto".equalsIgnoreCase( XmlUtils.getText( value)))
					{
						mailtoFound = true;
						break;
					}
				}

				if ( mailtoFound)
				{
					try
					{
						// The first matching entry wins, and its LSHandlerRoleAll value is the id
						// compared in openMailClient. If reading it throws, the loop goes on to
						// later entries.
						return ( String)parsePlistDict( option).get( "LSHandlerRoleAll");
					}
					catch (Throwable exception)
					{
						logger.log( Level.WARNING, "Unexpected. " +
							"Unable to get value 'LSHandlerRoleAll' for 'mailto'.", exception);
					}
				}
			}
		}

		// The empty string tells detectDefaultHandler that no usable entry exists.
		return "";
	}

	/**
	 * Parses a PList dict.
	 */
	private Map parsePlistDict( Element dict)
	{
		// Keys and values are paired by position: the n-th key tag goes with the n-th non-key
		// child. Example: key A, string x, key B, string y gives {A=x, B=y}.
		List keys = new ArrayList();
		List values = new ArrayList();
		
		for ( Element entry : ( ArrayList< Element>)XmlUtils.listChildElements( dict))
		{
			if ( entry.getTagName().equalsIgnoreCase( "key"))
			{
				keys.add( XmlUtils.getText( entry));
			}
			else
			{
				values.add( XmlUtils.getText( entry));
			}
		}
		
		Map map = new HashMap();

		for ( int i = 0; i < keys.size(); i++)
		{
			map.put( keys.get( i), values.get( i));
		}
		
		return map;
	}

	/**
	 * Escapes a text for use inside an AppleScript string literal.
	 */
	private static String escape( String text)
	{
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added before each quote would itself be doubled. Example: a"b\ becomes a\"b\\.
		if ( text == null) return null;
		return text.replace( "\\", "\\\\").replace( "\"", "\\\"");
	}

	/**
	 * Opens Thunderbird mail client.
	 */
	private boolean openThunderbird()
	{
		// The executable inside the application bundle runs directly, and the argument string
		// stays one array element, e.g. to='a@x',subject='Hi'.
		String command = "/Applications/Thunderbird.app/Contents/MacOS/Thunderbird-bin";
		String argument1 = "-compose";
		String argument2 = buildArgumentString();
		String[] args = { command, argument1, argument2};

		try
		{
			Runtime.getRuntime().exec( args);
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "Unable to open Thunderbird.", exception);
			return false;
		}
		
		return true;
	}

	/**
	 * Opens Seamonkey mail client.
	 */
	private boolean openSeamonkey()
	{
		String command = "/Applications/Seamonkey.app/Contents/MacOS/seamonkey-bin";
		String argument1 = "-compose";
		String argument2 = buildArgumentString();
		String[] args = { command, argument1, argument2};

		try
		{
			Runtime.getRuntime().exec( args);
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "Unable to open Seamonkey.", exception);
			return false;
		}
		
		return true;
	}

	/**
	 * Opens Apple Mail.
	 */
	private boolean openAppleMail()
	{
		StringBuffer script = new StringBuffer();
		script.append( "tell application \"Mail\"\r\n");
		script.append( "set newMessage to make new outgoing message\r\n");
		script.append( "tell newMessage\r\n");
		
		// Subject and body are set whenever they are non-null, even if empty, and each goes
		// through escape to fit in a double-quoted AppleScript literal.
		if ( getMessage().getSubjectOverride() != null)
		{
			script.append( "set subject to \"" + escape( getMessage().getSubjectOverride()) + "\"\r\n");
		}
		
		if ( getMessage().getBodyOverride() != null)
		{
			// Two return characters follow the body, which leaves blank lines before the
			// attachment added after the last paragraph.
			script.append( "set content to \"" + escape( getMessage().getBodyOverride()) + "\" & return & return\r\n");
		}
		
		if ( getMessage().getToList() != null)
		{
			// All addresses of one list go into a single recipient whose address is the whole
			// formatted string.
			script.append( "make new to recipient at end of to recipients with " +
				"properties {address:\"" + escape( MailAddressFormatter.format( getMessage().getToList())) + "\"}\r\n");
		}
		
		if ( getMessage().getCcList() != null)
		{
			script.append( "make new cc recipient at end of cc recipients with " +
				"properties {address:\"" + escape( MailAddressFormatter.format( getMessage().getCcList())) + "\"}\r\n");
		}
		
		if ( getMessage().getBccList() != null)
		{
			script.append( "make new bcc recipient at end of bcc recipients with " +
				"properties {address:\"" + escape( MailAddressFormatter.format( getMessage().getBccList())) + "\"}\r\n");
		}
		
		// A null path only leaves out the attachment; the message still opens.
		String attachmentPath = getMessage().buildMailAttachment();
		if ( attachmentPath != null)
		{
			script.append( "tell content\r\n");
			script.append( "make new attachment with properties {file name:\"" + escape( attachmentPath) + "\"} " +
				"at after the last paragraph\r\n");
			script.append( "end tell\r\n");
		}
		
		// The script closes the message block, then activates the application so the compose
		// window comes to the front.
		script.append( "set visible to true\r\n");
		script.append( "end tell\r\n");
		script.append( "activate\r\n");
		script.append( "end tell\r\n");

		String scriptSource = script.toString();
		
		try
		{
			// The file is kept until JVM exit because osascript is started without waiting and
			// reads the script after this method returns.
			File scriptFile = File.createTempFile( "sendMail", ".scpt");
			Streams.writeEncoded( scriptSource, scriptFile, null);
			logger.info( "scrip file: " + scriptFile.getAbsolutePath());
			
			String[] args = { "osascript", scriptFile.getAbsolutePath()};
			Runtime.getRuntime().exec( args);
			scriptFile.deleteOnExit();
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "Unable to open Mail.", exception);
			return false;
		}

		return true;
	}

	/**
	 * Opens Entourage.
	 */
	private boolean openEntourage()
	{
		StringBuffer script = new StringBuffer();

		script.append( "tell application \"Microsoft Entourage\"\r\n");
		// The properties record is built apart so commas go only between present fields: with
		// subject and To it becomes {subject: "...",to recipients:"..."}, and with none it is {}.
		script.append( "set newMsg to make new draft window with properties");
		script.append( "{");

		StringBuffer props = new StringBuffer();
		if ( getMessage().getSubjectOverride() != null)
		{
			props.append( "subject: \"" + escape( getMessage().getSubjectOverride()) + "\"");
		}

		if ( getMessage().getToList() != null)
		{
			if ( props.length() > 0)
			{
				props.append( ",");
			}
			props.append( "to recipients:\"" + escape( MailAddressFormatter.format( getMessage().getToList())) + "\"");
		}

		if ( getMessage().getCcList() != null)
		{
			if ( props.length() > 0)
			{
				props.append( ",");
			}
			props.append( "CC recipients:\"" + escape( MailAddressFormatter.format( getMessage().getCcList())) + "\"");
		}

		if ( getMessage().getBccList() != null)
		{
			if ( props.length() > 0)
			{
				props.append( ",");
			}
			props.append( "BCC recipients:\"" + escape( MailAddressFormatter.format( getMessage().getBccList())) + "\"");
		}

		if ( getMessage().getBodyOverride() != null)
		{
			if ( props.length() > 0)
			{
				props.append( ",");
			}
			// The body is the last property, and the two returns are appended as an AppleScript
			// expression outside the quotes.
			props.append( "content: \"" + escape( getMessage().getBodyOverride()) + "\" & return & return");
		}

		script.append( props.toString());
		script.append( "}\r\n");

		String mailAttachmentPath = getMessage().buildMailAttachment();
		if ( mailAttachmentPath != null)
		{
			// The path becomes an alias through POSIX file and is attached to the draft window
			// held in newMsg.
			script.append( "make new attachment at newMsg with properties " +
				"{file:alias POSIX file\"" + escape( mailAttachmentPath) + "\"}\r\n");
		}
		
		script.append( "activate\r\n");

		script.append( "end tell\r\n");

		String scriptSource = script.toString();
		
		try
		{
			File scriptFile = File.createTempFile( "sendMail", ".scpt");
			Streams.writeEncoded( scriptSource, scriptFile, null);
			logger.info( "scrip file: " + scriptFile.getAbsolutePath());

			String[] args = { "osascript", scriptFile.getAbsolutePath()};
			Runtime.getRuntime().exec( args);
			scriptFile.deleteOnExit();
		}
		catch ( final Throwable exception)
		{
			logger.log( Level.WARNING, "Unable to open Microsoft Entourage.", exception);
			return false;
		}
		
		return true;
	}
}
