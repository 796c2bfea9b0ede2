package com.beltavia.app.view;

import com.jgoodies.util.Utilities;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.ZoomLevel;

/**
 * ZoomButtonGroupListener wählt bei Änderung der Zoom-Einstellung den passenden
 * Button aus und passt auf einem Mac die Hintergrundfarbe des Zoom-Feldes an.
 * implements 
 * ChangeListener
 */
class ZoomButtonGroupListener implements ChangeListener 
{
	final DocumentToolBar toolBar;

	/** AbstractButton für die Anzeige der ganzen Seite (toggle button) */
	private AbstractButton wholePageButton;
	/** AbstractButton für den actual size (toggle button) */
	private AbstractButton actualSizeButton;

	/** AbstractButton für die Anzeige, um das Fenster zu "stretchen" (toggle button) */
	private AbstractButton fitWidthButton;

	/**
	 * Konstruktor, liest die Buttons, damit Groß/Klein/Stretch gewählt werden können
	 * @param toolBar toolBar wo diese Buttons angezeigt werden
	 * @param actualSizeButton Button für Actual size
	 * @param wholePageButton Button für die Anzeige der ganzen Seite
	 * @param fitWidthButton Button für das "Stretchen"
	 */
	public ZoomButtonGroupListener ( final DocumentToolBar toolBar,
	                                 final AbstractButton actualSizeButton,
	                                 final AbstractButton wholePageButton,
	                                 final AbstractButton fitWidthButton ) 
	{
		this.toolBar = toolBar;
		this.actualSizeButton = actualSizeButton;
		this.wholePageButton = wholePageButton;
		this.fitWidthButton = fitWidthButton;
	}

	/**
	 * Wählt den zum Zoom-Modus passenden Button; auf einem Mac wird zusätzlich
	 * die Hintergrundfarbe des Zoom-Feldes angepasst
	 * @param event Change Event
	 */
	public void stateChanged ( ChangeEvent event )
	{
		// Only ZoomLevel events are handled; anything else is ignored.
		if ( !( event.getSource() instanceof ZoomLevel ) ) { return; }

		// The hidden toggle is selected first, so a mode matching none of the cases below (e.g. 0)
		// leaves no visible button selected.
		toolBar.resetZoomSelection();

		// Mode 1 selects actual size, 2 whole page and 3 fit width.
		switch ( toolBar.module.getViewSettings().getMode() ) 
		{
			case 1: actualSizeButton.setSelected(true); break;
			case ZoomLevel.ZOOM_TO_FIT_PAGE: wholePageButton.setSelected(true); break;
			case ZoomLevel.ZOOM_TO_FIT_WIDTH: fitWidthButton.setSelected(true); break;
		}

		// update textbox background
		if (Utilities.IS_OS_MAC) 
		{
			// Same background rule as DocumentToolBar.stateChanged: mode 3 blue, 2 green, others
			// the window colour. Change both together.
			if ( toolBar.module.getViewSettings().getMode() == ZoomLevel.ZOOM_TO_FIT_WIDTH ) 
			{
				toolBar.zoomField.setBackground(new Color(238,244,253)); // blue
			} 
			else if (toolBar.module.getViewSettings().getMode() == ZoomLevel.ZOOM_TO_FIT_PAGE) 
			{
				toolBar.zoomField.setBackground(new Color(216,239,223)); // green
			} 
			else 
			{
				toolBar.zoomField.setBackground(UIManager.getColor("window"));
			}
		}
	}
}
