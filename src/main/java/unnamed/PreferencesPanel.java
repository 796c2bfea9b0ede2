/*
 * Builds the general preferences form: date format, zoom mode, auto-update, print options, and UI
 * language and country. The constructor creates every control from the current settings,
 * buildPanel() lays them out and applySettings() copies their state back. The date format is
 * written as soon as its combo fires. The language and country combos exist only if their lists
 * build without an exception, and every later use checks them for null.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.AppSettings;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.view.DocumentToolBar;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class PreferencesPanel {

	private static final Logger LOG = Logger.getLogger(PreferencesPanel.class.getName());

	/**
	 * Codes in display order; those with an underscore carry a country, which parseLocale splits
	 * off.
	 */
	private static final String[] LANGUAGE_CODES = new String[] { "en", "de", "fr", "it", "es", "bg", "da", "fi", "el",
			"hr", "nl", "no", "pl", "pt", "ro", "ru", "sv", "sr", "sk", "sl", "cs", "tr", "uk", "hu", "ar", "iw", "in",
			"th", "vi", "zh_CN", "zh_TW", "ja", "ko" };

	// Controls:
	private JComboBox<String> dateFormatCombo;
	protected JRadioButton fitWindowRadio;
	protected JRadioButton fitWidthRadio;
	protected JRadioButton zoomValueRadio;
	private Icon fitWindowIcon;
	private Icon fitWidthIcon;
	protected JTextField zoomField;
	private JComboBox<String> languageCombo;
	private String[] languageNames;
	private String[] languageCodes;
	private int currentLanguageIndex;
	private boolean languageChanged = false;
	private JComboBox<CountryEntry> countryCombo;
	private CountryEntry[] countries;
	private int currentCountryIndex;
	private boolean countryChanged = false;
	private JCheckBox autoUpdateCheck;
	private JCheckBox printFitToCheck;
	private JCheckBox duplexCheck;
	private JCheckBox a4ToA3DuplexCheck;
	private AppSettings settings;

	/**
	 * Constructs a PreferencesPanel using the given settings.
	 *
	 * @param settings
	 *            the settings to edit and store
	 */
	public PreferencesPanel(AppSettings settings) {
		this.settings = settings;
		buildControls();
	}

	private void buildControls() {
		dateFormatCombo = new JComboBox<>(new String[] { "dd.MM.yy", "dd.MM.yyyy", "dd/MM/yy", "dd/MM/yyyy", "MM.dd.yy",
				"MM.dd.yyyy", "MM/dd/yy", "MM/dd/yyyy" });
		// Editable, so a pattern outside the list can be typed; the listener stores it at once,
		// and applySettings never touches the date format.
		dateFormatCombo.setEditable(true);
		dateFormatCombo.setSelectedItem(settings.getDateFormat());
		dateFormatCombo.addActionListener(event -> {
			settings.setDateFormat((String) dateFormatCombo.getSelectedItem());
		});

		Action action = ActionManager.getSharedAction("viewFitWindow");
		fitWindowIcon = (Icon) action.getValue(Action.SMALL_ICON);
		fitWindowRadio = new JRadioButton((String) action.getValue(Action.SHORT_DESCRIPTION));

		action = ActionManager.getSharedAction("viewFitWidth");
		fitWidthIcon = (Icon) action.getValue(Action.SMALL_ICON);
		fitWidthRadio = new JRadioButton((String) action.getValue(Action.SHORT_DESCRIPTION));
		zoomValueRadio = new JRadioButton(localize("ZoomValue"));
		zoomField = DocumentToolBar.createDefaultZoomField();

		fitWindowRadio.setSelected(settings.isZoomPage());
		fitWidthRadio.setSelected(settings.isZoomWidth());
		zoomValueRadio.setSelected(!settings.isZoomPage() && !settings.isZoomWidth());
		zoomField.setText(settings.getZoomValue() + "%");

		// ButtonGroup.add keeps the first already-selected button and clears later ones, so
		// fit-window wins if both zoom flags are set.
		ButtonGroup group = new ButtonGroup();
		group.add(fitWindowRadio);
		group.add(fitWidthRadio);
		group.add(zoomValueRadio);

		autoUpdateCheck = new JCheckBox(localize("AutoUpdate"));
		// With auto-updates off for the workbench, the box is disabled and unticked, so
		// applySettings stores false.
		if (Workbench.isAutoUpdates()) {
			autoUpdateCheck.setEnabled(true);
			autoUpdateCheck.setSelected(settings.isAutoUpdate());
		} else {
			autoUpdateCheck.setEnabled(false);
			autoUpdateCheck.setSelected(false);
		}
		printFitToCheck = new JCheckBox(localize("PrintFitTo"));
		printFitToCheck.setSelected(settings.isPrintFitTo());

		duplexCheck = new JCheckBox(localize("PrintOptimizeForDuplex"));
		duplexCheck.setSelected(settings.isPrintDuplex());
		duplexCheck.setToolTipText(localize("TooltipPrintOptimizeForDuplex"));

		a4ToA3DuplexCheck = new JCheckBox(localize("PrintOptimizeForA4ToA3Duplex"));
		a4ToA3DuplexCheck.setSelected(settings.isPrintA4ToA3Duplex());
		a4ToA3DuplexCheck.setToolTipText(localize("TooltipPrintOptimizeForA4ToA3Duplex"));

		// The country list walks every available JVM locale, so a busy cursor is shown; finally
		// ends it even if a step throws.
		BusyCursor.start();
		try {
			// On a false return the combo stays null and is left out of the form and of
			// applySettings.
			if (buildLanguageList()) {
				languageCombo = new JComboBox<>(languageNames);
				languageCombo.setSelectedIndex(currentLanguageIndex);
				languageCombo.setMaximumRowCount(15);
				// Added after setSelectedIndex, so the initial selection does not set the flag.
				languageCombo.addActionListener(event -> languageChanged = true);
			}
			if (buildCountryList()) {
				countryCombo = new JComboBox<>(countries);
				countryCombo.setSelectedIndex(currentCountryIndex);
				countryCombo.setMaximumRowCount(15);
				countryCombo.addActionListener(event -> countryChanged = true);
			}
			// Both combos are still shown but disabled; applySettings writes their unchanged
			// selections.
			if (Workbench.isStandalone()) {
				if (languageCombo != null)
					languageCombo.setEnabled(false);
				if (countryCombo != null)
					countryCombo.setEnabled(false);
			}
		} finally {
			BusyCursor.stop();
		}
	}

	public void applySettings() {
		// With the value radio selected, both fit flags become false.
		settings.setZoomWidth(fitWidthRadio.isSelected());
		settings.setZoomPage(fitWindowRadio.isSelected());

		settings.setAutoUpdate(autoUpdateCheck.isSelected());
		settings.setPrintFitTo(printFitToCheck.isSelected());
		settings.setPrintDuplex(duplexCheck.isSelected());
		settings.setPrintA4ToA3Duplex(a4ToA3DuplexCheck.isSelected());

		String zoomText = zoomField.getText().trim();
		// Every percent sign is stripped after trimming, so "150%" stores 150. Text that is not an
		// integer makes Integer.valueOf throw NumberFormatException, and the language and country
		// steps below are then skipped.
		settings.setZoomValue(Integer.valueOf(zoomText.replaceAll("%", "")).intValue());

		if (languageCombo != null)
			Workbench.setUserLanguage(languageCodes[languageCombo.getSelectedIndex()]);
		if (countryCombo != null)
			Workbench.setUserCountry(countries[countryCombo.getSelectedIndex()].countryCode);

		// Nothing resets the changed flags, so the restart warning shows on every apply after the
		// first change.
		if (languageChanged || countryChanged) {
			Dialogs.showWarning(localize("AfterRestart"));
		}
	}

	public JComponent buildPanel() {
		FormLayout layout = new FormLayout(
				"4dlu, right:pref, 8dlu, pref, 8dlu, pref, 4dlu:grow",
				"pref, 4dlu, pref, 8dlu, pref, 0dlu, pref, 1dlu, pref, 8dlu, pref, 8dlu, pref, 1dlu, pref, 1dlu, pref, 8dlu, pref, 4dlu, pref, 12dlu:grow, pref");
		// Content rows are odd, starting at 3 with row 1 left as an empty top row; each row += 2
		// steps over a gap row.
		int row = 3;

		PanelBuilder builder = new PanelBuilder(layout);

		CellConstraints cc = new CellConstraints();

		builder.addLabel(localize("FormatDate"), cc.xy(2, row));
		builder.add(dateFormatCombo, cc.xyw(4, row, 3));
		row += 2;

		builder.addLabel(localize("ZoomSettings"), cc.xy(2, row));
		builder.add(fitWindowRadio, cc.xy(4, row));
		builder.add(new JLabel(fitWindowIcon), cc.xy(6, row, "l,c"));
		row += 2;
		builder.add(fitWidthRadio, cc.xy(4, row));
		builder.add(new JLabel(fitWidthIcon), cc.xy(6, row, "l,c"));
		row += 2;
		builder.add(zoomValueRadio, cc.xy(4, row));
		builder.add(zoomField, cc.xy(6, row, "l,c"));
		row += 2;

		builder.addLabel(localize("Update"), cc.xy(2, row));
		builder.add(autoUpdateCheck, cc.xy(4, row));
		row += 2;

		builder.addLabel(localize("Printing"), cc.xy(2, row));
		builder.add(printFitToCheck, cc.xy(4, row));
		row += 2;
		builder.add(duplexCheck, cc.xy(4, row));
		row += 2;
		builder.add(a4ToA3DuplexCheck, cc.xy(4, row));
		row += 2;

		if (languageCombo != null) {
			builder.addLabel(localize("Language"), cc.xy(2, row));
			builder.add(languageCombo, cc.xyw(4, row, 3));
		}
		// The row advances even without the combo, so later rows keep their fixed places.
		row += 2;

		if (countryCombo != null) {
			builder.addLabel(localize("Country"), cc.xy(2, row));
			builder.add(countryCombo, cc.xyw(4, row, 3));
		}
		row += 2;

		// Traced from row 3, this lands on row 23, the last one, after the growing 12dlu gap.
		builder.addSeparator("", cc.xyw(1, row, 7));

		return builder.getPanel();
	}

	// Helper Code ************************************************************

	private String localize(String key) {
		return Resources.getString("Framework", "Preferences." + key + ".text"); //$NON-NLS-2$
	}

	static Locale currentLocale() {
		return parseLocale(Workbench.getUserLanguage());
	}

	private static Locale parseLocale(String localeName) {
		// Only the first two underscore-separated parts are used: "zh_CN" gives language zh and
		// country CN, and "de" gives language de alone.
		String[] tokens = localeName.split("_");
		return tokens.length == 1 ? new Locale(tokens[0]) : new Locale(tokens[0], tokens[1]);
	}

	private boolean buildLanguageList() {
		try {
			languageNames = new String[LANGUAGE_CODES.length];
			languageCodes = new String[LANGUAGE_CODES.length];

			Locale currentLocale = currentLocale();
			// toString() keeps any country part, so the code can be compared directly with the raw
			// codes at the loop's end.
			String currentLanguage = currentLocale.toString();

			for (int i = 0; i < LANGUAGE_CODES.length; i++) {
				String name;
				Locale locale = parseLocale(LANGUAGE_CODES[i]);

				// Both Chinese variants have language zh, so they get fixed labels;
				// getDisplayLanguage would name them alike.
				if (locale.toString().equals("zh_CN")) {
					name = "\u7b80\u4f53\u4e2d\u6587 - Chinese (Simplified)";
				} else if (locale.toString().equals("zh_TW")) {
					name = "\u7e41\u9ad4\u4e2d\u6587 - Chinese (Traditional)";
				} else {
					name = locale.getDisplayLanguage(locale);
					if (!"en".equals(locale.getLanguage()))
						name += (" - " + locale.getDisplayLanguage(Locale.ENGLISH));
					if (currentLanguage.equals(locale.getLanguage()) || currentLanguage.equals("en"))
						name += "";
					else
						name += (" - " + locale.getDisplayLanguage(currentLocale));
				}
				languageNames[i] = name;
				languageCodes[i] = LANGUAGE_CODES[i];

				// If no code matches, currentLanguageIndex stays 0, selecting en.
				if (languageCodes[i].equals(currentLanguage))
					currentLanguageIndex = i;
			}
			return true;
		} catch (Exception e) {
			LOG.log(Level.WARNING, "failed to build the languages list", e);
			return false;
		}
	}

	private boolean buildCountryList() {
		try {
			// The preselected country comes from the JVM default locale, not from the stored user
			// language.
			String currentCountry = Locale.getDefault().getCountry();
			List list = new ArrayList();
			for (Locale locale : Locale.getAvailableLocales()) {
				if (!"".equals(locale.getDisplayCountry(Locale.ENGLISH))) {
					CountryEntry entry = new CountryEntry(locale);
					// Only the first locale seen for each country is kept, so that locale's
					// language decides the label.
					if (!list.contains(entry))
						list.add(entry);
				}
			}
			final Collator collator = Collator.getInstance();
			// PRIMARY strength makes case and accent differences compare as equal when sorting.
			collator.setStrength(Collator.PRIMARY);
			Collections.sort(list, (k1, k2) -> {
				CountryEntry ce1 = (CountryEntry) k1;
				CountryEntry ce2 = (CountryEntry) k2;
				return collator.compare(ce1.countryName, ce2.countryName);
			});
			countries = (CountryEntry[]) list.toArray(new CountryEntry[0]);
			for (int i = 0; i < countries.length; i++)
				if (countries[i].countryCode.equalsIgnoreCase(currentCountry)) {
					currentCountryIndex = i;
					return true;
				}
			return true;
		} catch (Exception e) {
			LOG.log(Level.WARNING, "failed to build the country list", e);
			return false;
		}
	}
}
