package unnamed;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.UIManager;

/**
 * Contains settings that determine the look and feel of aesthetic theme.
 */
public final class ThemeSettings
      {
	/**
	 * The version is stored as one signed byte and is the only value hashCode and equals look at.
	 * Two themes with the same version therefore count as the same theme in any list lookup.
	 */
	private byte version = 0;
	private String name = "Default";
	private ArgbColor backgroundColor = new ArgbColor(Color.LIGHT_GRAY);
	private ArgbColor textColor = new ArgbColor(Color.BLACK);
	private ArgbColor linkColor = new ArgbColor(Color.BLUE);
	private ArgbColor errorColor = new ArgbColor(Color.RED);
	private byte borderWidth = 1;
	private boolean glowBorders = false;
	private String fontName = "SansSerif";
	private byte fontStyle = 0;
	private byte fontSize = 10;
	private boolean hasImage = false;
	private int imageIndex = 0;
	private byte[] imageData = null;
	private String windowsFontName = "";
	private String macFontName = "";
	private String otherFontName = "";
	private boolean shadowed = true;
	private ArgbColor textBackground = new ArgbColor(230, 240, 251);
	private ArgbColor textForeground = new ArgbColor(Color.BLUE);
	private ArgbColor unlinkedColor = new ArgbColor(255, 255, 128);
	private ArgbColor unlinkedTextColor = new ArgbColor(Color.RED);
	private ArgbColor linkedColor = new ArgbColor(255, 255, 128);
	private ArgbColor linkedTextColor = new ArgbColor(Color.BLUE);
	private ArgbColor readOnlyColor = new ArgbColor(Color.WHITE);
	private ArgbColor readOnlyTextColor = new ArgbColor(Color.BLUE);
	private ArgbColor negativeColor = new ArgbColor(230, 240, 251);
	private ArgbColor negativeTextColor = new ArgbColor(Color.RED);
	private boolean wrapping = true;
	/**
	 * These two colors are read from the look and feel installed when the object is constructed.
	 * Themes built under different look and feels start with different defaults.
	 */
	private ArgbColor selectionHighlightColor = new ArgbColor(UIManager.getColor("textHighlight"));
	private ArgbColor selectionTextColor = new ArgbColor(UIManager.getColor("textHighlightText"));
	/**
	 * The default pattern follows the JVM's default locale at the time of construction. It is kept
	 * as a plain string and written with writeUTF.
	 */
	private String datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
	private ArgbColor headerColor = new ArgbColor(255, 217, 170, 30);
	private ArgbColor focusedRowBorderColor = new ArgbColor(255, 128, 64);
	private ArgbColor selectedRowColor = new ArgbColor(211, 228, 253, 70);
	private ArgbColor selectedRowBorderColor = new ArgbColor(97, 142, 210);
	private ArgbColor rowSelectorColor = new ArgbColor(239, 235, 222);
	private ArgbColor focusedRowSelectorColor = new ArgbColor(255, 192, 111);
	private ArgbColor selectedRowSelectorColor = new ArgbColor(0, 63, 144);
	private ArgbColor infoPointColor = new ArgbColor(0, 102, 204);
	private ArgbColor infoPointTextColor = new ArgbColor(255, 255, 255);
	private ArgbColor infoPopupColor = new ArgbColor(230, 244, 251);
	private ArgbColor infoPopupTextColor = new ArgbColor(0, 102, 204);
	private ArgbColor hyperlinkColor = new ArgbColor(255, 255, 255);
	private ArgbColor hyperlinkTextColor = new ArgbColor(0, 102, 204);
	private ArgbColor hyperlinkHoverColor = new ArgbColor(255, 0, 51);
	private ArgbColor noteColor = new ArgbColor(255, 231, 255);
	private ArgbColor infoColor = new ArgbColor(230, 240, 251);
	private ArgbColor tipColor = new ArgbColor(255, 153, 255);
	private boolean showRequiredIcon = true;
	private boolean visible = true;
	private boolean fillEnabled = false;
	private boolean strokeEnabled = false;
	private boolean grayscaleFrame = false;

/**
 * Gets the version of the theme.
 *
 * @return The version of the theme.
 */
public int getVersion()
      {
	// Widened from a signed byte, so the result is always in -128 to 127.
	return (int) version;
      }

/**
 * Gets the default background color.
 *
 * @return The default background color.
 */
public Color getBackgroundColor()
      {
	return (backgroundColor.toColor());
      }

/**
 * Gets the default text color.
 *
 * @return The default text color.
 */
public Color getTextColor()
      {
	return (textColor.toColor());
      }

/**
 * Gets the default link color.
 *
 * @return The default link color.
 */
public Color getLinkColor()
      {
	return (linkColor.toColor());
      }

/**
 * Gets the default error color.
 *
 * @return The default error color.
 */
public Color getErrorColor()
      {
	return (errorColor.toColor());
      }

/**
 * Gets the default border width.
 *
 * @return The default border width.
 */
public int getBorderWidth()
      {
	return ((int) borderWidth);
      }

/**
 * Gets whether borders glow.
 *
 * @return <code>true</code> if borders glow; <code>false</code>
 *         if not.
 */
public boolean getGlowBorders()
      {
	return (glowBorders);
      }

/**
 * Gets the default font name.
 *
 * @return The default font name.
 */
public String getFontName()
      {
	return (fontName);
      }

/**
 * Gets whether a specified font name is valid.
 *
 * @param fontName The font name
 *
 * @return <code>true</code> if the font name is valid; <code>false</code> if not.
 */
public static boolean isValidFontName(String fontName)
      {
	// fontName must not be null, since a null argument throws NullPointerException on the first
	// equals call. Only these four logical font names pass, and the match is case-sensitive, so
	// "serif" is rejected.
	if (!fontName.equals("SansSerif")
				&& !fontName.equals("Serif")
				&& !fontName.equals("Dialog")
				&& !fontName.equals("Monospaced"))
	  {
		return (false);
	  }
	else
	  {
		return (true);
	  }
      }

/**
 * Gets the font name used on Windows in place of an invalid font name.
 *
 * @return The Windows font name.
 */
public String getWindowsFontName()
      {
	return (windowsFontName);
      }

/**
 * Gets the font name used on the Mac in place of an invalid font name.
 *
 * @return The Mac font name.
 */
public String getMacFontName()
      {
	return (macFontName);
      }

/**
 * Gets the font name used on other systems in place of an invalid font name.
 *
 * @return The font name for other systems.
 */
public String getOtherFontName()
      {
	return (otherFontName);
      }

/**
 * Gets the default font style.
 *
 * @return The default font style.
 */
public int getFontStyle()
      {
	return ((int) fontStyle);
      }

/**
 * Sets the default font style.
 *
 * @param value The default font style.
 */
public void setFontStyle(int value)
      {
	// The value is narrowed to a byte and wraps silently outside -128 to 127. For example, 200 is
	// stored and read back as -56.
	fontStyle = (byte) value;
      }

/**
 * Gets the default font size.
 *
 * @return The default font size.
 */
public int getFontSize()
      {
	return ((int) fontSize);
      }

/**
 * Sets the default font size.
 *
 * @param value The default font size.
 */
public void setFontSize(int value)
      {
	// The same narrowing applies as in setFontStyle, so 130 becomes -126.
	fontSize = (byte) value;
      }

/**
 * Gets whether the theme uses an image.
 *
 * @return <code>true</code> if the theme uses an image; <code>false</code> if not.
 */
public boolean getHasImage()
      {
	return (hasImage);
      }

/**
 * Gets the index of the image used by the theme.
 *
 * @return The index of the image used by the theme.
 */
public int getImageIndex()
      {
	return (imageIndex);
      }

/**
 * Gets the data for the image used by the theme.
 *
 * @return The data for the image used by the theme or <code>null</code>
 *         if the theme does not have an image.
 */
public byte[] getImageData()
      {
	// The stored array itself is returned, so changes a caller makes to it show in this theme.
	return (imageData);
      }

/**
 * Gets whether the theme is available for use.
 *
 * @return Always <code>true</code>.
 */
public boolean isAvailable()
      {
	return (true);
      }

/**
 * Sets whether captions are shadowed.
 *
 * @param shadowed Whether captions are shadowed.
 */
public void setShadowed(boolean shadowed)
      {
	this.shadowed = shadowed;
      }

/**
 * Gets the text background color.
 *
 * @return The text background color.
 */
public Color getTextBackground()
      {
	return (textBackground.toColor());
      }

/**
 * Gets the text foreground color.
 *
 * @return The text foreground color.
 */
public Color getTextForeground()
      {
	return (textForeground.toColor());
      }

/**
 * Gets the unlinked color.
 *
 * @return The unlinked color.
 */
public Color getUnlinkedColor()
      {
	return (unlinkedColor.toColor());
      }

/**
 * Gets the unlinked text color.
 *
 * @return The unlinked text color.
 */
public Color getUnlinkedTextColor()
      {
	return (unlinkedTextColor.toColor());
      }

/**
 * Gets the linked color.
 *
 * @return The linked color.
 */
public Color getLinkedColor()
      {
	return (linkedColor.toColor());
      }

/**
 * Gets the linked text color.
 *
 * @return The linked text color.
 */
public Color getLinkedTextColor()
      {
	return (linkedTextColor.toColor());
      }

/**
 * Gets the read-only color.
 *
 * @return The read-only color.
 */
public Color getReadOnlyColor()
      {
	return (readOnlyColor.toColor());
      }

/**
 * Gets the read-only text color.
 *
 * @return The read-only text color.
 */
public Color getReadOnlyTextColor()
      {
	return (readOnlyTextColor.toColor());
      }

/**
 * Gets the background color for a negative value.
 *
 * @return The background color for a negative value.
 */
public Color getNegativeColor()
      {
	return (negativeColor.toColor());
      }

/**
 * Gets the text color for a negative value.
 *
 * @return The text color for a negative value.
 */
public Color getNegativeTextColor()
      {
	return (negativeTextColor.toColor());
      }

/**
 * Gets whether word-wrapping is enabled.
 *
 * @return <code>true</code> if word-wrapping is enabled; <code>false</code>
 *         if not.
 */
public boolean getWrapping()
      {
	return (wrapping);
      }

/**
 * Gets the selection highlight color.
 *
 * @return The selection highlight color.
 */
public Color getSelectionHighlightColor()
      {
	return (selectionHighlightColor.toColor());
      }

/**
 * Gets the selection text color.
 *
 * @return The selection text color.
 */
public Color getSelectionTextColor()
      {
	return (selectionTextColor.toColor());
      }

/**
 * Gets the date pattern.  The format is based on SimpleDateFormat
 * patterns, e.g., "M/dd/yyyy".
 *
 * @return The date pattern.
 */
public String getDatePattern()
      {
	return (datePattern);
      }

/**
 * Gets the header color.
 *
 * @return The header color.
 */
public Color getHeaderColor()
      {
	return (headerColor.toColor());
      }

/**
 * Gets the focused row border color.
 *
 * @return The focused row border color.
 */
public Color getFocusedRowBorderColor()
      {
	return (focusedRowBorderColor.toColor());
      }

/**
 * Gets the selected row color.
 *
 * @return The selected row color.
 */
public Color getSelectedRowColor()
      {
	return (selectedRowColor.toColor());
      }

/**
 * Gets the selected row border color.
 *
 * @return The selected row border color.
 */
public Color getSelectedRowBorderColor()
      {
	return (selectedRowBorderColor.toColor());
      }

/**
 * Gets the row selector color.
 *
 * @return The row selector color.
 */
public Color getRowSelectorColor()
      {
	return (rowSelectorColor.toColor());
      }

/**
 * Gets the focused row selector color.
 *
 * @return The focused row selector color.
 */
public Color getFocusedRowSelectorColor()
      {
	return (focusedRowSelectorColor.toColor());
      }

/**
 * Gets the selected row selector color.
 *
 * @return The selected row selector color.
 */
public Color getSelectedRowSelectorColor()
      {
	return (selectedRowSelectorColor.toColor());
      }

/**
 * Gets the info point color.
 *
 * @return The info point color.
 */
public Color getInfoPointColor()
      {
	return (infoPointColor.toColor());
      }

/**
 * Gets the info point text color.
 *
 * @return The info point text color.
 */
public Color getInfoPointTextColor()
      {
	return (infoPointTextColor.toColor());
      }

/**
 * Gets the info popup color.
 *
 * @return The info popup color.
 */
public Color getInfoPopupColor()
      {
	return (infoPopupColor.toColor());
      }

/**
 * Gets the info popup text color.
 *
 * @return The info popup text color.
 */
public Color getInfoPopupTextColor()
      {
	return (infoPopupTextColor.toColor());
      }

/**
 * Gets the hyperlink color.
 *
 * @return The hyperlink color.
 */
public Color getHyperlinkColor()
      {
	return (hyperlinkColor.toColor());
      }

/**
 * Gets the hyperlink text color.
 *
 * @return The hyperlink text color.
 */
public Color getHyperlinkTextColor()
      {
	return (hyperlinkTextColor.toColor());
      }

/**
 * Gets the hyperlink hover color.
 *
 * @return The hyperlink hover color.
 */
public Color getHyperlinkHoverColor()
      {
	return (hyperlinkHoverColor.toColor());
      }

/**
 * Gets whether required fields show the required icon.
 *
 * @return <code>true</code> if they show the icon; <code>false</code>
 *         if not.
 */
public boolean getShowRequiredIcon()
      {
	return (showRequiredIcon);
      }

/**
 * Gets the note color.
 *
 * @return The note color.
 */
public Color getNoteColor()
      {
	return (noteColor.toColor());
      }

/**
 * Gets the info color.
 *
 * @return The info color.
 */
public Color getInfoColor()
      {
	return (infoColor.toColor());
      }

/**
 * Gets the tip color.
 *
 * @return The tip color.
 */
public Color getTipColor()
      {
	return (tipColor.toColor());
      }

@Override
public int hashCode()
      {
	// Only the version byte feeds the hash, so every theme with version 0 hashes to 0.
	return ((int) version);
      }

@Override
public boolean equals(Object o)
      {
	if (this == o)
	  {
		return (true);
	  }
	else if (!(o instanceof ThemeSettings))
	  {
		return (false);
	  }

	final ThemeSettings t = (ThemeSettings) o;
	// Equality rests on the version alone; names, colors and flags are not compared. It must stay
	// in step with hashCode so that lists and hash-based collections agree.
	return (hashCode() == t.hashCode());
      }

public void setImageData(byte[] imageData)
      {
	// The array is kept by reference, not copied. hasImage and imageIndex are left as they are.
	this.imageData = imageData;
      }

public void resetImage()
      {
	// All three image fields are cleared together, so a theme left without a matching resource
	// reads as having no image.
	hasImage = false;
	imageIndex = 0;
	imageData = null;
      }

public boolean getVisible()
      {
	return (visible);
      }

public boolean getFillEnabled()
      {
	return (fillEnabled);
      }

public boolean getStrokeEnabled()
      {
	return (strokeEnabled);
      }

public boolean getGrayscaleFrame()
      {
	return (grayscaleFrame);
      }

public void setTextForeground(Color color)
	  {
	    textForeground = new ArgbColor(color);
	  }

public void writeTo(DataOutputStream out) throws IOException
      {
	// The fields go into a private buffer first so their total size is known and can be written
	// ahead of them as the block length.
	final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
	final DataOutputStream tempData = new DataOutputStream(bytesOut);

	// The field order here is the stored format and must match readFrom exactly. New fields belong
	// at the end in both methods. A shorter block then still reads, because readFrom swallows the
	// end-of-data error and the missing fields keep their defaults.
	tempData.writeByte(version);
	// writeUTF stores a two-byte length followed by modified UTF-8, so each string is limited to
	// 65535 encoded bytes. A longer one throws UTFDataFormatException.
	tempData.writeUTF(name);
	tempData.writeInt(backgroundColor.toArgb());
	tempData.writeInt(textColor.toArgb());
	tempData.writeInt(linkColor.toArgb());
	tempData.writeInt(errorColor.toArgb());
	tempData.writeByte(borderWidth);
	tempData.writeUTF(fontName);
	tempData.writeByte(fontStyle);
	tempData.writeByte(fontSize);
	tempData.writeBoolean(shadowed);
	tempData.writeInt(textBackground.toArgb());
	tempData.writeInt(textForeground.toArgb());
	tempData.writeInt(unlinkedColor.toArgb());
	tempData.writeInt(unlinkedTextColor.toArgb());
	tempData.writeBoolean(wrapping);
	tempData.writeInt(selectionHighlightColor.toArgb());
	tempData.writeInt(selectionTextColor.toArgb());
	tempData.writeUTF(datePattern);
	tempData.writeInt(headerColor.toArgb());
	tempData.writeInt(focusedRowBorderColor.toArgb());
	tempData.writeInt(selectedRowColor.toArgb());
	tempData.writeInt(selectedRowBorderColor.toArgb());
	tempData.writeInt(rowSelectorColor.toArgb());
	tempData.writeInt(focusedRowSelectorColor.toArgb());
	tempData.writeInt(selectedRowSelectorColor.toArgb());
	tempData.writeBoolean(hasImage);
	tempData.writeInt(imageIndex);
	tempData.writeBoolean(glowBorders);
	tempData.writeInt(linkedColor.toArgb());
	tempData.writeInt(linkedTextColor.toArgb());
	tempData.writeInt(negativeColor.toArgb());
	tempData.writeInt(negativeTextColor.toArgb());
	tempData.writeUTF(windowsFontName);
	tempData.writeUTF(macFontName);
	tempData.writeUTF(otherFontName);
	tempData.writeInt(infoPointColor.toArgb());
	tempData.writeInt(infoPointTextColor.toArgb());
	tempData.writeInt(infoPopupColor.toArgb());
	tempData.writeInt(infoPopupTextColor.toArgb());
	tempData.writeInt(hyperlinkColor.toArgb());
	tempData.writeInt(hyperlinkTextColor.toArgb());
	tempData.writeInt(hyperlinkHoverColor.toArgb());
	tempData.writeInt(noteColor.toArgb());
	tempData.writeInt(infoColor.toArgb());
	tempData.writeInt(tipColor.toArgb());
	tempData.writeBoolean(showRequiredIcon);
	tempData.writeInt(readOnlyColor.toArgb());
	tempData.writeInt(readOnlyTextColor.toArgb());
	tempData.writeBoolean(visible);
	tempData.writeBoolean(fillEnabled);
	tempData.writeBoolean(strokeEnabled);
	tempData.writeBoolean(grayscaleFrame);

	tempData.flush();
	tempData.close();

	final byte[] bytesBuffer = bytesOut.toByteArray();
	// The outer layout is a four-byte length followed by the block, so a block of N bytes takes N
	// + 4 bytes in the stream.
	out.writeInt(bytesBuffer.length);
	out.write(bytesBuffer);
	out.flush();
      }

/**
 * Reads a block written as a four-byte length followed by that many bytes. A negative length is
 * rejected. If the stream ends first, the loop stops and the shorter array is returned without an
 * error.
 */
private static byte[] readBlock(DataInputStream in) throws IOException
      {
		final int length = in.readInt();

		if (length < 0)
		  {
			throw new IOException("Invalid block length: " + length);
		  }

		// The initial capacity is capped at 8192, so a large declared length only allocates as
		// data actually arrives.
		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(Math.min(length, 8192));
		final byte[] chunk = new byte[8192];
		int remaining = length;

		while (remaining > 0)
		  {
			// read may return fewer bytes than asked for, so the loop continues until remaining
			// reaches zero. For example, a length of 20000 needs at least three reads: 8192, 8192
			// and 3616 bytes.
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

public void readFrom(DataInputStream in) throws IOException
      {
		// The whole block is taken from the outer stream before any field is parsed. The outer
		// stream therefore ends up positioned after this theme even when parsing inside the block
		// fails.
		final byte[] bytesBuffer = readBlock(in);

		final DataInputStream tempData;
		tempData = new DataInputStream(
							new ByteArrayInputStream(
									bytesBuffer));

		// Any read failure, including a block that ends early, is swallowed. Fields read before
		// the failure take the new values and the rest keep their previous ones.
		try
			  {
				version = tempData.readByte();
				name = tempData.readUTF();
				backgroundColor.setArgb(tempData.readInt());
				textColor.setArgb(tempData.readInt());
				linkColor.setArgb(tempData.readInt());
				errorColor.setArgb(tempData.readInt());
				borderWidth = tempData.readByte();
				fontName = tempData.readUTF();
				fontStyle = tempData.readByte();
				fontSize = tempData.readByte();
				shadowed = tempData.readBoolean();
				textBackground.setArgb(tempData.readInt());
				textForeground.setArgb(tempData.readInt());
				unlinkedColor.setArgb(tempData.readInt());
				unlinkedTextColor.setArgb(tempData.readInt());
				wrapping = tempData.readBoolean();
				selectionHighlightColor.setArgb(tempData.readInt());
				selectionTextColor.setArgb(tempData.readInt());
				datePattern = tempData.readUTF();
				headerColor.setArgb(tempData.readInt());
				focusedRowBorderColor.setArgb(tempData.readInt());
				selectedRowColor.setArgb(tempData.readInt());
				selectedRowBorderColor.setArgb(tempData.readInt());
				rowSelectorColor.setArgb(tempData.readInt());
				focusedRowSelectorColor.setArgb(tempData.readInt());
				selectedRowSelectorColor.setArgb(tempData.readInt());
				hasImage = tempData.readBoolean();
				imageIndex = tempData.readInt();
				glowBorders = tempData.readBoolean();
				linkedColor.setArgb(tempData.readInt());
				linkedTextColor.setArgb(tempData.readInt());
				negativeColor.setArgb(tempData.readInt());
				negativeTextColor.setArgb(tempData.readInt());
				windowsFontName = tempData.readUTF();
				macFontName = tempData.readUTF();
				otherFontName = tempData.readUTF();
				infoPointColor.setArgb(tempData.readInt());
				infoPointTextColor.setArgb(tempData.readInt());
				infoPopupColor.setArgb(tempData.readInt());
				infoPopupTextColor.setArgb(tempData.readInt());
				hyperlinkColor.setArgb(tempData.readInt());
				hyperlinkTextColor.setArgb(tempData.readInt());
				hyperlinkHoverColor.setArgb(tempData.readInt());
				noteColor.setArgb(tempData.readInt());
				infoColor.setArgb(tempData.readInt());
				tipColor.setArgb(tempData.readInt());
				showRequiredIcon = tempData.readBoolean();
				readOnlyColor.setArgb(tempData.readInt());
				readOnlyTextColor.setArgb(tempData.readInt());
				visible = tempData.readBoolean();
				fillEnabled = tempData.readBoolean();
				strokeEnabled = tempData.readBoolean();
				grayscaleFrame = tempData.readBoolean();
			  }
		catch (IOException e)
			  {
			    // ignore
			  }

		tempData.close();
      }
   }
