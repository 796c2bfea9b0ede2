/*
 * Static helpers for reading and writing XML text with the standard DOM parser. Parsing reads a
 * whole stream into memory, strips a leading byte order mark and then builds a Document with
 * external entities turned off; parseFile and parseStreamQuietly report failures on standard error
 * and return null instead of throwing. The lookup methods walk a parsed tree and match element and
 * attribute names without regard to case. When a node is missing or empty, the text and attribute
 * getters return the shared sharedText value rather than null. The writing helpers build markup by
 * plain string concatenation.
 */
package com.beltavia.app.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public final class XmlUtils {

	private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[<>&\"']");
	/**
	 * Returned by the getters when a node, child or attribute is missing, so callers can rely on
	 * getting a non-null string in those cases.
	 */
	private static String sharedText = "";

	/**
	 * Returns the first direct child whose trimmed content is non-blank: the Data of a Text child,
	 * or the toString of an Element child. Whitespace-only children are skipped, and an exception
	 * on one child moves the loop on to the next.
	 */
	public static String firstChildText(final Node parent) {
		if (parent == null) {
			return sharedText;
		}
		
		final NodeList list = parent.getChildNodes();

		if (list.getLength() < 1) {
			return sharedText;
		}

		String childText = "";

		for (int i = 0; i < list.getLength(); i++) {
			try {
				final Node current = list.item(i);

				if (current instanceof Text) {
					childText = ((Text) current).getData().trim();
				} else if (current instanceof Element) {
					childText = ((Element) current).toString().trim();
				}

				if (childText != null && childText.length() > 0) {
					return childText;
				}
			} catch (Exception e) {
				// nothing
			}
		}

		return sharedText;
	}

	public static String getText(final Node parent) {
		return XmlUtils.joinChildValues(parent, false);
	}
	
	/**
	 * Joins, untrimmed and in order, the node value of every direct child where that value is
	 * non-null, so element children add nothing. With ignoreWS set, whitespace-only pieces are
	 * dropped, but non-blank pieces keep their surrounding whitespace.
	 */
	public static String joinChildValues(final Node parent, boolean ignoreWS) {
		if (parent == null) {
			return sharedText;
		}

		final NodeList list = parent.getChildNodes();

		if (list.getLength() < 1) {
			return sharedText;
		}
		
		StringBuffer value = new StringBuffer();
		
		for (int i = 0; i < list.getLength(); i++) {

			final String text = list.item(i).getNodeValue();
			
			if (text == null) {
				continue;
			}
			
			if (ignoreWS && text.trim().length() == 0) {
				continue;
			}
			
			try {
				value.append(list.item(i).getNodeValue());
			} catch (Exception e) {
				// nothing
			}
		}

		return value.toString();
	}
	
	public static String getChildElementText(final Element e, final String childName) {
		// A missing child gives null here, which getText turns into the shared fallback value.
		final Node child = XmlUtils.findChildElement(e, childName);
		return XmlUtils.getText(child);
	}

	public static String getAttributeOf(final Node n, final String attrName) {
		if (n instanceof Element) {
			return XmlUtils.getAttribute((Element) n, attrName);
		} else {
			return sharedText;
		}
	}

	/**
	 * The first attribute whose name matches without regard to case wins; if none matches, the
	 * shared fallback value is returned.
	 */
	public static String getAttribute(final Element e, final String attrName) {
		final List attributes = XmlUtils.listAttributes(e);

		String value = sharedText;

		for (int i = 0; i < attributes.size(); i++) {
			if (((Attr) attributes.get(i)).getName().equalsIgnoreCase(attrName)) {
				value = ((Attr) attributes.get(i)).getValue();
				break;
			}
		}

		return value;
	}

	/**
	 * Scans direct children only, in document order. The names compared are the names as written
	 * in the source, prefix included.
	 */
	public static ArrayList findChildElements(final Node parent, final String name) {
		final ArrayList nodes = new ArrayList();

		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ((child.getNodeType() == Node.ELEMENT_NODE) &&
					child.getNodeName().equalsIgnoreCase(name)) {

				nodes.add(child);
			}
		}

		return nodes;
	}

	public static ArrayList listChildElements(final Node parent) {
		final ArrayList nodes = new ArrayList();

		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				nodes.add(child);
			}
		}

		return nodes;
	}

	/**
	 * Expects a node whose getAttributes is non-null, such as an Element; for other node types the
	 * loop would throw.
	 */
	public static ArrayList listAttributes(final Node parent) {
		final ArrayList attrs = new ArrayList();
		final NamedNodeMap map = parent.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			if (map.item(i) instanceof Attr) {
				attrs.add(map.item(i));
			}
		}

		return attrs;
	}

	public static Node findChildElement(final Node parent, final String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().equalsIgnoreCase(name)) {

				return child;
			}
		}

		return null;
	}

	/**
	 * Depth-first search in document order that checks parent itself first, so a matching element
	 * passed in is returned as is.
	 */
	public static Node findDescendantElement(final Node parent, final String name) {
		if ((parent.getNodeType() == Node.ELEMENT_NODE) &&
				parent.getNodeName().equalsIgnoreCase(name)) {

			return parent;
		}

		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().equalsIgnoreCase(name)) {
				return child;
			} else {
				// A non-matching child is searched recursively before the next sibling, so a
				// deeper match under an earlier child beats a shallower match under a later one.
				final Node embeddedNode = XmlUtils.findDescendantElement(child, name);

				if (embeddedNode != null) {
					return embeddedNode;
				}
			}
		}

		return null;
	}

	public static Document parseFile(final File file) {
		try {
			final Document document = XmlUtils.parseStreamQuietly(
					new FileInputStream(file), file.getAbsolutePath());
			return document;
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	public static Document parseStream(final InputStream is, final String uri)
			throws IOException, ParserConfigurationException, SAXException {

		// The whole input is buffered in 1024-byte reads so that the byte order mark check can
		// look at the first bytes before the parser sees them.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		final byte[] buff = new byte[1024];
		int readNum;

		while ((readNum = is.read(buff)) != -1) {
			baos.write(buff, 0, readNum);
		}

		// Closes the caller's stream once it has been fully read.
		is.close();

		baos.flush();
		baos.close();

		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder db = dbf.newDocumentBuilder();
		// The factory keeps its default settings apart from the two features above, so it is not
		// namespace-aware and getNodeName returns names exactly as written.
		final Document document = db.parse(XmlUtils.openBomlessStream(baos.toByteArray()));

		return document;
	}

	public static Document parseStreamQuietly(final InputStream is, final String uri) {
		try {
			return XmlUtils.parseStream(is, uri);
		} catch (org.xml.sax.SAXParseException e) {
			System.err.println("SAXParseException while reading '" + uri + "'");
			final String message = "Parsing error" +
			", line: " + e.getLineNumber() +
			", uri: " + e.getSystemId() +
			", message: " + e.getMessage();

			System.err.println(message);
		} catch (SAXException e) {
			System.err.println("SAXException while reading '" + uri + "'");
			// Prints the wrapped cause if there is one, otherwise the SAXException itself.
			Exception ex1 = e.getException();
			
			if (ex1 == null){
				ex1 = e;
			}

			ex1.printStackTrace();
		} catch (ParserConfigurationException e) {
			System.err.println("ParserConfigurationException while reading '" + uri + "'");
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println("IOException while reading '" + uri + "'");
			System.err.println(e.getMessage());
		}

		return null;
	}

	/**
	 * Returns how many leading bytes to skip: 3 for the UTF-8 byte order mark, 2 for either of the
	 * two byte pairs tested below, otherwise 0. Arrays shorter than 3 bytes always give 0.
	 */
	public static int detectBomLength(final byte[] data) {
		if (data.length < 3) {
			return 0;
		}

		// Masking with 255 turns the signed bytes into values from 0 to 255, so they can be
		// compared with the unsigned constants.
		final int b0 = data[0] & 255;
		final int b1 = data[1] & 255;
		final int b2 = data[2] & 255;

		if ((b0 == 239) && (b1 == 187) && (b2 == 191)) {
			return 3;
		} else if ((b0 == 239) && (b1 == 255)) {
			return 2;
		} else if ((b0 == 255) && (b1 == 239)) {
			return 2;
		} else {
			return 0;
		}
	}

	public static InputStream openBomlessStream(final byte[] data) {
		final int offset = XmlUtils.detectBomLength(data);

		if (offset == 0) {
			return new ByteArrayInputStream(data);
		}

		// For example, a 10-byte array that starts with the 3-byte mark gives a stream over bytes
		// 3 to 9, 7 bytes long.
		return new ByteArrayInputStream(data, offset, data.length - offset);
	}
	
	/**
	 * Works one character at a time, so entities it emits are never escaped again: "a<b&c" becomes
	 * "a&lt;b&amp;c".
	 */
	public static String escapeXml(final String src) {
		StringBuffer escapedXml = new StringBuffer();
		int len = src.length();
		char c;
		for (int i = 0; i < len; i++)
		{
			c = src.charAt(i);
			switch (c)
			{
			case '&':
				escapedXml.append("&amp;");
				break;
			case '<':
				escapedXml.append("&lt;");
				break;
			case '>':
				escapedXml.append("&gt;");
				break;
			case '"':
				escapedXml.append("&quot;");
				break;
			default:
				escapedXml.append(c);
			}
		}

		return escapedXml.toString();	  

	}

	/**
	 * Hands the work to Commons Lang's escapeXml, so its output can differ from escapeXml above.
	 */
	public static String escapeXmlWithLibrary(String src)
	{
		return org.apache.commons.lang.StringEscapeUtils.escapeXml(src);
	}
	
	public static String wrapCData(final String src) {
		return XmlUtils.wrapCDataFormatted(src, false);
	}

	/**
	 * The text is inserted as is, so src must not contain "]]>", which would close the section
	 * early. With formatTags set, a CRLF is added on each side inside the section, and these line
	 * breaks become part of the text.
	 */
	public static String wrapCDataFormatted(
			final String src,
			final boolean formatTags) {
		if (formatTags) {
			return "<![CDATA[\r\n" + src + "\r\n]]>";
		} else {
			return "<![CDATA[" + src + "]]>";
		}
	}

	/**
	 * Indents by two spaces per level with no trailing line break, for example openTag("a", 2)
	 * gives "    <a>". closeTag does end with CRLF, so an element's content can follow on the same
	 * line as its opening tag.
	 */
	public static String openTag(final String name, final int indent) {
		return XmlUtils.indent(indent) + "<" + name + ">";
	}

	public static String closeTag(final String name, final int indent) {
		return XmlUtils.indent(indent) + "</" + name + ">\r\n";
	}

	/**
	 * Zero or a negative count gives an empty string.
	 */
	public static String indent(final int indent) {
		final StringBuffer out = new StringBuffer();

		for (int i = 0; i < indent; i++) {
			out.append("  ");
		}

		return out.toString();
	}

	/**
	 * The leading space lets the result be appended straight after a tag name:
	 * formatAttribute("id", "7") gives ' id="7"'. The value is not escaped, so callers should pass
	 * it through escapeXml first.
	 */
	public static String formatAttribute(final String name, final String value) {
		final StringBuffer out = new StringBuffer();
		out.append(" ");
		out.append(name);
		out.append("=\"");
		out.append(value);
		out.append("\"");

		return out.toString();
	}
}
