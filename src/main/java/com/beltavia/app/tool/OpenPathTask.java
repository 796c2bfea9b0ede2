/*
 * A Runnable that openRecent queues on the event thread to call openRecentNow with the stored
 * path.
 */
package com.beltavia.app.tool;

class OpenPathTask implements Runnable {

  final String path;

  final MainController controller;

  OpenPathTask(MainController controller, String path) {
    this.controller = controller;
    this.path = path;
  }

  @Override
  public void run() {
    controller.openRecentNow(path);
  }

}
