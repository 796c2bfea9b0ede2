/*
 * Pairs a locale's country code with a display label for the country combo. Equality and hashing
 * use the code alone, so locales of different languages for one country count as duplicates.
 */
package unnamed;

import java.util.Locale;

class CountryEntry {
	String countryCode;
	String countryName;

	public CountryEntry(Locale locale) {
		countryCode = locale.getCountry();

		Locale currentLocale = PreferencesPanel.currentLocale();
		String currentLanguage = currentLocale.getLanguage();

		// The label is the country in the locale's own language, then " - " and the English name
		// unless the locale is English, then " - " and the name in the user's language unless that
		// is English or the locale's own.
		countryName = locale.getDisplayCountry(locale);
		if (!"en".equals(locale.getLanguage()))
			countryName += (" - " + locale.getDisplayCountry(Locale.ENGLISH));
		if (!currentLanguage.equals(locale.getLanguage()) && !currentLanguage.equals("en"))
			countryName += (" - " + locale.getDisplayCountry(currentLocale));
	}

	@Override
	public String toString() {
		return countryName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CountryEntry && countryCode.equals(((CountryEntry) other).countryCode);
	}

	@Override
	public int hashCode() {
		return countryCode.hashCode();
	}
}
