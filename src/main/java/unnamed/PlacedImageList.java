package unnamed;

import java.util.ArrayList;

/**
 * A collection of images.
 */
public final class PlacedImageList extends ArrayList {
    /**
     * Adds an image.
     */
    public void addImage(PlacedImage image) {
        add(image);
    }

    /**
     * Gets the <CODE>index</CODE>-th image.
     */
    public PlacedImage getImage(int index) {
        // getImage casts, so anything added through the inherited add must be a PlacedImage.
        return (PlacedImage) get(index);
    }

}
