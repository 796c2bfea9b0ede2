package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts file names that match a pattern in which '*' stands for any run of characters and '?'
 * for one character. Case is ignored.
 */
public class WildcardFilter implements FilenameFilter
{
   private Pattern pattern;

   public WildcardFilter(String namePattern)
   {
      StringBuffer regex = new StringBuffer();
      for (int i=0; i < namePattern.length(); i++)
      {
         char c = namePattern.charAt(i);
         if ( c == '*' )
            regex.append(".*");
         else if ( c == '?' )
            regex.append('.');
         else
            regex.append(Pattern.quote(String.valueOf(c)));
      }
      this.pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
   }

   /**
    * True when the path holds a '*' or a '?'.
    */
   public static boolean isWildcard(String path)
   {
      return path != null && (path.indexOf('*') >= 0 || path.indexOf('?') >= 0);
   }

   public boolean accept(File dir, String name)
   {
      return pattern.matcher(name).matches();
   }
}
