package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.beltavia.app.tool.CopyrightText;

/** Provides a file extension filter for the selection of PFX/PKCS#12 files.
 */
class PfxFileFilter extends FileFilter {
  /** @return true for directories and PFX/PKCS#12 files */
  public boolean accept(File pathname) {
    // Directories are accepted so the chooser can navigate into them.
    if(pathname.isDirectory())
      return true;

    // Both .pfx and .p12 name the same kind of file here.
    return CopyrightText.endsWithAny(pathname.getAbsolutePath(),
        new String[]{".pfx", ".p12"});    
  }

  /** Provide a path description.
   * @return The displayable description.
   */
  public String getDescription() {
    return "Private Certificates(.pfx, .p12)";
  }
}
