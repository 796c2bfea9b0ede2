/*
 * Collects object offsets and writes them into a CountingOutputStream as a PDF cross-reference
 * section. It returns the stream position where the section starts.
 */
package unnamed;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

public class XrefTable {
	private Vector entries;

	public XrefTable() {
		entries = new Vector();
	}

	public void addEntry(int objectId, long pos) {
		entries.addElement(new XrefEntry(objectId, pos));
	}

	public int size() {
		return entries.size();
	}

	public long write(CountingOutputStream out) throws IOException {
		long offset = out.getCount();
		Collections.sort(entries);
		// The count is the number of entries plus one, because object 0, the free-list head, comes
		// first; three entries give "0 4".
		out.writeString("xref\n0 " + (entries.size() + 1) + "\n");
		out.writeString("0000000000 65535 f \n");
		DecimalFormat number = new DecimalFormat("0000000000");
		for (int i = 0; i < entries.size(); i++) {
			XrefEntry entry = (XrefEntry) entries.elementAt(i);
			// Each line holds a 10-digit zero-padded offset and generation 00000. Object numbers
			// are not written, so the sorted entries must run 1, 2, 3 with no gaps to line up.
			out.writeString(number.format(entry.getOffset()) + " 00000 n \n");
		}
		out.writeString(" \n");
		return offset;
	}
}
