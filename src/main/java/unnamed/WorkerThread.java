package unnamed;

import com.beltavia.app.tool.BusyCursor;

/**
 * Runs one calculation off the calling thread, with the busy cursor shown while it runs.
 */
class WorkerThread extends Thread {
    WorkerThread(Calculator cal) {
        super();
        this.cal = cal;
    }

    public void run() {
        BusyCursor.show();

        cal.calculate();

        BusyCursor.hide();
    }

    final Calculator cal;
}
