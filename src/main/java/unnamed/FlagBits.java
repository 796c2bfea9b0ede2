package unnamed;

/**
 * Category letters of the form controls and their bits in a category mask: 'A' (or 'a') is bit
 * 0 up to 'Z' at bit 25. Other characters have no bit.
 */
public final class FlagBits {

	private FlagBits() {
	}

	/** The mask with every category set. */
	public static int defaultMask() {
		return -1;
	}

	/** The bit of a category letter, 0 for any other character. */
	public static int bitOf(char c) {
		char u = Character.toUpperCase(c);
		if (u >= 'A' && u <= 'Z') {
			return 1 << (u - 'A');
		}
		return 0;
	}
}
