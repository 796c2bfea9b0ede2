/*
 * Holds an image reference for a page node, type code 19: its url plus display, tiling, alignment
 * and clipping flags, which writeBody and readBody store in one fixed order. The Image itself is
 * not stored. getImage fetches it by url from the owning page's owner's image store and caches it
 * until setUrl or setDescription clears the cache. Two helpers decode an image from an HTTP stream
 * or from a byte array and return null on failure. Depth is fixed at -1.
 */
package unnamed;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;

public class ImageControl extends SceneNode {

    private String url = "";
    private boolean displayed = true;
    private boolean tiled = false;
    private byte alignX = 0;
    private byte alignY = 0;
    private boolean clipped = false;

    /**
     * Cache filled by getImage; null means the image is fetched again on the next call.
     */
    private Image image = null;

    public ImageControl(PageModel owner) {
        super(owner, (byte) 19);
        this.depth = -1;
    }

    /**
     * Copy constructor
     * @param source
     */
    public ImageControl(ImageControl source) {
        super(source);
        setUrl(source.getUrl());
        setDisplayed(source.isDisplayed());
        setTiled(source.isTiled());
        setAlignX(source.getAlignX());
        setAlignY(source.getAlignY());
        setClipped(source.isClipped());
    }

    @Override
    public Object clone() {
        return new ImageControl(this);
    }

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url The url to set.
     */
    public void setUrl(String url) {
        this.url = url;
        // Clearing the cache makes the next getImage call fetch the image for the new url.
        this.image = null;
    }

    /**
     * @return Returns the displayed flag.
     */
    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * @param displayed
     *            The displayed flag to set.
     */
    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    /**
     * @return Returns the tiled.
     */
    public boolean isTiled() {
        return tiled;
    }

    /**
     * @param tiled The tiled to set.
     */
    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public byte getAlignX() {
        return alignX;
    }

    public void setAlignX(int alignX) {
        // Values outside -128..127 wrap, so 300 is stored as 44.
        this.alignX = (byte) alignX;
    }

    public byte getAlignY() {
        return alignY;
    }

    public void setAlignY(int alignY) {
        this.alignY = (byte) alignY;
    }

    public boolean isClipped() {
        return clipped;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    /**
     * @return Returns the image.
     */
    public Image getImage() {
        if (image == null)
            image = getOwner().getOwner().getImages().getImage(url);
        return image;
    }

    /**
     * Returns null for a null or empty url, or when opening or decoding fails; ImageIO.read also
     * gives null when no reader knows the format. The proxy setting is turned on only for this
     * request and turned off in finally on every path. The result is not cached in image.
     */
    public Image loadImageFromUrl(String url) {
        Image img = null;
        if (url != null && url.length() > 0) {
            try {
                ProxyManager.enable();
                try (InputStream in = HttpConnector.openStream(url)) {
                    img = ImageIO.read(in);
                }
            } catch (MalformedURLException ex) {
                System.err.println("ctrlImage::getImageFromURL. Wrong url: '" + url + "'  Error: " + ex.getMessage());
                // setUrl stores the url and clears the cached image.
                setUrl(url);
            } catch (Exception ex) {
                System.err.println("ctrlImage::getImageFromURL. Exception. Error: " + ex.getMessage());
            } finally {
                ProxyManager.disable();
            }
        }
        return img;
    }

    public Image loadImageFromBytes(byte[] bytes) {
        Image img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException ex) {
            System.err.println("ctrlImage::getImageFromBytes. IOException. Error: " + ex.getMessage());
        }
        return img;
    }

    @Override
    public void setDescription(String description) {
        super.setDescription(description);
        // Clearing it makes getImage fetch again after a description change.
        image = null;
    }

    @Override
    public int getDepth() {
        return -1;
    }
    
    @Override
    public void setDepth(int depth) {
    }
    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // readBody reads these six values back in the same order, so the two methods must change
        // together.
        stream.writeUTF(url);
        stream.writeBoolean(displayed);
        stream.writeBoolean(tiled);
        stream.writeByte(alignX);
        stream.writeByte(alignY);
        stream.writeBoolean(clipped);
    }

    @Override
    protected void readBody(DataInputStream stream) {
        try {
            url = stream.readUTF();
            displayed = stream.readBoolean();
            tiled = stream.readBoolean();
            alignX = stream.readByte();
            alignY = stream.readByte();
            clipped = stream.readBoolean();
        } catch (IOException ex) {
        }
    }
    
}
