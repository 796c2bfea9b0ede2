/*
 * Supplies a page count and renders pages to images by index and size.
 */
package unnamed;

import java.awt.image.BufferedImage;

public interface ThumbnailSource {

	int getPageCount();

	BufferedImage renderPage(int pageIndex, int size) throws Exception;

	BufferedImage renderPageScaled(int pageIndex, int boundBy, int scaleTo) throws Exception;
}
