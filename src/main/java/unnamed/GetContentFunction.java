/*
 * Fetches the text at the URL given as the single argument, with ProxyManager switched on for the
 * duration of the request, and returns it as one string. The result is null when the argument is
 * not a string accepted by isNull, or when the request fails in any way.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

/**
 * Implementation of the formula function GETCONTENT()
 */
public class GetContentFunction extends BuiltinFunction {

	public GetContentFunction(Expression[] anArgs) {
		super(anArgs);
		if ((args == null) || (args.length != 1))
			throw new Error("Syntax: " + usage());
	}

	@Override
	public Object evaluate() {
		Object url = args[0].evaluate();
		if (url instanceof String && !isNull(url)) {
			try {
				ProxyManager.enable();

				// readLine drops each line terminator and the loop puts "\n" only between lines,
				// so a body of "a\r\nb\n" comes back as "a\nb". Bytes are decoded with the
				// platform default charset.
				BufferedReader in = new BufferedReader(new InputStreamReader(HttpConnector.openStream(url.toString())));
				try {
				String inputLine;
				StringBuffer sb = new StringBuffer();
				String lineBreak = "";
				while ((inputLine = in.readLine()) != null) {
					sb.append(lineBreak).append(inputLine);
					lineBreak = "\n";
				}

				return sb.toString();
				} finally {
					in.close();
				}

			} catch (MalformedURLException ex) {
				System.err.println("Error MalformedURLException. " + ex.getMessage());
				return null;
			} catch (IOException ex) {
				System.err.println("Error IOException. " + ex.getMessage());
				return null;
			} catch (Exception ex) {
				System.err.println("Error Exception. " + ex.getMessage());
				return null;
			} finally {
				// Runs after the return in the try as well, so the proxy is switched off again on
				// success and on every caught failure.
				ProxyManager.disable();
			}

		}
		return null;
	}

	@Override
	public String toString() {
		return "getContent(" + args[0] + ")";
	}

	public static String usage() {
		return "getContent(url)";
	}
}
