/*
 * Abstract queries for print or export mode and the positional file, printer and PDF arguments,
 * implemented by StartupArguments.
 */
package com.beltavia.app.tool.startup;

public abstract class StartupMode
{
	public abstract boolean isPrintMode();
	public abstract boolean isExportMode();
	
    public abstract String getFileArg();
	public abstract String getPrinterArg();
	public abstract String getPdfArg();
}
