/*
 * A privileged action that reads the static private theAuthenticator field of
 * java.net.Authenticator by reflection and returns its value.
 */
package unnamed;

import java.lang.reflect.Field;
import java.net.Authenticator;
import java.security.PrivilegedAction;

class InstalledAuthenticatorAction implements PrivilegedAction
{
   @Override
   public Object run()
   {
      Field declaredField;
      Class clazz = Authenticator.class;
      try
      {
         declaredField = clazz.getDeclaredField("theAuthenticator");
         declaredField.setAccessible(true);
         return declaredField.get(null);
      }
      catch (Throwable t)
      {
         // Any failure is returned rather than thrown, so the caller can tell it apart from a null
         // field with instanceof.
         return t;
      }
   }
}
