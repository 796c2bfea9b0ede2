package unnamed;

class RefreshThread 
    extends Thread
{
    boolean flag = false;
    final FormPrinter owner;

    /** Constructor
     * @param owner
     * @param flag
     */
    public RefreshThread(final FormPrinter owner, boolean flag) {
        super();
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() 
    {
        //enable grayscale conversion while running
        GrayscaleSettings.getInstance().setEnabled(owner.grayscale);
        owner.doPrint(flag);
        //disable grayscale conversion again
        GrayscaleSettings.getInstance().setEnabled(false);
    }
}
