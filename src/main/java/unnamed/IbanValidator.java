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
		// country codes and lengths of the IBAN registry (ISO 13616)
		COUNTRY_LENGTHS.put("AD", new Integer(24));
		COUNTRY_LENGTHS.put("AE", new Integer(23));
		COUNTRY_LENGTHS.put("AL", new Integer(28));
		COUNTRY_LENGTHS.put("AT", new Integer(20));
		COUNTRY_LENGTHS.put("AZ", new Integer(28));
		COUNTRY_LENGTHS.put("BA", new Integer(20));
		COUNTRY_LENGTHS.put("BE", new Integer(16));
		COUNTRY_LENGTHS.put("BG", new Integer(22));
		COUNTRY_LENGTHS.put("BH", new Integer(22));
		COUNTRY_LENGTHS.put("BI", new Integer(27));
		COUNTRY_LENGTHS.put("BR", new Integer(29));
		COUNTRY_LENGTHS.put("BY", new Integer(28));
		COUNTRY_LENGTHS.put("CH", new Integer(21));
		COUNTRY_LENGTHS.put("CR", new Integer(22));
		COUNTRY_LENGTHS.put("CY", new Integer(28));
		COUNTRY_LENGTHS.put("CZ", new Integer(24));
		COUNTRY_LENGTHS.put("DE", new Integer(22));
		COUNTRY_LENGTHS.put("DJ", new Integer(27));
		COUNTRY_LENGTHS.put("DK", new Integer(18));
		COUNTRY_LENGTHS.put("DO", new Integer(28));
		COUNTRY_LENGTHS.put("EE", new Integer(20));
		COUNTRY_LENGTHS.put("EG", new Integer(29));
		COUNTRY_LENGTHS.put("ES", new Integer(24));
		COUNTRY_LENGTHS.put("FI", new Integer(18));
		COUNTRY_LENGTHS.put("FK", new Integer(18));
		COUNTRY_LENGTHS.put("FO", new Integer(18));
		COUNTRY_LENGTHS.put("FR", new Integer(27));
		COUNTRY_LENGTHS.put("GB", new Integer(22));
		COUNTRY_LENGTHS.put("GE", new Integer(22));
		COUNTRY_LENGTHS.put("GI", new Integer(23));
		COUNTRY_LENGTHS.put("GL", new Integer(18));
		COUNTRY_LENGTHS.put("GR", new Integer(27));
		COUNTRY_LENGTHS.put("GT", new Integer(28));
		COUNTRY_LENGTHS.put("HR", new Integer(21));
		COUNTRY_LENGTHS.put("HU", new Integer(28));
		COUNTRY_LENGTHS.put("IE", new Integer(22));
		COUNTRY_LENGTHS.put("IL", new Integer(23));
		COUNTRY_LENGTHS.put("IQ", new Integer(23));
		COUNTRY_LENGTHS.put("IS", new Integer(26));
		COUNTRY_LENGTHS.put("IT", new Integer(27));
		COUNTRY_LENGTHS.put("JO", new Integer(30));
		COUNTRY_LENGTHS.put("KW", new Integer(30));
		COUNTRY_LENGTHS.put("KZ", new Integer(20));
		COUNTRY_LENGTHS.put("LB", new Integer(28));
		COUNTRY_LENGTHS.put("LC", new Integer(32));
		COUNTRY_LENGTHS.put("LI", new Integer(21));
		COUNTRY_LENGTHS.put("LT", new Integer(20));
		COUNTRY_LENGTHS.put("LU", new Integer(20));
		COUNTRY_LENGTHS.put("LV", new Integer(21));
		COUNTRY_LENGTHS.put("LY", new Integer(25));
		COUNTRY_LENGTHS.put("MC", new Integer(27));
		COUNTRY_LENGTHS.put("MD", new Integer(24));
		COUNTRY_LENGTHS.put("ME", new Integer(22));
		COUNTRY_LENGTHS.put("MK", new Integer(19));
		COUNTRY_LENGTHS.put("MN", new Integer(20));
		COUNTRY_LENGTHS.put("MR", new Integer(27));
		COUNTRY_LENGTHS.put("MT", new Integer(31));
		COUNTRY_LENGTHS.put("MU", new Integer(30));
		COUNTRY_LENGTHS.put("NI", new Integer(28));
		COUNTRY_LENGTHS.put("NL", new Integer(18));
		COUNTRY_LENGTHS.put("NO", new Integer(15));
		COUNTRY_LENGTHS.put("OM", new Integer(23));
		COUNTRY_LENGTHS.put("PK", new Integer(24));
		COUNTRY_LENGTHS.put("PL", new Integer(28));
		COUNTRY_LENGTHS.put("PS", new Integer(29));
		COUNTRY_LENGTHS.put("PT", new Integer(25));
		COUNTRY_LENGTHS.put("QA", new Integer(29));
		COUNTRY_LENGTHS.put("RO", new Integer(24));
		COUNTRY_LENGTHS.put("RS", new Integer(22));
		COUNTRY_LENGTHS.put("RU", new Integer(33));
		COUNTRY_LENGTHS.put("SA", new Integer(24));
		COUNTRY_LENGTHS.put("SC", new Integer(31));
		COUNTRY_LENGTHS.put("SD", new Integer(18));
		COUNTRY_LENGTHS.put("SE", new Integer(24));
		COUNTRY_LENGTHS.put("SI", new Integer(19));
		COUNTRY_LENGTHS.put("SK", new Integer(24));
		COUNTRY_LENGTHS.put("SM", new Integer(27));
		COUNTRY_LENGTHS.put("SO", new Integer(23));
		COUNTRY_LENGTHS.put("ST", new Integer(25));
		COUNTRY_LENGTHS.put("SV", new Integer(28));
		COUNTRY_LENGTHS.put("TL", new Integer(23));
		COUNTRY_LENGTHS.put("TN", new Integer(24));
		COUNTRY_LENGTHS.put("TR", new Integer(26));
		COUNTRY_LENGTHS.put("UA", new Integer(29));
		COUNTRY_LENGTHS.put("VA", new Integer(22));
		COUNTRY_LENGTHS.put("VG", new Integer(24));
		COUNTRY_LENGTHS.put("XK", new Integer(20));
		COUNTRY_LENGTHS.put("YE", new Integer(30));
	}
}
