package com.beltavia.app.tool;

import java.util.prefs.Preferences;

/**
 * The user preferences of the viewer: date format, zoom, update check and print options. One
 * shared instance; loadState and saveState move the values to and from the preferences node.
 */
public final class AppSettings {

	private static final AppSettings INSTANCE = new AppSettings();

	private String dateFormat = "dd.MM.yyyy";
	/** Zoom mode: fit page, fit width, or (both false) the fixed zoom value. */
	private boolean zoomPage = false;
	private boolean zoomWidth = true;
	private int zoomValue = 100;
	private boolean autoUpdate = true;
	/** Print option "PrintFitTo": pages are scaled to the printer's page format. */
	private boolean printFitTo = false;
	/** Print option "PrintOptimizeForDuplex": always lay out pages for duplex. */
	private boolean printDuplex = false;
	/** Print option "PrintOptimizeForA4ToA3Duplex": landscape pages are turned automatically. */
	private boolean printA4ToA3Duplex = false;
	/** Set while a batch job prints; not stored. */
	private boolean busy = false;

	private AppSettings() {
	}

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	/** Reads every value from the node; missing keys keep the current value. */
	public void loadState(Preferences prefs) {
		dateFormat = prefs.get("settings.dateFormat", dateFormat);
		zoomPage = prefs.getBoolean("settings.zoomPage", zoomPage);
		zoomWidth = prefs.getBoolean("settings.zoomWidth", zoomWidth);
		zoomValue = prefs.getInt("settings.zoomValue", zoomValue);
		autoUpdate = prefs.getBoolean("settings.autoUpdate", autoUpdate);
		printFitTo = prefs.getBoolean("settings.printFitTo", printFitTo);
		printDuplex = prefs.getBoolean("settings.printDuplex", printDuplex);
		printA4ToA3Duplex = prefs.getBoolean("settings.printA4ToA3Duplex", printA4ToA3Duplex);
	}

	public void saveState(Preferences prefs) {
		prefs.put("settings.dateFormat", dateFormat);
		prefs.putBoolean("settings.zoomPage", zoomPage);
		prefs.putBoolean("settings.zoomWidth", zoomWidth);
		prefs.putInt("settings.zoomValue", zoomValue);
		prefs.putBoolean("settings.autoUpdate", autoUpdate);
		prefs.putBoolean("settings.printFitTo", printFitTo);
		prefs.putBoolean("settings.printDuplex", printDuplex);
		prefs.putBoolean("settings.printA4ToA3Duplex", printA4ToA3Duplex);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isZoomPage() {
		return zoomPage;
	}

	public void setZoomPage(boolean zoomPage) {
		this.zoomPage = zoomPage;
	}

	public boolean isZoomWidth() {
		return zoomWidth;
	}

	public void setZoomWidth(boolean zoomWidth) {
		this.zoomWidth = zoomWidth;
	}

	public int getZoomValue() {
		return zoomValue;
	}

	public void setZoomValue(int zoomValue) {
		this.zoomValue = zoomValue;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public boolean isPrintFitTo() {
		return printFitTo;
	}

	public void setPrintFitTo(boolean printFitTo) {
		this.printFitTo = printFitTo;
	}

	public boolean isPrintDuplex() {
		return printDuplex;
	}

	public void setPrintDuplex(boolean printDuplex) {
		this.printDuplex = printDuplex;
	}

	public boolean isPrintA4ToA3Duplex() {
		return printA4ToA3Duplex;
	}

	public void setPrintA4ToA3Duplex(boolean printA4ToA3Duplex) {
		this.printA4ToA3Duplex = printA4ToA3Duplex;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
