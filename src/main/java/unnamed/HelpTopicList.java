package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** List of context help topics.
 */
public class HelpTopicList
{
    //logger
    private static final Logger logger = Logger.getLogger(HelpTopicList.class.getName());

    /** Registered change listeners.
     */
    protected EventListenerList listeners = new EventListenerList();

    /** Help topics.
     */
    private List items;

    /** Default constructor.
      */
    public HelpTopicList() {
        super();
        // Holds HelpTopic objects only; getItem and findItem cast to that type.
        this.items = new ArrayList();
    }

    /** Copy constructor.
     * @param delegate
      */
    public HelpTopicList(HelpTopicList delegate)
    {
        this();
        // Topics are deep copied. Listeners are not copied: the same listener objects are
        // registered on the copy as well.
        for (Iterator it = delegate.iterator(); it.hasNext();) {
            addItem(
                    (HelpTopic) ((HelpTopic) it.next()).clone());
        }
        
        ChangeListener[] listeners 
                = delegate.getChangeListeners();
                
        if (listeners != null && listeners.length > 0) {
            for (int i = 0; i < listeners.length; i++) {
                this.addChangeListener(listeners[i]);
            }
        }
    }

    /** Copy help topic list.
      */
    @Override
    public Object clone() {
        return new HelpTopicList(this);
    }

    /** Clear list and remove all listeners.
      */
    public void clear() {
        // Also removes every change listener, not just the topics.
        items.clear();

        ChangeListener[] listeners 
                = getChangeListeners();
                
        if (listeners != null && listeners.length > 0) {
            for (int i = 0; i < listeners.length; i++) {
                this.removeChangeListener(listeners[i]);
            }
        }
    }

    /** Return element count.
     * @return 
      */
    public int size() {
        return items.size();
    }

    /** Get context help item.
     * @param index
     * @return 
      */
    public HelpTopic getItem(int index) {
        try {
            // An invalid index logs a warning and returns null instead of throwing.
            return (HelpTopic) items.get(index);
        }
        catch (Exception e) {
            logger.log(Level.WARNING,
                "Failed to get context help item index " + index + ".", e);
            return null;
        }
    }

    /** Add context help item.
     * @param item
      */
    public void addItem(HelpTopic item) {
        items.add(item);
    }

    /** Return iterator object.
      */
    public Iterator iterator() {
        return items.iterator();
    }

    /** Write context help list.
     * @param output
     * @throws IOException
      */
    public void write(DataOutputStream output) throws IOException 
    {

        ByteArrayOutputStream byteArrayOutputStream 
                = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        // Layout: an int topic count, then each topic's own length-prefixed block, all wrapped in
        // one outer length-prefixed block.
        dataOutputStream.writeInt(size());
            
        for (int i = 0; i < size(); i++) {
            getItem(i).write(dataOutputStream);
        }
        
		dataOutputStream.flush();
		dataOutputStream.close();
		dataOutputStream = null;
        
		byte[] data = byteArrayOutputStream.toByteArray();
		output.writeInt(data.length);
		output.write(data);
		output.flush();
    }

    /** Read context help list.
     * @param input
     * @throws IOException
      */
    public void read(DataInputStream input) throws IOException
    {
        byte[] data = readBlock(input);

        DataInputStream dataInputStream 
            = new DataInputStream(new ByteArrayInputStream(data));
        
        try {
            // Topics are appended to the existing list, which is not cleared first. On a read
            // failure, topics completed so far stay, and the failing topic is not added.
            int count = dataInputStream.readInt();
        
            for (int i = 0; i < count; i++) {
                HelpTopic item = new HelpTopic();
                item.read(dataInputStream);
    
                addItem(item);
            }
        }
        catch (IOException e) {
            // do nothing
        }

        dataInputStream.close();
        dataInputStream = null;
    }

    /** Read a length-prefixed block, growing the buffer only as data arrives.
     * @param input
     * @return block content
     * @throws IOException
      */
    private static byte[] readBlock(DataInputStream input) throws IOException
    {
        // A negative length is rejected. At most 8192 bytes are buffered per chunk. Early end of
        // stream returns a shorter block.
        int length = input.readInt();
        if (length < 0) {
            throw new IOException("Invalid block length " + length + ".");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                break;
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /** Add change listener.
     * @param listener the listener
      */
    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(ChangeListener.class, listener);
    }

    /** Remove change listener.
      * @param listener the listener 
      */
    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(ChangeListener.class, listener);
    }

    /** Return all listeners as array.
     * @return 
     */
    public ChangeListener[] getChangeListeners()
    {
        // EventListenerList returns an empty array, never null, when no listeners are registered.
        return listeners.getListeners
            (ChangeListener.class);
    }

    /** Finds and return topic object with specified name.
     * @param nameTopic
     * @return 
     */
    public HelpTopic findItem(String nameTopic) 
    {
        // Returns the first topic whose name matches exactly, case included. A null nameTopic
        // throws NullPointerException.
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            HelpTopic helpTopic = (HelpTopic) iterator.next();
            if (nameTopic.equals(helpTopic.getName())) {
                return helpTopic; 
            }
        }
        return null;
    }
}
