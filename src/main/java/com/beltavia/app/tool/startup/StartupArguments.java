/*
 * Turns launch arguments into one mode plus the arguments that follow the mode switch.
 * parseArguments finds the first entry that starts with - or / and names a known command, ignoring
 * case. It records the mode and copies the later entries with double quotes removed and spaces
 * trimmed. The mode and position accessors then read those copies, and the print and export
 * queries fulfil StartupMode.
 */
package com.beltavia.app.tool.startup;

import com.beltavia.app.tool.Dialogs;

import unnamed.CommandHandler;

public class StartupArguments extends StartupMode 
{
	/**
	 * 0 means no known switch was found; otherwise one of the MODE_ constants at the end of the
	 * class.
	 */
	private int mode = 0;
	/**
	 * Null until parseArguments gets non-empty input; afterwards holds only the entries after the
	 * matched switch.
	 */
	private String[] arguments = null;
	/**
	 * Raw input array as passed in; it starts empty, so getAllArguments does not return null when
	 * nothing was parsed.
	 */
	private String[] allArguments = new String[] {};
	
	/**
	 * The constructor re-parses arguments, but the assignments after it make the copy match this
	 * object; both objects then share the same arrays.
	 */
	public Object clone()
	{
		StartupArguments newSa = new StartupArguments(arguments);
		newSa.mode = mode;
		newSa.arguments = arguments;
		newSa.allArguments = allArguments;
		return newSa;
	}
	
	/**
	 * Leaves mode 0 and arguments null, so isEmpty and isNormalMode both report true.
	 */
	public StartupArguments()
	{
	}
	
	public StartupArguments(String[] arg)
	{
		parseArguments(arg);
	}
	
	public StartupArguments(String commandLine)
	{
		// Quoted paths with spaces stay one entry here, e.g. -pdf "a b.qdf" out.pdf gives three
		// entries.
		String[] splitArg = CommandLineParser.parse( commandLine);
		parseArguments( splitArg);
	}

	public boolean isNormalMode()
	{
		// Only help, print and export count against normal mode; version, register, license and
		// the xml, csv and qdf conversion modes still report true.
		return !( isHelpMode() || isPrintMode() || isExportMode());
	}
	
	public boolean isPrintMode()
	{
		return mode == MODE_PRINT;
	}

	public boolean isExportMode()
	{
		return mode == MODE_PDF;
	}

	public String[] getArguments()
	{
		return arguments;
	}
	
	
	public boolean isEmpty()
	{
		// The license command takes no arguments, so license mode counts as non-empty even with
		// nothing after the switch.
		if( isLicenseMode())
			return false;
		
		return (arguments == null) || (arguments.length == 0);
	}
	
	private void parseArguments(String[] arg)
	{
		// With null or empty input, mode stays 0, arguments stays null and allArguments keeps its
		// empty array.
		if((arg == null) || (arg.length == 0))
		return;
		
		allArguments = arg;
		
		// Stays -1 when no switch matches, so the copy below starts at index 0 and keeps every
		// entry.
		int ataStart = -1;
		
		for( int i = 0; i < arg.length; i++)
		{
			String val = arg[i];
			// The first recognised switch wins because of the breaks; an unknown switch such as
			// -foo is passed over, and later switches are treated as plain arguments.
			if( val.startsWith("-") || val.startsWith( "/"))
			{
				// This local shadows the field, which is why assignments below use this.mode.
				String mode = val.substring( 1);
				if( "help".equalsIgnoreCase( mode) || "?".equalsIgnoreCase( mode))
				{
					this.mode = MODE_HELP;
					ataStart = i;
					break;
				}
				else if( "version".equalsIgnoreCase( mode))
				{
					this.mode = MODE_VERSION;
					ataStart = i;
					break;
				}
				else if( "register".equalsIgnoreCase( mode))
				{
					this.mode = MODE_REGISTER;
					ataStart = i;
					break;
				}
				else if( "license".equalsIgnoreCase( mode))
				{
					this.mode = MODE_LICENSE;
					ataStart = i;
					break;
				}
				else if( "print".equalsIgnoreCase( mode) || "pt".equalsIgnoreCase( mode))
				{
					this.mode = MODE_PRINT;
					ataStart = i;
					break;
				}
				else if( "pdf".equalsIgnoreCase( mode))
				{
					this.mode = MODE_PDF;
					ataStart = i;
					break;
				}
				else if( "xml2print".equalsIgnoreCase( mode))
				{
					this.mode= MODE_XML2PRINT;
					ataStart = i;
					break;
				}
				else if( "xml2qdf".equalsIgnoreCase( mode))
				{
					this.mode= MODE_XML2QDF;
					ataStart = i;
					break;
				}
				else if( "xml2pdf".equalsIgnoreCase( mode))
				{
					this.mode= MODE_XML2PDF;
					ataStart = i;
					break;
				}
				else if( "csv2print".equalsIgnoreCase( mode))
				{
					this.mode = MODE_CSV2PRINT;
					ataStart = i;
					break;
				}
				else if( "csv2qdf".equalsIgnoreCase( mode))
				{
					this.mode = MODE_CSV2QDF;
					ataStart = i;
					break;
				}
				else if( "csv2pdf".equalsIgnoreCase( mode))
				{
					this.mode = MODE_CSV2PDF;
					ataStart = i;
					break;
				}
				else if( "qdf2csv".equalsIgnoreCase( mode))
        {
          this.mode = MODE_QDF2CSV;
          ataStart = i;
          break;
        }
        else if( "push_license".equalsIgnoreCase( mode))
        {
          this.mode = MODE_PUSH_LICENSE;
          ataStart = i;
          break;
        }
			}
		}		
		
		// lose the arguments until our command
		int dstIndex = ataStart + 1;
		// Example: {x, -print, f.qdf, lp} gives ataStart 1 and dstIndex 2, so arguments is {f.qdf,
		// lp} and x is dropped.
		arguments = new String[arg.length-dstIndex];
		
		for( int i = dstIndex, j = 0; i < arg.length && j < arguments.length; i++, j++)
		{
			// Every double quote is removed wherever it appears, not just at the ends, and then
			// surrounding spaces are trimmed.
			arguments[j] = arg[i].replaceAll( "\"", "").trim();
		}
	}
	
