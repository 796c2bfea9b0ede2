package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
		fill(doc.getMetadata(), sampleItems());
		return doc;
	}

	/** A page object of the given size in points, read from its binary form. */
	public static GroupElement page(float width, float height) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeFloat(width);
		out.writeFloat(height);
		// identity start and end transforms, no children
		out.write(new byte[] { 0x09, 0x1f, 0x1f, 0x09, 0x1f, 0x1f });
		out.writeInt(0);
		GroupElement page = new GroupElement();
		page.read(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
		return page;
	}

	public static ValueNode[] sampleItems() {
		ChoiceItem choice = new ChoiceItem("choice", true);
		choice.applyValue("second");
		choice.setIndex3(2);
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
		out.writeUTF("form-id");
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
					b.append('#').append(((ChoiceItem) item).getIndex3());
				}
			}
			b.append('\n');
		}
		return b.toString();
	}

	public static final String[] NAMES = { "text", "number", "date", "check", "choice", "table" };
}
