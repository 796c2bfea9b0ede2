package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.OrientationRequested;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.Streams;
import com.beltavia.app.tool.XmlUtils;

public final class Document2
{
	// Logger.
	private final static Logger LOGGER = Logger.getLogger(Document2.class.getName());
	/**
	 * Location
	 */
	private String path = "";
	/**
	 * Version
	 */
	private int version;
	/**
	 * True if the document has layout data.
	 */
	private boolean hasLayout = false;
	/**
	 * True if original page data is used.
	 */
	private boolean usingOriginal = false;
	/**
	 * Pages in the original document.
	 */
	private ZoneSet original = null;
	/**
	 * Page data used when the original is not.
	 */
	private ZoneList pages = new ZoneList();
	/**
	 * Objects of the document.
	 */
	private ElementList objects = new ElementList();
	/**
	 * Fill styles of the document.
	 */
	private FillStyleList resources = new FillStyleList();
	/** 
	 * Holds the fills.
	 */
	private PlacedImageList colors = new PlacedImageList();
	/**
	 * Layout data.
	 */
	private Project layout = null;
	/**
	 * The module holding the document's values.
	 */
	private DataModule values = null;
	private CertNode signatures = null;
	private ArrayList attachments = new ArrayList();
	// Passed to the layout when it is read.
	private boolean pagesLocked = false;

	/**
	 * Creates an editable document.
	 */
	public Document2(ZoneSet original)
	{
		this.original = original;
		if(this.original == null)
		{
			this.usingOriginal = false;
			this.pages = new ZoneList();
		}
		else
		{
			this.usingOriginal = true;
		}
	}

	/**
	 * Releases the document's contents.
	 */
	public void release()
	{
		this.original = null;
		if(pages != null)
		{
			pages.clear();
			pages = null;
		}
		if(objects != null)
		{
			objects.clear();
			objects = null;
		}
		if(this.resources != null)
		{
			resources.clear();
			this.resources = null;
		}
		if(colors != null)
		{
			colors.clear();
			colors = null;
		}
		if(layout != null)
		{
			layout.dispose();
			layout = null;
		}
	}

	/**
	 * @return the file pathName
	 */
	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * State of the layout array.
	 *
	 * @return true if layout exists
	 */
	public boolean hasLayoutLoaded()
	{
		return this.hasLayout;
	}

	/**
	 * @return PageLayout
	 */
	public Project getLayout()
	{
		return this.layout;
	}

	public void setLayout(Project layout)
	{
		this.layout = layout;
		this.hasLayout = true;
	}

	/**
	 * @return The IDataModule
	 */
	public DataModule getValues()
	{
		return this.values;
	}

	public CertNode getSignatures()
	{
		return this.signatures;
	}

	public void setSignatures(CertNode signatures)
	{
		this.signatures = signatures;
	}

	/**
	 * Sets default PageLayouts and the default Data
	 */
	public void initDefaults()
	{
		layout = new Project(getObjectCount());
		// Sets default PageLayouts
		for(int page = 0; page < layout.getPageCount(); page++)
		{
			configurePage(page);
		}
		values = new DataModule();
		hasLayout = true;
		signatures = new CertNode();
	}

	/**
	 * Sync PageLayout[page] in document with page[page].width(), height() of
	 * document
	 *
	 * @param page
	 *            page number to be synced
	 */
	public void configurePage(int page)
	{
		if(layout != null)
		{
			float offsetX = getObject(page).getOffsetX();
			float offsetY = getObject(page).getOffsetY();
			layout.getPage(page).setPageWidth(offsetX);
			layout.getPage(page).setPageHeight(offsetY);
			layout.getPage(page).setMediaSize(MediaSize.findMedia(Math.min(offsetX, offsetY) / 72f,
					Math.max(offsetX, offsetY) / 72f, MediaSize.INCH));
			if(offsetX > offsetY)
			{
				layout.getPage(page).setOrientation(OrientationRequested.LANDSCAPE);
			}
			else
			{
				layout.getPage(page).setOrientation(OrientationRequested.PORTRAIT);
			}
		}
	}

