package com.beltavia.app.view;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.ZoomLevel;

/**
 * Selects the View menu's zoom item that matches the zoom mode; the menu twin of
 * ZoomButtonGroupListener.
 */
class ViewModeListener implements ChangeListener
{
	final MainMenuBar menuBar;

	private AbstractButton actualSizeItem;
	private AbstractButton wholePageItem;
	private AbstractButton fitWidthItem;
	/** Hidden item of the group, selected to clear the visible ones. */
	private AbstractButton hiddenItem;

	public ViewModeListener ( final MainMenuBar menuBar,
	                          final AbstractButton actualSizeItem,
	                          final AbstractButton wholePageItem,
	                          final AbstractButton fitWidthItem,
	                          final AbstractButton hiddenItem )
	{
		this.menuBar = menuBar;
		this.actualSizeItem = actualSizeItem;
		this.wholePageItem = wholePageItem;
		this.fitWidthItem = fitWidthItem;
		this.hiddenItem = hiddenItem;
	}

	/**
	 * Mode 1 selects actual size, 2 whole page and 3 fit width; any other mode selects the hidden
	 * item.
	 */
	public void stateChanged ( ChangeEvent event )
	{
		if ( !( event.getSource() instanceof ZoomLevel ) ) { return; }

		switch ( menuBar.mainModule.getViewSettings().getMode() )
		{
			case 1: actualSizeItem.setSelected(true); break;
			case ZoomLevel.ZOOM_TO_FIT_PAGE: wholePageItem.setSelected(true); break;
			case ZoomLevel.ZOOM_TO_FIT_WIDTH: fitWidthItem.setSelected(true); break;
			default: hiddenItem.setSelected(true); break;
		}
	}
}
