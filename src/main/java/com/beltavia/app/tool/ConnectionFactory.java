package com.beltavia.app.tool;

import java.net.URLConnection;

/**
 * Factory for opening URL connections
 *
 */
public interface ConnectionFactory {

	/**
	 * Called to open connection to URL
	 *
	 * @param url the name of the resource to connect
	 * @return open URL connection
	 */
	URLConnection openConnection(String url);

}
