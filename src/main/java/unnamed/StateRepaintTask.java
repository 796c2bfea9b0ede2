/*
 * Invalidates and repaints a StateButton; setStateAndNotify queues it after notifying the
 * listeners.
 */
package unnamed;

class StateRepaintTask implements Runnable {
  final StateButton owner;

  StateRepaintTask(StateButton owner) {
    this.owner = owner;
  }


  public void run() {
    owner.invalidate();
    owner.repaint();
  }

}
