package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a checkbox or radio button in a form section.
 */
public final class CheckElement extends SceneNode
      {
	private byte barcodeType = 0;
	private float indentStep = 0.03f;
	private float hangingIndent = 0.45f;
	private float spaceBefore = 2.0f;
	private float spaceAfter = 0.0f;
	private byte rotation = 0;
	private ArgbColor fillColor = new ArgbColor(Color.WHITE);
	private ArgbColor barColor = new ArgbColor(Color.BLACK);
	private boolean bold = false;
	private boolean checkChar = true;
	private char firstMarker = 'A';
	private char secondMarker = 'B';
	private char thirdMarker = 'A';
	private boolean restartNumbering = false;
	private boolean showCheckChar = true;
	private float scale = 1.0f;
	private float labelOffset = 0.25f;
	private float tabWidth = 0.125f;
	private float lineHeight = 0.8f;
	private float verticalAlign = 0.5f;
	private boolean ascending = false;
	private boolean descending = false;
	private char numeralStyle = '1';
	private String numberDigits = "";
	private boolean continuous = false;

/**
 * Creates a checkbox or radio button.
 *
 * @param section The section that the checkbox or radio button belongs to.
 */
public CheckElement(PageModel section)
      {
		super(section, (byte) 14);
		// This element always reports depth -1: getDepth is fixed and setDepth ignores its
		// argument.
		depth = -1;
      }

/**
 * Creates a checkbox or radio button from other checkbox settings.
 *
 * @param source The settings used as a basis for the button.
 */
public CheckElement(CheckElement source)
      {
		super(source);

		// The order of these setters matters. setAscending and setDescending run before
		// setNumberDigits, because that setter checks its value against the two flags. With both
		// flags at their default false, copying the digits "12" first would store "". If the
		// source has both flags true, which only readBody can produce, the copy ends with
		// descending alone.
		this.setBarcodeType(source.getBarcodeType());
		this.setIndentStep(source.getIndentStep());
		this.setHangingIndent(source.getHangingIndent());
		this.setSpaceBefore(source.getSpaceBefore());
		this.setSpaceAfter(source.getSpaceAfter());
		this.setRotation(source.getRotation());
		this.setFillColor(source.getFillColor());
		this.setBarColor(source.getBarColor());
		this.setFirstMarker(source.getFirstMarker());
		this.setSecondMarker(source.getSecondMarker());
		this.setThirdMarker(source.getThirdMarker());
		this.setRestartNumbering(source.getRestartNumbering());
		this.setShowCheckChar(source.getShowCheckChar());
		this.setScale(source.getScale());
		this.setLabelOffset(source.getLabelOffset());
		this.setTabWidth(source.getTabWidth());
		this.setLineHeight(source.getLineHeight());
		this.setVerticalAlign(source.getVerticalAlign());
		this.setAscending(source.getAscending());
		this.setDescending(source.getDescending());
		this.setNumeralStyle(source.getNumeralStyle());
		this.setNumberDigits(source.getNumberDigits());
		this.setBold(source.getBold());
		this.setCheckChar(source.getCheckChar());
		this.setContinuous(source.getContinuous());
      }

@Override
public Object clone()
      {
		// The copy is built through the copy constructor rather than Object.clone, so the setters'
		// rules apply to the copied values.
		return (new CheckElement(this));
      }

@Override
public int getDepth()
      {
		return (-1);
      }

@Override
public void setDepth(int value)
      {
      }

/**
 * Gets the barcode type of the element.
 *
 * @return The barcode type of the element.
 */
public byte getBarcodeType()
      {
		return (barcodeType);
      }

/**
 * Sets the barcode type of the element.
 *
 * @param value The barcode type of the element.
 */
public void setBarcodeType(byte value)
      {
		barcodeType = value;
      }

/**
 * Gets whether bullet text is bold.
 *
 * @return <code>true</code> if bullet text is bold; <code>false</code> if not.
 */
public boolean getBold()
      {
		return (bold);
      }

/**
 * Sets whether bullet text is bold.
 *
 * @param value Whether bullet text is bold.
 */
public void setBold(boolean value)
      {
		bold = value;
      }

/**
 * Gets whether a check character is appended.
 *
 * @return <code>true</code> if a check character is appended; <code>false</code>
 *         if not.
 */
public boolean getCheckChar()
      {
		return (checkChar);
      }

/**
 * Sets whether a check character is appended.
 *
 * @param value Whether a check character is appended.
 */
public void setCheckChar(boolean value)
      {
		checkChar = value;
      }

/**
 * Gets the background fill color.
 *
 * @return The background fill color.
 */
public Color getFillColor()
      {
		return (fillColor.toColor());
      }

/**
 * Sets the background fill color.
 *
 * @param color The background fill color.
 */
public void setFillColor(Color color)
      {
		fillColor = new ArgbColor(color);
      }

/**
 * Gets the color used to draw the bars.
 *
 * @return The color used to draw the bars.
 */
public Color getBarColor()
      {
		return (barColor.toColor());
      }

/**
 * Sets the color used to draw the bars.
 *
 * @param color The color used to draw the bars.
 */
public void setBarColor(Color color)
      {
		barColor = new ArgbColor(color);
      }

/**
 * Gets the indent specified by the element.
 *
 * @return The indent specified by the element.
 */
public float getIndentStep()
      {
		return (indentStep);
      }

/**
 * Sets the indent specified by the element.
 *
 * @param value The indent specified by the element.
 */
public void setIndentStep(float value)
      {
		indentStep = value;
      }

/**
 * Gets the hanging indent specified by the element.
 *
 * @return The hanging indent specified by the element.
 */
public float getHangingIndent()
      {
		return (hangingIndent);
      }

/**
 * Sets the hanging indent specified by the element.
 *
 * @param value The hanging indent specified by the element.
 */
public void setHangingIndent(float value)
      {
		hangingIndent = value;
      }

/**
 * Gets the spacing before the element.
 *
 * @return The spacing before the element.
 */
public float getSpaceBefore()
      {
		return (spaceBefore);
      }

/**
 * Sets the spacing before the element.
 *
 * @param value The spacing before the element.
 */
public void setSpaceBefore(float value)
      {
		spaceBefore = value;
      }

/**
 * Gets the spacing after the element.
 *
 * @return The spacing after the element.
 */
public float getSpaceAfter()
      {
		return (spaceAfter);
      }

/**
 * Sets the spacing after the element.
 *
 * @param value The spacing after the element.
 */
public void setSpaceAfter(float value)
      {
		spaceAfter = value;
      }

/**
 * Gets the rotation of the element.
 *
 * @return The rotation of the element.
 */
public byte getRotation()
      {
		return (rotation);
      }

/**
 * Sets the rotation of the element.
 *
 * @param value The rotation of the element.
 */
public void setRotation(int value)
      {
		// The rotation is narrowed to a byte and wraps outside -128 to 127, so 130 is stored as -126.
		rotation = (byte) value;
      }

/**
 * Gets the first marker character of the element.
 *
 * @return The first marker character of the element.
 */
public char getFirstMarker()
      {
		return (firstMarker);
      }

/**
 * Sets the first marker character of the element.
 *
 * @param value The first marker character of the element.
 */
public void setFirstMarker(char value)
      {
		firstMarker = value;
      }

/**
 * Gets the second marker character of the element.
 *
 * @return The second marker character of the element.
 */
public char getSecondMarker()
      {
		return (secondMarker);
      }

/**
 * Sets the second marker character of the element.
 *
 * @param value The second marker character of the element.
 */
public void setSecondMarker(char value)
      {
		secondMarker = value;
      }

/**
 * Gets the third marker character of the element.
 *
 * @return The third marker character of the element.
 */
public char getThirdMarker()
      {
		return (thirdMarker);
      }

/**
 * Sets the third marker character of the element.
 *
 * @param value The third marker character of the element.
 */
public void setThirdMarker(char value)
      {
		thirdMarker = value;
      }

/**
 * Gets whether the element restarts numbering or lettering.
 *
 * @return <code>true</code> if the element restarts numbering or lettering;
 *         <code>false</code> if not.
 */
public boolean getRestartNumbering()
      {
		return (restartNumbering);
      }

/**
 * Sets whether the element restarts numbering or lettering.
 *
 * @param value Whether the element restarts numbering or lettering.
 */
public void setRestartNumbering(boolean value)
      {
		restartNumbering = value;
      }

/**
 * Gets whether the check character is shown in the caption.
 *
 * @return <code>true</code> if it is shown; <code>false</code>
 *         if not.
 */
public boolean getShowCheckChar()
      {
		return (showCheckChar);
      }

/**
 * Sets whether the check character is shown in the caption.
 *
 * @param value Whether the check character is shown in the caption.
 */
public void setShowCheckChar(boolean value)
      {
		showCheckChar = value;
      }

/**
 * Gets the scaling factor applied to the marker.
 *
 * @return The scaling factor applied to the marker.
 */
public float getScale()
      {
		return (scale);
      }

/**
 * Sets the scaling factor applied to the marker.
 *
 * @param value The scaling factor applied to the marker.
 */
public void setScale(float value)
      {
		scale = value;
      }

/**
 * Gets the spacing between the marker and text.
 *
 * @return The spacing between the marker and text.
 */
public float getLabelOffset()
      {
		return (labelOffset);
      }

/**
 * Sets the spacing between the marker and text.
 *
 * @param value The spacing between the marker and text.
 */
public void setLabelOffset(float value)
      {
		labelOffset = value;
      }

/**
 * Gets the tab width used to align list text.
 *
 * @return The tab width used to align list text.
 */
public float getTabWidth()
      {
		return (tabWidth);
      }

/**
 * Sets the tab width used to align list text.
 *
 * @param value The tab width used to align list text.
 */
public void setTabWidth(float value)
      {
		tabWidth = value;
      }

/**
 * Gets the line height.
 *
 * @return The line height.
 */
public float getLineHeight()
      {
		return (lineHeight);
      }

/**
 * Sets the line height.
 *
 * @param value The line height.
 */
public void setLineHeight(float value)
      {
		lineHeight = value;
      }

/**
 * Gets the vertical alignment.
 *
 * @return The vertical alignment.
 */
public float getVerticalAlign()
      {
		return (verticalAlign);
      }

/**
 * Sets the vertical alignment.
 *
 * @param value The vertical alignment.
 */
public void setVerticalAlign(float value)
      {
		verticalAlign = value;
      }

/**
 * Gets whether digits are used in ascending order.
 *
 * @return <code>true</code> if digits are used in ascending order;
 *         <code>false</code> if not.
 */
public boolean getAscending()
      {
		return (ascending);
      }

/**
 * Sets whether digits are used in ascending order.  Enabling it disables
 * descending order.
 *
 * @param value Whether digits are used in ascending order.
 */
public void setAscending(boolean value)
      {
		ascending = value;

		// Setting ascending clears descending, while clearing ascending leaves descending as it
		// was. numberDigits is not checked again here, so digits accepted under the old mode stay
		// stored.
		if (ascending)
		  {
			descending = false;
		  }
      }

/**
 * Gets whether digits are used in descending order.
 *
 * @return <code>true</code> if digits are used in descending order;
 *         <code>false</code> if not.
 */
public boolean getDescending()
      {
		return (descending);
      }

/**
 * Sets whether digits are used in descending order.  Enabling it disables
 * ascending order.
 *
 * @param value Whether digits are used in descending order.
 */
public void setDescending(boolean value)
      {
		descending = value;

		// The same rule applies in the other direction, and numberDigits is again not checked
		// again.
		if (descending)
		  {
			ascending = false;
		  }
      }

/**
 * Gets the numeral style.
 *
 * @return The numeral style.
 */
public char getNumeralStyle()
      {
		return (numeralStyle);
      }

/**
 * Sets the numeral style.
 *
 * @param value The numeral style.
 */
public void setNumeralStyle(char value)
      {
		numeralStyle = value;
      }

/**
 * Gets the specific digits used by the marker.
 *
 * @return The digits used by the marker.
 */
public String getNumberDigits()
      {
		return (numberDigits);
      }

/**
 * Sets the specific digits used by the marker.  The value must consist of
 * exactly 2 digits in ascending order, 5 digits in descending order and
 * none otherwise; anything else is stored as an empty string.
 *
 * @param value The digits used by the marker.
 */
public void setNumberDigits(String value)
      {
		// maxLen stays 0 when neither flag is set, so only the empty string is kept. For example,
		// in ascending mode "07" is kept while "7" or "123" becomes "". In descending mode "12a45"
		// becomes "".
		int maxLen = 0;

		if (getAscending())
		  {
			maxLen = 2;
		  }

		// This check runs after ascending, so descending decides the length if both flags are set.
		if (getDescending())
		  {
			maxLen = 5;
		  }

		if (value == null)
		  {
			numberDigits = "";
		  }
		else if (value.length() != maxLen)
		  {
			numberDigits = "";
		  }
		else
		  {
			for (int i = 0; i < maxLen; i++)
			  {
				// Character.isDigit accepts any Unicode decimal digit, so digits outside 0 to 9
				// from other scripts also pass.
				if (!Character.isDigit(value.charAt(i)))
				  {
					numberDigits = "";
					return;
				  }
			  }

			numberDigits = value;
		  }
      }

/**
 * Gets whether to continue numbering with the previous list.
 *
 * @return <code>true</code> if numbering continues with the previous list;
 *         <code>false</code> if not.
 */
public boolean getContinuous()
      {
		return (continuous);
      }

/**
 * Sets whether to continue numbering with the previous list.
 *
 * @param value Whether to continue numbering with the previous list.
 */
public void setContinuous(boolean value)
      {
		continuous = value;
      }

/**
 * Gets the text encoded until a value is bound: the plain description (a formula gives none).
 *
 * @return The text to encode.
 */
public String getText()
      {
		return (isFormula() ? "" : getDescription());
      }

/**
 * Gets the font of the human-readable line: the element's theme font at its size.
 *
 * @return The font, or <code>null</code> when the element has no theme.
 */
public Font getFont()
      {
		Theme2 theme = getOwner().getLayerAt(getKind());
		return (theme == null ? null : theme.getScaledFont(1.0));
      }

@Override
protected void writeBody(DataOutputStream out) throws IOException
      {
		// The field order here is the stored format and must match readBody exactly.
		out.writeByte(barcodeType);
		out.writeFloat(indentStep);
		out.writeFloat(hangingIndent);
		out.writeFloat(spaceBefore);
		out.writeFloat(spaceAfter);
		out.writeByte(rotation);
		out.writeInt(fillColor.toArgb());
		out.writeInt(barColor.toArgb());
		out.writeChar(firstMarker);
		out.writeChar(secondMarker);
		out.writeChar(thirdMarker);
		out.writeBoolean(restartNumbering);
		out.writeBoolean(showCheckChar);
		out.writeFloat(scale);
		out.writeFloat(labelOffset);
		out.writeFloat(tabWidth);
		out.writeFloat(lineHeight);
		out.writeFloat(verticalAlign);
		out.writeBoolean(ascending);
		out.writeBoolean(descending);
		out.writeChar(numeralStyle);
		// numberDigits is written with writeUTF, which stores a two-byte length followed by
		// modified UTF-8.
		out.writeUTF(numberDigits);
		out.writeBoolean(bold);
		out.writeBoolean(checkChar);
		out.writeBoolean(continuous);
      }

@Override
protected void readBody(DataInputStream in)
      {
		// The fields are assigned directly, so the ascending and descending exclusion and the
		// numberDigits checks do not apply to loaded data. Any IOException, including running out
		// of data, is swallowed. Fields read before it take the new values and the rest keep their
		// current ones.
		try
			  {
				barcodeType = in.readByte();
				indentStep = in.readFloat();
				hangingIndent = in.readFloat();
				spaceBefore = in.readFloat();
				spaceAfter = in.readFloat();
				rotation = in.readByte();
				fillColor.setArgb(in.readInt());
				barColor.setArgb(in.readInt());
				firstMarker = in.readChar();
				secondMarker = in.readChar();
				thirdMarker = in.readChar();
				restartNumbering = in.readBoolean();
				showCheckChar = in.readBoolean();
				scale = in.readFloat();
				labelOffset = in.readFloat();
				tabWidth = in.readFloat();
				lineHeight = in.readFloat();
				verticalAlign = in.readFloat();
				ascending = in.readBoolean();
				descending = in.readBoolean();
				numeralStyle = in.readChar();
				numberDigits = in.readUTF();
				bold = in.readBoolean();
				checkChar = in.readBoolean();
				continuous = in.readBoolean();
			  }
		catch (IOException e)
			  {
			    // ignore
			  }
      }
   }
