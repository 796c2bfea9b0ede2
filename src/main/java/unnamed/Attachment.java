/*
 * Holds one attached file together with its metadata, keeping the file contents only in compressed
 * form. loadFromFile reads a file fully into memory, compresses it through Bzip2Util and records
 * name, extension, modification time and kilobyte sizes; saveData reverses the compression to
 * write the bytes back out. The same state round-trips through two formats: a length-prefixed
 * binary record (writeTo/readFrom) and an XML element whose body is the Base64 text of the
 * compressed bytes (toXml/fromNode). Both formats carry the already-compressed data, so
 * compression happens only when a file is loaded and decompression only when it is saved.
 */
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.XmlUtils;

/**
 * Project attachment file.
 */
public class Attachment {

	/** Date format in XML. */
	private static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/** Formatter. */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
	
	/** Attachment name. */
	private String name = "";
	
	/** Atachment timestamp. */
	private Date timestamp;

	/** Original, uncompressed data size. */
	private int size = 0;
	
	/** Compressed size. */
	private int compressedSize = 0;

	/** Attachment extension. */
	private String extension = "";

	/** Attachment content type. */
	private String contentType = "";

	/** DM server. */
	private String dmServer = "";

	/** DM guid. */
	private String dmGuid = "";

	/** Archived data. */
	private byte[] data;

