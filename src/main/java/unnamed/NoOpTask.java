/*
 * Runnable whose run does nothing; it only keeps a dialog reference.
 */
package unnamed;

class NoOpTask implements Runnable {
	final PurchaseDialog dialog;

	NoOpTask(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
	}
}
