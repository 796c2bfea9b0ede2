package com.beltavia.app.tool;

/**
 * The licence of the command-line tool, built from the encoded key (the first line of a licence
 * file, or the stored preference). The key format is not part of this program, so no key is
 * accepted: every key reports an invalid product level and no company.
 */
public class License
{
   public License(String encodedKey)
   {
   }

   /**
    * False for every key, since no key can be decoded.
    */
   public boolean isValidProductLevel()
   {
      return false;
   }

   /**
    * The licensed company; null, since no key can be decoded.
    */
   public String getCompanyName()
   {
      return null;
   }
}
