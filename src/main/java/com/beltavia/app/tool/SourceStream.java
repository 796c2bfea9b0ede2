package com.beltavia.app.tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Helper class for wrapping an input stream with source context information
 * like original file/resource name, path etc...
 * <p>
 * Supporting push-back of up to 100 bytes on reads...
 */
public class SourceStream {

	private PushbackInputStream input;

	private String name;

	private String path;

	/**
	 * The path serves as both name and path, so the name may include directories.
	 */
	public SourceStream(String path) throws FileNotFoundException {
		this(new FileInputStream(path), path, path);
	}

	public SourceStream(File file) throws FileNotFoundException {
		this(new FileInputStream(file), file.getName(), file.getAbsolutePath());
	}

	public SourceStream(InputStream stream, String name, String path) {
		// Callers may unread up to 100 bytes through getInputStream(). Pushing back more than that
		// throws an IOException.
		input = new PushbackInputStream(stream, 100);
		this.name = name;
		this.path = path;
	}

	public SourceStream(byte[] data) {
		input = new PushbackInputStream(new ByteArrayInputStream(data), 100);
		// In-memory data has no file context, so name and path are set to empty strings rather
		// than null.
		this.name = "";
		this.path = "";
	}

	/**
	 * Supporting push back of up to 100 bytes on reads...
	 */
	public InputStream getInputStream() {
		return input;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

}
