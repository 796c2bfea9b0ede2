package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The proxy password is stored encrypted in the preferences and read back. */
public class PasswordCipherTest
{
  private static final char[] KEY = "key".toCharArray ();

  @Test
  public void passwordsRoundTripAndAreNotStoredPlain ()
  { assertEquals ("", PasswordCipher.decrypt (PasswordCipher.encrypt ("", KEY), KEY));
    String stored = PasswordCipher.encrypt ("s\u00e9cret", KEY);
    assertNotEquals ("s\u00e9cret", stored);
    assertEquals ("s\u00e9cret", PasswordCipher.decrypt (stored, KEY));
  }
}
