/*
 * Builds pages in memory from the binary forms that their read methods take, renders them through
 * PageRenderer2 into a list of Sketch pages, and checks the result. The checks cover one component
 * class per control type, page art painted by the sketch's renderer, glyph bounds for text that
 * runs past the page edge, and dropping a page that has no layout page. A last test checks the
 * font and colours that Theme2 takes from ThemeSettings, with the global grayscale switch off and
 * on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Rendering a page: its art goes to the sketch's renderer and one component is created per
 * element type; themes give the field colours and fonts.
 */
public class PageRenderTest {

    /** A vector page of the given size with no elements, read as the QDF reader does. */
    private static GroupElement group(float w, float h) throws IOException {
        // Same layout as ModelFormBuilder.page, but both transform masks are 0, so no transform
        // floats follow them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeFloat(w);
        out.writeFloat(h);
        out.writeByte(0); // start transform
        out.writeByte(0); // end transform
        out.writeInt(0);  // children
        GroupElement g = new GroupElement();
        g.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return g;
    }

    /** Adds a PNG under key to the layout's image library (its own stream format). */
    private static void addImage(Project layout, String key, BufferedImage img) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(chunk);
        // The inner chunk holds one entry (count 1, key, PNG length and bytes), and the whole is
        // prefixed with the chunk's length.
        c.writeInt(1);
        c.writeUTF(key);
        c.writeInt(png.size());
        c.write(png.toByteArray());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(all);
        a.writeInt(chunk.size());
        a.write(chunk.toByteArray());
        layout.getImages().read(new DataInputStream(new ByteArrayInputStream(all.toByteArray())));
    }

    private static List render(Document2 doc) {
        // The graphics configuration comes from a 1x1 offscreen image, so no screen device is
        // needed.
        GraphicsConfiguration gc = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getDeviceConfiguration();
        List pages = new ArrayList();
        // Each rendered page is appended to pages, which the callers inspect.
        PageRenderer2.renderInto(null, doc, pages, null, gc);
        return pages;
    }

    @Test
    public void pageRendersArtAndComponentsPerType() throws Exception {
        // A layout with one page, sized 200 x 100 like the document's vector page added below.
        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        PageModel page = layout.getPage(0);
        page.setPageWidth(200);
        page.setPageHeight(100);
        BufferedImage art = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D ag = art.createGraphics();
        ag.setColor(Color.RED);
        ag.fillRect(0, 0, 20, 10);
        ag.dispose();
        addImage(layout, "art", art);
        // The page's art is the 20 x 10 red image, stored under the key "art".
        page.setImageName("art");

        TextStyleControl label = new TextStyleControl(page);
        label.setBounds(new Rectangle2D.Float(10, 10, 60, 20));
        page.addControl(label);
        ShadowStyle shade = new ShadowStyle(page);
        shade.setBounds(new Rectangle2D.Float(10, 40, 60, 20));
        page.addControl(shade);
        TintNode frame = new TintNode(page);
        frame.setBounds(new Rectangle2D.Float(100, 10, 60, 20));
        page.addControl(frame);

        Document2 doc = new Document2(null);
        doc.setLayout(layout);
        doc.addObject(group(200, 100));
        List pages = render(doc);

        assertEquals(1, pages.size());
        Sketch sketch = (Sketch) pages.get(0);
        List kinds = new ArrayList();
        for (Object c : sketch.getChildren()) {
            kinds.add(c.getClass());
        }
        // Each of the three controls is expected to show up as its own component class.
        assertTrue(kinds.contains(CheckLinkComponent.class));
        assertTrue(kinds.contains(ShapeComponent2.class));
        assertTrue(kinds.contains(ShapeComponent3.class));

        BufferedImage out = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        // as the viewer's page images do, the clip is set before the page is painted
        g.setClip(0, 0, 200, 100);
        sketch.getRenderer().paint(g);
        g.dispose();
        // The centre pixel (100, 50) lies outside the art's own 20 x 10 size, so the test expects
        // the art to be drawn across the whole page.
        assertEquals(Color.RED.getRGB(), out.getRGB(100, 50));
    }

    /** Page art text whose glyph runs past the page's right edge is drawn, as a path there is. */
    @Test
    public void textCrossingThePageEdgeIsDrawn() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // a flagged vector font of level 1 whose one glyph, "A", is the unit square
        out.writeUTF("");
        out.writeUTF("");
        out.writeByte(0);
        out.writeInt(1);
        out.writeInt(1);
        out.writeFloat(0);
        out.writeFloat(0);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt('A');
        out.writeFloat(0);
        float[][] square = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
        out.writeInt(square.length);
        for (int i = 0; i < square.length; i++) {
            out.writeByte(i == 0 ? 0 : i == square.length - 1 ? 0x81 : 1);
            out.writeFloat(square[i][0]);
            out.writeFloat(square[i][1]);
        }
        Zone font = new Zone();
        // The Zone read from these bytes serves as the font that the page text uses.
        font.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        // a 200 x 100 page whose one child is the text "A" at 20 times its size, anchored at
        // (190, 50), so its glyph spans x 190 to 210
        bytes.reset();
        // Page size 200 x 100 with identity transforms as in ModelFormBuilder.page, followed by
        // one child.
        out.writeFloat(200);
        out.writeFloat(100);
        for (int i = 0; i < 2; i++) {
            out.writeByte(0x09);
            out.writeFloat(1f);
            out.writeFloat(1f);
        }
        out.writeInt(1);
        out.writeByte(2);
        out.writeByte(2);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("A");
        out.writeFloat(1f);
        // The anchor is given in glyph units: multiplied by the scale of 20 set below, 9.5 and 2.5
        // give (190, 50).
        out.writeFloat(9.5f);
        out.writeFloat(2.5f);
        out.writeFloat(1f);
        out.writeFloat(1f);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeByte(0x09);
        // A scale of 20 makes the unit-square glyph 20 points wide, so from x 190 it reaches 210,
        // 10 points past the 200-point page.
        out.writeFloat(20f);
        out.writeFloat(20f);
        GroupElement art = new GroupElement();
        art.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        Document2 doc = new Document2(null);
        doc.setLayout(layout);
        doc.addObject(art);
        // The font and a default fill style are placed in the document's private lists through
        // reflection.
        Field pages = Document2.class.getDeclaredField("pages");
        pages.setAccessible(true);
        ((ZoneList) pages.get(doc)).add(font);
        Field resources = Document2.class.getDeclaredField("resources");
        resources.setAccessible(true);
        ((FillStyleList) resources.get(doc)).addStyle(new FillStyle());
        // The render result is not used; the check reads the bounds stored on the text: (190, 30,
        // 20, 20), since the glyph rises 20 points from the baseline at y 50.
        render(doc);

        // drawn text stores its glyph bounds; skipped text keeps none
        assertEquals(new Rectangle2D.Float(190, 30, 20, 20), art.getChild(0).getBounds());
    }

    @Test
    public void pageMissingFromLayoutIsSkipped() throws Exception {
        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        Document2 doc = new Document2(null);
        doc.setLayout(layout);
        doc.addObject(group(200, 100));
        doc.addObject(group(200, 100));
        // The document has two vector pages but the layout has only one, so just one page is
        // rendered.
        assertEquals(1, render(doc).size());
    }

    @Test
    public void themeGivesFieldColoursAndFont() {
        ThemeSettings settings = new ThemeSettings();
        settings.setFontSize(14);
        settings.setFontStyle(Font.BOLD);
        settings.setTextForeground(new Color(200, 0, 0));
        Theme2 theme = new Theme2(settings);
        // Size and boldness come from the settings' font size and style.
        assertEquals(14, theme.getFont().getSize());
        assertTrue(theme.getFont().isBold());
        assertEquals(new Color(200, 0, 0), theme.getTextForeground());
        // Grayscale is a shared singleton, so it is switched off again in finally; while it is on,
        // the red text colour is expected to come back as a gray.
        GrayscaleSettings.getInstance().setEnabled(true);
        try {
            assertEquals(new Color(59, 59, 59), theme.getTextForeground());
        } finally {
            GrayscaleSettings.getInstance().setEnabled(false);
        }
    }
}
