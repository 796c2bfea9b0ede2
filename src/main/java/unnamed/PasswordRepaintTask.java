/*
 * Invalidates and repaints a PasswordField; scheduleRepaint queues it on the event thread.
 */
package unnamed;

class PasswordRepaintTask implements Runnable {
  final PasswordField owner;

  PasswordRepaintTask(PasswordField owner) {
    this.owner = owner;
  }


  public void run() {
    owner.invalidate();
    owner.repaint();
  }

}
