package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Context help topic.
  */
public class HelpTopic
{
    //logger
    private static final Logger logger = Logger.getLogger(HelpTopic.class.getName());

    /** Topic name.
      */
    private String name;
    
    /** Topic content pages.
      */
    private HelpPage[] pages;
            
    /**
     * Every topic has exactly five pages, each starting empty, so getPage for indexes 0 to 4
     * returns a page.
     */
    HelpTopic() {
        this.pages = new HelpPage[5];
        initPages();
    }
    
    /** Copy help topic.
    * @param delegate
      */
    HelpTopic(HelpTopic delegate) {
        // Deep copy: the five fresh pages are replaced by clones of the delegate's pages. The
        // delegate must have all five.
        this(delegate.getName());

        for (int i = 0; i < 5; i++) {
            this.pages[i] = (HelpPage) delegate.getPage(i).clone();
        }
    }

    /** Copy help topic.
      */
    @Override
    public Object clone() {
        return new HelpTopic(this);
    }

    /** Constructor with topic name.
    * @param name
      */
    public HelpTopic(String name) {
        this();
        this.name = name;
    }
    
    /** Initialize contentPages for a new topic.
      */
    private void initPages() {
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new HelpPage();
        }
    }   
    
    /** Get topic name.
    * @return 
      */
    public String getName() {
        return name;
    }
    
    /** Get content page at given index.
    * @param index
    * @return content page or null
      */
    public HelpPage getPage(int index)
    {
        try {
            // An index outside 0 to 4 logs a warning and returns null instead of throwing.
            return pages[index];
        }
        catch (Exception e) {
            logger.log(Level.WARNING,
                "Failed to get value for index " + index + ".", e);
            return null;
        }
    }
    
    /** Write help topic.
    * @param output
    * @throws IOException
      */
    public void write(DataOutputStream output) throws IOException 
    {
        // The body is buffered so its byte length can be written first. read relies on that prefix
        // to consume exactly this topic.
        ByteArrayOutputStream byteArrayOutputStream 
            = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        dataOutputStream.writeUTF(name);
        
        for (int i = 0; i < 5; i++) {
            pages[i].write(dataOutputStream);
        }
        
		dataOutputStream.flush();
		dataOutputStream.close();
		dataOutputStream = null;
        
		byte[] data = byteArrayOutputStream.toByteArray();
		output.writeInt(data.length);
		output.write(data);
		output.flush();
    }

    /** Read help topic.
    * @param input
    * @throws IOException
      */
    public void read(DataInputStream input) throws IOException
    {
        // The whole block is consumed even if parsing inside it fails. A parse failure is
        // swallowed and leaves later pages unchanged.
        byte[] data = readBlock(input);

        DataInputStream dataInputStream 
            = new DataInputStream(new ByteArrayInputStream(data));
        
        try {
            name = dataInputStream.readUTF();
        
            for (int i = 0; i < 5; i++) {
                pages[i].read(dataInputStream);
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
        // A negative length is rejected. The buffer grows in chunks of at most 8192 bytes, so a
        // large declared length allocates nothing up front. If the stream ends early, the shorter
        // content is returned.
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
}
