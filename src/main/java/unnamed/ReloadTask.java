/*
 * Runs the owner dialog's initControls as the work step of a ModalWaitDialog.
 */
package unnamed;

class ReloadTask extends ModalWaitDialog {
    final PrinterSetupDialog owner; // reference to enclosing class.

    public ReloadTask(PrinterSetupDialog owner) {
        this.owner = owner;
    }

    @Override
    protected void doWork() {    
        owner.initControls();
    }
}
