/*
 * An Authenticator that answers every password request with the user name and password taken from
 * an Item when it is built. It also offers a static lookup of the JVM's currently installed
 * default authenticator.
 */
package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.AccessController;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ProxyAuthenticator2 extends Authenticator
{
   private static final Logger LOGGER = Logger.getLogger(ProxyAuthenticator2.class.getName());

   private final String userName;
   private final char[] password;

   public ProxyAuthenticator2(Item settings)
   {
      this.userName = settings.getLink();
      if (settings.getChars() != null)
      {
         // Cloning keeps the stored password apart from later changes to the settings' array. A
         // null password becomes an empty array, so PasswordAuthentication always receives an
         // array.
         this.password = settings.getChars().clone();
      }
      else
      {
         this.password = new char[0];
      }
   }

   @Override
   protected PasswordAuthentication getPasswordAuthentication()
   {
      return new PasswordAuthentication(userName, password);
   }

   /**
    * Gets the installed Authenticator by Reflection.
    * 
    * @return the current {@link Authenticator} or null.
    */
   public static Authenticator getCurrentAuthenticator()
   {
      Object result = AccessController.doPrivileged(new InstalledAuthenticatorAction());
      // The action returns a caught Throwable instead of throwing, so a reflection failure is
      // logged here and reported as null.
      if (result instanceof Throwable)
      {
         LOGGER.log(Level.WARNING, "Failed to get Authentificator", (Throwable) result);
         return null;
      }

      if (result instanceof Authenticator)
         return (Authenticator) result;
      else
         return null;
   }
}
