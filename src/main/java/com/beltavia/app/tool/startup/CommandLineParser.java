/*
 * Splits one command-line string into tokens, as parse does by building a parser and calling
 * splitTokens(-1). Delimiters are skipped before each token. A token that starts with a double
 * quote runs to the next quote, with the quotes dropped; any other token runs to the next
 * delimiter. For example, -print "a b.qdf" lp gives -print, a b.qdf and lp.
 */
package com.beltavia.app.tool.startup;

import java.util.Vector;

public class               CommandLineParser
{
  // Splits command line string to tokens.

  String                   text;
  int                      position, length;
  /**
   * When null, any whitespace separates tokens; otherwise only this one character does.
   */
  Character                delimiter;

  CommandLineParser (String theText)
  { text      = theText; 
    position  = 0; 
    length    = theText.length ();
  } // constructor
  
  private boolean          isDelimiter (char ch)
  { boolean skip;
    if (delimiter == null) skip = Character.isWhitespace (ch);
    else skip = (ch == delimiter.charValue ());
    return skip;
  } // isDelimiter

  private void              skipWhitespace ()
  { while ((position != length) &&
           (isDelimiter (text.charAt (position))))
      position++;
  } // skipWhitespace

  private String            readQuoted ()
  { StringBuffer sb = new StringBuffer ();
    // Steps past the opening quote; characters up to the closing quote are copied as they are, so
    // an unclosed quote takes the rest of the string.
    position++;
    for (;;)
    { if (position == length) break;
      char ch = text.charAt (position);
      switch (ch)
      { case '"':
        // closing quote ends the token
        position++;
        return sb.toString ();
        default:
        sb.append (ch);
        position++;
      }
    }
    return sb.toString ();
  } // readQuoted

  private String            readToken ()
  { int start = position;
    for (;;)
    { if (position == length) break;
      char ch = text.charAt (position);
      if (isDelimiter (ch)) break;
      position++;
    }
    // A quote inside an unquoted token has no effect, e.g. x"y z gives x"y and then z.
    return text.substring (start, position);
  } // readToken

  private String            readRest ()
  { // read the rest of the line
    int start = position;
    position = length;
    return text.substring (start, length);
  } // readRest

  private String[]          splitTokens (int restToEnd)
  { Vector    list   = new Vector (10);
    int       count  = 0;
    while (position != length)
    { // skip white space starting token
      skipWhitespace ();
      if (position == length) break;
      String token;
      // Once count reaches restToEnd, the remainder, spaces and quotes included, becomes one last
      // token; parse passes -1, which count never equals.
      if (count == restToEnd) token = readRest ();
      else 
      { if (text.charAt (position) == '"') 
          token = readQuoted ();
        else token = readToken ();
      }
      list.addElement (token);
      count++;
    }
    String[] tokens = new String[count];
    for (int i = 0; i != count; i++)
      tokens[i] = (String) list.elementAt (i);
    return tokens;
  } // splitTokens

  public static String[]    parse (String commandLine)
  { return new CommandLineParser (commandLine).splitTokens (-1);
  } // parse

} // CommandLineParser
