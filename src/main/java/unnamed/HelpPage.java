package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/** Page of a help topic.
 */
public class HelpPage
{

    /** Logger
     */
    private static final Logger logger = Logger.getLogger(HelpPage.class.getName());

    /** page title
     */
    private String title;
    
    /** page content
      */
    private String text;

    /** creates an empty page
     */
    HelpPage() {
        // Empty rather than null, because writeUTF throws NullPointerException on null.
        this.title = "";
        this.text = "";
    }

    /** copy constructor
     * @param delegate
     */
    HelpPage(HelpPage delegate) {
        // Strings are immutable, so sharing them still gives an independent page.
        setTitle(delegate.getTitle());
        setText(delegate.getText());
    }
    
    /** clone method
     */
    @Override
    public Object clone() {
        return new HelpPage(this);
    }

    /** getter for the page title
     */
    public String getTitle() {
        return title;
    }

    /** setter for the page title
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /** getter for the page content
     */
    public String getText() {
        return text;
    }

    /** setter for the page content
     * @param text
     */
    public void setText(String text) {
        this.text = text;
    }

    /** writes HelpPage in the specified stream
     * @param output
     * @throws IOException
     */
    public void write(DataOutputStream output) throws IOException {
            ByteArrayOutputStream byteArrayOutputStream 
            = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        // writeUTF fails with UTFDataFormatException when the encoded title or text exceeds 65535
        // bytes.
        dataOutputStream.writeUTF(title);
        dataOutputStream.writeUTF(text);
        
        dataOutputStream.flush();
        dataOutputStream.close();
        dataOutputStream = null;
        
        byte[] data = byteArrayOutputStream.toByteArray();
        output.writeInt(data.length);
        output.write(data);
        output.flush();
    }
    
    /** reads HelpPage from the specified stream
     * @param input
     * @throws IOException
     */
    public void read(DataInputStream input) throws IOException {
        // The block length is always honoured. If the block is short, title may be updated while
        // text keeps its old value.
        byte[] data = readBlock(input);

        DataInputStream dataInputStream 
            = new DataInputStream(new ByteArrayInputStream(data));
        
        try {
            title = dataInputStream.readUTF();
            text = dataInputStream.readUTF();
        }
        catch (IOException e) {
            // do nothing
        }
        
        dataInputStream.close();
        dataInputStream = null;
    }

    /** reads a length-prefixed block, growing the buffer only as data arrives
     * @param input
     * @return block content
     * @throws IOException
     */
    private static byte[] readBlock(DataInputStream input) throws IOException {
        // A negative length is rejected. Buffering is capped at 8192 bytes per chunk. If the
        // stream ends early, the returned block is shorter than declared.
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
