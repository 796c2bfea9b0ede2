/*
 * Pairs a PDF object number with the byte offset of its definition. Entries order by object number
 * only, so XrefTable can sort them before writing.
 */
package unnamed;

public class XrefEntry implements Comparable {
	private int objectNumber;
	private long offset;

	public XrefEntry(int objectNumber, long offset) {
		this.objectNumber = objectNumber;
		this.offset = offset;
	}

	public int compareTo(Object o) {
		// Any argument that is not an XrefEntry, null included, throws ClassCastException. Equal
		// object numbers compare as 0 whatever the offsets.
		if (o instanceof XrefEntry) {
			XrefEntry that = (XrefEntry) o;
			if (getObjectNumber() < that.getObjectNumber()) {
				return -1;
			} else if (getObjectNumber() > that.getObjectNumber()) {
				return 1;
			} else {
				return 0;
			}
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * @return Byte offset into the PDF at which the object's definition begins.
	 */
	public long getOffset() {
		return offset;
	}

	public int getObjectNumber() {
		return objectNumber;
	}
}
