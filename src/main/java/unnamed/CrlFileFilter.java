package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.beltavia.app.tool.CopyrightText;

/** Provides a file extension filter for the selection of certificate revocation list files. */
class CrlFileFilter extends FileFilter {
    /** @return true for directories and .crl files */
    public boolean accept(File pathname) {
        // Directories are accepted so the chooser can navigate into them.
        if(pathname.isDirectory())
            return true;
        // Matches the extension of the absolute path.
        return CopyrightText.endsWith(pathname.getAbsolutePath(), ".crl");    
    }

    /** Provide a path description.
     * @return The displayable description.
     */
    public String getDescription() {
        return "Certificate Revocation List(.crl)";
    }    
}
