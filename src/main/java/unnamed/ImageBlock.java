/*
 * Shows an image inside a form control's area and keeps it in step with a bound value. bind
 * accepts a BinaryField or ChoiceItem and decodes it through resolveImage. It also registers an
 * ImageChangeListener that re-resolves the image and repaints after later changes; unbind reverses
 * that. paintComponent passes the current image and the scale set by setScale to the static
 * drawImage, which drawSource also uses without a component. When the insert button is active, a
 * click opens a file chooser, and loadImage writes the file's bytes into the bound value; this
 * needs both a bound source and a filter set through setStyle.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.ImageFileFilter;

/**
 * Draws a control's image scaled into its area and can be bound to a BinaryField or ChoiceItem
 * value. When the control is clipped and its form is not read-only, it also offers a hover button
 * for picking an image file.
 */
public final class ImageBlock extends JComponent implements LayoutItem, MouseListener, MouseMotionListener
{
    /**
     * Colours and borders come from here; drawImage only draws the empty-area fill when this is
     * non-null.
     */
    Theme2 theme;
    ImageControl control;

    // сведения о размере изображения
    private Rectangle2D.Float bounds;

    private String elementName = "";

    /**
     * Current picture, replaced by bind and by ImageChangeListener; null leaves only the
     * placeholder fill.
     */
    Image image;

    /**
     * Decided once in the constructor; unbind drops the button but keeps this flag, so clicks
     * still reach chooseImage.
     */
    private boolean showInsertButton = false;

    // текущий масштаб представления, учитывается на двух осях
    private double scaleX = 1.0;
    private double scaleY = 1.0;

    // исходный источник данных, которые уже интерпретированы и загружены
    // в image
    protected ValueNode source = null;
    // главный обработчик свойства
    private ImageChangeListener propertyListener = null;

    //кнопка вставки фонового изображения
    private JButton insertButton = null;

    /**
     * Set through setStyle; it gates visibility in passesFilter and must be present for
     * chooseImage to store a file.
     */
    private DataModule visibilityFilter = null;


    public ImageBlock(Theme2 theme, ImageControl control)
    {
        this.theme = theme;
        this.control = control;

        // Interned once here so getInternedName hands back a shared instance.
        elementName = control.getKeyName().intern();
        bounds = control.getBounds();
        image = control.getImage();

        showInsertButton = control.isClipped() && !control.isFormReadOnly();

        initComponents();
    }

    /**
     * Only drops references; unlike unbind, it neither removes the value listener nor unfreezes
     * the source.
     */
    @Override
    public void clearBinding()
    {
        theme = null;
        control = null;
        source = null;
        visibilityFilter = null;
        propertyListener = null;
        insertButton = null;
    }

    private void initComponents()
    {
        setOpaque(false);
        addMouseListener(this);
        addMouseMotionListener(this);
        if (showInsertButton)
        {
            ImageIcon icon = Resources2.getIcon("insert_image.icon");
            insertButton = new JButton(icon);
            insertButton.setOpaque(false);
            insertButton.setVisible(false);
            // The button is square, with its side equal to its preferred height, and stays hidden
            // until the pointer enters the block.
            Dimension prefSize = insertButton.getPreferredSize();
            insertButton.setSize(new Dimension(prefSize.height, prefSize.height));
            // The block also listens on the button, so a click on the button reaches mouseClicked
            // and opens the chooser.
            insertButton.addMouseListener(this);
            add(insertButton);
        }
    }

    // ---------------------- Camera -----------------------------------------

    /* Вывод картинки на объект рисования. Вывод зависит от установленных значений режимов
    отображения: картинка растягивается по одному или обоим направлениям либо
    выравнивается по центру, по левому и правому краям, по верхнему и нижнему. */

    @Override
    public void paintComponent(Graphics g)
    {
        // Paints over the whole component at the scale last given to setScale; drawImage gets
        // copies of the scale values, so these fields stay unchanged.
        drawImage(g, control, image, new Rectangle2D.Double(0, 0, getWidth(), getHeight()), scaleX, scaleY, theme);
    }

