package unnamed;

import com.beltavia.app.tool.BusyCursor;

/**
 * Runs the print to file of a FormPrinter off the calling thread, with the busy cursor shown while
 * it runs.
 */
class WorkerThread extends Thread {
    WorkerThread(FormPrinter cal) {
        super();
        this.cal = cal;
    }

    public void run() {
        BusyCursor.start();

        cal.printFileAndDelete();

        BusyCursor.stop();
    }

    final FormPrinter cal;
}
