/*
 * Invalidates and repaints one ImageBlock; loadImage queues it with invokeLater after storing a
 * file.
 */
package unnamed;

class ImageBlockRefresher implements Runnable
{
    final ImageBlock block;

    ImageBlockRefresher(ImageBlock block)
    {
        this.block = block;
    }

    @Override
    public void run()
    {
        block.invalidate();
        block.repaint();
    }
}
