package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.beltavia.app.tool.XmlUtils;

/**
 * This class is used to generate and parse an XMP metadata string.
 * The metadata is held in a metadata model which consists of a main area
 * and optional areas for other namespaces.
 */
public class XmpDocument {

  /**
   * Shared by every instance. It formats dates in the default locale's SHORT date style, with no
   * time part.
   */
  private static final SimpleDateFormat dateFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance(DateFormat.SHORT);

  private Metadata metadata;

  /**
   * Creates a new instance from a metadata object.
   * @param metadata the metadata object (dublin core plus optional other namespaces)
   */
  public XmpDocument(Metadata metadata) {
    // The instance keeps this object, so later changes to the metadata show up in getCount,
    // getEntries and writeTo.
    this.metadata = metadata;
  }

  /**
   * Returns the number of metadata areas in the XMP document.
   */
  public int getCount() {
    // Adds one for the main (core) area, which comes before its children. An object with two child
    // namespaces gives a count of 3.
    return metadata.getChildCount() + 1;
  }

  /**
   * Returns the property elements for the metadata area (= namespace).
   * The first area always contains the elements of the core namespace.
   */
  public List getEntries(int pos) {
    // Position 0 selects the main area. Higher positions select the children.
    Metadata p = metadata.getChildOrSelf(pos);
    if (p != null) {
      return p.getElements();
    }
    // Callers must handle null for a position that has no area.
    return null;
  }

  /**
   * Returns the label text for the metadata area (= namespace).
   * The first area always contains the elements of the core namespace.
   */
  public String getLabel(int pos) {
    Metadata p = metadata.getChildOrSelf(pos);
    if (p != null) {
      return p.getName() + " [" + p.getNamespaceUri() + "]";
    }
    // An unknown position gives an empty label rather than null.
    return "";
  }

  /**
   * Applies the specified data module to generate the texts of the elements.
   * The data module evaluates the mapping "expression" of each element to a value.
   * Without a data module the expression itself is used as text.
   */
  public void applyMapping(DataModule dataModule) {
    for (int i=0; i<getCount(); i++) {
      Metadata p = metadata.getChildOrSelf(i);
      if (p != null) {
        java.util.List list = p.getElements();
        for (int index=0; index<list.size(); index++) {
          Element2 q = (Element2) list.get(index);
          Object value = null;
          if (dataModule != null) {
            value = dataModule.evaluateValue(q.getExtra());
            q.setValue(toText(value));
          }
          else {
            q.setValue(q.getExtra());
          }
        }
      }
    }
  }

  /**
   * Converts an arbitrary object into a string representation
   * using a set of default formats.
   */
  private static String toText(Object value) {
    try {
      String text = "";
      if (value instanceof String) {
        text = (String) value;
      }
      else if (value instanceof Double) {
        // Uses Java's own number format, e.g. 1.0E7 for ten million, not a localized one.
        text = String.valueOf(((Double)value).doubleValue());
      }
      else if (value instanceof Integer) {
        text = String.valueOf(((Integer)value).intValue());
      }
      else if (value instanceof Float) {
        text = String.valueOf(((Float)value).floatValue());
      }
      else if (value instanceof Long) {
        text = String.valueOf(((Long)value).longValue());
      }
      else if (value instanceof Boolean) {
        text = String.valueOf(((Boolean)value).booleanValue());
      }
      else if (value instanceof Date) {
        // Goes through the shared static formatter.
        text = dateFormat.format(value);
      }
      return text;
    }
    catch (Throwable e) {
      return "";
    }
  }

