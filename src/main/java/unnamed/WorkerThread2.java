package unnamed;

/**
 * Runs the preview of a FormPrinter in its own thread.
 *
 */
class WorkerThread2 extends Thread {

    final FormPrinter formPrinter;

    WorkerThread2(final FormPrinter formPrinter) {
        super();
        this.formPrinter = formPrinter;
    }

    @Override
    public void run() {
        // showPreview runs on this new thread, not on the thread that calls start().
        formPrinter.showPreview();
    }
}
