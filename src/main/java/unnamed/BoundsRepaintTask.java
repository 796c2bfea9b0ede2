/*
 * Invalidates and repaints a StateButton; setState queues it on the event thread.
 */
package unnamed;

class BoundsRepaintTask implements Runnable {
  final StateButton owner;


  BoundsRepaintTask(StateButton b) {
    owner = b;
  }


  public void run() {
    owner.invalidate();
    owner.repaint();
  }

}