	/**
	 * Loads attachment from specified file.
	 * 
	 * @param file source file
	 * @return attachment
	 * @throws Error thrown in case of I/O problem
	 */
	public static Attachment loadFromFile(File file) throws Error {
		// A null file yields a null attachment rather than an Error.
		if (file == null) {
			return null;
		}
		
		try {
			BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			byte[] allData = null;
			byte[] buffer = new byte[1024];
			int bytesRead;
			// read returns -1 at end of stream, so the loop condition ends there. Each chunk of up
			// to 1024 bytes is appended, which leaves the whole file in memory before compression.
			while ((bytesRead = bi.read(buffer)) > 0) {
				bout.write(buffer, 0, bytesRead);
			}

			buffer = null;
			bi.close();
			bi = null;

			allData = bout.toByteArray();

			// compress data
			byte[] zippedData = compress(allData);

			// create attachment
			Attachment a = new Attachment();
			a.setName(file.getName());
			a.setExtension(CopyrightText.getExtension(file.getName()));
			a.setTimestamp(new Date(file.lastModified()));
			// The size comes from file.length() rather than from the bytes read, and both sizes
			// are truncated to whole kilobytes by toKilobytes.
			a.setSize(toKilobytes(file.length()));
			a.setCompressedSize(toKilobytes(zippedData.length));
			a.setData(zippedData);

			return a;

		} catch (FileNotFoundException fe) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get its own message.
			throw new Error("Unable to open attachment file '" + file.getName() + "'. File does not exist.");
		} catch (IOException ie) {
			throw new Error("Unable to read attachment file '" + file.getName() + "'. Message: " + ie.getMessage());
		}
	}

	// --------------------------------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimestampString() {
		return timestamp != null ? DATE_FORMAT.format(timestamp) : "";
	}

	public void setTimestamp(Date timestamp) {
		// The Date is copied so that later changes to the caller's object do not alter this
		// attachment.
		this.timestamp = timestamp != null ? new Date(timestamp.getTime()) : null;
	}
	
	public void setTimestampString(String stamp) {
		// The text must have exactly the pattern's length of 19 characters before parsing is
		// tried. Any other length, a null or a parse failure leaves the timestamp null instead of
		// keeping the old value.
		boolean valid = stamp != null && stamp.length() == DATE_PATTERN.length();
		if (valid) {
			try {
				timestamp = DATE_FORMAT.parse(stamp);
			} catch (ParseException e) {
				valid = false;
			}
		}
		
		if (!valid) {
			timestamp = null;
		}
	}
	
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDmServer(String dmServer) {
		this.dmServer = dmServer;
	}

	public void setDmGuid(String dmGuid) {
		this.dmGuid = dmGuid;
	}

	/**
	 * The array is copied, so the caller can reuse its buffer. A null argument clears the data.
	 */
	public void setData(byte[] data) {
		// copy data 
		this.data = null;
		if (data != null) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSizeFromString(String size) {
		if (CopyrightText.hasText(size)) {
			StringBuffer sb = new StringBuffer();
			char ch;
			// Only digit characters are kept, so an XML value such as "12KB" written by toXml
			// becomes 12. If the text holds no digit at all, Integer.valueOf on the empty result
			// throws NumberFormatException.
			for (int j = 0; j < size.length(); j++) {
				ch = size.charAt(j);
				if (Character.isDigit(ch)) {
					sb.append(ch);
				}
			}
			this.size = Integer.valueOf(sb.toString()).intValue();
			
		} else {
			this.size = 0;
		}
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(int compressedSize) {
		this.compressedSize = compressedSize;
	}

	public void setCompressedSizeFromString(String size) {
		// Same digit filtering as setSizeFromString, applied to the compressed size.
		if (CopyrightText.hasText(size)) {
			StringBuffer sb = new StringBuffer();
			char ch;
			for (int j = 0; j < size.length(); j++) {
				ch = size.charAt(j);
				if (Character.isDigit(ch)) {
					sb.append(ch);
				}
			}
			this.compressedSize = Integer.valueOf(sb.toString()).intValue();
			
		} else {
			this.compressedSize = 0;
		}
	}

	/**
	 * A size of 0 also covers files under 1 KB, which toXml then writes without size attributes.
	 */
	public boolean hasSize() {
		return getSize() != 0;
	}
	
	public static int toKilobytes(long bytes) {
		// bytes / 1024 is integer division before rounding, so the result is truncated: 1500 bytes
		// gives 1 and 1023 bytes gives 0.
		return Math.round(bytes / 1024);
	}
	
	// --------------------------------------------

	private static byte[] compress(byte[] data) {
		byte[] result = null;
		if (data != null) {
			try {
				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// compress
				Bzip2Util.compress(bin, bout);
				// collect data
				result = bout.toByteArray();

			} catch (IOException ie) {
				// On failure the error is printed and null is returned, so callers see null rather
				// than an exception.
				System.err.println("IOException in Attachment.compress(). Message: " + ie.getMessage());
			}
		}
		
		return result;
	}
	
	private static byte[] decompress(byte[] data) {
		byte[] result = null;
		if (data != null) {
			try {
				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// decompress
				Bzip2Util.decompress(bin, bout);
				bin.close();
				bin = null;
				
				// collect data
				byte[] temp = bout.toByteArray();
				result = new byte[temp.length];
				// The collected bytes are copied into a fresh array. A null result signals either
				// null input or a decompression IOException.
				System.arraycopy(temp, 0, result, 0, temp.length);
				
			} catch (IOException ie) {
				System.err.println("IOException in Attachment.decompress(). Message: " + ie.getMessage());
			}
		}
		
		return result;
	}
	
	// --------------------------------------------

	public boolean isDataEmpty() {
		return data == null || data.length == 0;
	}
	
	/**
	 * Try to save attachment to the file specified.
	 * 
	 * @param fileName name of file to save
	 * @return true if saved
	 */
	public boolean saveData(String fileName) {
		if (data != null) {
			try {
				// decompress data
				byte[] uncompressedData = decompress(data);
				if (uncompressedData == null) {
					return false;
				}

				// Passing false for append truncates any existing file, and the finally block
				// closes the stream even when the write fails.
				FileOutputStream fout = new FileOutputStream(fileName, false);
				try {
					fout.write(uncompressedData);
				} finally {
					fout.close();
				}
				fout = null;

				return true;

			} catch (FileNotFoundException fe) {
				System.err.println("Unable to save attachment. Wrong file name: " + fileName);
			} catch (IOException ie) {
				System.err.println("Unable to save attachment. Message: " + ie.getMessage());
			}
		}
		// Reached when there is no data or writing failed.
		return false;
	}
	
	// --------------------------------------------

	/**
	 * Writes binary data to the stream.
	 * 
	 * @param dos stream
	 * @throws IOException thrown in case of I/O error
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		// create buffer for attachment data
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
		// Fields are first written into a memory buffer so the total record length is known and
		// can precede them. readFrom relies on that prefix to read exactly one record.
		DataOutputStream bufferDos = new DataOutputStream(bufferStream);
		
		bufferDos.writeUTF(name);
		if (timestamp != null) {
			bufferDos.writeLong(timestamp.getTime());
		} else {
			// 0 stands for "no timestamp", and readFrom maps it back to null.
			bufferDos.writeLong(0);
		}
		bufferDos.writeUTF(extension);
		bufferDos.writeUTF(contentType);
		bufferDos.writeUTF(dmServer);
		bufferDos.writeUTF(dmGuid);
		if (data != null) {
			// The data length comes before the bytes, with 0 written for null data, so the reader
			// knows how many bytes to take.
			bufferDos.writeInt(data.length);
			bufferDos.write(data);
		} else {
			bufferDos.writeInt(0);
		}
		bufferDos.writeInt(size);
		bufferDos.writeInt(compressedSize);
		
		// flush buffer
		bufferDos.flush();
		bufferDos.close();
		bufferDos = null;
		
		// write buffer size
		byte[] attachmentData = bufferStream.toByteArray();
		// The record is framed as a 4-byte length followed by that many bytes.
		dos.writeInt(attachmentData.length);
		
		// write buffer
		dos.write(attachmentData);
		dos.flush();
	}

	/**
	 * Reads binary data from stream.
	 * @param dis stream
	 * @throws IOException thrown in case of I/O error
	 */
	public void readFrom(DataInputStream dis) throws IOException {
		// read attachment size
		int attachmentSize = dis.readInt();
		// read attachment
		byte[] attachmentBuffer = readBytes(dis, attachmentSize);
		// create new stream based on attachment data
		DataInputStream bufferDis = new DataInputStream(new ByteArrayInputStream(attachmentBuffer));
		
		try {
			// Fields are read in exactly the order writeTo wrote them, so the two methods must
			// change together.
			name = bufferDis.readUTF();
			long stamp = bufferDis.readLong();
			if (stamp != 0) {
				timestamp = new Date(stamp);
			} else {
				timestamp = null;
			}
			extension = bufferDis.readUTF();
			contentType = bufferDis.readUTF();
			dmServer = bufferDis.readUTF();
			dmGuid = bufferDis.readUTF();
			int dataLength = bufferDis.readInt();
			// available() on the in-memory stream is the number of bytes left in this record, so a
			// length larger than that means the record is inconsistent.
			if (dataLength > bufferDis.available()) {
				throw new IOException("Attachment data length exceeds attachment size: " + dataLength);
			}
			if (dataLength > 0) {
				data = new byte[dataLength];
				// The buffer is backed by memory that already holds all dataLength bytes, so a
				// single read fills the array.
				bufferDis.read(data);
			} else {
				data = null;
			}
			// Any IOException inside this block is swallowed, so fields read before the failure
			// keep their new values and the rest keep their old ones.
			size = bufferDis.readInt(); 
			compressedSize = bufferDis.readInt();
		} catch (IOException e) {
			// ignore read errors
		}

		bufferDis.close();
		bufferDis = null;
	}

	/**
	 * Reads up to the given number of bytes, allocating only as data arrives.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		// A negative length from a corrupt prefix is rejected before anything is allocated.
		if (length < 0) {
			throw new IOException("Invalid attachment size: " + length);
		}
		// The initial capacity is capped at 8192, and the buffer only grows as bytes actually
		// arrive, so a huge declared length does not allocate up front.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
			// At end of stream the loop stops early and returns fewer bytes than requested. The
			// field parsing in readFrom then hits end of input and ignores it.
			if (n < 0) {
				break;
			}
			bout.write(buffer, 0, n);
			remaining -= n;
		}
		return bout.toByteArray();
	}

	// --------------------------------------------

	/**
	 * Save attachment to XML.
	 * @return xml
	 */
	public String toXml(String indent) {
		StringBuffer sb = new StringBuffer(); 
		
		sb.append(indent).append("<").append("Attachment");
		/** Name attribute name. */
		sb.append(XmlUtils.formatAttribute("Name", name));
		if (timestamp != null) {
			sb.append(XmlUtils.formatAttribute("Timestamp", DATE_FORMAT.format(timestamp)));
		}
		if (hasSize()) {
			// The "KB" suffix is added here and removed again by the digit filtering in
			// setSizeFromString when the XML is read.
			sb.append(XmlUtils.formatAttribute("Size", String.valueOf(getSize()) + "KB"));
			/** Compressed size attribute name. */
			sb.append(XmlUtils.formatAttribute("CompressedSize", String.valueOf(getCompressedSize()) + "KB"));
		}
		if (hasText(contentType)) {
			/** Content type attribute name. */
			sb.append(XmlUtils.formatAttribute("ContentType", contentType));
		}
		if (hasText(extension)) {
			/** Extension attribute name. */
			sb.append(XmlUtils.formatAttribute("Extension", extension));
		}
		if (hasText(dmServer)) {
			/** DM server attribute name. */
			sb.append(XmlUtils.formatAttribute("DMServer", dmServer));
		}
		if (hasText(dmGuid)) {
			/** DM guid attribute name. */
			sb.append(XmlUtils.formatAttribute("DMGUID", dmGuid));
		}
		sb.append(">");
		// The body is the Base64 text of the compressed bytes, wrapped in CDATA by XmlUtils.
		sb.append(XmlUtils.wrapCData(new String(Base64Codec.encode(data))));
		sb.append("</").append("Attachment").append(">\r\n");
		
		return sb.toString();
	}

	/**
	 * Text made only of whitespace counts as empty, so such attributes are left out of the XML.
	 */
	private boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}
	
	/**
	 * Load attachment from XML node.
	 * @param node source node
	 * @return attachment
	 */
	public static Attachment fromNode(Node node) {
		if (node == null) {
			return null;
		}
		
		String name = XmlUtils.getAttributeOf(node, "Name");
		String timestamp = XmlUtils.getAttributeOf(node, "Timestamp");
		String size = XmlUtils.getAttributeOf(node, "Size");
		String compressedSize = XmlUtils.getAttributeOf(node, "CompressedSize");
		String contentType = XmlUtils.getAttributeOf(node, "ContentType");
		String extension = XmlUtils.getAttributeOf(node, "Extension");
		String dmServer = XmlUtils.getAttributeOf(node, "DMServer");
		String dmGuid = XmlUtils.getAttributeOf(node, "DMGUID");

		// The joined child values of the element give the Base64 body written by toXml. Decoding
		// it restores the compressed bytes without decompressing them.
		String data = XmlUtils.joinChildValues(node, true);
		byte[] dataBytes = Base64Codec.decode(data.toCharArray());
		
		Attachment a = new Attachment();
		a.setName(name);
		// Timestamp and sizes go through the string setters, which tolerate the formats toXml
		// writes: the date pattern and the "KB" suffix.
		a.setTimestampString(timestamp);
		a.setSizeFromString(size);
		a.setCompressedSizeFromString(compressedSize);
		a.setData(dataBytes);
		a.setContentType(contentType);
		a.setExtension(extension);
		a.setDmServer(dmServer);
		a.setDmGuid(dmGuid);
		
		return a;
	}
}
