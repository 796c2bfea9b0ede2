/*
 * Supplies a fixed user name and password whenever the Java network stack asks this authenticator
 * for credentials. It can also look up whichever authenticator is currently installed. That lookup
 * runs AuthenticatorFieldReader as a privileged action to read the private default field.
 */
package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.AccessController;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ProxyAuthenticator extends Authenticator
{
  private static final Logger logger = Logger.getLogger(ProxyAuthenticator.class.getName());

  private String username;
  private char[] password;

  public ProxyAuthenticator(String username, char[] password)
  {
    this.username = username;
    this.password = password;
  }

  /**
   * Returns password authentication credentials
   */
  @Override
  protected PasswordAuthentication getPasswordAuthentication()
  {
    return new PasswordAuthentication(this.username, this.password);
  }

  /**
   * Returns the Authenticator that is installed as the default authenticator.
   */
  public static Authenticator getInstalledAuthenticator()
  {
    Object value = AccessController.doPrivileged(new AuthenticatorFieldReader());

    // The reader returns its exception instead of throwing it. A failure is therefore logged as a
    // warning and gives null, the same result as when no authenticator is installed.
    if (value instanceof Throwable)
    {
      // Something went wrong retrieving the field value
      Throwable t = (Throwable)value;
      logger.log(Level.WARNING, "Failed to get Authenticator", t);
      return null;
    }
    else if (value instanceof Authenticator)
    {
      return (Authenticator)value;
    }
    else
    {
      // Assume null
      return null;
    }
  }
}
