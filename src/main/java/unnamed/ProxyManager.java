/*
 * A static switch that applies the stored proxy settings to the JVM through a
 * SystemProxyConfigurator, and later restores the earlier system state. Without force, both calls
 * do nothing while AppState reports custom connections in use.
 */
package unnamed;

import com.beltavia.app.tool.AppState;

public class ProxyManager
{
   private static SystemProxyConfigurator configurator;

   public static void enable()
   {
      enable(false);
   }
   
   public static void enable(boolean force)
   {
      if (shouldApply(force))
      {
         Item proxySettings = new PreferencesProxySettings();
         // A configurator is created only when the settings say a proxy is used.
         if (proxySettings.isVisible())
         {
            configurator = new SystemProxyConfigurator(proxySettings);
            configurator.setEnabled(true);
         }
      }
   }

   public static void disable()
   {
      disable(false);
   }
   
   public static void disable(boolean force)
   {
      // With no configurator there is nothing to restore, so disable is a no-op.
      if (shouldApply(force) && configurator != null)
      {
         configurator.setEnabled(false);
         configurator = null;
      }
   }

   private static boolean shouldApply(boolean force)
   {
      if (force)
      {
         return true;
      }
      return (!AppState.isUseCustomConnections());
   }
}
