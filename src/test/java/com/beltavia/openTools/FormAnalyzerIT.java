package com.beltavia.openTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import unnamed.Document2;
import unnamed.Metadata;
import unnamed.ModelFormBuilder;
import unnamed.SecurityProperties;

/**
 * FormAnalyzer on a form file: its id, version, and PNG thumbnail and preview of the asked size.
 */
public class FormAnalyzerIT {

  @Test
  public void analyzerReadsIdVersionAndImages() throws Exception {
    Document2 doc = ModelFormBuilder.newForm();
    setIdAndVersion(doc.getLayout().getSettings(), "F-102", "3.1");
    FormAnalyzer analyzer = new FormAnalyzer(new FileInputStream(write(doc)));
    try {
      assertFalse(analyzer.getIsTemplate());
      assertEquals("F-102", analyzer.getFormId());
      assertEquals("3.1", analyzer.getFormVersion());
      // A4 portrait: the longer side takes the thumbnail size, the preview fills the height
      BufferedImage thumbnail = png(analyzer.createThumbnail(100));
      assertEquals(100, thumbnail.getHeight());
      assertEquals(70, thumbnail.getWidth());
      BufferedImage preview = png(analyzer.createPreview(300, 200));
      assertEquals(200, preview.getHeight());
      assertEquals(141, preview.getWidth());
    } finally {
      analyzer.dispose();
    }
  }

  @Test
  public void analyzerTellsATemplate() throws Exception {
    Document2 doc = ModelFormBuilder.newForm();
    // a template is a form saved with the template setting
    doc.getLayout().getSettings().setTemplate(true);
    FormAnalyzer analyzer = new FormAnalyzer(new FileInputStream(write(doc)));
    try {
      assertTrue(analyzer.getIsTemplate());
    } finally {
      analyzer.dispose();
    }
  }

  /** A file it cannot read fails, and leaves no session behind that refuses the next form. */
  @Test
  public void analyzerReadsAFormAfterAFileItCannotRead() throws Exception {
    try {
      new FormAnalyzer(new ByteArrayInputStream("junk".getBytes())).dispose();
      fail("junk read as a form");
    } catch (Exception expected) {
    }
    FormAnalyzer analyzer = new FormAnalyzer(new FileInputStream(write(ModelFormBuilder.newForm())));
    try {
      assertFalse(analyzer.getIsTemplate());
    } finally {
      analyzer.dispose();
    }
  }

  /** The metadata XML parses when a namespace URI holds a query with an ampersand. */
  @Test
  public void analyzerGivesMetadataXmlOfAQueryNamespace() throws Exception {
    Document2 doc = ModelFormBuilder.newForm();
    Metadata dc = Metadata.createDublinCore();
    dc.getElement(0).setValue("Order");
    dc.addChild(new Metadata("Orders", "ord", "http://example.com/ns?v=1&lang=en"));
    doc.getLayout().setMetadata(dc);
    FormAnalyzer analyzer = new FormAnalyzer(new FileInputStream(write(doc)));
    try {
      String xml = analyzer.getMetadataXml();
      assertEquals("http://example.com/ns?v=1&lang=en", DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getElementsByTagName("rdf:Description").item(1)
          .getAttributes().getNamedItem("xmlns:ord").getNodeValue());
    } finally {
      analyzer.dispose();
    }
  }

  private static File write(Document2 doc) throws Exception {
    File form = File.createTempFile("analyze", ".qdf");
    form.deleteOnExit();
    try (OutputStream out = new FileOutputStream(form)) {
      assertTrue(doc.writeTo(out));
    }
    return form;
  }

  private static BufferedImage png(InputStream in) throws Exception {
    byte[] bytes = in.readAllBytes();
    in.close();
    assertTrue(Arrays.equals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4)));
    return ImageIO.read(new ByteArrayInputStream(bytes));
  }

  /** Rewrites the settings block with the form id and version (4th and 7th field of its body). */
  private static void setIdAndVersion(SecurityProperties settings, String id, String version) throws Exception {
    ByteArrayOutputStream block = new ByteArrayOutputStream();
    settings.writeTo(new DataOutputStream(block));
    byte[] body = Arrays.copyOfRange(block.toByteArray(), 4, block.size());
    // body: UTF user password (empty), 4 booleans, UTF id, UTF url, UTF e-mail, UTF version, ...
    ByteArrayOutputStream patched = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(patched);
    out.write(body, 0, 6);
    out.writeUTF(id);
    out.write(body, 8, 4);
    out.writeUTF(version);
    out.write(body, 14, body.length - 14);
    ByteArrayOutputStream framed = new ByteArrayOutputStream();
    new DataOutputStream(framed).writeInt(patched.size());
    patched.writeTo(framed);
    settings.readFrom(new DataInputStream(new ByteArrayInputStream(framed.toByteArray())));
  }
}
