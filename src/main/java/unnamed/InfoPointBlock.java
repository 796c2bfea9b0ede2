/*
 * Shows a small filled marker carrying a caption, with a popup of extra content while the pointer
 * hovers over it. loadContent turns a content string into a LinkPane for URLs or HTML and into a
 * TextTip for plain text. bind reads a TextItem2 value of the form caption|content, paints the
 * caption and swaps the popup when content follows the bar. setScale sizes the marker and moves
 * the popup into the nearest JLayeredPane's modal layer. computeLocation places the popup beside
 * the marker according to the control's placement.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class InfoPointBlock extends JComponent implements LayoutItem, MouseListener
{
    protected Theme2 theme;
    protected TextControl control;

    // сведения о размере элемента
    protected Rectangle2D.Float bounds;
    protected int alignment;
    /**
     * Caption painted on the marker and returned by getFieldValue; bind sets it, and so does
     * splitCaption as a side effect.
     */
    protected String text;
    protected Color fillColor, textColor;

    // текущий масштаб представления, учитывается на двух осях
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;

    /**
     * Stops mouseEntered from resizing and reshowing a popup that is already showing.
     */
    protected boolean hovering = false;

    protected TextItem2 source = null;
    protected ChangeWatcher listener = null;

    /**
     * Popup content; once setScale has run, it lives in a layered pane rather than in this
     * component.
     */
    protected JTextComponent textView;

    public InfoPointBlock(Theme2 theme, TextControl control)
    {
        this.theme = theme;

        this.control = control;

        bounds = control.getBounds();
        alignment = control.getPlacement();

        setUp();
    }

    /**
     * Only drops references; unlike unbind, it neither removes the listener from the source nor
     * unfreezes it, and textView stays where it is.
     */
    @Override
    public void clearBinding()
    {
        theme = null;
        control = null;
        source = null;
        listener = null;
    }

    private void setUp()
    {
        setOpaque(false);

        fillColor = theme.getInfoPointColor();
        textColor = theme.getInfoPointTextColor();

        // Builds the first popup from the control's own text; textView is still null here, so a
        // LinkPane failure falls back to a TextTip.
        loadContent(control.getText());
        textView.setVisible(false);

        addMouseListener(this);
    }

    // ---------------------- Camera -----------------------------------------

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D gfx = (Graphics2D) g.create();

        Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());

        gfx.setColor(fillColor);
        gfx.fill(rect.getBounds2D());

        // The whole area takes the fill colour and the caption is drawn inside a 2-pixel inset,
        // e.g. a 20x20 marker draws its text in the 16x16 square at (2,2).
        rect.grow(-2, -2);
        Rectangle2D r = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

        gfx.setColor(textColor);
        paintText(gfx, r, scaleX, scaleY, text, theme.getFont());
        gfx.dispose();
    }

    /**
     * Drawing is handed to TextPainter2.drawTextWithFont with the given scale and font and a final
     * argument of 0.
     */
    public static void paintText(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, String text, Font font)
    {
        Graphics2D gfx = (Graphics2D) g.create();

        TextPainter2.drawTextWithFont(g, bounds, scaleX, scaleY, text, font, 0);

        gfx.dispose();
    }


    // ----------------------- LayoutItem ------------------------------------


    @Override
    public void setStyle(DataModule dataModule) {
        
    }

    @Override
    public Rectangle2D getRectangle()
    {
        return bounds;
    }

    // при изменении значения изменить scale для того, чтобы правильным образом
    // расставить элементы
    @Override
    public void setScale(double hor, double vert)
    {
        // The marker's pixel bounds are the model bounds times the scale, truncated to ints.
        int x = (int) (bounds.getX() * hor);
        int y = (int) (bounds.getY() * vert);
        int width = (int) (bounds.getWidth() * hor);
        int height = (int) (bounds.getHeight() * vert);

        scaleX = hor;
        scaleY = vert;

        super.setBounds(x, y, width, height);

        // Needs a parent and a JLayeredPane ancestor. The popup goes to that pane at MODAL_LAYER
        // so it draws above the form; whenever its parent differs from this component's, it is
        // added again, and Container.add first detaches it from its old parent.
        if (!getParent().equals(textView.getParent()))
        {
            JComponent p = findLayeredPane();
            p.add(textView, JLayeredPane.MODAL_LAYER);
        }
        // The popup is placed from the marker's new pixel position and size.
        textView.setLocation(new Point(computeLocation(new Point(x, y), new Dimension(width, height))));
    }

    /**
     * Returns the popup's top-left corner from the marker's corner and size and the popup's
     * preferred size. Placement 0 puts it right of the marker with tops aligned, 1 below with
     * lefts aligned, 2 left with tops aligned, 3 below with rights aligned. 4 puts it left with
     * bottoms aligned, 5 above with rights aligned, 6 above with lefts aligned and 7 right with
     * bottoms aligned; any other value gives (0,0). Example: a marker at (300,50) sized 20x20 and
     * a popup of 150x80 with placement 3 give (170,70).
     */
    private Point computeLocation(Point path, Dimension dim)
    {
        byte alignment = control.getPlacement();

        Dimension fact = textView.getPreferredSize();

        Point result = new Point();
        switch (alignment)
        {
            case 0:
            {// задан размер основного компонента
                result = new Point(path.x + (int) dim.getWidth(), path.y);
                break;
            }
            case 1:
            {
                result = new Point(path.x, path.y + (int) dim.getHeight());
                break;
            }
            case 2:
            {
                result = new Point(path.x - (int) fact.getWidth(), path.y);
                break;
            }
            case 3:
            {
                result = new Point(path.x - (int) fact.getWidth() + (int) dim.getWidth(),
                        path.y + (int) dim.getHeight());
                break;
            }
            case 4:
            {
                result = new Point(path.x - (int) fact.getWidth(),
                        path.y - (int) fact.getHeight() + (int) dim.getHeight());
                break;
            }
            case 5:
            {
                result = new Point(path.x - (int) fact.getWidth() + (int) dim.getWidth(),
                        path.y - (int) fact.getHeight());
                break;
            }
            case 6:
            {
                result = new Point(path.x, path.y - (int) fact.getHeight());
                break;
            }
            case 7:
            {
                result = new Point(path.x + (int) dim.getWidth(),
                        path.y - (int) fact.getHeight() + (int) dim.getHeight());
                break;
            }
        }

        return result;
    }

    @Override
    public int getMaxLength()
    {
        return 0;
    }

    @Override
    public int getIndex()
    {
        return -1;
    }

    @Override
    public String getInternedName()
    {
        return control.getKeyName();
    }

    @Override
    public void shiftVertical(float dY)
    {
        bounds.y += dY;

        control.setBounds(bounds);
    }

    @Override
    public void shiftHorizontal(float dX)
    {
        bounds.x += dX;

        control.setBounds(bounds);
    }

    @Override
    public Object clone()
    {
        return new InfoPointBlock(theme, (TextControl) control.clone());
    }


    // ------------------------ Content --------------------------------------

    @Override
    public void setIndex(int layer)
    {
        // нет компонентов с несколькими контроллами
    }

    @Override
    public Object getFieldValue()
    {
        // Only the caption part, not the popup content after the bar.
        return text;
    }

    @Override
    public void setFieldValue(Object text)
    {
    }

    @Override
    public void setSelectable(boolean selectable)
    {
    }

    @Override
    public SceneNode getFormNode()
    {
        return control;
    }

    // отсоединить элемент интерфейс от значения
    @Override
    public void unbind()
    {
        if (source != null)
        {
            source.setFrozen(false);
            source.removeValueListener(listener);

            source = null;
            listener = null;
        }
    }

    @Override
    public void bind(ValueNode node)
    {
        // Other value types are ignored.
        if (node instanceof TextItem2)
        {
            source = (TextItem2) node;

            PropHelper.setAttachmentProps(node, this);

            // Full text first; splitCaption then trims it to the part before the first bar when
            // there is one.
            text = source.getText();

            String path = splitCaption(text);
            // Content after the bar replaces the popup; with no bar, or nothing after it, the
            // popup stays. Example: "Note|<b>more</b>" gives caption "Note" and an HTML LinkPane.
            if (path.length() > 0)
            {
                JTextComponent old = textView;
                loadContent(path);
                // A new popup takes the old one's place in the layered pane and is positioned; if
                // the old one had no parent yet, the next setScale adds the new one.
                if (old != textView)
                {
                    textView.setVisible(false);
                    Container p = old.getParent();
                    if (p != null)
                    {
                        p.remove(old);
                        p.add(textView, JLayeredPane.MODAL_LAYER);
                        textView.setLocation(computeLocation(getLocation(), getSize()));
                    }
                }
            }

            // A disabled value hides the marker.
            setVisible(source.isEnabled());

            if (listener == null)
                listener = new ChangeWatcher(this);

            // ChangeWatcher is registered on the value; one instance is reused across binds.
            source.addValueListener(listener);
        }
    }


    // -----------------------Selection--------------------------------------------------

    @Override
    public String getControlId()
    {
        return getFormNode().getDisplayName();
    }

    @Override
    public boolean isValueValid()
    {
        // Validity follows the value's enabled flag, and an unbound marker counts as valid.
        if (source != null)
        {
            return source.isEnabled();
        }
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l)
    {

    }

    @Override
    public int getIndex2()
    {
        return -1;
    }

    @Override
    public void setIndex2(int index)
    {
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public void setClickable(boolean value, MouseListener listener)
    {
    }

    @Override
    public void setReadOnly(boolean value)
    {
    }

    @Override
    public boolean isTableCell()
    {
        return false;
    }

    @Override
    public void setTableCell(boolean tableCell)
    {
    }



    // ---------------------------------------------------------------------

    private JComponent findLayeredPane()
    {
        // Walks up through the parents; each ancestor below the pane must be a JComponent because
        // of the cast. Returns null when there is no JLayeredPane above.
        JComponent c = (JComponent) getParent();

        while (c != null)
        {
            if (c instanceof JLayeredPane)
                return c;

            c = (JComponent) c.getParent();
        }

        return null;
    }

    /**
     * Splits at the first bar only, so later bars stay in the content. The part before the bar
     * goes into text and the part after is returned; with no bar, text is untouched and an empty
     * string comes back.
     */
    protected String splitCaption(String path)
    {
        String result = "";

        // разбить строку
        int index = path.indexOf("|");

        if (index != -1)
        {
            text = path.substring(0, index);
            result = path.substring(index + 1);
        }
        return result;
    }

    /**
     * A valid URL is loaded into a LinkPane. Otherwise HTML text becomes a LinkPane and plain text
     * a TextTip. If LinkPane throws IOException, textView keeps its previous value, or becomes a
     * TextTip of the path when there is none.
     */
    protected void loadContent(String path)
    {
        URL url = null;

        try
        {

            // Proxy use is switched on only for the URL attempt and is switched off in finally on
            // every path.
            ProxyManager.enable(true);
            // new URL throws MalformedURLException for a string without a known protocol, which
            // sends plain and HTML text to the catch branch.
            url = new URL(path);

            try
            {
                textView = new LinkPane(this, url, theme);
            }
            catch (IOException ex)
            {
                if (textView == null)
                    textView = new TextTip(this, path, theme);
            }
        }
        catch (MalformedURLException murlex)
        {
            // Это не ссылка
            if (TextStyleControl.isHtmlText(path))
            {
                textView = new LinkPane(this, path, theme);
            }
            else
            {
                textView = new TextTip(this, path, theme);
            }
        }
        finally
        {
            ProxyManager.disable(true);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        if (!hovering && !textView.isVisible())
        {
            hovering = true;

            // The popup is sized to its preferred size each time it opens, so changed content gets
            // room.
            textView.setSize(textView.getPreferredSize());
            textView.setVisible(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // Clearing the flag lets the next entry show the popup again.
        hovering = false;

        if (textView.isVisible())
            textView.setVisible(false);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Looks up the text under the key QFInfoPoint.<key>.text in the Framework resources.
     */
    protected static String lookupText(String key)
    {
        return Resources.getString("Framework", "QFInfoPoint." + key + ".text");
    }
}
