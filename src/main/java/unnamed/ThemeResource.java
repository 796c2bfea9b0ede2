/*
 * Holds one revision number and one byte array, and stores them as a length-prefixed block.
 * writeTo builds the block in memory and writes its size before it; readFrom reads the block back
 * through readBlock and parses the revision, length and bytes from it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a resource, such as a theme image, that is stored with a library
 * file.
 */
public class ThemeResource
      {
	private int revision = 0;
	private byte[] data = null;

/**
 * Creates a theme resource.
 */
protected ThemeResource()
      {
      }

/**
 * Gets the data of the resource.
 *
 * @return The data of the resource.
 */
public byte[] getData()
      {
		return (data);
      }

public void writeTo(DataOutputStream out) throws IOException
      {
		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		final DataOutputStream tempData = new DataOutputStream(bytesOut);

		// A null data leaves the block empty, so only a length of 0 is written. readFrom then
		// fails on its first readInt and keeps its previous values.
		if (data != null)
		  {
			tempData.writeInt(revision);
			tempData.writeInt(data.length);
			tempData.write(data);
	      }

		tempData.flush();

		tempData.close();

		final byte[] bytesBuffer = bytesOut.toByteArray();
		out.writeInt(bytesBuffer.length);
		out.write(bytesBuffer);
		out.flush();
      }

private static byte[] readBlock(DataInputStream in) throws IOException
      {
		final int length = in.readInt();

		if (length < 0)
		  {
			throw new IOException("Invalid block length: " + length);
		  }

		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(Math.min(length, 8192));
		final byte[] chunk = new byte[8192];
		int remaining = length;

		while (remaining > 0)
		  {
			// A read may return fewer bytes than asked for, so the loop repeats until the block is
			// consumed. A length of 10000 is read as 8192 bytes, then 1808. If the stream ends
			// early, the shorter array is returned.
			final int count = in.read(chunk, 0, Math.min(remaining, chunk.length));

			if (count == -1)
			  {
				break;
			  }

			bytesOut.write(chunk, 0, count);
			remaining -= count;
		  }

		return (bytesOut.toByteArray());
      }

public void readFrom(DataInputStream in) throws IOException
      {
		final byte[] bytesBuffer = readBlock(in);

		final DataInputStream tempData;
		tempData = new DataInputStream(
							new ByteArrayInputStream(
									bytesBuffer));

		try
			  {
				final int newRevision = tempData.readInt();
				final int dataLength = tempData.readInt();

				// available() here is the count of bytes left in the in-memory block. A 12-byte
				// block that declares length 8 has only 4 left after the two ints, so it is
				// rejected.
				if (dataLength < 0 || dataLength > tempData.available())
				  {
					throw new IOException("Invalid resource length: " + dataLength);
				  }

				final byte[] newData = new byte[dataLength];
				tempData.read(newData);
				// Both fields are assigned only after every read has succeeded, so a failed read
				// leaves them unchanged.
				revision = newRevision;
				data = newData;
			  }
		catch (IOException e)
			  {
			    // ignore
			  }

		tempData.close();
      }
   }
