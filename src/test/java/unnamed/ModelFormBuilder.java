package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Builds a small form in memory with the project's own classes: one A4 page and a value model
 * with a text, a number, a date, a check box, a choice (indexed list) and a two-column table.
 */
public final class ModelFormBuilder {

	public static final Date DATE = new GregorianCalendar(2024, 2, 5).getTime();

	private ModelFormBuilder() {
	}

	/** A document with one A4 page, default layout and the sample values. */
	public static Document2 newForm() throws IOException {
		Document2 doc = new Document2(null);
		doc.addObject(page(595f, 842f));
		doc.initDefaults();
		published(doc);
		fill(doc.getValues(), sampleItems());
		return doc;
	}

	/**
	 * Gives the form an enabled sale block, as forms published for the viewer carry: without it the
	 * viewer opens a form locked (DocumentData.checkOnlyForSnapform).
	 */
	public static void published(Document2 doc) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeInt(46);
		out.writeBoolean(true);
		out.write(new byte[45]);
		doc.getLayout().getSettings().getNestedSettings()
				.readFrom(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
	}

	/** A page object of the given size in points, read from its binary form. */
	public static GroupElement page(float width, float height) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeFloat(width);
		out.writeFloat(height);
		// identity start and end transforms (mask 0x09: scaleX and scaleY), no children
		for (int i = 0; i < 2; i++) {
			out.writeByte(0x09);
			out.writeFloat(1f);
			out.writeFloat(1f);
		}
		out.writeInt(0);
		GroupElement page = new GroupElement();
		page.read(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
		return page;
	}

	public static ValueNode[] sampleItems() {
		ChoiceItem choice = new ChoiceItem("choice", true);
		choice.applyValue("second");
		choice.setListIndex(2);
		RowTable table = new RowTable("table", new byte[] { 3, 2 }, new String[] { "item", "price" });
		table.addRow();
		table.addRow();
		table.getCell(0, 0).applyValue("pen");
		table.getCell(0, 1).applyValue(new Double(1.5));
		table.getCell(1, 0).applyValue("ink");
		table.getCell(1, 1).applyValue(new Double(12.25));
		return new ValueNode[] { new ChoiceItem("text", "hello world"), new NumberField("number", 42.5),
				new DateField2("date", DATE), new BooleanValue("check", true), choice, table };
	}

	/** Loads the items into the model through its own value stream format. */
	public static void fill(DataModule model, ValueNode[] items) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeInt(items.length);
		for (int i = 0; i < items.length; i++) {
			out.writeUTF(items[i].getName());
			items[i].save(out);
		}
		out.writeUTF("data-id");
		// no form id: a non-empty one is asked for as a password on open
		out.writeUTF("");
		out.writeUTF("");
		out.writeUTF("");
		model.readFrom(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
	}

