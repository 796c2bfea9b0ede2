package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.beltavia.app.tool.CopyrightText;

/** Provides a file extension filter for the selection of public certificate files.
 */
class CertFileFilter extends FileFilter {
  /** @return true for directories and public certificate files */
  public boolean accept(File pathname) {
    // Directories are accepted so the chooser can navigate into them.
    if(pathname.isDirectory())
      return true;

    // A path with any of the three extensions is accepted.
    return CopyrightText.endsWithAny(pathname.getAbsolutePath(),
        new String[]{".cert", ".crt", ".cer"});
  }

  /** Provide a path description.
   * @return The displayable description.
   */
  public String getDescription() {
    return "Public Certificates(.cert, .crt, .cer)";
  }
}
