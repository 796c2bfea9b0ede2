package unnamed;

import java.util.ArrayList;

/**
 * Provides a list of themes.
 */
public final class ThemeList extends ArrayList
      {

/**
 * Creates a list of theme settings.
 */
public ThemeList()
      {
      }

/**
 * Adds a theme to the list, replacing an equal theme if one is present.
 *
 * @param t The theme.
 */
public void addTheme(ThemeSettings t)
      {
		// The lookup uses ThemeSettings.equals, which compares only the version. A theme whose
		// version is already present replaces that entry instead of being appended.
		final int themeIndex = indexOf(t);

		if (themeIndex == -1)
		  {
			add(t);
		  }
		else
		  {
			setTheme(themeIndex, t);
		  }
      }

/**
 * Gets the theme at the specified index.
 *
 * @param index The lookup index.
 *
 * @return The theme at the specified index.
 */
public ThemeSettings getTheme(int index)
      {
		return ((ThemeSettings) get(index));
      }

/**
 * Sets the theme at the specified index.
 *
 * @param index The lookup index.
 * @param t The new theme.
 */
public void setTheme(int index, ThemeSettings t)
      {
		set(index, t);
      }
   }
