package unnamed;

import java.awt.Color;

/** Color stored as ARGB bytes.
      */
public final class ArgbColor
{

    public byte alpha;

    public byte red;

    public byte green;

    public byte blue;

    /** Constructor defaults.
      */
    public ArgbColor() {
        // Defaults to opaque black.
        this.alpha = (byte) 0xFF;
        this.red = 0;
        this.green = 0;
        this.blue = 0;
    }

    /** Constructor construct.
     * @param red1
     * @param green1
     * @param blue1
      */
    public ArgbColor(int red1, int green1, int blue1) {
        this();
        // Only the low 8 bits are kept; 256 becomes 0, for example.
        this.red = (byte) red1;
        this.green = (byte) green1;
        this.blue = (byte) blue1;
    }

    /** Constructor with alpha.
     * @param red1
     * @param green1
     * @param blue1
     * @param alpha1
      */
    public ArgbColor(int red1, int green1, int blue1, int alpha1) {
        this();
        this.alpha = (byte) alpha1;
        this.red = (byte) red1;
        this.green = (byte) green1;
        this.blue = (byte) blue1;
    }

    /** Constructor from a java color.
     * @param color2
     */
    public ArgbColor(Color color2) {
        this.alpha = (byte) color2.getAlpha();
        this.red = (byte) color2.getRed();
        this.green = (byte) color2.getGreen();
        this.blue = (byte) color2.getBlue();
    }

    /**@return the color used by basic java command
      * Get java standard color. */
    public Color toColor()
    {
        // Bytes are signed, so & 0xFF maps -1 back to 255. The result passes through the grayscale
        // settings and can differ from the stored components.
        Color color=new Color(red&0xFF, green&0xFF, blue&0xFF, alpha&0xFF);
        return GrayscaleSettings.getInstance().toGrayscale(color);
    }

    /**@return new instance of the color
     * created from a java standard color.
     */ 
    public static ArgbColor fromColor(Color col) {
        return new ArgbColor(col);
    }

    /** Set components from a packed ARGB value. */
    public void setArgb(int argb) 
    {
        // Arithmetic shift sign-extends alpha, but the byte cast keeps only the low 8 bits.
        alpha = (byte) ((argb & 0xFF000000) >> 24);
        red = (byte) ((argb & 0x00FF0000) >> 16);
        green = (byte) ((argb & 0x0000FF00) >> 8);
        blue = (byte) (argb & 0x000000FF);
    }

    /**@return the packed ARGB value */
    public int toArgb() 
    {
        // The fields do not overlap, so + acts like |. Alpha 0xFF with 0x12, 0x34, 0x56 gives
        // 0xFF123456, which is negative as an int.
        return 0
            + ((alpha & 0xFF) << 24) 
            + ((red & 0xFF) << 16) 
            + ((green & 0xFF) << 8) 
            + (blue & 0xFF);
    }
}
