package unnamed;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * This class validates international bank account numbers (IBAN). The method
 * {@link IbanValidator#isValidIban(String)} returns true, if the length of the
 * given IBAN matches the length registered for its country code and if the
 * modulo 97 control number is correct.
 */
public class IbanValidator {
	/**
	 * Returns true, if the given account number is a valid IBAN.
	 * 
	 * @param iban
	 *            The account number.
	 * @return {@code true}, if the account number is valid.
	 */
	public static boolean isValidIban(String iban) {
		if (iban == null || iban.length() == 0)
			return false;

		iban = stripNonAlphanumeric(iban);
		int countryLength = getCountryLength(iban);
		if (countryLength < 4)
			return false;

		if (iban.length() != countryLength)
			return false;

		return toBigInteger(iban, false).mod(new BigInteger("97")).intValue() == 1;
	}

	/**
	 * Strips all non-alphanumeric characters from the given string.
	 * 
	 * @param iban
	 *            The string to strip.
	 * @return The given string without non-alphanumeric characters.
	 */
	private static String stripNonAlphanumeric(String iban) {
		String stripped = null;
		if (iban != null) {
			char[] chars = iban.toCharArray();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				if (Character.isLetterOrDigit(chars[i])) {
					buf.append(chars[i]);
				}
			}
			stripped = buf.toString();
		}
		return stripped;
	}

	/**
	 * Returns the number of characters in IBANs with the two-character country
	 * code beginning the string, or -1 if it is not known.
	 * 
	 * @param iban
	 *            The account number.
	 * @return The length.
	 */
	private static int getCountryLength(String iban) {
		String country = "";
		try {
			country = iban.substring(0, 2).toUpperCase();
		} catch (Exception ex) {
		}
		if (COUNTRY_LENGTHS.containsKey(country)) {
			Integer len = (Integer) COUNTRY_LENGTHS.get(country);
			if (len != null)
				return len.intValue();
		}
		return -1;
	}

	/**
	 * Converts an IBAN to a decimal number.
	 * 
	 * @param iban
	 *            The account number.
	 * @param fromLocaleFormat
	 *            {@code true}, if the account number is in local format.
	 * @return The big integer.
	 */
	private static BigInteger toBigInteger(String iban, boolean fromLocaleFormat) {
		String rearranged = iban;
		if (!fromLocaleFormat)
			rearranged = iban.substring(4) + iban.substring(0, 4);
		StringBuffer digitString = new StringBuffer();
		for (int i = 0; i < rearranged.length(); i++) {
			if (Character.isDigit(rearranged.charAt(i))) {
				digitString.append(rearranged.charAt(i));
			} else {
				digitString.append(10 + letterValue(rearranged.charAt(i)));
			}
		}
		return new BigInteger(digitString.toString());
	}

	private static Character UPPER_A = new Character('A');

	/**
	 * Offset of a letter from 'A', ignoring case (A=0...Z=25).
	 * 
	 * @param c
	 *            The character
	 * @return the offset of the character
	 */
	private static int letterValue(char c) {
		return new Character(Character.toUpperCase(c)).compareTo(UPPER_A);
	}

	private static HashMap/* String, Integer */COUNTRY_LENGTHS;
	static {
		COUNTRY_LENGTHS = new HashMap();
		COUNTRY_LENGTHS.put("", new Integer(23));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(25));
		COUNTRY_LENGTHS.put("", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(16));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(16));
		COUNTRY_LENGTHS.put("", new Integer(29));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(21));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(21));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(25));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(18));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("EE", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(18));
		COUNTRY_LENGTHS.put("", new Integer(18));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(23));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(18));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(21));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(23));
		COUNTRY_LENGTHS.put("", new Integer(26));
		COUNTRY_LENGTHS.put("", new Integer(26));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(30));
		COUNTRY_LENGTHS.put("", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(30));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(21));
		COUNTRY_LENGTHS.put("", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(20));
		COUNTRY_LENGTHS.put("", new Integer(21));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(19));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(31));
		COUNTRY_LENGTHS.put("", new Integer(30));
		COUNTRY_LENGTHS.put("", new Integer(25));
		COUNTRY_LENGTHS.put("", new Integer(18));
		COUNTRY_LENGTHS.put("", new Integer(15));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(29));
		COUNTRY_LENGTHS.put("", new Integer(25));
		COUNTRY_LENGTHS.put("", new Integer(29));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(22));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(19));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(27));
		COUNTRY_LENGTHS.put("", new Integer(28));
		COUNTRY_LENGTHS.put("", new Integer(24));
		COUNTRY_LENGTHS.put("", new Integer(26));
		COUNTRY_LENGTHS.put("", new Integer(29));
		COUNTRY_LENGTHS.put("", new Integer(29));
		COUNTRY_LENGTHS.put("", new Integer(24));
	}
}
