package unnamed;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Utility class to retrieve a stream through a http or secure http connection.
 *
 * System properties are used to temporarily setup proxy server and secure connection
 * parameters, before opening the stream.
 * Some values (timeouts etc.) are default values.
 *
 * This class cannot be instantiated, because all the methods are static.
 */

public final class HttpConnector {

  private static final Logger LOG = Logger.getLogger(HttpConnector.class.getName());

  private static final List PROXY_PROPERTY_NAMES = new ArrayList();

  static {
    // timeout properties
    PROXY_PROPERTY_NAMES.add("sun.net.client.defaultConnectTimeout");
    PROXY_PROPERTY_NAMES.add("sun.net.client.defaultReadTimeout");
    // proxy properties
    PROXY_PROPERTY_NAMES.add("http.proxyHost");
    PROXY_PROPERTY_NAMES.add("http.proxyPort");
    PROXY_PROPERTY_NAMES.add("https.proxyHost");
    PROXY_PROPERTY_NAMES.add("https.proxyPort");
    // socks properties
    PROXY_PROPERTY_NAMES.add("socksProxyHost");
    PROXY_PROPERTY_NAMES.add("socksProxyPort");
  }

  /**
   * A static factory class cannot be instanciated.
   */
  private HttpConnector() throws InstantiationException {
    // Reflection could bypass the private modifier, so the constructor also throws.
    throw new InstantiationException("Attempt to instantiate factory class");
  }

  /**
   * Gets a connection which can be used to retrieve a stream to the specified URL.
   * Strict SSL-certificate verification is done for secure connections.
   * @param sURL the URL to connect to
   * @return the connection, which can be used to retrieve a stream to the specified URL.
   */
  public static HttpURLConnection open(String sURL) throws Exception {
    return open(sURL, false);
  }

  private static HttpURLConnection open(String sURL, boolean isTrusting) throws Exception {
    HttpURLConnection conn = null;
    URL objURL = new URL(sURL);
    String sProtocol = objURL.getProtocol();
    // Only http and https are expected. Any other protocol fails the cast to HttpURLConnection.
    if (sProtocol.equals("https")) {
      // https = secure connection
      if (isTrusting) {
        conn = openTrusting(objURL);
      }
      else {
        // Uses the current default SSL socket factory and hostname verifier.
        conn = (HttpsURLConnection) objURL.openConnection();
      }
    }
    else {
      // http connection
      conn = (HttpURLConnection) objURL.openConnection();
    }
    return conn;
  }

  /**
   * Gets a stream to the specified URL or network address.
   * Strict SSL-certificate verification is done for secure connections.
   * @param sURL the URL or network address to connect to
   * @return an input stream to the specified URL or network address
   */
  public static InputStream openStream(String sURL) throws Exception {
    return openStream(sURL, false);
  }

  private static InputStream openStream(String sURL, boolean isTrusting) throws Exception {
    return open(sURL, isTrusting).getInputStream();
  }

  private static HttpsURLConnection openTrusting(URL objURL) throws Exception {
    HttpsURLConnection conn = null;
    SSLSocketFactory origFactory = null;
    try {
      // The global default factory is swapped only while this connection is created. An
      // HttpsURLConnection takes the default factory when it is constructed, and the finally block
      // puts the original back.
      origFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

      SSLContext sc;
      sc = SSLContext.getInstance("SSL");
      // Null key and trust managers make the context use the platform defaults.
      sc.init(null, null, new SecureRandom());

      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

      conn = (HttpsURLConnection) objURL.openConnection();
    }
    finally {
      HttpsURLConnection.setDefaultSSLSocketFactory(origFactory);
    }
    return conn;
  }

