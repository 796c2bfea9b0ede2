package com.beltavia.app.tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import unnamed.HttpConnector;

/**
 * Sends form data or a file to a web server by HTTP POST and keeps the server's answer.
 */
public class WebClient {

	private String response;

	/**
	 * Posts the entries of the map as form fields (application/x-www-form-urlencoded).
	 */
	public void postForm(Map fields, String url) throws Exception {
		StringBuffer body = new StringBuffer();
		for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8));
			body.append('=');
			body.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
		}

		HttpURLConnection conn = openPost(url, "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		readResponse(conn);
	}

	/**
	 * Uploads the file as the part "file" of a multipart/form-data request.
	 */
	public void uploadFile(String path, String url) throws Exception {
		File file = new File(path);
		String boundary = "----SnapformBoundary" + System.currentTimeMillis();

		HttpURLConnection conn = openPost(url, "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		readResponse(conn);
	}

	/**
	 * Returns the body of the server's answer to the last request.
	 */
	public String getResponse() {
		return response;
	}

	private HttpURLConnection openPost(String url, String contentType) throws Exception {
		HttpURLConnection conn = HttpConnector.open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	/**
	 * Reads the answer; a status of 400 or more makes getInputStream throw an IOException.
	 */
	private void readResponse(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		response = bytes.toString(StandardCharsets.UTF_8.name());
	}
}
