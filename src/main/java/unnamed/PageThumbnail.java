/*
 * Holds one page's thumbnail image plus its ready and loading flags, with the page index fixed at
 * construction. Each accessor locks the instance on its own, so a pair of calls is not atomic.
 */
package unnamed;

import java.awt.image.BufferedImage;

class PageThumbnail {

	private final int pageIndex;
	private BufferedImage image;
	private boolean ready = false;
	private boolean loading = false;

	public PageThumbnail(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public synchronized BufferedImage getImage() {
		return image;
	}

	public synchronized void setImage(BufferedImage image) {
		this.image = image;
	}

	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	public synchronized boolean isLoading() {
		return loading;
	}

	public synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
}
