package unnamed;

import java.net.Authenticator;
import java.util.Properties;

/**
 * Responsible for setting the system properties and default Authenticator for http proxy access.
 *
 */
public final class SystemProxyConfigurator
{
   private Item settings;
   private boolean applied;
   private Authenticator savedAuthenticator;
   private String savedHttpProxyHost;
   private String savedHttpProxyPort;
   private String savedHttpNonProxyHosts;
   private String savedHttpsProxyHost;
   private String savedHttpsProxyPort;
   private String savedHttpsNonProxyHosts;

   public SystemProxyConfigurator(Item settings)
   {
      this.settings = settings;
      this.applied = false;
   }

   /**
    * Enables or disables the proxy settings for the HTTP protocol.
    * 
    * @param enable true to enable the settings, false to restore the original system settings
    */
   public synchronized void setEnabled(boolean enable)
   {
      // Repeated calls with the same value do nothing. System state is therefore saved only once
      // and restored only after it was applied.
      if (enable)
      {
         if (applied)
            return; // Fail silent - no warning here.
         // Saving must come before applying; otherwise the restore would put back this class's own
         // values.
         saveSystemProxy();
         applyProxySettings();
         applied = true;
      }
      else
      {
         if (!applied)
            return; // Fail silent - no warning here.
         restoreSystemProxy();
         applied = false;
      }
   }

   /**
    * Saves the current system settings (all related properties and Authenticator).<br>
    * &#160;
    */
   private void saveSystemProxy()
   {
      savedHttpProxyHost = System.getProperty("http.proxyHost");
      savedHttpProxyPort = System.getProperty("http.proxyPort");
      savedHttpNonProxyHosts = System.getProperty("http.nonProxyHosts");
      // This is null when none is installed. The restore then leaves no default authenticator.
      savedAuthenticator = Authenticator.getDefault();

      savedHttpsProxyHost = System.getProperty("https.proxyHost");
      savedHttpsProxyPort = System.getProperty("https.proxyPort");
      savedHttpsNonProxyHosts = System.getProperty("https.nonProxyHosts");
   }

   /**
    * Restores the system settings saved before.<br>
    * &#160;
    */
   private void restoreSystemProxy()
   {
      // A saved null means the property was absent, so it is removed rather than set.
      Properties properties = System.getProperties();

      if (savedHttpProxyHost != null)
      {
         properties.put("http.proxyHost", savedHttpProxyHost);
      }
      else
      {
         properties.remove("http.proxyHost");
      }

      if (savedHttpProxyPort != null)
      {
         properties.put("http.proxyPort", savedHttpProxyPort);
      }
      else
      {
         properties.remove("http.proxyPort");
      }

      if (savedHttpNonProxyHosts != null)
      {
         properties.put("http.nonProxyHosts", savedHttpNonProxyHosts);
      }
      else
      {
         properties.remove("http.nonProxyHosts");
      }

      if (savedHttpsProxyHost != null)
      {
         properties.put("https.proxyHost", savedHttpsProxyHost);
      }
      else
      {
         properties.remove("https.proxyHost");
      }

      if (savedHttpsProxyPort != null)
      {
         properties.put("https.proxyPort", savedHttpsProxyPort);
      }
      else
      {
         properties.remove("https.proxyPort");
      }

      if (savedHttpsNonProxyHosts != null)
      {
         properties.put("https.nonProxyHosts", savedHttpsNonProxyHosts);
      }
      else
      {
         properties.remove("https.nonProxyHosts");
      }

      Authenticator.setDefault(savedAuthenticator);
   }

   /**
    * Applies the Preferences Settings into the system properties and sets optionally the Authenticator if proxy
    * authentication should be used.<br>
    * &#160;
    */
   private void applyProxySettings()
   {
      final Properties properties = System.getProperties();

      if (settings.isVisible())
      {
         properties.put("http.proxyHost", settings.getText());
         properties.put("http.proxyPort", Integer.toString(settings.getLevel()));
         // nonProxyHosts are removed, so every host goes through the proxy while it is applied.
         properties.remove("http.nonProxyHosts");
         properties.put("https.proxyHost", settings.getText());
         properties.put("https.proxyPort", Integer.toString(settings.getLevel()));
         properties.remove("https.nonProxyHosts");
      }
      else
      {
         // With the proxy switched off, all proxy properties are cleared rather than left at their
         // earlier values.
         properties.remove("http.proxyHost");
         properties.remove("http.proxyPort");
         properties.remove("http.nonProxyHosts");
         properties.remove("https.proxyHost");
         properties.remove("https.proxyPort");
         properties.remove("https.nonProxyHosts");
      }

      if (settings.isEnabled())
      {
         // The authenticator copies user and password now. Later changes to the settings need a
         // new apply.
         Authenticator.setDefault(new ProxyAuthenticator2(settings));
      }
      else
      {
         // Any previously installed authenticator is replaced by none until the restore.
         Authenticator.setDefault(null);
      }
   }
}
