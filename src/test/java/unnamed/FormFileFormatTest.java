package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltavia.app.tool.SourceStream;

/**
 * A form is written as binary QDF and as QDFE and read back equal (the data round trips through
 * the program's exports are in FormEngineTest).
 */
public class FormFileFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String describe(DataModule m) {
		return ModelFormBuilder.describe(m, ModelFormBuilder.NAMES);
	}

	@Test
	public void binaryQdfReadsBackEqual() throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		File f = tmp.newFile("form.qdf");
		FileOutputStream out = new FileOutputStream(f);
		assertTrue(doc.writeTo(out));

		assertEquals(1, Document2.analyzeFile(f));
		Document2 read = new Document2(null);
		assertTrue(read.readFile(new SourceStream(f)));
		assertEquals(1, read.getObjectCount());
		assertEquals(1, read.getLayout().getPageCount());
		assertEquals(describe(doc.getValues()), describe(read.getValues()));
	}

	/** A date emptied, as an import of an empty value empties it, stays empty after a save and read. */
	@Test
	public void emptiedDateReadsBackEmpty() throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		ValueNode[] items = ModelFormBuilder.sampleItems();
		items[2].applyValue("");
		ModelFormBuilder.fill(doc.getValues(), items);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(doc.writeTo(out));

		Document2 read = new Document2(null);
		assertTrue(read.readFile(new SourceStream(out.toByteArray())));
		assertNull(read.getValues().getItem("date").computeValue());
	}

	/** The form goes out with its data XML, whose id holds markup characters, and an attachment that comes back as it was. */
	@Test
	public void qdfeCarriesFormAndDataXml() throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		byte[] data = doc.getValues().toXml("R&D <form-id>", false, true);
		File note = tmp.newFile("note.txt");
		Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, doc.addAttachmentFile(note));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(doc.writeQdfe(out, null, null, data));

		assertEquals(2, Document2.analyzeDocument(new SourceStream(out.toByteArray())));
		Document2 read = new Document2(null);
		ArrayList parts = read.readQdfe(new SourceStream(out.toByteArray()));
		assertEquals(1, read.getLayout().getPageCount());
		DataModule values = DataModule.fromXml(parts.get(2));
		assertNotNull(values);
		assertEquals("R&D <form-id>", values.getFormName());
		assertEquals(describe(doc.getValues()), describe(values));
		File copy = new File(tmp.getRoot(), "copy.txt");
		assertTrue(read.getAttachment(0).saveData(copy.getPath()));
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}
}
