/*
 * Answers a file chooser's question about which folders can be opened by asking the given
 * file-system view, so a rooted view's limits apply.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public class TraversalFileView extends FileView
{
    private FileSystemView fileSystemView;

    public TraversalFileView(FileSystemView fsv)
    {
        fileSystemView = fsv;
    }

    public Boolean isTraversable(File file)
    {
        return this.fileSystemView.isTraversable(file);
    }
}
