package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * A form page with one barcode field of each type (12 Aztec, 13 PDF417, 14 EAN-13, 15 Data Matrix,
 * 22 QR), each showing a field value: printed and on screen, the symbol decodes back to the value.
 */
public class BarcodeComponentsTest {

	private static final String[] NAMES = { "aztec", "pdf", "ean", "dm", "qr" };
	private static final String[] VALUES = { "Aztec", "PDF 417", "400638133393", "Data Matrix", "QR Code" };
	/** The fields' sizes; the Data Matrix field has its symbol's size (16 modules of 2). */
	private static final float[][] SIZES = { { 80, 80 }, { 200, 80 }, { 200, 80 }, { 32, 32 }, { 80, 80 } };
	/** EAN-13 adds its check digit. */
	private static final String[] DECODED = { "Aztec", "PDF 417", "4006381333931", "Data Matrix", "QR Code" };

	private static Document2 form() throws Exception {
		Document2 doc = new Document2(null);
		doc.addObject(ModelFormBuilder.page(595f, 842f));
		doc.initDefaults();
		ModelFormBuilder.published(doc);
		doc.getLayout().getPalette().addTheme(new ThemeSettings());
		PageModel page = doc.getLayout().getPage(0);
		TextStyle pdf = new TextStyle(page);
		pdf.setColumns(4);
		pdf.setEncodingMode(1);
		// the symbology comes from the element (5: EAN-13)
		CheckElement ean = new CheckElement(page);
		ean.setBarcodeType((byte) 5);
		LabelStyle qr = new LabelStyle(page);
		qr.setEnabled(false);
		// the module size survives the quiet zone setting
		qr.setModuleSize(2);
		qr.setQuietZone(4);
		SceneNode[] nodes = { new BoxElement(page), pdf, ean, new ShapeElement(page), qr };
		ValueNode[] values = new ValueNode[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setKeyName(NAMES[i]);
			nodes[i].setBounds(new Rectangle2D.Float(40, 40 + 150 * i, SIZES[i][0], SIZES[i][1]));
			page.addControl(nodes[i]);
			values[i] = new ChoiceItem(NAMES[i], VALUES[i]);
		}
		ModelFormBuilder.fill(doc.getValues(), values);
		return doc;
	}

	/** Decodes the symbol found in the given part of the image. */
	private static String decode(BufferedImage img, int x, int y, int w, int h) throws Exception {
		int[] px = img.getRGB(x, y, w, h, null, 0, w);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, px))), hints).getText();
	}

	private static BufferedImage whiteImage(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	/** The component painted with a white margin around it. */
	private static BufferedImage shot(JComponent c) {
		BufferedImage img = whiteImage(c.getWidth() + 40, c.getHeight() + 40);
		Graphics2D g = img.createGraphics();
		g.translate(20, 20);
		c.paint(g);
		g.dispose();
		return img;
	}

	@Test
	public void printedBarcodeFieldsDecodeToTheirValues() throws Exception {
		Document2 doc = form();
		BufferedImage img = whiteImage(1190, 1684);
		Graphics2D g = img.createGraphics();
		g.scale(2, 2);
		ListingPrinter.paintElements(g, doc.getLayout().getPage(0), doc.getValues(), 0, 1);
		g.dispose();
		for (int i = 0; i < NAMES.length; i++) {
			Rectangle2D r = doc.getLayout().getPage(0).getControl(i).getBounds();
			assertEquals(DECODED[i], decode(img, (int) (2 * r.getX()) - 20, (int) (2 * r.getY()) - 20,
					(int) (2 * r.getWidth()) + 40, (int) (2 * r.getHeight()) + 40));
		}
	}

	@Test
	public void shownBarcodeFieldsDecodeToTheirValues() throws Exception {
		final Document2 doc = form();
		final List<JComponent> comps = new ArrayList<JComponent>();
		final JPanel panel = new JPanel(null);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			PageRenderer2.addComponents(doc.getLayout().getPage(0), comps, null);
			doc.getValues().applyControls(comps);
			for (JComponent c : comps) {
				((LayoutItem) c).setScale(2, 2);
				panel.add(c);
			}
			frame.setContentPane(panel);
			frame.pack();
		});
		final List<BufferedImage> shots = new ArrayList<BufferedImage>();
		try {
			// a view that takes its symbol's size on the first paint rescales on the next event
			SwingUtilities.invokeAndWait(() -> comps.forEach(BarcodeComponentsTest::shot));
			SwingUtilities.invokeAndWait(() -> comps.forEach(c -> shots.add(shot(c))));
			for (int i = 0; i < NAMES.length; i++) {
				assertEquals(NAMES[i], ((LayoutItem) comps.get(i)).getControlId());
				BufferedImage img = shots.get(i);
				assertEquals(DECODED[i], decode(img, 0, 0, img.getWidth(), img.getHeight()));
			}
		} finally {
			frame.dispose();
		}
	}
}
