package unnamed;

import java.lang.reflect.Field;
import java.net.Authenticator;
import java.security.PrivilegedAction;

/**
 * Reads the private default authenticator field of java.net.Authenticator by reflection;
 * returns the thrown error instead if that fails.
 */
class AuthenticatorFieldReader implements PrivilegedAction
{
  @Override
  public Object run()
  {
    Class authenticatorClass = Authenticator.class;
    try
    {
      // If getDeclaredField or setAccessible fails, the Throwable is returned. get(null) works
      // because the field is static.
      Field theAuthenticator = authenticatorClass.getDeclaredField("theAuthenticator");
      theAuthenticator.setAccessible(true);
      return theAuthenticator.get(null);
    }
    catch (Throwable ex)
    {
      return ex;
    }
  }
}
