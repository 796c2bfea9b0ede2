/*
 * Runnable that resumes a PurchaseDialog by calling its continueAfterSave.
 */
package unnamed;

class ContinueTask implements Runnable {
	final PurchaseDialog dialog;

	ContinueTask(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.continueAfterSave();
	}
}
