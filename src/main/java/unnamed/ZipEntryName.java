package unnamed;

import java.util.zip.ZipEntry;

/**
 * A zip entry given by its path name inside the archive.
 */
public class ZipEntryName extends ZipEntry {

	public ZipEntryName(String name) {
		super(name);
	}
}