	public byte[] serializeValues() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		if(values != null)
		{
			values.writeTo(writer);
		}
		writer.flush();
		writer.close();
		writer = null;
		return new Crypto().encrypt(buf.toByteArray());
	}

	/**
	 * Writes the document in binary format.
	 *
	 * @param os
	 *            the data output stream to write to
	 */
	protected void write(DataOutputStream os) throws IOException
	{
		writeContent(os, Boolean.FALSE, Boolean.FALSE);
	}

	protected void writeContent(DataOutputStream os, boolean clone, boolean saveSingle) throws IOException
	{
		writeHeader(os);
		if(this.usingOriginal)
		{
			os.writeInt(0);
		}
		else
		{
			// store the number of pages
			os.writeInt(pages.size());
			// store the pages' data
			for(int page = 0; page < pages.size(); page++)
			{
				if(saveSingle)
				{
					pages.getZone(page).writeSorted(os);
				}
				else
				{
					pages.getZone(page).write(os);
				}
			}
		}
		// store the objects
		os.writeInt(objects.size());
		for(int object = 0; object < objects.size(); object++)
		{
			objects.getElement(object).write(os);
		}
		// store the resources
		os.writeInt(resources.size());
		for(int resource = 0; resource < resources.size(); resource++)
		{
			resources.getStyle(resource).write(os);
		}
		// store the fills
		os.writeInt(colors.size());
		for(int fill = 0; fill < colors.size(); fill++)
		{
			colors.getImage(fill).write(os);
		}
		writeLayout(os, clone);
		writeValues(os, clone);
		writeSignatures(os, saveSingle);
		writeAttachments(os, clone || saveSingle);
	}

	private void writeHeader(DataOutputStream os) throws IOException
	{
		// Pack data
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		writer.writeInt(10107);
		writer.writeBoolean(hasLayout);
		writer.writeBoolean(usingOriginal);
		writer.flush();
		writer.close();
		writer = null;
		byte[] output = buf.toByteArray();
		os.writeInt(output.length);
		os.write(output);
		os.flush();
	}

	private void writeLayout(DataOutputStream os, boolean clone) throws IOException
	{
		// Pack data
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		if(hasLayout)
		{
			if(layout != null)
			{
				layout.write(writer, clone);
			}
		}
		writer.flush();
		writer.close();
		writer = null;
		byte[] output = buf.toByteArray();
		os.writeInt(output.length);
		os.write(output);
		os.flush();
	}

	private void writeValues(DataOutputStream os, boolean clone) throws IOException
	{
		// Pack data
		byte[] output = new byte[0];
		if(!clone)
		{
			output = serializeValues();
		}
		os.writeInt(output.length);
		os.write(output);
		os.flush();
	}

	private void writeSignatures(DataOutputStream os, boolean saveSingle) throws IOException
	{
		// Pack data
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		if(saveSingle)
		{
			writer.writeInt(0);
		}
		else
		{
			if(this.signatures != null)
			{
				this.signatures.write(writer);
			}
		}
		writer.flush();
		writer.close();
		writer = null;
		byte[] output = buf.toByteArray();
		os.writeInt(output.length);
		os.write(output);
		os.flush();
	}

	private void writeAttachments(DataOutputStream os, boolean saveSingle) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		if(!saveSingle)
		{
			writer.writeInt(attachments.size());
			for(int i = 0; i < attachments.size(); i++)
			{
				((Attachment) attachments.get(i)).writeTo(writer);
			}
		}
		else if(saveSingle)
		{
			writer.writeInt(0);
		}
		writer.flush();
		writer.close();
		writer = null;
		byte[] output = buf.toByteArray();
		os.writeInt(output.length);
		os.write(output);
		os.flush();
	}

	/**
	 * Reads the document in binary format.
	 *
	 * @param is
	 *            the data input stream to read from
	 */
	protected void read(DataInputStream is) throws IOException
	{
		int i, n;
		// read the file content version and layout flag
		readHeader(is);
		// read the number of pages
		n = is.readInt();
		if(n > 0)
		{
			// read the pages' data
			pages = new ZoneList();
			for(i = 0; i < n; i++)
			{
				Zone pd = new Zone();
				pd.read(is);
				pages.add(pd);
			}
			this.usingOriginal = false;
			original = null;
		}
		else if(original != null)
		{
			this.usingOriginal = true;
		}
		// read the objects
		n = is.readInt();
		for(i = 0; i < n; i++)
		{
			GroupElement obj = new GroupElement();
			obj.read(is);
			addObject(obj);
		}
		// read the resources
		n = is.readInt();
		for(i = 0; i < n; i++)
		{
			FillStyle resource = new FillStyle();
			resource.read(is);
			this.resources.addStyle(resource);
		}
		// read the fills
		n = is.readInt();
		for(i = 0; i < n; i++)
		{
			PlacedImage fill = new PlacedImage(this.version);
			fill.read(is);
			addColor(fill);
		}
		readLayout(is);
		readValues(is);
		// Without a layout block there are no settings; DocumentData then calls initDefaults.
		if(this.layout != null)
		{
			this.values.configure(this.layout.getSettings().getDataOptions());
			this.values.configure(this.layout.getSettings().getFormatOptions());
		}
		readSignatures(is);
		readAttachments(is);
	}

	private void readHeader(DataInputStream is) throws IOException
	{
		// read the size of the header data
		byte[] buf = new byte[is.readInt()];
		// read the header data
		is.read(buf);
		// read the file content version and layout flag
		DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
		try
		{
			this.version = reader.readInt();
			this.hasLayout = reader.readBoolean();
			this.usingOriginal = reader.readBoolean();
		}
		catch(IOException e)
		{
			// Missing fields keep their current values.
		}
		reader.close();
		reader = null;
		if(this.version > 10107)
		{
			throw new IOException("Engine version \"10107\" cannot read document version \""
					+ this.version + "\" !!!");
		}
	}

	private void readLayout(DataInputStream is) throws IOException
	{
		int dataSize = is.readInt();
		if(dataSize == 0)
		{
			return;
		}
		// read the size of the layout data
		byte[] buf = new byte[dataSize];
		// read the layout data
		is.read(buf);
		DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
		if(hasLayout)
		{
			layout = new Project(getObjectCount());
			layout.setPagesLocked(this.pagesLocked);
			layout.read(reader);
		}
		reader.close();
		reader = null;
	}

	private void readValues(DataInputStream is) throws IOException
	{
		// read the size of the values
		byte[] buf = new byte[is.readInt()];
		// read the values
		is.read(buf);
		values = new DataModule();
		try
		{
			if(version >= 10107)
			{
				buf = new Crypto().decrypt(buf);
			}
			// Empty byte buffer
			if(buf == null || buf.length == 0)
			{
				return;
			}
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
			try
			{
				values.readFrom(reader);
			}
			catch(IOException e)
			{
				// Data read so far is kept.
			}
			reader.close();
			reader = null;
		}
		catch(Throwable th)
		{
			LOGGER.log(Level.WARNING, "Unable to read data.", th);
		}
	}

	private void readSignatures(DataInputStream is) throws IOException
	{
		try
		{
			// read the size of the signature data
			byte[] buf = new byte[is.readInt()];
			// read the signature data
			is.read(buf);
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
			CertNode node = new CertNode();
			node.read(reader);
			reader.close();
			reader = null;
			this.signatures = node;
		}
		catch(IOException e)
		{
			// A missing section is ignored.
		}
	}

	private void readAttachments(DataInputStream is) throws IOException
	{
		try
		{
			// read the size of the attachment data
			byte[] buf = new byte[is.readInt()];
			// read the attachment data
			is.read(buf);
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
			attachments.clear();
			int count = reader.readInt();
			for(int i = 0; i < count; i++)
			{
				Attachment att = new Attachment();
				att.readFrom(reader);
				attachments.add(att);
				att = null;
			}
			reader.close();
			reader = null;
		}
		catch(IOException e)
		{
			// A missing section is ignored.
		}
	}

	/**
	 * Saves the document to its current path, if it has one.
	 */
	public boolean save()
	{
		if("".equals(this.path))
		{
			return false;
		}
		return saveToFile(this.path, true);
	}

	/**
	 * Saves the document in binary format.
	 *
	 * @param pathName
	 *            the file to save the data to
	 */
	public boolean saveToFile(String pathName, boolean withLayout)
	{
		boolean result = false;
		this.path = pathName;
		try
		{
			FileOutputStream fos = new FileOutputStream(pathName, false);
			try
			{
				result = writeToStream(fos, withLayout);
			}
			finally
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		catch(FileNotFoundException e)
		{
			LOGGER.log(Level.WARNING,
					"Method Document.saveToBinaryFile. Unable to open/create file " + pathName, e);
			return false;
		}
		return result;
	}

	/**
	 * Writes the document to a stream.
	 *
	 * @param os
	 *            the stream to write the data to
	 */
	public boolean writeTo(OutputStream os)
	{
		return writeToStream(os, true);
	}

	public boolean writeToStream(OutputStream os, boolean withLayout)
	{
		boolean result = false;
		if(usingOriginal && withLayout)
		{
			rebuildPages();
		}
		try
		{
			byte[] bytes = toBinaryBytes();
			result = writeBytes(os, bytes);
		}
		catch(IOException e)
		{
			LOGGER.log(Level.WARNING, "IOException in Document.saveToBinaryFile.", e);
			return false;
		}
		return result;
	}

	public boolean writeQdfe(OutputStream os, byte[] fileBytes, byte[] metadata, byte[] valuesXml)
	{
		try
		{
			byte[] toWrite = buildXml(fileBytes, metadata, valuesXml);
			return writeBytes(os, toWrite);
		}
		catch(IOException e)
		{
			LOGGER.log(Level.WARNING, "IOException in Document.saveToQdfeFile. ", e);
			return false;
		}
	}

	private byte[] toBinaryBytes() throws IOException
	{
		File fTemp = null;
		// temporary file for document compressing.
		try
		{
			fTemp = File.createTempFile("sf_tmp", "sf_tmp");
			// Create temporary file.
			FileOutputStream fos = new FileOutputStream(fTemp); // Create
			// output
			// stream.
			DataOutputStream os = new DataOutputStream(fos);
			try
			{
				write(os);
				os.flush();
				os.close();
				os = null;
			}
			finally
			{
				fos.close();
			}
			// Clear memory.
			System.gc();
			System.runFinalization();
			System.gc();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = new FileInputStream(fTemp);
			try
			{
				Bzip2Util.compress(is, baos); // Compress in binary format to
				// the byte array baos.
			}
			finally
			{
				is.close();
			}
			return baos.toByteArray();
		}
		finally
		{
			System.gc();
			System.runFinalization();
			System.gc();
			if(fTemp != null)
			{
				try
				{
					fTemp.delete();
				}
				catch(Throwable th)
				{
					fTemp.deleteOnExit();
				}
			}
		}
	}

	private byte[] buildXml(byte[] fileBytes, byte[] metadata, byte[] valuesXml) throws IOException
	{
		StringBuffer sbBuffer = new StringBuffer();
		byte[] byteArray;
		sbBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbBuffer.append("\r\n");
		sbBuffer.append(XmlUtils.openTag(
				"QDFA version=\"1.5.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
						+ "xsi:noNamespaceSchemaLocation=\"http://schemas.example/open_format/form.xsd\" "
						+ "xsi:rdf=\"http://schemas.example/open_format/rdf.xsd\"", 0));
		sbBuffer.append("\r\n");
		// Non-Mandatory Keywords and Metadata section
		if(fileBytes != null && fileBytes.length > 0)
		{
			sbBuffer.append(XmlUtils.openTag("Keywords", 1));
			sbBuffer.append("\r\n");
			sbBuffer.append(new String(fileBytes, "UTF-8"));
			sbBuffer.append(XmlUtils.closeTag("Keywords", 1));
		}
		if(metadata != null && metadata.length > 0)
		{
			sbBuffer.append(XmlUtils.openTag("Metadata", 1));
			sbBuffer.append("\r\n");
			sbBuffer.append(new String(metadata, "UTF-8"));
			sbBuffer.append(XmlUtils.closeTag("Metadata", 1));
		}
		if(valuesXml != null && valuesXml.length > 0)
		{
			sbBuffer.append(XmlUtils.openTag("Data", 1));
			sbBuffer.append("\r\n");
			sbBuffer.append(new String(valuesXml, "UTF-8"));
			sbBuffer.append(XmlUtils.closeTag("Data", 1));
		}
		// Mandatory Form section
		byteArray = getBinaryBytes();
		byte[] formArray = toUtf8Bytes(XmlUtils.wrapCData(new String(byteArray)));
		sbBuffer.append(XmlUtils.openTag("Form", 1));
		sbBuffer.append(new String(formArray));
		sbBuffer.append(XmlUtils.closeTag("Form", 1));
		if(getAttachmentCount() > 0)
		{
			sbBuffer.append(XmlUtils.openTag("Attachments", 1));
			sbBuffer.append("\r\n");
			for(int i = 0; i < getAttachmentCount(); i++)
			{
				Attachment attacment = getAttachment(i);
				if(!attacment.isDataEmpty())
				{
					sbBuffer.append(attacment.toXml(XmlUtils.indent(2)));
				}
				attacment = null;
			}
			sbBuffer.append(XmlUtils.closeTag("Attachments", 1));
		}
		sbBuffer.append(XmlUtils.closeTag("QDFA", 0));
		byte[] toWrite = toUtf8Bytes(sbBuffer.toString());
		return toWrite;
	}

	private boolean writeBytes(OutputStream os, byte[] bytes) throws IOException
	{
		if(os == null || bytes == null)
		{
			return false;
		}
		// Write file and close the stream.
		os.write(bytes);
		os.flush();
		os.close();
		os = null;
		return true;
	}

	/**
	 * Returns the document as a byte array.
	 *
	 * @return the document as a byte array ; an empty array in case of a failure.
	 */
	public byte[] getBinaryBytes()
	{
		return toBytes(true, false);
	}

	/**
	 * Returns the document as a byte array.
	 *
	 * @param encode
	 *            base 64
	 *
	 * @return the document as a byte array ; an empty array in case of a failure.
	 */
	public byte[] toBytes(boolean encode, boolean saveSingle)
	{
		byte[] ret = new byte[0];
		File fTemp = null;
		// temporary file for document compressing.
		try
		{
			fTemp = File.createTempFile("sf_tmp", "sf_tmp");
			// Create temporary file.
			FileOutputStream fos = new FileOutputStream(fTemp); // Create
			// output
			// stream.
			DataOutputStream os = new DataOutputStream(fos);
			writeContent(os, true, saveSingle);
			os.flush();
			os.close();
			os = null;
			fos.close();
			if(saveSingle)
			{
				return Streams.readFile(fTemp);
			}
			// Clear memory.
			System.gc();
			System.runFinalization();
			System.gc();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = new FileInputStream(fTemp);
			try
			{
				Bzip2Util.compress(is, baos); // Compress in binary format to
				// the byte array baos.
			}
			finally
			{
				is.close();
			}
			if(encode)
			{
				ret = new String(Base64Codec.encode(baos.toByteArray())).getBytes();
			}
			else
			{
				ret = baos.toByteArray();
			}
		}
		catch(IOException e)
		{
			LOGGER.log(Level.WARNING, "IOException in Document.getBytes.", e);
		}
		finally
		{
			System.gc();
			System.runFinalization();
			System.gc();
			if(fTemp != null)
			{
				try
				{
					fTemp.delete();
				}
				catch(Throwable th)
				{
					fTemp.deleteOnExit();
				}
			}
		}
		return ret;
	}

	/**
	 * Loads the binary document from a byte array.
	 *
	 * @param bytes
	 *            the compressed document, possibly Base64 encoded
	 */
	public void load(byte[] bytes) throws IOException
	{
		if(bytes == null || bytes.length == 0)
		{
			return;
		}
		byte[] toDecompress;
		if(Bzip2Util.getMagic().equals(new String(bytes, 0, 2)))
		{
			toDecompress = bytes;
		}
		else
		{
			char[] charData = (new String(bytes)).toCharArray();
			byte[] decoded = Base64Codec.decode(charData);
			toDecompress = decoded;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(toDecompress); // Create
		// input
		// stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Decompress into memory.
		Bzip2Util.decompress(bais, baos);
		bais.close();
		bais = null;
		DataInputStream reader = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
		read(reader);
		this.usingOriginal = false;
	}

	private byte[] toUtf8Bytes(String value)
	{
		try
		{
			return value.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			return value.getBytes();
		}
	}

	/**
	 * Unzips file contents into memory.
	 *
	 * @param fi
	 *            file to be read
	 */
	public boolean readFile(SourceStream fi)
	{
		this.path = fi.getPath();
		// initialize the document contents
		this.objects = new ElementList();
		this.resources = new FillStyleList();
		this.colors = new PlacedImageList();
		layout = null;
		try
		{
			BufferedInputStream is = new BufferedInputStream(fi.getInputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Decompress into memory.
			try
			{
				Bzip2Util.decompress(is, baos);
			}
			finally
			{
				is.close();
			}
			is = null;
			DataInputStream reader = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
			read(reader);
			this.usingOriginal = false;
		}
		catch(FileNotFoundException e)
		{
			LOGGER.log(Level.WARNING,
					"Method Document.ReadFromFile(FileInfo fi). Unable to open/create file " + fi.getPath(), e);
			return false;
		}
		catch(IOException e)
		{
			LOGGER.log(Level.WARNING,
					"IOException in Document.ReadFromFile(FileInfo fi). Message: " + e.getMessage(), e);
			return false;
		}
		return true;
	}

	public ArrayList readQdfe(SourceStream fi)
	{
		// Initializes the document contents.
		this.path = fi.getPath();
		this.objects = new ElementList();
		this.resources = new FillStyleList();
		this.colors = new PlacedImageList();
		layout = null;
		// Initializes the return result.
		ArrayList list = new ArrayList();
		Document document;
		Node root;
		try
		{
			document = XmlUtils.parseStreamQuietly(new BufferedInputStream(fi.getInputStream()), "QDFA");
			if(document == null)
			{
				return list;
			}
			document.normalize();
			root = XmlUtils.findChildElement(document, "QDFA");
			if(root == null)
			{
				return list;
			}
			// Populated return
			list.add(readNodeBytes(XmlUtils.findChildElement(root, "Keywords")));
			list.add(resolveNode(XmlUtils.findChildElement(root, "Metadata")));
			list.add(resolveNode(XmlUtils.findChildElement(root, "Data")));
			load(readNodeBytes(XmlUtils.findChildElement(root, "Form")));
			Node attach = XmlUtils.findChildElement(root, "Attachments");
			if(attach != null)
			{
				List atachList = XmlUtils.listChildElements(attach);
				for(int i = 0; i < atachList.size(); i++)
				{
					this.addAttachment(Attachment.fromNode((Node) atachList.get(i)));
				}
			}
			this.usingOriginal = false;
			return list;
		}
		catch(Error e)
		{
			LOGGER.log(Level.WARNING, "Method Document.ReadFromQDFE(FileInfo fi). "
					+ "Unexpected file format. " + fi.getPath() + "; Error: " + e.getMessage(), e);
		}
		catch(FileNotFoundException e)
		{
			LOGGER.log(Level.WARNING, "Method Document.ReadFromQDFE(FileInfo fi). "
					+ "Unable to open/create file " + fi.getPath() + "; Error: " + e.getMessage(), e);
		}
		catch(IOException e)
		{
			LOGGER.log(Level.WARNING, "IOException in Document.ReadFromQDFE(FileInfo fi). "
					+ "Message: " + e.getMessage(), e);
		}
		return null;
	}

	private byte[] readNodeBytes(Node node)
	{
		byte[] data = new byte[0];
		if(node != null)
		{
			String url = XmlUtils.getAttributeOf(node, "Url");
			if(url != null && url.length() > 0)
			{
				// Found url
				data = readUrlBytes(url);
				if(data != null)
				{
					return data;
				}
			}
			data = toUtf8Bytes(XmlUtils.firstChildText(node));
		}
		return data;
	}

	private byte[] readUrlBytes(String url)
	{
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			int count;
			byte[] buf = new byte[1024];
			ProxyManager.enable();
			is = HttpConnector.openStream(url);
			while((count = is.read(buf)) != -1)
			{
				baos.write(buf, 0, count);
				// Write
				// buffered
				// data
			}
			baos.close();
			return baos.toByteArray();
		}
		catch(Throwable th)
		{
			LOGGER.log(Level.WARNING, "Exception in Document.readFromURL.", th);
			return null;
		}
		finally
		{
			try
			{
				if(baos != null)
				{
					baos.close();
				}
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e)
			{
			}
			ProxyManager.disable();
		}
	}

	private Node resolveNode(Node node)
	{
		if(node == null)
		{
			return node;
		}
		String url = XmlUtils.getAttributeOf(node, "Url");
		if((url != null) && url.length() > 0)
		{
			// Found url
			return readNodeFromUrl(url);
		}
		// Document not available through URL.Return the node.
		return node;
	}

	public static org.w3c.dom.Node readNodeFromUrl(String url)
	{
		InputStream is = null;
		try
		{
			ProxyManager.enable();
			is = HttpConnector.openStream(url);
			return XmlUtils.parseStreamQuietly(is, url);
		}
		catch(Throwable th)
		{
			LOGGER.log(Level.WARNING, "Exception in Document.readNodeFromURL.", th);
			return null;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e)
			{
			}
			ProxyManager.disable();
		}
	}

	/**
	 * Adds a legacy object.
	 *
	 * @param obj
	 *            the object to be added
	 */
	public void addObject(GroupElement obj)
	{
		objects.addElement(obj);
	}

	/**
	 * Returns an object count.
	 */
	public int getObjectCount()
	{
		return this.objects.size();
	}

	/**
	 * Returns a legacy object at the specified index.
	 *
	 * @param index
	 *            the index of the object
	 * @return the object or null, if the index is out of bounds
	 */
	public GroupElement getObject(int index)
	{
		return ((index < 0) || (index >= this.objects.size())) ? null : ((GroupElement) this.objects
				.getElement(index));
	}

	public Zone getPageData(int page)
	{
		if(usingOriginal)
		{
			return original.getZone(page);
		}
		return (this.pages.size() > page) ? pages.getZone(page) : null;
	}

	public FillStyle getResource(int resourceNumber)
	{
		return (this.resources.size() > resourceNumber) ? this.resources.getStyle(resourceNumber) : null;
	}

	public int addColor(PlacedImage fill)
	{
		int idx = colors.indexOf(fill);
		// look up the fill among the existing fills
		if(idx != -1)
		{
			return idx; // use the existing fill
		}
		colors.addImage(fill); // add the fill to the list of fills
		return colors.size() - 1;
	}

	public PlacedImage findColor(TransformElement obj)
	{
		for(int c = 0; c < colors.size(); c++)
		{
			if(colors.getImage(c).hashCode() == obj.getIndex())
			{
				PlacedImage fc = colors.getImage(c);
				fc.setTransform(obj.getTransform());
				return fc;
			}
		}
		return null;
	}

	public int getColorCount()
	{
		return this.colors.size();
	}

	private List collectObjectIds()
	{
		ArrayList indices = new ArrayList();
		for(int i = 0; i < objects.size(); i++)
		{
			((GroupElement) objects.getElement(i)).collectIds(indices);
			// keep all resources used
		}
		return indices;
	}

	private void rebuildPages()
	{
		List ox = collectObjectIds();
		int max = 0;
		for(int i = 0; i < ox.size(); i++)
		{
			// keep all resources used
			max = Math.max(max, ((Number) ox.get(i)).intValue()); // collect
			// the
			// max.
		}
		this.pages = new ZoneList(max + 1);
		for(int i = 0; i < original.zoneCount(); i++)
		{
			if(ox.indexOf(new Integer(i)) != -1)
			{
				pages.add(i, original.getZone(i));
			}
			else
			{
				pages.add(i, new Zone());
			}
		}
		this.usingOriginal = false; // we can not restore it.
	}

	/**
	 * Add the specified file to the attachments collection.
	 *
	 * @param file
	 *            File to attach.
	 * @return Index of the attachment added in the Attachments collection.
	 */
	public int addAttachmentFile(File file)
	{
		try
		{
			Attachment attachment = Attachment.loadFromFile(file);
			if(!attachments.add(attachment))
			{
				return -1;
			}
			return attachments.size() - 1;
		}
		catch(Error e)
		{
			LOGGER.log(Level.WARNING, "addAttachment. Unexpected.", e);
			return -1;
		}
	}

	/**
	 * Add the specified file to the attachments collection.
	 *
	 * @param attachment
	 *            Attachment to add.
	 * @return Index of the attachment added in the Attachments collection.
	 */
	public int addAttachment(Attachment attachment)
	{
		if(attachment == null || !attachments.add(attachment))
		{
			return -1;
		}
		return attachments.size() - 1;
	}

	/**
	 * Fetches the attachment in the specified index.
	 *
	 * @param index
	 *            Index in the attachments collection.
	 * @return Attachment in the specified index; null if index is not in range.
	 */
	public Attachment getAttachment(int index)
	{
		return ((index < 0) || (index >= this.attachments.size())) ? null : (Attachment) this.attachments
				.get(index);
	}

	/**
	 * Returns true if document has any attachments; false otherwise.
	 */
	public boolean hasAttachments()
	{
		return this.getAttachmentCount() > 0;
	}

	/**
	 * Returns an attachment count.
	 */
	public int getAttachmentCount()
	{
		return this.attachments.size();
	}

	/**
	 * Removes the specified attachment from the Attachments collection.
	 *
	 * @param att
	 *            Attachment.
	 * @return True, if the operation was successful; false otherwise.
	 */
	public boolean removeAttachment(Attachment att)
	{
		return this.attachments.remove(att);
	}

	public byte[] serializeAttachments() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(buf);
		writeAttachments(writer, false);
		writer.flush();
		writer.close();
		writer = null;
		return buf.toByteArray();
	}

	/**
	 * Analyzes the specified file.
	 *
	 * @param file
	 *            File to analyze.
	 * @return
	 * <il> <li>-1 - Invalid Format</li> <li>1 - QuickDatas Binary (*.ots)</li>
	 * <li> 2 - QuickDatas xml (*.qdfe)</li> <li>3 - Form (*.pdf)</li> </il>
	 */
	public static int analyzeFile(File file)
	{
		if(file == null)
		{
			return -1;
		} // Invalid Format
		try
		{
			return analyzeDocument(new SourceStream(file));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "analyzeDocument(File file). Exeption occured while analyzing the file", e);
		}
		return -1;
	}

	/**
	 * Analyzes the source stream. Reads the first bytes of data and pushes them
	 * back onto the stream.
	 *
	 * @param sourceStream
	 *            SourceStream
	 * @return
	 * <il> <li>-1 - Invalid Format</li> <li>1 - QuickDatas Binary (*.ots)</li>
	 * <li> 2 - QuickDatas xml (*.qdfe)</li> <li>3 - Form (*.pdf)</li> </il>
	 * */
	public static int analyzeDocument(SourceStream sourceStream)
	{
		if(sourceStream == null)
		{
			return -1;
		}
		try
		{
			final String OTS_MAGIC = "~QDFE~01.05";
			final int expectedLength = OTS_MAGIC.length();
			PushbackInputStream inputStream = (PushbackInputStream) sourceStream.getInputStream();
			byte[] bytes = new byte[expectedLength];
			int read = inputStream.read(bytes, 0, expectedLength);
			if(read == -1)
			{
				LOGGER.log(Level.WARNING, "Document.analyzeDocument(FileInfo fi). Could not read the file: "
						+ sourceStream.getName());
				return -1;
			}
			inputStream.unread(bytes, 0, read);
			inputStream = null;
			String header = new String(bytes, "UTF-8");
			// Checks if file is compressed.
			if(Bzip2Util.getMagic().equals(header.substring(0, 2)))
			{
				return 1;
			}
			else if(!((Pattern.compile("%PDF-\\d\\.\\d").matcher(header.substring(0, 8)).matches())))
			{
				return 2;
			}
			return 3;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,
					"analyzeDocument(FileInfo fi). Exception occured while analzing the file.", e);
		}
		return -1;
	}
}
