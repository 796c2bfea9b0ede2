/*
 * Loads proxy settings from the application preferences when constructed, keeps them in mutable
 * fields, and writes them back with saveSettings. The password is stored encrypted with
 * PasswordCipher under a fixed key. The fields are exposed through Item's generic accessors.
 * getText is the host, getLevel the port, getLink the user and getChars the password. isVisible
 * tells whether a proxy is used at all, and isEnabled whether proxy authentication is used.
 */
package unnamed;

import com.beltavia.app.tool.AppState;
import com.beltavia.app.tool.PasswordCipher;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

public class PreferencesProxySettings implements Item
{
   private static final Logger LOGGER = Logger.getLogger(PreferencesProxySettings.class.getName());

   /**
    * Key used to encrypt / decrypt the proxy password before and after storage in preferences.
    */
   private static final char[] PASSWORD_KEY =
   { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y' };

   /** If some proxy is used at all : use proxy settings. */
   private boolean enabled;
   /** Proxy address. */
   private String host;
   /** Proxy port. */
   private int port;
   /** Enable Proxy authentication. */
   private boolean authenticationEnabled;
   /** Proxy username. */
   private String user;
   /** Proxy password. */
   private char[] password;

   public PreferencesProxySettings()
   {
      // Load failures are logged and swallowed. Fields set before the failure keep their loaded
      // values; the rest keep Java defaults (false, null or 0).
      loadSettings();
   }

   @Override
   public String getText()
   {
      return host;
   }

   public void setHost(String host)
   {
      this.host = host;
   }

   @Override
   public char[] getChars()
   {
      return password;
   }

   public void setPassword(char[] password)
   {
      this.password = password;
   }

   @Override
   public int getLevel()
   {
      return port;
   }

   public void setPort(int port)
   {
      this.port = port;
   }

   @Override
   public String getLink()
   {
      return user;
   }

   public void setUser(String user)
   {
      this.user = user;
   }

   @Override
   public boolean isEnabled()
   {
      return authenticationEnabled;
   }

   public void setAuthenticationEnabled(boolean enabled)
   {
      this.authenticationEnabled = enabled;
   }

   @Override
   public boolean isVisible()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   private void loadSettings()
   {
      try
      {
         Preferences prefs = AppState.getPreferences();

         setEnabled(prefs.getBoolean("proxy.enabled", false));
         setHost(prefs.get("proxy.host", ""));
         // Missing keys fall back to these defaults: no proxy, an empty host, port 8080, no
         // authentication and an empty user.
         setPort(prefs.getInt("proxy.port", 8080));
         setAuthenticationEnabled(prefs.getBoolean("proxy.authentication.enabled", false));
         setUser(prefs.get("proxy.user", ""));
         setPassword(PasswordCipher.decrypt(prefs.get("proxy.password", ""), PASSWORD_KEY).toCharArray());
      }
      catch (Throwable t)
      {
         LOGGER.log(Level.WARNING, "failed to load proxy settings from registry", t);
      }
   }

   public void saveSettings()
   {
      try
      {
         Preferences prefs = AppState.getPreferences();

         // Values are read back through the Item accessors, so proxy.enabled comes from isVisible
         // and proxy.authentication.enabled comes from isEnabled, matching the setters used while
         // loading.
         prefs.putBoolean("proxy.enabled", isVisible());
         prefs.put("proxy.host", getText());
         prefs.putInt("proxy.port", getLevel());
         prefs.putBoolean("proxy.authentication.enabled", isEnabled());
         prefs.put("proxy.user", getLink());
         // A null password makes new String throw here. Then flush is skipped and the catch only
         // logs, although the earlier puts have already been made.
         prefs.put("proxy.password", PasswordCipher.encrypt(new String(getChars()), PASSWORD_KEY));
         // flush pushes the puts to the backing store now instead of leaving it to the preferences
         // implementation.
         prefs.flush();
      }
      catch (Throwable t)
      {
         LOGGER.log(Level.WARNING, "failed to save proxy settings to registry", t);
      }
   }
}