  /**
   * Opens the specified URL through a http proxy server.
   * The bytes are thrown away, as only the result of the connection attempt is of interest.
   * The previous proxy and timeout properties and the default authenticator are restored afterwards.
   * @param sFile      the URL to open
   * @param isTrusting true=use a dedicated SSL context for secure connections
   * @param sServer    the proxy server
   * @param iPort      the proxy port
   * @param isAuth     true=authenticate at the proxy server
   * @param sUser      the user name for the proxy server
   * @param aPassword  the password for the proxy server
   */
  public static void connectThroughProxy(String sFile, boolean isTrusting, String sServer, int iPort, boolean isAuth, String sUser, char[] aPassword) throws Exception {
    Authenticator objAuth = null;
    Properties thisProperties = new Properties();
    try {
      objAuth = Authenticator.getDefault();
      // Saves only the properties that are currently set, so restoreProperties can tell apart
      // values to reset from values to remove.
      saveProperties(PROXY_PROPERTY_NAMES, thisProperties);

      boolean isSocks = false;
      if (isSocks) {
        System.setProperty("socksProxyHost", sServer);
        System.setProperty("socksProxyPort", "" + iPort);
      }
      else {
        System.setProperty("http.proxyHost", sServer);
        System.setProperty("http.proxyPort", "" + iPort);
        System.setProperty("https.proxyHost", sServer);
        System.setProperty("https.proxyPort", "" + iPort);
      }
      // Clearing the cache before installing the new authenticator keeps credentials cached from
      // an earlier proxy from being reused for this attempt.
      clearAuthCache();

      // Passing null removes any default authenticator while the test connection runs.
      Authenticator.setDefault(isAuth ? new ProxyAuthenticator(sUser, aPassword) : null);

      // The values are in milliseconds: 2 seconds each for connect and read.
      System.setProperty("sun.net.client.defaultConnectTimeout", "2000");
      System.setProperty("sun.net.client.defaultReadTimeout", "2000");
      // Only a successful open matters. The stream is closed at once without being read, and any
      // failure reaches the caller as an exception.
      InputStream content = open(sFile, isTrusting).getInputStream();
      content.close();
    }
    finally {
      // Runs even when the connection fails, so the global authenticator and the system properties
      // are always restored.
      Authenticator.setDefault(objAuth);
      restoreProperties(PROXY_PROPERTY_NAMES, thisProperties);
    }
  }

  /**
   * The cache lives in JDK-internal classes that can only be reached by reflection. Any failure is
   * logged and the connection attempt goes ahead.
   */
  private static void clearAuthCache() {
    if (System.getProperty("java.version").startsWith("1.4")) {
      // reset 1.4 proxy auth cache
      try {
        Class pathMapClass = Class.forName("sun.net.www.protocol.http.PathMap");
        Constructor pathMapConstructor = pathMapClass.getDeclaredConstructor((Class[]) null);
        pathMapConstructor.setAccessible(true);
        Object pathMapObject = pathMapConstructor.newInstance((Object[]) null);

        Class authInfoClass = Class.forName("sun.net.www.protocol.http.AuthenticationInfo");
        Field cacheField = authInfoClass.getDeclaredField("cache");
        cacheField.setAccessible(true);
        cacheField.set(null, pathMapObject);
      }
      catch (Throwable e) {
        // warn if unexpected exception occurs
        LOG.log(Level.WARNING, "failed to reset 1.4 proxy auth cache", e);
      }
    }
    else {
      // reset 1.5+ proxy auth cache
      try {
        Class aCacheImplClass = Class.forName("sun.net.www.protocol.http.AuthCacheImpl");
        Constructor aCacheImplConstructor = aCacheImplClass.getDeclaredConstructor((Class[]) null);
        aCacheImplConstructor.setAccessible(true);
        Object aCacheImplObject = aCacheImplConstructor.newInstance((Object[]) null);

        Class authCacheValueClass = Class.forName("sun.net.www.protocol.http.AuthCacheValue");
        Method setAuthCacheMethod = authCacheValueClass.getDeclaredMethod("setAuthCache", Class.forName("sun.net.www.protocol.http.AuthCache"));
        setAuthCacheMethod.setAccessible(true);
        setAuthCacheMethod.invoke(null, aCacheImplObject);
      }
      catch (Throwable e) {
        // warn if unexpected exception occurs
        LOG.log(Level.WARNING, "failed to reset 1.5+ proxy auth cache", e);
      }
    }
  }

  private static void saveProperties(List aNames, Properties destProperties) {
    for (Iterator iter = aNames.iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      String val = System.getProperty(key);
      if (val != null) {
        destProperties.put(key, val);
      }
    }
  }

  private static void restoreProperties(List aNames, Properties srcProperties) {
    for (Iterator iter = aNames.iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      String val = srcProperties.getProperty(key);
      if (val != null) {
        System.setProperty(key, val);
      }
      else {
        Properties thisProperties = System.getProperties();
        thisProperties.remove(key);
      }
    }
  }

}
