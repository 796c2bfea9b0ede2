/*
 * Invalidates and repaints the StateButton held by the given ClickListener.
 */
package unnamed;

class ClickRepaintTask implements Runnable {
  final ClickListener owner;


  ClickRepaintTask(ClickListener o) {
    owner = o;
  }


  public void run() {
    owner.owner.invalidate();
    owner.owner.repaint();
  }

}