  /**
   * Writes the metadata document to the specified output stream.
   * @param oStream the stream to write to
   * @param isDocument true=document (i.e. including the XML header), false=only description elements
   * @return true=OK, false=an exception has occurred
   */
  public boolean writeTo(OutputStream oStream, boolean isDocument) {
    StringBuffer buffer = new StringBuffer();
    if (!metadata.isBlank()) {
      int indent = isDocument ? 0 : 1;
      if (isDocument) {
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("\r\n");
      }
      String fragment = rdfStart(indent + 1);
      buffer.append(fragment);
      buffer.append("\r\n");
      // Writes one rdf:Description per area: the main area first, then each child.
      for (int i=0; i < getCount(); i++) {
        Metadata p = metadata.getChildOrSelf(i);
        if (p != null) {
          fragment = descriptionStart(p, indent + 2);
          buffer.append(fragment);
          buffer.append("\r\n");
          fragment = propertyElements(p, indent + 3);
          buffer.append(fragment);
          fragment = indentedCloseTag("rdf:Description", indent + 2);
          buffer.append(fragment);
        }
      }
      fragment = indentedCloseTag("rdf:RDF", indent + 1);
      buffer.append(fragment);
    }
    // write to stream
    byte[] data;
    try {
      // The header declares UTF-8, so the bytes must match it. The platform default is only a
      // fallback.
      data = buffer.toString().getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      data = buffer.toString().getBytes();
    }
    try {
      oStream.write(data);
      // The stream is flushed but not closed. The caller still owns it.
      oStream.flush();
    }
    catch (IOException e) {
      System.err.println("Error in 'writeMetadata':" + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Parses XMP metadata from the specified DOM node.
   * The RDF node is searched below the specified DOM node
   * (which usually is the DocumentElement node of an XML document).
   *
   * The metadata information is parsed into a metadata object.
   * Only one metadata object is returned which contains the sub-namespaces as Metadata objects.
   * The main object is constructed from the dublin-core namespace.
   *
   * @param objNode the object node from which the settings are retrieved.
   */
  public static Metadata parse(Object objNode) {
    Metadata metadata = Metadata.createDublinCore();
    try {
      // select the required root node
      Element objRootNode = (Element) XmlUtils.findChildElement((Node) objNode, "rdf:RDF");
      if (objRootNode == null) {
        // The rdf:RDF element is looked up only among the direct children of the given node.
        return metadata;
      }
      java.util.List nodes = XmlUtils.findChildElements(objRootNode, "rdf:Description");
      if (nodes == null) {
        return metadata;
      }
      // get the description information and populate the description object
      Node objNode2;
      java.util.List namespaces = new ArrayList();
      for (int i=0; i < nodes.size(); i++) {
        objNode2 = (Node) nodes.get(i);
        if (objNode2 != null) {
          // retrieve current description (= type / namespace node)
          java.util.List attributes = XmlUtils.listAttributes(objNode2);
          String namespace = "";
          String prefix = "";
          String namespaceUri = "";
          // If a description declares several xmlns attributes, the last one wins. A bare "xmlns"
          // attribute splits into one token and is ignored.
          for (int index=0; index < attributes.size(); index++) {
            Attr objAttr;
            objAttr = (Attr) attributes.get(index);
            String name = objAttr.getName();
            String value = objAttr.getValue();
            if (name.equalsIgnoreCase("rdf:about")) {
              namespace = value;
            }
            else if (name.toLowerCase().startsWith("xmlns")) {
              // xmlns:<prefix>[ = <uri>]
              String[] tokens = name.split(":");
              if (tokens.length == 2) {
                prefix = tokens[1];
                namespaceUri = value;
              }
            }
          }
          // populate metadata area & child elements
          Metadata p = new Metadata(namespace, prefix, namespaceUri);
          if (Metadata.isDublinCoreNamespace(prefix, namespaceUri)) {
            // core namespace (special)
            metadata = Metadata.createDublinCore();
            p = metadata;
          }
          else {
            // an additional namespace (prepare for later adding)
            namespaces.add(p);
          }
          java.util.List entries = XmlUtils.listChildElements(objNode2);
          if (entries != null) {
            for (int index = 0; index < entries.size(); index++) {
              Node objNode3 = (Node) entries.get(index); // <prefix:name>Value</prefix:name> -> Property element
              if (objNode3 != null) {
                // retrieve current property element
                String tagName = objNode3.getNodeName();
                String value = XmlUtils.getText(objNode3);
                // get prefix and property name
                String[] tokens = tagName.split(":");
                // insert new category element or modify existing element
                Element2 q = p.findElement(tokens[tokens.length - 1]);
                if (q == null) {
                  q = p.createElement(tokens[tokens.length - 1]);
                  p.addElement(q);
                }
                // The parsed text is stored as the mapping expression, not as the value.
                // applyMapping must run before writeTo shows anything.
                q.setExtra(value);
              }
            }
          }
        }
      }
      if (metadata == null) {
        // insert new dublin core metadata object
        metadata = Metadata.createDublinCore();
      }
      for (int i=0; i<namespaces.size(); i++) {
        // append the additional namespace areas
        Metadata p2 = (Metadata) namespaces.get(i);
        metadata.addChild(p2);
      }
    }
    catch (Exception e) {
      System.err.println("Error in 'readMetadata':" + e.getMessage());
    }
    return metadata;
  }

  private String rdfStart(int indent) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(indent(indent));
    buffer.append("<");
    buffer.append("rdf:RDF");
    buffer.append(" ");
    buffer.append("xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"");
    buffer.append(">");
    return buffer.toString();
  }

  /**
   * The name and namespace URI are escaped before they are written into the attributes.
   */
  private String descriptionStart(Metadata p, int indent) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(indent(indent));
    buffer.append("<");
    buffer.append("rdf:Description");
    buffer.append(" ");
    buffer.append("rdf:about");
    buffer.append("=\"");
    buffer.append(escapeXml(p.getName()));
    buffer.append("\" ");
    buffer.append("xmlns");
    buffer.append(":");
    buffer.append(p.getPrefix());
    buffer.append("=\"");
    buffer.append(escapeXml(p.getNamespaceUri()));
    buffer.append("\">");
    return buffer.toString();
  }

  private String propertyElements(Metadata p, int indent) {
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i<p.getElementCount(); i++) {
      Element2 q = p.getElement(i);
      // Elements with a null or empty value are left out of the output entirely.
      if ((q.getValue() != null) && (q.getValue().length() > 0)) {
        // Colons are stripped from the property name so that the only colon in the tag is the one
        // after the prefix.
        String tagName = p.getPrefix() + ":" + q.getName().replaceAll(":","");
        String tag = openTag(tagName, indent);
        buffer.append(tag);
        String escapedValue = escapeXml(q.getValue());
        buffer.append(escapedValue);
        tag = closeTag(tagName);
        buffer.append(tag);
      }
    }
    return buffer.toString();
  }

  private String escapeXml(String value) {
    return XmlUtils.escapeXmlWithLibrary(value);
  }

  private String openTag(String name, int indent) {
    StringBuffer b = new StringBuffer();
    b.append(indent(indent));
    b.append("<");
    b.append(name);
    b.append(">");
    return b.toString();
  }

  private String closeTag(String name) {
    StringBuffer b = new StringBuffer();
    b.append("</");
    b.append(name);
    b.append(">\r\n");
    return b.toString();
  }

  private String indentedCloseTag(String name, int indent) {
    StringBuffer b = new StringBuffer();
    b.append(indent(indent));
    b.append("</");
    b.append(name);
    b.append(">\r\n");
    return b.toString();
  }

  private String indent(int number) {
    StringBuffer b = new StringBuffer();
    for (int i=0; i < number; i++) {
      b.append("  ");
    }
    return b.toString();
  }

}