    /**
     * scaleX and scaleY arrive as the view scale and are reworked into the draw scale. isDisplayed
     * stretches the width to the area and isTiled stretches the height. An axis that is not
     * stretched gets 0.75 of its scale; if the other axis is stretched, it first follows that axis
     * to keep the aspect ratio, and both shrink if it overflows. Example: image 200x100, area
     * 100x100, scales 1 and 1, only isDisplayed set: scaleX 0.5, scaleY 0.5, drawn height 50,
     * centred at y 25 when alignY is 0.
     */
    public static void drawImage(Graphics g, ImageControl control, Image image,
                                 Rectangle2D bounds, double scaleX, double scaleY, Theme2 theme)
    {
        // Works on a copy so the rendering hints do not reach the caller's Graphics; the copy is
        // disposed at the end.
        Graphics2D gfx = (Graphics2D) g.create();
        
        if (image != null)
        {
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);
            gfx.setRenderingHint(RenderingHints.KEY_RENDERING,
                                 RenderingHints.VALUE_RENDER_QUALITY);

            // первоначальное размещение картинки
            double dX = bounds.getX(), dY = bounds.getY(),
                   imageWidth = image.getWidth(null),
                   imageHeight = image.getHeight(null),
                   ratio = imageWidth / imageHeight;

            // поскольку вариант "растянуть картинку по двум направлениям
            // без повторений" всегда является первым кандидатом на отображение,
            // то в этом случае сразу определяем масштаб

            if (control.isDisplayed())
            {
                // The width is stretched to the area; nToX is the ratio of the new horizontal
                // scale to the incoming one.
                dX = bounds.getX();
                double newScaleX = bounds.getWidth() / imageWidth;
                double nToX = newScaleX / scaleX;
                scaleX = newScaleX;

                // Dividing by 0.75 here cancels the 0.75 applied in the height branch below, so
                // scaleY ends as the incoming scaleY times nToX and the aspect ratio is kept.
                if (!control.isTiled())
                    scaleY *= nToX / 0.75;
            }
            if (control.isTiled())
            {
                dY = bounds.getY();
                double newScaleY = bounds.getHeight() / imageHeight;
                double nToY = newScaleY / scaleY;
                scaleY = newScaleY;

                // The division by 0.75 likewise cancels the 0.75 that the not-isDisplayed branch
                // applies to scaleX.
                if (!control.isDisplayed())
                    scaleX *= nToY / 0.75;
            }
            // Width not stretched: the scale drops to 0.75 of the incoming scale, or of the
            // height-following scale, and imageWidth becomes the drawn width.
            if (!control.isDisplayed())
            {
                // уменьшение по ширине
                scaleX *= 0.75;
                imageWidth *= scaleX;

                // The width can only overflow here when the height was stretched; both scales
                // shrink by one factor so the image fits the width, and the vertical position must
                // be redone from the new drawn height.
                if (control.isTiled() && (imageWidth > bounds.getWidth()))
                {
                    double newScale = bounds.getWidth() / imageWidth;
                    imageWidth = bounds.getWidth();
                    scaleX *= newScale;
                    scaleY *= newScale;
                    imageHeight *= scaleY;

                    // означает необходимость перепозиционирования
                    switch (control.getAlignY())
                    {
                        case 0:
                        {
                            dY = bounds.getY() + (bounds.getHeight() - imageHeight) / 2;
                            break;
                        }
                        case 1:
                        {
                            dY = bounds.getY();
                            break;
                        }
                        case 3:
                        {
                            dY = bounds.getY() + (bounds.getHeight() - imageHeight);
                            break;
                        }
                    }
                }

                // alignX 0 centres, 10 keeps the left edge and 11 keeps the right edge; any other
                // value leaves dX at the area's left. Example: area width 100 and drawn width 60
                // with alignX 11 give dX = x + 40.
                switch (control.getAlignX())
                {
                    case 0:
                    {
                        dX = bounds.getX() + (bounds.getWidth() - imageWidth) / 2;
                        break;
                    }
                    case 10:
                    {
                        dX = bounds.getX();
                        break;
                    }
                    case 11:
                    {
                        dX = bounds.getX() + (bounds.getWidth() - imageWidth);
                        break;
                    }
                }
            }
            // Height not stretched: the drawn height is the source height times the reduced
            // scaleY.
            if (!control.isTiled())
            {
                // уменьшение по высоте
                scaleY *= 0.75;
                double imageDstHeight = imageHeight * scaleY;

                // The height can only overflow when the width was stretched; both scales shrink so
                // the height fits, and the horizontal position is redone with the new drawn width.
                if (control.isDisplayed() && (imageDstHeight > bounds.getHeight()))
                {
                    double newScale = bounds.getHeight() / imageDstHeight;
                    imageDstHeight = bounds.getHeight();
                    scaleY *= newScale;
                    scaleX *= newScale;
                    // imageWidth is still the source width here, because the width branch above is
                    // skipped whenever isDisplayed holds.
                    double imageDstWidth = imageWidth * scaleX;

                    // означает необходимость перепозиционирования
                    switch (control.getAlignX())
                    {
                        case 0:
                        {
                            dX = bounds.getX() + (bounds.getWidth() - imageDstWidth) / 2;
                            break;
                        }
                        case 10:
                        {
                            dX = bounds.getX();
                            break;
                        }
                        case 11:
                        {
                            dX = bounds.getX() + (bounds.getWidth() - imageDstWidth);
                            break;
                        }
                    }
                }

                // Uses the same vertical rules as above on the drawn height; this runs whenever
                // the height is not stretched, including after an overflow shrink.
                switch (control.getAlignY())
                {
                    case 0:
                    {
                        dY = bounds.getY() + (bounds.getHeight() - imageDstHeight) / 2;
                        break;
                    }
                    case 1:
                    {
                        dY = bounds.getY();
                        break;
                    }
                    case 3:
                    {
                        dY = bounds.getY() + (bounds.getHeight() - imageDstHeight);
                        break;
                    }
                }
            }

            // Translating before scaling keeps dX and dY in area units while the image's own
            // pixels are multiplied by the scales.
            AffineTransform transform = new AffineTransform();

            transform.translate(dX, dY);
            transform.scale(scaleX, scaleY);
            gfx.drawImage(image, transform, null);

            gfx.setRenderingHint(RenderingHints.KEY_RENDERING,
                                 RenderingHints.VALUE_RENDER_SPEED);
        }
        else if (control.isClipped() && !control.isFormReadOnly() && theme != null)
        {
            // With no image, an editable clipped control shows its area filled with the theme's
            // text background; drawSource passes a null theme and so never draws this.
            gfx.setColor(theme.getTextBackground());
            GeneralPath path = new GeneralPath();
            path.append(new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                                               bounds.getWidth(), bounds.getHeight()), false);
            gfx.fill(path);
            path = null;
        }

        gfx.dispose();
    }


    /**
     * Draws without a component at the control's bounds and scale 1: the control's own image when
     * there is no source, otherwise the image decoded from the source.
     */
    public static void drawSource(Graphics g, ImageControl control, ValueNode source)
    {
        Image image = null;

        if (source == null)
            image = control.getImage();
        else
            image = resolveImage(control, source);

        drawImage(g, control, image, control.getBounds(), 1.0, 1.0, null);
    }
    
    /**
     * A ChoiceItem's text is loaded as a URL, and a BinaryField's bytes are decoded only while it
     * is not resolved. Every other case, including a resolved BinaryField or any other node type,
     * gives null, which drawImage treats as no image.
     */
    static Image resolveImage(ImageControl control, ValueNode source)
    {
        if (source instanceof ChoiceItem)
        {
            String url = ((ChoiceItem) source).getText();

            return control.loadImageFromUrl(url);
        }
        else if (source instanceof BinaryField)
        {
            if (!source.isResolved())
            {
                return control.loadImageFromBytes(((BinaryField) source).getBytes());
            }
        }

        return null;
    }


    
    // ----------------------- LayoutItem ------------------------------------

    @Override
    public void setVisible(boolean value)
    {
        // The filter can only hide: a true request becomes false when passesFilter fails, and a
        // false request stays false.
        if (!passesFilter())
            value = false;
        
        super.setVisible(value);
    }
    
    /**
     * Everything passes when there is no filter or no form node; otherwise matchesVisible decides
     * from the node's priority.
     */
    private boolean passesFilter()
    {
        boolean result = true;
        
        if (visibilityFilter != null && getFormNode() != null)
        {
            result = visibilityFilter.matchesVisible(getFormNode().getPriority());
        }
        
        return result;
    }

    @Override
    public void setStyle(DataModule filter)
    {
        visibilityFilter = filter;
    }

    @Override
    public Rectangle2D getRectangle()
    {
        return bounds;
    }

    @Override
    public void setScale(double hor, double vert)
    {
        // Casting truncates toward zero, e.g. x 10.6 at scale 1.5 gives 15.9 and then 15. The
        // scale is kept for paintComponent, and the model-space bounds stay as they are.
        int x = (int) (bounds.getX() * hor);
        int y = (int) (bounds.getY() * vert);
        int width = (int) (bounds.getWidth() * hor);
        int height = (int) (bounds.getHeight() * vert);

        scaleX = hor;
        scaleY = vert;

        super.setBounds(x, y, width, height);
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
        return elementName.intern();
    }

    @Override
    public void shiftVertical(float dY)
    {
        // Moves the model-space rectangle and writes it back to the control; the component's pixel
        // bounds only follow at the next setScale.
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
        // The copy gets a cloned control and the same theme; source and listener are not carried
        // over, and the image and bounds are read from the cloned control.
        return new ImageBlock(theme, (ImageControl) control.clone());
    }


    // ------------------------ Content --------------------------------------

    // отсоединить элемент интерфейс от значения
    @Override
    public void unbind()
    {
        // Unfreezes the value and detaches the listener registered in bind; dropping the listener
        // makes a later bind create a fresh one.
        if (source != null)
        {
            source.setFrozen(false);
            source.removeValueListener(propertyListener);
            source = null;
            propertyListener = null;
        }
        // The button is removed for good. The mouse handlers check for null, while mouseClicked
        // still opens the chooser, which then stores nothing because source is null.
        if (insertButton != null)
        {
            remove(insertButton);
            insertButton = null;
        }
    }

    @Override
    public void bind(ValueNode node)
    {
        // проверить допустимый тип объекта

        if (node instanceof BinaryField || node instanceof ChoiceItem)
        {
            source = node;

            // при каскадных разворотах данные еще не приведены к рабочему виду,
            // придется сохранить связь с настоящим источником для последующего
            // обновления
            PropHelper.setAttachmentProps(source, this);

            // Decoded right away so the first paint already has the picture.
            this.image = resolveImage(control, source);

            // A disabled value hides the block; setVisible may also hide it through the filter.
            setVisible(source.isEnabled());

            // создать
            if (propertyListener == null)
                propertyListener = new ImageChangeListener(this);

            // From here on ImageChangeListener reloads the image and visibility on each change of
            // the value; the listener object is reused if one already exists.
            source.addValueListener(propertyListener);
        }
    }


    // ------------------------------------------------------------------------

    @Override
    public void setIndex(int layer)
    {
        // нет компонентов с несколькими контроллами
    }

    @Override
    public Object getFieldValue()
    {
        return null;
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


    // -----------------------Selection--------------------------------------------------

    @Override
    public String getControlId()
    {
        return getFormNode().getDisplayName();
    }

    @Override
    public boolean isValueValid()
    {
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l)
    {
    }
    
    // ----------------------------------------------------------------------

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

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Hovering shows the button and switches to the theme's foreground border; mouseExited
        // restores the background border.
        if (showInsertButton && insertButton != null)
        {
            setBorder(theme.getForegroundBorder());
            insertButton.setVisible(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        if (showInsertButton && insertButton != null)
        {
            insertButton.setVisible(false);
            setBorder(theme.getBackgroundBorder());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Any click on the block or on the button, since both report here, opens the file chooser.
        if (showInsertButton)
            chooseImage();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {

    }

    @Override
    public void mouseReleased(MouseEvent e)
    {

    }



    @Override
    public void mouseDragged(MouseEvent e)
    {

    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        if (showInsertButton && insertButton != null)
        {
            // Centres the button under the pointer by shifting the point by half the button's
            // size; e.g. a 24x24 button at pointer (50,30) goes to (38,18).
            Point position = e.getPoint();
            Dimension dim = insertButton.getSize();
            position.translate(-dim.width / 2, -dim.height / 2);
            insertButton.setLocation(position);
        }
    }



    /**
     * The chooser offers only files that ImageFileFilter accepts, with the all-files choice
     * removed. A chosen file is stored only when both a filter and a bound source exist; otherwise
     * the choice is dropped without a message.
     */
    public void chooseImage()
    {
        JFileChooser fc = new JFileChooser();

        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new ImageFileFilter());

        if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
        {
            if (visibilityFilter != null && source != null)
                loadImage(fc.getSelectedFile());
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, decodes it and then stores the raw
     * bytes as the bound value. The decode runs before setValue, so if it throws an IOException
     * the value is left unchanged and an error dialog is shown.
     */
    private void loadImage(File file)
    {
        
        String caption = file.getName();

        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
        }
        catch(FileNotFoundException ex)
        {
            // A file that cannot be opened ends here with a dialog; no stream was opened, so
            // nothing needs closing.
            Dialogs.showError("Unable to open file '" + file.getAbsolutePath() 
                    + "'\nError: " + ex.getMessage());
            return;
        }
        
        final byte[] buf = new byte[1024];
        try
        {
            int c;

            while ((c = bis.read(buf)) != -1)
                baos.write(buf, 0, c);

            baos.flush();
            byte[] payload = baos.toByteArray();
            Image image = ImageLibrary.readImage(new ByteArrayInputStream(payload));
            source.setValue(payload);
            
            // Marks the data as changed and queues an invalidate and repaint on the event thread.
            visibilityFilter.markChanged();
            SwingUtilities.invokeLater(new ImageBlockRefresher(this));
        }
        catch(IOException ex)
        {
            Dialogs.showError("Unable to read file '" + file.getAbsolutePath() 
                    + "'\nError: " + ex.getMessage());
        }
        finally
        {
            // Close errors are ignored, because by this point the payload has either been stored
            // or the read has already failed.
            try 
            { 
                if (bis != null)
                    bis.close();
                if (baos != null) 
                    baos.close(); 
            } 
            catch (IOException ex) {}
        }
    }
}
