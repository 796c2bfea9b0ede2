/*
 * Shows the current document's pages as a list of thumbnails inside a TabPanel, with smaller and
 * bigger actions that step through five fixed sizes. A ThumbnailListModel holds the entries and
 * renders images on a worker thread; while the toolbar is closed, rendering waits until the
 * toolbar's refresh callback calls onActivated. Selecting a thumbnail shows that page in the
 * workbench, and the workbench's current page is selected back into the list, with syncSelection
 * keeping the panel's own selections from being echoed.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements the thumbnails panel for document pages.
 *
 */
public class ThumbnailPanel
{
	// fixed thumbnail sizes
    private static final int[] THUMBNAIL_SIZES = { 40, 80, 120, 160, 200 };
    /**
     * Starts at -1 so the constructor's setSizeIndex(2) always counts as a change and sets
     * 120-pixel thumbnails.
     */
    private int sizeIndex = -1;

    public ThumbnailPanel ()
    {
    	buildUi();
        
    	scrollPane.getViewport().setBackground(Color.WHITE);
    	
        // The model and renderer must exist before setDocument and setSizeIndex below, which both
        // use them.
        thumbnailModel = new ThumbnailListModel(this);
        cellRenderer = new ThumbnailCellRenderer(this);
        list.setModel(thumbnailModel);
        list.setCellRenderer(cellRenderer);
        list.addListSelectionListener(new ListSelectionListener()
        	{
                public void valueChanged (ListSelectionEvent e)
                {
                	onSelectionChanged(e);
                }
            });

        // create action buttons
        this.toolbar = new TabPanel();
        toolbar.addListener(new PanelListener()
        	{
	    		public void refresh() {ThumbnailPanel.this.onActivated();}
	    		public void clear() {}
            });
        // The shared action is attached only when the workbench has a current view; the size
        // actions follow the same rule when they are registered.
        if (Workbench.getCurrentView() != null)
        	toolbar.setAction(ActionManager.getSharedAction("showThumbnails"));
    
        // smaller action
        smallerAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e) 
                {
                	decreaseSize();
                }
            };
        if (Workbench.getCurrentView() != null)
        	Workbench.getActionManager().addActionWithMode("smallerThumbnails", smallerAction, ActionManager.EAGER);
        smallerAction.putValue(Action.NAME, null);// no action name
        // Both size buttons start disabled; enableSizeActions sets them once pages and a size
        // index are known.
        smallerAction.setEnabled(false);
        toolbar.addAction(smallerAction);
    
        // bigger action
        biggerAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e) 
                {
                	increaseSize();
                }
            };
        if (Workbench.getCurrentView() != null)
        	Workbench.getActionManager().addActionWithMode("biggerThumbnails", biggerAction, ActionManager.EAGER);
        biggerAction.putValue(Action.NAME, null);// no action name
        biggerAction.setEnabled(false);
        toolbar.addAction(biggerAction);
    
        
        toolbar.setContent(panel);
        
        // Starts with an empty list; like every setDocument call, this does nothing while startup
        // is suppressed or a file is pending.
        setDocument(null);

        // setup initial thumbnail size        
        setSizeIndex(2);
    }
    
    /**
     * Releases the toolbar and renderer, and waits for the worker thread to stop before dropping
     * the model and document.
     */
    public void dispose ()
    {
    	smallerAction = null;
    	biggerAction = null;
    	
        if (toolbar != null)
        {
        	toolbar.dispose();
        	toolbar = null;
        }
        
        if (cellRenderer != null)
        {
        	cellRenderer.release();
        	cellRenderer = null;
        }
        if (thumbnailModel != null)
        	thumbnailModel.stopWorker();
        thumbnailModel = null;
        document = null;
    }
    
    public TabPanel getToolbar ()
    {
    	return toolbar;
    }
    
    ThumbnailList getList ()
    {
    	return (ThumbnailList)list;
    }
    
    ThumbnailSource getDocument ()
    {
    	return document;
    }
    
    /**
     * Pixel edge of a thumbnail for the current index, e.g. index 2 gives 120.
     */
    int getThumbnailSize ()
    {
    	return THUMBNAIL_SIZES[sizeIndex];
    }
    
    public void setDocument (ThumbnailSource doc)
    {
    	if (Workbench.isSuppressStartup() || Workbench.hasPendingFile())
    		return;
    	
    	// Stopping the worker before the document changes keeps pages of the old document from
    	// being rendered into the new list.
    	thumbnailModel.stopWorker();
        
    	document = doc;
    	thumbnailModel.refresh(false);

    	enableSizeActions(sizeIndex);
        
        // initiate thumbnail rendering if visible
        if (getToolbar().isOpen())
            thumbnailModel.startWorker();
        else
            pendingLoad = true;
        
        // select the current page
        if (thumbnailModel.getSize() > 0)
        {
			// Picks the page the workbench shows; selectPage keeps this selection from being
			// echoed back.
			selectPage(Workbench.getMainModule().getPageSelectionModel().getCurrentPage());
        }
    }
    
	public void selectPage(int index) 
	{
        try
        {
        	// While the flag is false, onSelectionChanged ignores the change, so a programmatic
        	// selection is not sent back to the page selection model; finally restores the flag
        	// even if setSelectedIndex throws.
        	syncSelection = false;
            list.setSelectedIndex(index);
        }
        finally
        {
        	syncSelection = true;
        }
        scrollToSelection();	
	}
	
    private void onSelectionChanged (ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting() || !syncSelection)
            return;

        if (Workbench.getCurrentView() != null)
        {
	        if (thumbnailModel.getSize() > 0)
	        {
	        	// A user selection moves the workbench to the same page index.
	        	Workbench.getMainModule().getPageSelectionModel().showPage(list.getSelectedIndex());
	        }

        }
    }

    private void scrollToSelection ()
    {
        // Deferred to the Swing event queue, so the scroll happens after the current event
        // finishes.
        SwingUtilities.invokeLater(new Runnable()
        	{
                public void run ()
                {
                	int selection = list.getSelectedIndex();
                    
                	// Guards against no selection (-1) and against an index past the model size,
                	// for which getCellBounds gives null.
                	if (selection >= 0 && selection < list.getModel().getSize())
                    	list.scrollRectToVisible(list.getCellBounds(selection, selection));
                }
            });
    }

    final void onActivated ()
    {
        // Rendering that setDocument deferred while the panel was closed starts on first
        // activation.
        if (pendingLoad)
        {
        	// now start the thread
            pendingLoad = false;
            thumbnailModel.startWorker();
        }
        
        // select the current page
        selectPage(Workbench.getMainModule().getPageSelectionModel().getCurrentPage());
    }

    final void increaseSize ()
    {
    	setSizeIndex(sizeIndex + 1);
    }
    
    final void decreaseSize ()
    {
    	setSizeIndex(sizeIndex - 1);
    }
    
	private void setSizeIndex (int sizeIndex)
	{
		// Out-of-range requests are clamped: bigger at index 4 asks for 5, is held at 4, and
		// returns below with nothing changed.
		if (sizeIndex < 0) sizeIndex = 0;
    	if (sizeIndex > THUMBNAIL_SIZES.length - 1) sizeIndex = THUMBNAIL_SIZES.length - 1;
    	
    	// The actions are updated before the early return, so the buttons match the clamped index
    	// even when the size is unchanged.
    	enableSizeActions(sizeIndex);
    	
    	if (this.sizeIndex  == sizeIndex) return;

        //Thumbnail size has changed, update all view elements
        this.sizeIndex = sizeIndex;
        // Cells are 25 pixels larger than the thumbnail, e.g. 145 for size 120.
        list.setFixedCellWidth(getThumbnailSize() + 25);
        list.setFixedCellHeight(getThumbnailSize() + 25);
        cellRenderer.loadImages();
        // Entries are rebuilt keeping the selection, and every page is rendered again at the new
        // size.
        thumbnailModel.refresh(true);
        thumbnailModel.startWorker();        
	}

	/**
	 * Both size actions require at least one page and are disabled at the ends of the size range.
	 */
	private void enableSizeActions (int sizeIndex)
	{
    	smallerAction.setEnabled(thumbnailModel.getSize() > 0 && sizeIndex > 0);
    	biggerAction.setEnabled(thumbnailModel.getSize() > 0 && sizeIndex < THUMBNAIL_SIZES.length - 1);
	}

	private void createList ()
	{
		list = new ThumbnailList();
	}
	
	private void buildUi ()
	{
		createList();
		
        panel = new JPanel();

        scrollPane = new JScrollPane();

        CellConstraints cc = new CellConstraints();
        panel.setOpaque(false);
        panel.setLayout(new FormLayout(
        		"default:grow",
        		"fill:default:grow"));
        scrollPane.setBackground(Color.white);
        scrollPane.setBorder(null);
        list.setBackground(Color.white);
        scrollPane.setViewportView(list);
        panel.add(scrollPane, cc.xy(1, 1));
    }  
	
	public void toggleToolbar()
	{
		toolbar.toggle();
	}	
	
    private boolean pendingLoad = false;
	private boolean syncSelection = true;
    private ThumbnailSource document;
    private ThumbnailCellRenderer cellRenderer;
    private ThumbnailListModel thumbnailModel;
	private JPanel panel;
	private JScrollPane scrollPane;
	JList list;
	private TabPanel toolbar; 
	private Action smallerAction, biggerAction;
}
