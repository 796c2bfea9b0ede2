/*
 * Command-line entry: enables printing, resets statistics, then runs launchCommanderExe.
 */
package com.beltavia.app;

import com.beltavia.app.tool.Workbench;

public class CommandLine {

  
  public static void main(String[] args) throws Exception {
    Workbench.setPrinting(true);
    Workbench.resetStatistics();
    new MainClass(args).launchCommanderExe();
  }
  
  
}