	/** The values of a model as text, one line per item and table cell, in name order. */
	public static String describe(DataModule model, String[] names) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			ValueNode item = model.getItem(names[i]);
			b.append(names[i]).append('=');
			if (item instanceof RowTable) {
				RowTable t = (RowTable) item;
				for (int r = 0; r < t.getRowCount(); r++) {
					for (int c = 0; c < t.getColumnCount(); c++) {
						b.append('[').append(t.getCell(r, c).computeValue()).append(']');
					}
				}
			} else if (item != null) {
				b.append(item.getClass().getName()).append(':').append(item.computeValue());
				if (item instanceof ChoiceItem) {
					b.append('#').append(((ChoiceItem) item).getListIndex());
				}
			}
			b.append('\n');
		}
		return b.toString();
	}

	public static final String[] NAMES = { "text", "number", "date", "check", "choice", "table" };

	/** The stored values of the two-page form, in the order twoPageForm writes them. */
	public static final String[] FORM_NAMES = { "text", "masked", "number", "date", "check", "radioA", "radioB",
			"size", "table" };

	/**
	 * The two-page sample form (A4). Page 1: text, masked text (###-##), number, date, check box,
	 * radio group (radioA, radioB), list "size" (S/L shown as Small/Large), calculated "calc"
	 * (=number*2), overridable "dflt" (==number+1), "remark" shown only while "check" is ticked
	 * (formula field "logic"). Page 2: table "table" (item, price, gross = price*2) with its total
	 * "total" and a PDF417 barcode "code" (=text).
	 */
	public static Document2 twoPageForm() throws IOException {
		Document2 doc = new Document2(null);
		doc.addObject(page(595f, 842f));
		doc.addObject(page(595f, 842f));
		doc.initDefaults();
		published(doc);
		Project layout = doc.getLayout();
		layout.getPalette().addTheme(new ThemeSettings());
		PageModel p1 = layout.getPage(0);
		add(p1, new RowLayout(p1), "text", "", 40);
		TextBlock masked = new TextBlock(p1);
		masked.setText("###-##");
		add(p1, masked, "masked", "", 70);
		add(p1, new DataSeries(p1), "number", "", 100);
		add(p1, new TimedTextControl(p1), "date", "", 130);
		add(p1, new ToggleItem(p1), "check", "", 160);
		GroupNode radio = new GroupNode(p1);
		radio.setKeyName("radio");
		radio.onChildAdded(field(p1, new ToggleItem(p1), "radioA", "", 190));
		radio.onChildAdded(field(p1, new ToggleItem(p1), "radioB", "", 220));
		p1.addControl(radio);
		ListField size = new ListField(p1);
		size.setItems(new String[] { "S", "L" });
		size.setValues(new String[] { "Small", "Large" });
		add(p1, size, "size", "", 250);
		add(p1, new DataSeries(p1), "calc", "=number*2", 280);
		add(p1, new DataSeries(p1), "dflt", "==number+1", 310);
		add(p1, new RowLayout(p1), "remark", "", 340);
		add(p1, new RowLayout(p1), "logic", "=setFieldVisible(check, remark)", 370);

		PageModel p2 = layout.getPage(1);
		GridNode table = new GridNode(p2);
		table.setKeyName("table");
		table.setBounds(new Rectangle2D.Float(40, 40, 360, 100));
		table.onChildAdded(column(p2, new RowLayout(p2), "item", "", 40));
		table.onChildAdded(column(p2, new DataSeries(p2), "price", "", 160));
		table.onChildAdded(column(p2, new DataSeries(p2), "gross", "=price*2", 280));
		p2.addControl(table);
		add(p2, new DataSeries(p2), "total", "=total(table, gross)", 160);
		TextStyle code = new TextStyle(p2);
		code.setEncodingMode(1);
		add(p2, code, "code", "=text", 200);
		code.setBounds(new Rectangle2D.Float(40, 200, 200, 80));

		RowTable rows = new RowTable("table", new byte[] { 3, 2, 2 }, new String[] { "item", "price", "gross" });
		rows.addRow();
		rows.addRow();
		rows.getCell(0, 0).applyValue("pen");
		rows.getCell(0, 1).applyValue(new Double(1.5));
		rows.getCell(1, 0).applyValue("ink");
		rows.getCell(1, 1).applyValue(new Double(12.25));
		ChoiceItem sizeValue = new ChoiceItem("size", true);
		sizeValue.applyValue("L");
		fill(doc.getValues(), new ValueNode[] { new ChoiceItem("text", "hello world"),
				new ChoiceItem("masked", "123-45"), new NumberField("number", 42.5), new DateField2("date", DATE),
				new BooleanValue("check", true), new BooleanValue("radioA", false), new BooleanValue("radioB", true),
				sizeValue, rows });
		return doc;
	}

	/** Writes the document as a binary QDF file with the program's own writer. */
	public static File writeQdf(Document2 doc, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			if (!doc.writeTo(out)) {
				throw new IOException("not written: " + file);
			}
		} finally {
			out.close();
		}
		return file;
	}

	private static SceneNode field(PageModel page, SceneNode node, String name, String description, float y) {
		node.setKeyName(name);
		node.setDescription(description);
		node.setBounds(new Rectangle2D.Float(40, y, 160, 20));
		return node;
	}

	/** A table column: side by side with the others in the table's first line, 120 points wide. */
	private static SceneNode column(PageModel page, SceneNode node, String name, String description, float x) {
		field(page, node, name, description, 40);
		node.setBounds(new Rectangle2D.Float(x, 40, 120, 20));
		return node;
	}

	static void add(PageModel page, SceneNode node, String name, String description, float y) {
		page.addControl(field(page, node, name, description, y));
	}
}
