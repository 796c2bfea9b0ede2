/*
 * Runs the owner's printFile on the owner's filePath as the work step of a ModalWaitDialog.
 */
package unnamed;

class DelegatingAction extends ModalWaitDialog
{
    final FormPrinter owner;

    public DelegatingAction(FormPrinter owner)
    {
        this.owner = owner;
    }

    @Override
    protected void doWork()
    {
        owner.printFile(owner.filePath);
    }
}
