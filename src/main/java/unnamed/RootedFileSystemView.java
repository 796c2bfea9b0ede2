/*
 * Confines a file chooser to one directory tree. The canonical form of the given directory is the
 * only root and the default directory. Directories outside it are reported as not traversable, and
 * the root is its own parent, so navigating upward stops there.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

public class RootedFileSystemView extends FileSystemView
{
    private static final Logger logger = Logger.getLogger(RootedFileSystemView.class.getName());
	
	private File root; // Virtual root 
	private File[] roots=new File[1];
	
	public RootedFileSystemView(File newRoot) {
		try { 
			// The root is canonicalized so path-based equals comparisons match. If this throws,
			// root and roots[0] stay null.
			this.root = newRoot.getCanonicalFile();
			this.roots[0] = this.root;
		} catch (Exception E) {
			E.printStackTrace();
		}
	}
	
	public File createNewFolder(File containingDir) throws IOException {
		// Folder creation is handed to the platform's default view.
		return getFileSystemView().createNewFolder(containingDir);
	}
	
	public File getDefaultDirectory() {
		return this.root;
	}
	
	public File getParentDirectory(File child) {
		File parent = null;
		
		try {
			// The root reports itself as its parent; files below it report their real parent.
			if (isUnderRoot(child))
			{
				parent = child.equals(this.root) ? this.root : super.getParentDirectory(child);
			}
			else parent = super.getParentDirectory(child);
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"Error in 'getParentDirectory'.",e);
		}
		return parent;
	}
	
	public Boolean isTraversable(File file) {
		if (isUnderRoot(file))
			return super.isTraversable(file);
		else return Boolean.FALSE;
	}
	
	public boolean isUnderRoot(File test) {
		// Walks up the parent chain of the path exactly as given, so /data/a/b under root /data
		// matches after two steps. The argument is not canonicalized here, so a relative or
		// non-canonical spelling of a path inside the root does not match.
		for (File f = test; f != null; f = f.getParentFile()) {
			if (f.equals(this.root)) {
				return true;
			}
		}
		return false;
	}
	
	public File[] getRoots() {
		return this.roots;
	}
	
	public boolean isRoot(File file) {
		boolean isRoot = false;
		try {
			// Unlike isUnderRoot, this canonicalizes its argument. If that fails, it logs and
			// answers false.
			if (file.getCanonicalFile().equals(this.root)) isRoot = true;
			else isRoot = false;
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"Error in 'isRoot'.",e);
		}
		return isRoot;
	}

}