	/**
	 * The file is the first entry after the switch, and it is only returned in print or export
	 * mode.
	 */
	public String getFileArg()
	{
		// used for print & export
		if(!(isPrintMode() || isExportMode()))
			return null;
		if((arguments == null) || (arguments.length <= 0))
			return null;
		return arguments[0];
	}

    /**
     * The printer name is the second entry after -print; it is null when absent, so the default
     * printer applies.
     */
    public String getPrinterArg()
    {
        if(   isPrintMode()  && (arguments != null) 
           && (arguments.length > 1))
            return arguments[1];
        else
            return null;
    }

	/**
	 * The target shares the printer's position, the second entry, but is read only in export
	 * (-pdf) mode.
	 */
	public String getPdfArg()
	{
        if(   isExportMode()  && (arguments != null) 
           && (arguments.length > 1))
            return arguments[1];
        else
            return null;
	}

	public boolean isHelpMode()
	{
		return mode == MODE_HELP;
	}	
	
	public boolean isVersionMode()
	{
		return mode == MODE_VERSION;
	}

	/**
	 * Writes the full command list to standard output, including the text returned by
	 * CommandHandler.getLicenseText(false).
	 */
	public void printHelp()
	{
		String message = "";
		message += "\n";
		message += "Snapform Viewer command line tool";
		message += " (version ";
		message += APPLICATION_VERSION;
		message += ")";
		message += "\n\n";
		message += new CommandHandler().getLicenseText( false);
		message += "\n\nUsage:  ";
		message += "commander.exe";
		message += "  -command  [arg1] [arg2] [arg3]\n";
		message += "\nCommand:\n";
		message += "   ";

        message += "\t-register 'license file path' 'company name'";
        message += " - Use first time to register license.\n";

        message += "\n";
        message += "\t-license";
        message += " - Display licensing info.\n";

        message += "\n";
        message += "\t-print <QDF file(s) path> [<printer name>]";
        message += " - Print QDF file or files to printer specified as <printer name> or to default printer.\n";

        message += "\n";
        message += "\t-pdf <QDF file(s) path> <target file name or output folder>";
        message += " - Export QDF file or files to PDF file(s) specified as <target>.\n";

        message += "\n";
		message += "\t-xml2qdf <QDF template path> <XML file(s) path or folder> <output folder>";
		message += " - Create a new QDF file for every XML data file using given QDF template and save it to <output folder>.\n";

		message += "\n";
		message += "\t-xml2pdf <QDF template path> <XML file(s) path or folder> <output folder>";
		message += " - Create a new PDF file for every XML data file using given QDF template and save it to <output folder>.\n";
        
        message += "\n";
        message += "\t-xml2print <QDF template path> <XML file(s) path or folder> [<printer name>]";
        message += " - Create a new QDF file for every XML data file using given QDF template and print it to printer specified as <printer name> or to default printer.\n";
        
        message += "\n";
        message += "\t-qdf2csv <QDF file(s) path> <CSV output path>";
        message += " - Exports the data content of one or multiple QDF files to a single CSV file.\n";

        message += "\n";
        message += "\t-csv2qdf <QDF template path> <CSV file path> <output folder>";
        message += " - Create a new QDF file for every data row of CSV data file "
        + " using given QDF template and save it to <output folder>.\n";

        message += "\n";
        message += "\t-csv2pdf <QDF template path> <CSV file path> <output folder>";
        message += " - Create a new PDF file for every Xdata row of CSV data file "
        + "using given QDF template and save it to <output folder>.\n";
        
        message += "\n";
        message += "\t-csv2print <QDF template path> <CSV file path> [<printer name>]";
        message += " - Create a new QDF file for every data row of CSV data file "
        + "using given QDF template and print it to printer specified as <printer name> "
        + "or to default printer.\n";

		message += "\n";
		
		System.out.println(message);
	}
	
