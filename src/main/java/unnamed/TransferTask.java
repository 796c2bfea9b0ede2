/*
 * Tracks a transfer tied to an UndoHistory position and to an optional Activatable connection.
 * begin either proceeds at once, when the owner already sits at the requested position, or moves
 * the owner there and queues a view refresh. The connection is deactivated on begin while running
 * and on stop; reset drops both the owner and the connection.
 */
package unnamed;

import com.beltavia.app.tool.Workbench;

import javax.swing.SwingUtilities;

public class TransferTask extends AbstractTask {

	private UndoHistory owner;
    private String message="";
    /**
     * Stays -1 until begin supplies a total.
     */
    private int total = -1;
	private Activatable connection = null;
	private boolean running = false;
	private boolean silent = false;

	public TransferTask(final UndoHistory owner) {
		this.owner = owner;
	}

	@Override
	public void reset() {
		owner = null;
		connection = null;
	}

	public String getMessage() {
		return message;
	}

	public int getTotal() {
		return total;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
		disconnect();
		connection = null;
	}

	public boolean isRunning() {
		return running;
	}

	public void setConnection(final Activatable command) {
		this.connection = command;
	}

	public void begin(final int sid, final String message, final int total,
			final boolean silent) {
        // Deactivate the current connection while the task is running.
		if (running) {
			disconnect();
		}
		this.total = total;
		this.silent = silent;
		// At the matching position the message is kept here and proceed runs now; otherwise the
		// message goes to the owner, the owner moves to sid, and proceed is not called here.
		if (sid == owner.getPosition()) {
			// We are already in the right state to begin.
			this.message = message;
			proceed();
		} else {
			// We need to switch to another state 
			// before we start.
			owner.setText(message);
			owner.goTo(sid);
		    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Workbench.getMainModule().refreshView();
				}
			});
		}
	}

	/**
	 * Exceptions from deactivate are swallowed, so stop still clears the connection.
	 */
	private void disconnect() {
		if (connection != null) {
			try {
				connection.deactivate();
			} catch (Exception ex) {
			}
		}
	}

	public boolean isDifferentState(final int sid) {
		return owner.getPosition() != sid;
	}

	public boolean isSilent() {
		return silent;
	}

}
