/*
 * Acts in the running instance on arguments handed over by a later start, holding the MainClass
 * lock so notifications are handled one at a time.
 */
package com.beltavia.app;

import com.install4j.api.launcher.StartupNotification;
import com.beltavia.app.tool.startup.StartupArguments;

class Install4jStartupHandler implements StartupNotification.Listener {


  final MainClass mainClass;

  
  Install4jStartupHandler(MainClass mainClass) {
    this.mainClass = mainClass;
  }

  
  @Override
  public void startupPerformed(String params) {
    synchronized (mainClass) {
      MainClass.LOGGER.info("startup notification (install4j startupPerformed event): '" + params + "'");
      // Version and help print to the console, and print or export opens a printing frame.
      // Otherwise each argument opens as a file, and empty arguments do nothing.
      StartupArguments arguments = new StartupArguments(params);
      if (arguments.isVersionMode()) {
        System.out.println("1.8.7");
        
      } else if (arguments.isHelpMode()) {
        arguments.printUsage();

      } else if (arguments.isPrintMode() || arguments.isExportMode()) {
        mainClass.openPrintingFrame(arguments);

      } else if (!arguments.isEmpty()){
        for (String file : arguments.getArguments()) {
          mainClass.openNewFrame(file);
        }
      }
    }
  }

}