	/**
	 * A shorter usage text covering only the version, help, print and pdf commands, shown in a
	 * warning dialog rather than on the console.
	 */
	public void printUsage()
	{
		String message = "";
		message += "Snapform Viewer (version " + APPLICATION_VERSION + ")";
		message += "\n";
		message += "\nUsage:  Snapform Viewer.exe -command  arg1  [arg2]";
		message += "\n";
		message += "\nCommand:";
		message += "\n   -version  -  Show the application version.";
		message += "\n   -help  -  Show this message.";
		message += "\n   -print <QDF file path> [<printer name>]" +
			"  -  Print QDF file to printer specified as <target> or to default printer.";
		message += "\n   -pdf <QDF file path> <PDF file path>  -  Export QDF file to PDF file.";

		Dialogs.showWarning( message);
	}

	/**
	 * Produces one line per argument, numbered from 1 and ending in CRLF, e.g. Arg: 1; Val: f.qdf.
	 */
	public String formatArguments()
	{
		StringBuffer buffer = new StringBuffer();
		// Gives an empty string when arguments is null, i.e. nothing was parsed. toString uses
		// this outside print and export mode.
		for( int i = 0; arguments != null && i < arguments.length; i++)
		{
			buffer.append( "Arg: ");
			buffer.append( i+1);
			buffer.append( "; Val: ");
			buffer.append( arguments[i]);
			buffer.append( "\r\n");
		}
		
		return buffer.toString();
	}
	
	public String toString()
	{
		// Outside print and export modes the output is just the argument list, so the mode is not
		// shown.
		if( isPrintMode())
			return "Mode: print; file: " + getFileArg() 
				+ "; printer: " + getPrinterArg()
				+ "; pdf: " + getPdfArg();
		else if( isExportMode())
			return "Mode: export; file: " + getFileArg() 
				+ "; printer: " + getPrinterArg()
				+ "; pdf: " + getPdfArg();
		else
			return formatArguments();
	}
	
	// for Xml-Printing, Xml-Pdf, Csv-Printing etc.
	
	 public boolean isRegisterMode()
	 {
	   return mode == MODE_REGISTER;
	 }
	 
	 public boolean isLicenseMode()
	 {
	   return mode == MODE_LICENSE;
	 }
	 
	 public boolean isXml2PrintMode()
	 {
	   return mode == MODE_XML2PRINT;
	 }

	 public boolean isXml2QdfMode()
	 {
	   return mode == MODE_XML2QDF;
	 }

	 public boolean isXml2PdfMode()
	 {
	   return mode == MODE_XML2PDF;
	 }

   public boolean isQdf2CsvMode()
   {
     return mode == MODE_QDF2CSV;
   }

  public boolean isPushLicenseMode()
  {
    return mode == MODE_PUSH_LICENSE;
  }

  public boolean isCsv2PrintMode()
	 {
	   return mode == MODE_CSV2PRINT;
	 }

	 public boolean isCsv2QdfMode()
   {
     return mode == MODE_CSV2QDF;
   }

	 public boolean isCsv2PdfMode()
	 {
	   return mode == MODE_CSV2PDF;
	 }
	 
	 /**
	  * used to return the name of the new license file in
	  *  case we are in register mode
	  * 
	  * @return argument path/filename to license file
	  * or null if the name could not be fetched
	  */
	 public String getRegisterLicensePath()
	 {
	   // After -register, the first entry is the license file path and the second is the company
	   // name.
	   if( isRegisterMode() && arguments != null && arguments.length > 0)
	     return arguments[0];
	   return null;
	 }
	 
   /**
    * used to return the company name in
    *  case we are in register mode
    * 
    * @return company name argument
    * or null if the name could not be fetched
    */
   public String getRegisterCompany()
   {
     if( isRegisterMode() && arguments != null && arguments.length > 1)
       return arguments[1];
     return null;
   }

   /**
    * Returns the same internal array as getArguments, which may be null.
    */
   public String[] getArgumentArray()
   {
     return arguments;
   }

	public String[] getAllArguments()
	{
		return allArguments;
	}

	/**
	 * Distinct non-zero values, since 0 stands for no command in the mode field.
	 */
	private static final int MODE_HELP = 1;
	private static final int MODE_VERSION = 2;
	private static final int MODE_REGISTER = 3;
	private static final int MODE_LICENSE = 4;
	private static final int MODE_PRINT = 5;
	private static final int MODE_PDF = 6;
	private static final int MODE_XML2QDF = 7;
	private static final int MODE_XML2PDF = 8;
	private static final int MODE_XML2PRINT = 9;
	private static final int MODE_CSV2QDF = 10;
	private static final int MODE_CSV2PDF = 11;
	private static final int MODE_CSV2PRINT = 12;
	private static final int MODE_QDF2CSV = 13;
	private static final int MODE_PUSH_LICENSE = 14;
	
	/**
	 * Shown in both printHelp and printUsage.
	 */
	private static final String APPLICATION_VERSION = "1.8.7";
	
}
