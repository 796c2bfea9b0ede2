/*
 * Invalidates and repaints the listener's ImageBlock; ImageChangeListener queues it on the Swing
 * event thread after each change.
 */
package unnamed;

class ImageChangeRefresher implements Runnable
{
    final ImageChangeListener listener;

    ImageChangeRefresher(ImageChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.owner.invalidate();
        listener.owner.repaint();
    }
}
