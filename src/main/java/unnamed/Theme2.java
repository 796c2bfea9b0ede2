/*
 * Holds the visual settings for the user interface: colors, borders, one font, and number and date
 * input filters, taken from a ThemeSettings object or from built-in defaults. Both constructors
 * fill the fields and then call initialize, which derives the borders, any missing text colors,
 * the sized font and the number filters from them, so those fields must be set first. Most color
 * getters pass the stored color through the GrayscaleSettings singleton on every call, and
 * paintFrame switches that singleton's flag while it paints. Date filters are built lazily per
 * pattern and cached until clearCache.
 */
package unnamed;

import com.jgoodies.util.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public final class Theme2 {
   /**
    * Read by initialize to build the font; null with the no-argument constructor and after
    * clearCache.
    */
   private ThemeSettings settings;
   
   private Color backgroundColor;
   private Color foregroundColor;
   private Color linkColor;
   private Color errorColor;

   /**
    * Line width of the non-glow borders and of the empty border used for null colors; also the
    * stroke width in paintFrame.
    */
   private int borderWidth;
   private boolean glowBorders;

   private Border backgroundBorder;
   private Border foregroundBorder;
   private Border linkBorder;
   private Border errorBorder;
   
   private String fontName;
   private int fontStyle;
   private int fontSize;
   /**
    * Built in initialize at fontSize points; getScaledFont derives further sizes from it.
    */
   private Font font;
   private boolean embeddedFont;
   /**
    * When left null, initialize takes the default background and foreground of a fresh JTextField.
    */
   private Color textBackground;
   private Color textForeground;
   private boolean showBorders;

   DocumentFilter filterFull;
   DocumentFilter filterPartial;
   DocumentFilter filterNone;   
   /**
    * Raw map from a date pattern to its DateDocumentFilter, filled by getDateFilter.
    */
   HashMap dateFilters;
   
   private Color highlightColor;
   private Color highlightTextColor;

   private Color unlinkedColor;
   private Color unlinkedTextColor;
   
   private Color linkedColor;
   private Color linkedTextColor;

   private Color readOnlyColor;
   private Color readOnlyTextColor;

   private Color negativeColor;
   private Color negativeTextColor;

   /**
    * Only stored and returned; getDateFilter takes its pattern as an argument instead of reading
    * this.
    */
   private String dateFormat;
   
   private Color accentColor;
   private Color focusedRowBorderColor;
   private Color selectedRowColor;
   private Color selectedRowBorderColor;
   private Color rowSelectorColor;
   private Color focusedRowSelectorColor;
   private Color selectedRowSelectorColor;
   private Border defaultBorder;

   private Color infoPointColor;
   private Color infoPointTextColor;
   private Color infoPopupColor;
   private Color infoPopupTextColor;
   private Color hyperlinkColor;
   private Color hyperlinkTextColor;
   private Color hyperlinkHoverColor;
   private Color menuTextColor;
   private Color iconColor;
   private Color caretColor;
   private boolean showRequiredIcon;

   private boolean fillEnabled;
   private boolean strokeEnabled;

   private boolean grayscaleFrame;

   /**
    * Built-in theme: gray background, black text, blue links, red errors, one-pixel line borders
    * and SansSerif, with no ThemeSettings, so initialize builds the font by name.
    */
   public Theme2() {
      backgroundColor    = Color.LIGHT_GRAY;
      foregroundColor    = Color.BLACK;
      linkColor          = Color.BLUE;
      errorColor         = Color.RED;

      borderWidth        = 1;
      glowBorders        = false;
      backgroundBorder   = null;
      foregroundBorder   = null;
      linkBorder         = null;
      errorBorder        = null;

      fontName           = "SansSerif";
      fontStyle          = Font.PLAIN;
      // initialize derives the font at this size, so this theme's font is one point.
      fontSize           = 1;
      font               = null;
      embeddedFont       = false;
      textBackground     = null;
      textForeground     = null;
      showBorders        = true;

      filterFull         = null;
      filterPartial      = null;
      filterNone         = null;
      dateFilters        = new HashMap();

      highlightColor     = null;
      highlightTextColor = null;

      unlinkedColor      = null;
      unlinkedTextColor  = null;

      linkedColor        = null;
      linkedTextColor    = null;

      readOnlyColor      = null;
      readOnlyTextColor  = null;

      negativeColor      = null;
      negativeTextColor  = null;

      dateFormat         = "dd.MM.yyyy";

      accentColor        = new Color(0xff, 0xd9, 0xaa, 0x1e);
      focusedRowBorderColor = new Color(0xff, 0x80, 0x40);
      selectedRowColor   = new Color(0xee, 0xf4, 0xfd);
      selectedRowBorderColor = new Color(0x61, 0x8e, 0xd2);
      rowSelectorColor   = new Color(0xef, 0xeb, 0xde);
      focusedRowSelectorColor = new Color(0xff, 0xc0, 0x6f);
      selectedRowSelectorColor = new Color(0x00, 0x3f, 0x90);
      defaultBorder      = BorderFactory.createLineBorder(new Color(128, 128, 128), 1);

      infoPointColor     = null;
      infoPointTextColor = null;
      infoPopupColor     = null;
      infoPopupTextColor = null;
      hyperlinkColor     = null;
      hyperlinkTextColor = null;
      hyperlinkHoverColor = null;
      menuTextColor      = null;
      iconColor          = null;
      caretColor         = null;
      showRequiredIcon    = true;

      fillEnabled        = true;
      strokeEnabled      = true;

      grayscaleFrame     = false;

      initialize();
   }
   
   /**
    * Copies each value from settings, so a null settings object fails at the first getter.
    * settings is stored before initialize runs because initialize reads it to build the font.
    */
   public Theme2(ThemeSettings settings) {
      // defaultBorder and dateFilters do not come from settings and get the same values as in the
      // other constructor.
      defaultBorder      = BorderFactory.createLineBorder(new Color(128, 128, 128), 1);
      dateFilters        = new HashMap();

      this.settings      = settings;
      
      backgroundColor    = settings.getBackgroundColor();
      foregroundColor    = settings.getTextColor();
      linkColor          = settings.getLinkColor();
      errorColor         = settings.getErrorColor();

      // Several fields take their value from a differently named Theme getter, for example
      // caretColor from getTipColor. Keep this mapping in step when either side changes.
      borderWidth        = settings.getBorderWidth();
      glowBorders        = settings.getGlowBorders();
      backgroundBorder   = null; 
      foregroundBorder   = null;
      linkBorder         = null;
      errorBorder        = null;

      fontName           = settings.getFontName();
      fontStyle          = settings.getFontStyle();
      fontSize           = settings.getFontSize();
      embeddedFont       = settings.isAvailable();
      textBackground     = settings.getTextBackground();
      textForeground     = settings.getTextForeground();

      unlinkedColor      = settings.getUnlinkedColor();
      unlinkedTextColor  = settings.getUnlinkedTextColor();

      linkedColor        = settings.getLinkedColor();
      linkedTextColor    = settings.getLinkedTextColor();

      readOnlyColor      = settings.getReadOnlyColor();
      readOnlyTextColor  = settings.getReadOnlyTextColor();

      negativeColor      = settings.getNegativeColor();
      negativeTextColor  = settings.getNegativeTextColor();
      showBorders        = settings.getWrapping();

      // Both highlight colors must be non-null, since equals is called on them below.
      highlightColor     = settings.getSelectionHighlightColor();
      highlightTextColor = settings.getSelectionTextColor();

      // Black on black falls back to the look-and-feel highlight colors

      if (highlightColor.equals(Color.BLACK) && highlightTextColor.equals(Color.BLACK)) {
         highlightColor     = UIManager.getColor("textHighlight");
         highlightTextColor = UIManager.getColor("textHighlightText");
      }

      dateFormat         = settings.getDatePattern();
      
      accentColor        = settings.getHeaderColor();
      focusedRowBorderColor = settings.getFocusedRowBorderColor();
      selectedRowColor   = settings.getSelectedRowColor();
      selectedRowBorderColor = settings.getSelectedRowBorderColor();
      rowSelectorColor   = settings.getRowSelectorColor();
      focusedRowSelectorColor = settings.getFocusedRowSelectorColor();
      selectedRowSelectorColor = settings.getSelectedRowSelectorColor();

      infoPointColor     = settings.getInfoPointColor();
      infoPointTextColor = settings.getInfoPointTextColor();
      infoPopupColor     = settings.getInfoPopupColor();
      infoPopupTextColor = settings.getInfoPopupTextColor();
      hyperlinkColor     = settings.getHyperlinkColor();
      hyperlinkTextColor = settings.getHyperlinkTextColor();
      hyperlinkHoverColor = settings.getHyperlinkHoverColor();
      menuTextColor      = settings.getNoteColor();
      iconColor          = settings.getInfoColor();
      caretColor         = settings.getTipColor();
      showRequiredIcon    = settings.getShowRequiredIcon();

      fillEnabled        = settings.getFillEnabled();
      strokeEnabled      = settings.getStrokeEnabled();
      grayscaleFrame     = settings.getGrayscaleFrame();

      initialize();
   }
   
   /**
    * Drops the settings reference and every cached date filter; the font and borders already built
    * stay, and later getDateFilter calls build new filters.
    */
   public void clearCache() {
      settings = null;
      dateFilters.clear();
   }

   /**
    * Goes through the same path as loaded settings, using whatever the ThemeSettings no-argument
    * constructor supplies.
    */
   public static Theme2 createDefault() {
      return new Theme2(new ThemeSettings());
   }

   /**
    * Runs last in both constructors because every step reads fields they set.
    */
   private void initialize() {
      // Error borders are always framed, whatever glowBorders says.
      backgroundBorder   = createBorder(backgroundColor);
      foregroundBorder   = createBorder(foregroundColor);
      linkBorder         = createBorder(linkColor);
      errorBorder        = createFramedBorder(errorColor);

      if (textBackground == null || textForeground == null) {
         JTextField textField = new JTextField();
         if (textBackground == null) {
	 textBackground = textField.getBackground();
	 }
         if (textForeground == null) {
	 textForeground = textField.getForeground();
	 }
         textField = null;
      }

      // Both branches give a one-point font; deriveFont then sets the style and fontSize, e.g. 12
      // gives a 12-point font. The style is applied here because Font.createFont yields a plain
      // font.
      font = (settings != null) ? createFont(settings) : new Font(fontName, fontStyle, 1);
      font = font.deriveFont(fontStyle, fontSize);

      // One instance per flag combination, returned to every caller of the filter getters.
      filterFull    = new NumberDocumentFilter(true, true);
      filterPartial = new NumberDocumentFilter(false, true);
      filterNone    = new NumberDocumentFilter(false, false);
   }

   private Border createLineBorder(Color color) {
      return new LineBorder(color, borderWidth);
   }

   private Border createGlowBorder(Color color) {
      return new GlowBorder(color);
   }

   /**
    * A 3-pixel outer line in the given color around a 1-pixel white inner line, 4 pixels per side
    * in all.
    */
   private Border createFramedBorder(Color color) {
      return BorderFactory.createCompoundBorder(
            new LineBorder(color, 3),
            new LineBorder(Color.WHITE, 1)
         );
   }

   /**
    * A null color gives an empty border of borderWidth per side, keeping the same insets as a line
    * border; a glow border always takes 4 pixels per side, whatever borderWidth is.
    */
   private Border createBorder(Color color) {
      if (color != null) {
         if (glowBorders) {
            return createGlowBorder(color);
         }
         else {
            return createLineBorder(color);
         }
      }
      else {
         return BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth);
      }
   }

   public Border getBackgroundBorder() {
      return backgroundBorder;
   }

   public Border getForegroundBorder() {
      return foregroundBorder;
   }
   
   public Border getLinkBorder() {
      return linkBorder;
   }
   
   public Border getErrorBorder() {
      return errorBorder;
   }

   /**
    * Embedded TrueType data takes priority. If it fails to load, a message goes to stderr and the
    * named font is used instead. An invalid font name is replaced by the Windows, Mac or other
    * font name, depending on the OS, when that text is non-empty.
    */
   protected static Font createFont(ThemeSettings theme) {
      if (theme.getHasImage()) {
         try {
            return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(theme.getImageData())); 
         }
         catch (FontFormatException ex) {
            System.err.println("Embedded font '" + theme.getFontName() + "' is not a TrueType font. Unable to load.");
         }
         catch (IOException ex) {
            System.err.println("Unable to load embedded font '" + theme.getFontName() + "'. Message: " + ex.getMessage());
         }
      }

      // Reached both when there is no embedded data and when loading it failed. If the name is
      // invalid and the OS-specific name is empty, the invalid name is still used and Font falls
      // back to its default family.
      String fontName = theme.getFontName();
      if (!ThemeSettings.isValidFontName(fontName)) {
         if (Utilities.IS_OS_WINDOWS) {
            if (theme.getWindowsFontName().length() > 0) {
               fontName = theme.getWindowsFontName(); 
            }
         }
         else if (Utilities.IS_OS_MAC) {
            if (theme.getMacFontName().length() > 0) {
               fontName = theme.getMacFontName(); 
            }
         }
         else {
            if (theme.getOtherFontName().length() > 0) {
               fontName = theme.getOtherFontName(); 
            }
         }
      }
      // initialize replaces this one-point size through deriveFont.
      return new Font(fontName, theme.getFontStyle(), 1); 
   }

   public Font getFont() {
      return font;
   }
   
   /**
    * Scales the configured size, not the size of the current font, e.g. fontSize 12 and scale 1.5
    * give 18 points.
    */
   public Font getScaledFont(double scale) {
      return font.deriveFont(fontStyle, fontSize * (float)scale);
   }

   /**
    * Converted on each call, so the result follows the current global grayscale state, including
    * the temporary state set by paintFrame.
    */
   public Color getTextBackground() {
      return GrayscaleSettings.getInstance().toGrayscale(textBackground);
   }
   
   public Color getTextForeground() {
      return GrayscaleSettings.getInstance().toGrayscale(textForeground);
   }

   public Color getUnlinkedColor() {
      return GrayscaleSettings.getInstance().toGrayscale(unlinkedColor);
   }
   
   public Color getUnlinkedTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(unlinkedTextColor);
   }

   public Color getLinkedColor() {
      return GrayscaleSettings.getInstance().toGrayscale(linkedColor);
   }
   
   public Color getLinkedTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(linkedTextColor);
   }

   public Color getReadOnlyColor() {
      return GrayscaleSettings.getInstance().toGrayscale(readOnlyColor);
   }
   
   public Color getReadOnlyTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(readOnlyTextColor);
   }
   
   public Color getNegativeColor() {
      return GrayscaleSettings.getInstance().toGrayscale(negativeColor);
   }
   
   public Color getNegativeTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(negativeTextColor);
   }

   public Color getBackgroundColor() {
      return GrayscaleSettings.getInstance().toGrayscale(backgroundColor);
   }
   
   /**
    * Same instance on every call, built once in initialize.
    */
   public DocumentFilter getFilterFull() {
      return filterFull;
   }

   /**
    * true returns filterNone and false returns filterPartial; filterFull is reachable only through
    * getFilterFull.
    */
   public DocumentFilter getFilterFor(boolean allowDecimals) {
      return allowDecimals ? filterNone : filterPartial;
   }

   /**
    * Each distinct pattern is parsed once and its filter shared. A null pattern fails inside the
    * DateDocumentFilter constructor, so nothing is cached for it.
    */
   public DocumentFilter getDateFilter(String pattern) {
      if (dateFilters.containsKey(pattern)) {
         return (DateDocumentFilter)dateFilters.get(pattern);
      }
      DateDocumentFilter filter = new DateDocumentFilter(pattern);
      dateFilters.put(pattern, filter);
      return filter;
   }

   /**
    * Unlike most colors here, highlight colors are returned without grayscale conversion, as are
    * the accent and row colors.
    */
   public Color getHighlightColor() {
      return highlightColor;
   }
   
   public Color getHighlightTextColor() {
      return highlightTextColor;
   }
   
   public boolean isEmbeddedFont() {
      return embeddedFont;
   }

   /**
    * Each call returns a new document for the given item.
    */
   public Document createDocument(LayoutItem item) {
      return new FilteredDocument(item);
   }
   
   /**
    * Each call wraps the listener in a new StateButton.
    */
   public StateButton createListenerAdapter(ChangeListener listener) {
      return new StateButton(listener);
   }

   public String getDateFormat() {
      return dateFormat;
   }

   public Color getAccentColor() {
      return accentColor;
   }

   public Color getFocusedRowBorderColor() {
      return focusedRowBorderColor;
   }

   public Color getSelectedRowColor() {
      return selectedRowColor;
   }

   public Color getSelectedRowBorderColor() {
      return selectedRowBorderColor;
   }

   public Color getRowSelectorColor() {
      return rowSelectorColor;
   }

   public Color getFocusedRowSelectorColor() {
      return focusedRowSelectorColor;
   }

   public Color getSelectedRowSelectorColor() {
      return selectedRowSelectorColor;
   }

   public Color getInfoPointColor() {
      return GrayscaleSettings.getInstance().toGrayscale(infoPointColor);
   }

   public Color getInfoPointTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(infoPointTextColor);
   }

   public Color getInfoPopupColor() {
      return GrayscaleSettings.getInstance().toGrayscale(infoPopupColor);
   }

   public Color getInfoPopupTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(infoPopupTextColor);
   }

   public Color getHyperlinkColor() {
      return GrayscaleSettings.getInstance().toGrayscale(hyperlinkColor);
   }

   public Color getHyperlinkTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(hyperlinkTextColor);
   }

   public Color getHyperlinkHoverColor() {
      return GrayscaleSettings.getInstance().toGrayscale(hyperlinkHoverColor);
   }

   public Color getMenuTextColor() {
      return GrayscaleSettings.getInstance().toGrayscale(menuTextColor);
   }

   public Color getIconColor() {
      return GrayscaleSettings.getInstance().toGrayscale(iconColor);
   }

   public Color getCaretColor() {
      return GrayscaleSettings.getInstance().toGrayscale(caretColor);
   }

   public boolean isShowRequiredIcon() {
      return showRequiredIcon;
   }

   /**
    * Draws the background-colored outline and then fills the same rectangle with the text
    * background, which covers the inner half of the stroke. With both fill and stroke disabled,
    * nothing is painted and rect comes back unchanged.
    */
   public Rectangle2D paintFrame(Graphics graphics, Rectangle2D rect) {
      if (!fillEnabled && !strokeEnabled) {
         return rect;
      }

      Graphics2D gc = (Graphics2D)graphics.create();

      // Saved so that the global setting can be put back after painting.
      boolean grayscale = GrayscaleSettings.getInstance().isEnabled();

      // Global grayscale is switched to the grayscaleFrame flag only while painting, then restored
      // below.
      GrayscaleSettings.getInstance().setEnabled(grayscaleFrame);

      if (strokeEnabled) {
         Border border = getBackgroundBorder();
         gc.setStroke(new BasicStroke(borderWidth));
         gc.setColor(getBackgroundColor());
         gc.draw(rect);
      }

      if (fillEnabled) {
         gc.setColor(getTextBackground());
         gc.fill(rect);
      }

      GrayscaleSettings.getInstance().setEnabled(grayscale);

      gc.dispose();

      // Insets the result by one pixel on the left and right only, e.g. (10, 20, 100, 30) becomes
      // (11, 20, 98, 30).
      return grow(rect, -1, 0);
   }

   /**
    * Positive amounts enlarge the rectangle on both sides and negative ones shrink it; a new
    * rectangle is returned and rect is left unchanged.
    */
   public Rectangle2D grow(Rectangle2D rect, int gx, int gy) {
      return new Rectangle2D.Double(
            rect.getX() - gx,
            rect.getY() - gy,
            rect.getWidth() + gx * 2,
            rect.getHeight() + gy * 2
         );
   }

   /**
    * With error, wraps the link border inside the framed error border in a new compound border,
    * adding 4 pixels per side; otherwise returns the shared link border.
    */
   public Border linkBorderFor(boolean error) {
      if (error) {
         return BorderFactory.createCompoundBorder(
               getErrorBorder(),
               getLinkBorder()
            );
      }
      else {
         return getLinkBorder();
      }
   }

   public Border backgroundBorderFor(boolean error) {
      if (error) {
         return BorderFactory.createCompoundBorder(
               getErrorBorder(),
               getBackgroundBorder()
            );
      }
      else {
         return getBackgroundBorder();
      }
   }

   public Border foregroundBorderFor(boolean error) {
      if (error) {
         return BorderFactory.createCompoundBorder(
               getErrorBorder(),
               getForegroundBorder()
            );
      }
      else {
         return getForegroundBorder();
      }
   }

   /**
    * Builds the same combination as backgroundBorderFor.
    */
   public Border secondaryBackgroundBorderFor(boolean error) {
      if (error) {
         return BorderFactory.createCompoundBorder(
               getErrorBorder(),
               getBackgroundBorder()
            );
      }
      else {
         return getBackgroundBorder();
      }
   }
}
