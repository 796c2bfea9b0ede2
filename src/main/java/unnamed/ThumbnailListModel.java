/*
 * List model holding one PageThumbnail per page of the owner panel's document, whose images a
 * low-priority worker thread renders one by one. refresh rebuilds the entries and startWorker
 * begins rendering. Both first stop any running worker, so at most one worker renders at a time.
 * Each finished page sends a change event for its row on the Swing thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

class ThumbnailListModel extends AbstractListModel
{
	private static final Logger LOGGER = Logger.getLogger(ThumbnailListModel.class.getName());
    /**
     * Numbers the worker thread names across all models.
     */
    private static volatile int threadCounter = 0;
	
    public ThumbnailListModel (ThumbnailPanel owner)
    {
        this.owner = owner;
        thumbnails = new ArrayList();
    }

    public synchronized int getSize ()
    {
        return thumbnails.size();
    }

    public synchronized Object getElementAt (int index)
    {
        return thumbnails.get(index);
    }

    synchronized void refresh (boolean keepSelection)
    {
    	// Stopping first means no rendering runs while the entries are replaced.
    	stopWorker();
        
    	JList list = owner.getList();
    	
        // The selection is read before clearing, since removing rows changes the list selection.
        int selection = list.getSelectedIndex();
        if (!thumbnails.isEmpty()) 
        {
        	int len = thumbnails.size();
            thumbnails.clear();
            // Interval events need a valid range, so an empty model fires no removal; three
            // entries fire 0..2.
            fireIntervalRemoved(this, 0, len - 1);
        }

        ThumbnailSource doc = owner.getDocument();
        if (doc != null)
        {
        	int count = doc.getPageCount();
            for (int i = 0; i < count; i++) 
            	thumbnails.add(new PageThumbnail(i));
            if (!thumbnails.isEmpty())
            	fireIntervalAdded(this, 0, thumbnails.size() - 1);
        }

        // Restoring goes through the panel's selectPage, which also scrolls to the row.
        if (keepSelection) 
        {
        	// restore selection state
            owner.selectPage(selection);
        }
        else
        {
        	list.clearSelection();
        }
    }

    synchronized void startWorker ()
    {
        stopWorker();
        
        worker = new Thread(new Runnable()
            {
                public void run ()
                {
                	renderAll();
                }
            });
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.setName("Thumbnails-" + (threadCounter++));
        worker.start();
    }

    synchronized void stopWorker ()
    {
        if (worker != null)
        {
            // Interrupts the worker and then waits for the thread to end, so it is gone when this
            // returns.
            worker.interrupt();
            try 
            {
            	worker.join();
            }
            catch (Exception e) 
            {
            	LOGGER.log(Level.WARNING, "unexpected", e);
            }
            worker = null;
        }
    }

    final void renderAll ()
    {
        try
        {
            Iterator i = thumbnails.iterator();
            // The interrupt flag is checked between pages. An InterruptedException from a page
            // ends the loop silently, while other failures are logged.
            while (i.hasNext() && !Thread.currentThread().isInterrupted())
            	// start rendering sequence
            	renderThumbnail((PageThumbnail)i.next());
        }
        catch (InterruptedException x)
        {
        	// bailout
        }
        catch (Exception x)
        {
        	LOGGER.log(Level.WARNING, "unexpected", x);
        }
    }

    /**
     * Asks the page provider to create the thumbnail bitmap and notifies
     * the list view afterwards.
     *
     * @param t Thumbnail descriptor
     */
    private void renderThumbnail (PageThumbnail t)
    throws InterruptedException
    {
        final int pageIndex = t.getPageIndex();
        
        try
        {
            t.setImage(owner.getDocument().renderPage(pageIndex, owner.getThumbnailSize()));
            t.setLoading(true);
        }
        catch (InterruptedException e)
        {
            t.setLoading(false);
            throw e;
        }
        catch (Exception e)
        {
            // A failed page is logged and still marked ready, and rendering moves on to the next
            // page.
            LOGGER.log(Level.WARNING, "failed to render thumbnail for page index " + pageIndex, e);
            t.setLoading(false);
        }
        finally
        {
            // This runs on every outcome; after an interrupt the exception then propagates and no
            // change event is sent.
            t.setReady(true);
        }

        // notify Swing thread to repaint the view
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run ()
            {
            	// Fired on the Swing thread for just this row, so the list repaints it.
            	fireContentsChanged(this, pageIndex, pageIndex);
            }
        });
    }

    private ThumbnailPanel owner;
    private List thumbnails;
    private Thread worker;
}
