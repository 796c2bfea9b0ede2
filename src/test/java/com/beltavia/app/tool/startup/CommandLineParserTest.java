package com.beltavia.app.tool.startup;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The command line of a later launch is split into the arguments that StartupArguments reads. */
public class CommandLineParserTest
{
  @Test
  public void splitsOnWhitespaceAndKeepsQuotedSpaces ()
  { assertArrayEquals (new String[] {"-print", "my form.qdf", "Office Printer"},
                       CommandLineParser.parse ("  -print \"my form.qdf\"\t\"Office Printer\" "));
  }

  @Test
  public void unclosedQuoteTakesTheRestAndEmptyQuotesGiveAnEmptyToken ()
  { assertArrayEquals (new String[] {"a", "", "b c"}, CommandLineParser.parse ("a \"\" \"b c"));
  }
}
