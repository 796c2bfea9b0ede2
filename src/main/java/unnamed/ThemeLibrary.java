package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Manages a collection of themes or print and on-screen visual settings.
 */
public final class ThemeLibrary
      {
	private String name = null;
	private ThemeList themes = new ThemeList();
	/**
	 * entries holds one Theme2 per theme, at the same index as in themes. addTheme keeps the
	 * two lists in step.
	 */
	private ArrayList entries = new ArrayList();
	private HashMap resources = new HashMap();
	private boolean trimmed = false;
	private int activeIndex = 0;

/**
 * Creates a theme library.
 */
public ThemeLibrary()
      {
      }

/**
 * Clears the collection of themes.
 */
public void reset()
      {
		// Both themes and entries are emptied here. entries have their caches cleared before
		// they are dropped.
		themes.clear();

		for (int themeIndex = 0; themeIndex < entries.size(); themeIndex++)
		  {
			final Theme2 entry = (Theme2) entries.get(themeIndex);
			entry.clearCache();
		  }

		entries.clear();
      }

/**
 * Creates a theme library from another theme library using the same data.
 *
 * @param v The theme library used as a basis for the new theme library.
 */
public ThemeLibrary(ThemeLibrary v)
      {
		// The copy is made by encoding the source and decoding it again, so it gets its own theme
		// and resource objects. name is not part of the encoding and stays null. On failure the
		// error is printed and the copy keeps whatever was read.
		try
			  {
				final ByteArrayOutputStream encodedBytes = new ByteArrayOutputStream();
				v.writeTo(new DataOutputStream(encodedBytes));

				readFrom(new DataInputStream(
								new ByteArrayInputStream(
										encodedBytes.toByteArray())));
			  }
		catch (IOException e)
			  {
				System.err.println("WARN: ThemaLibrary(ThemaLibrary src): " + e);
			  }
      }

public void writeTo(DataOutputStream out) throws IOException
      {
		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		final DataOutputStream tempData = new DataOutputStream(bytesOut);

		// The layout inside the block is the resources block, the theme count, one block per
		// theme, then activeIndex. readFrom reads these in the same order.
		writeResources(tempData);
		tempData.writeInt(themes.size());

		for (int themeIndex = 0; themeIndex < themes.size(); themeIndex++)
		  {
			themes.getTheme(themeIndex).writeTo(tempData);
		  }

		tempData.writeInt(activeIndex);
		tempData.flush();

		tempData.flush();
		tempData.close();

		final byte[] bytesBuffer = bytesOut.toByteArray();
		out.writeInt(bytesBuffer.length);
		out.write(bytesBuffer);
		out.flush();
      }

public boolean readFrom(DataInputStream in) throws IOException
      {
		// A failure reading the outer block is thrown to the caller. Failures inside the block
		// only make the method return false.
		final byte[] bytesBuffer = readBlock(in);

		final DataInputStream tempData;
		tempData = new DataInputStream(
							new ByteArrayInputStream(
									bytesBuffer));

		boolean readSuccess = true;

		try
			  {
				// Resources are read first because the theme loop below looks up image data in
				// them by imageIndex.
				readResources(tempData);
				themes.clear();
				entries.clear();

				final int themeCount = tempData.readInt();

				for (int themeIndex = 0; themeIndex < themeCount; themeIndex++)
				  {
					final ThemeSettings theme = new ThemeSettings();
					theme.readFrom(tempData);

					if (theme.getHasImage())
					  {
						final Integer targetIndex = new Integer(theme.getImageIndex());
						final ThemeResource res = (ThemeResource) resources.get(targetIndex);

						if (res != null)
						  {
							theme.setImageData(res.getData());
						  }
						else
						  {
							// A theme whose image resource is missing is stored as having no
							// image.
							theme.resetImage();
						  }
					  }

					addTheme(theme);
				  }

				activeIndex = tempData.readInt();
			  }
		catch (IOException e)
			  {
				readSuccess = false;
			  }

		tempData.close();
		return (readSuccess);
	  }

/**
 * Reads the same layout as the inside of a readFrom block, but straight from in. There is no
 * length prefix and no activeIndex. An IOException from the theme count reaches the caller.
 */
public void readBody(DataInputStream in) throws IOException
      {
		readResources(in);
		themes.clear();
		entries.clear();

		final int themeCount = in.readInt();

		for (int themeIndex = 0; themeIndex < themeCount; themeIndex++)
		  {
			final ThemeSettings theme = new ThemeSettings();
			theme.readFrom(in);

			if (theme.getHasImage())
			  {
				final Integer targetIndex = new Integer(theme.getImageIndex());
				final ThemeResource res = (ThemeResource) resources.get(targetIndex);

				if (res != null)
				  {
					theme.setImageData(res.getData());
				  }
				else
				  {
					theme.resetImage();
				  }
			  }

			addTheme(theme);
		  }
      }

/**
 * Adds a theme setting.
 *
 * @param t The theme.
 *
 * @return The index of the theme.
 */
public int addTheme(ThemeSettings t)
      {
		// A theme equal by version replaces the existing one and gets a new Theme2 at the same
		// index. Otherwise both lists grow by one and the new last index is returned.
		final int index = themes.indexOf(t);

		if (index != -1)
		  {
			themes.setTheme(index, t);
			entries.set(index, new Theme2(t));
			return (index);
		  }
		else
		  {
			themes.addTheme(t);
			entries.add(new Theme2(t));
			return (themes.size() - 1);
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
		// An index at or past the end gives null. A negative index still reaches ArrayList.get and
		// throws IndexOutOfBoundsException.
		if (themes.size() > index)
		  {
			return (themes.getTheme(index));
		  }
		else
		  {
			return (null);
		  }
      }

/**
 * Gets the theme entry at the specified index.
 *
 * @param index The lookup index.
 *
 * @return The theme entry at the specified index.
 */
public Theme2 getEntry(int index)
      {
		if (getTheme(index) != null)
		  {
			return ((Theme2) entries.get(index));
		  }
		else
		  {
			return (null);
		  }
      }

/**
 * Gets the number of themes in the collection.
 *
 * @return The number of themes.
 */
public int getThemeCount()
      {
		return (themes.size());
      }

/**
 * Gets the name of the theme collection.
 *
 * @return The name of the theme collection.
 */
public String getName()
      {
		return (name);
      }

@Override
public boolean equals(Object o)
      {
		if (this == o)
		  {
			return (true);
		  }
		else if (!(o instanceof ThemeLibrary))
		  {
			return (false);
		  }

		final ThemeLibrary v = (ThemeLibrary) o;

		// The names must be the same String reference or both null. Equal text held in different
		// String objects does not match.
		if (getName() != v.getName())
		  {
			return (false);
		  }

		// Themes are matched pairwise by version. A longer theme list in v is caught by the
		// hashCode check below, which includes the count.
		for (int themeIndex = 0; themeIndex < getThemeCount(); themeIndex++)
		  {
			if (v.getTheme(themeIndex) == null
					|| getTheme(themeIndex).hashCode()
					!= v.getTheme(themeIndex).hashCode())
			  {
				return (false);
			  }
		  }

		return (hashCode() == v.hashCode());
      }

@Override
public int hashCode()
      {
		// For example, a library named null with three themes hashes the string "null+3".
		return ((getName() + "+" + getThemeCount()).hashCode());
      }

private void writeResources(DataOutputStream out) throws IOException
      {
		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		final DataOutputStream tempData = new DataOutputStream(bytesOut);

		tempData.writeInt(resources.size());

		// Keys must be Integer, or toArray throws ArrayStoreException. Sorting makes the output
		// independent of HashMap iteration order.
		final Integer[] resourceIndices = (Integer[]) resources.keySet().toArray(new Integer[0]);
		Arrays.sort(resourceIndices);

		for (int i = 0; i < resourceIndices.length; i++)
		  {
			final ThemeResource res = (ThemeResource) resources.get(resourceIndices[i]);
			tempData.writeInt(resourceIndices[i].intValue());
			res.writeTo(tempData);
		  }

		tempData.writeBoolean(trimmed);
		tempData.flush();

		tempData.close();

		final byte[] bytesBuffer = bytesOut.toByteArray();
		out.writeInt(bytesBuffer.length);
		out.write(bytesBuffer);
		out.flush();
      }

private static byte[] readBlock(DataInputStream in) throws IOException
      {
		final int length = in.readInt();

		if (length < 0)
		  {
			throw new IOException("Invalid block length: " + length);
		  }

		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(Math.min(length, 8192));
		final byte[] chunk = new byte[8192];
		int remaining = length;

		while (remaining > 0)
		  {
			final int count = in.read(chunk, 0, Math.min(remaining, chunk.length));

			if (count == -1)
			  {
				break;
			  }

			bytesOut.write(chunk, 0, count);
			remaining -= count;
		  }

		return (bytesOut.toByteArray());
      }

/**
 * Existing resources are dropped before reading. A failure partway through keeps the entries read
 * so far and leaves trimmed unchanged. A repeated key keeps the last resource read.
 */
private void readResources(DataInputStream in) throws IOException
      {
		final byte[] bytesBuffer = readBlock(in);

		final DataInputStream tempData;
		tempData = new DataInputStream(
							new ByteArrayInputStream(
									bytesBuffer));

		try
			  {
				resources.clear();

				final int resourceCount = tempData.readInt();

				for (int resourceIndex = 0; resourceIndex < resourceCount; resourceIndex++)
				  {
					final Integer index = new Integer(tempData.readInt());
					final ThemeResource res = new ThemeResource();
					res.readFrom(tempData);
					resources.put(index, res);
				  }

				trimmed = tempData.readBoolean();
			  }
		catch (IOException e)
			  {
			    // ignore
			  }

		tempData.close();
      }
   }
