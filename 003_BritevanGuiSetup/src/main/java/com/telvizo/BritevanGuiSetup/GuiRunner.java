/*
 * Launches the GUI command on its own thread as soon as it is constructed and reports back to
 * RemoteMain. run logs the command in debug mode, starts the process, passes it to
 * setRealGuiProcess, waits for it to end, then calls guiExited with its exit code. Any failure to
 * start the process prints a message and ends the whole JVM with status 1.
 */
package com.telvizo.BritevanGuiSetup;

import java.io.IOException;

public class GuiRunner implements Runnable {
  private RemoteMain parent;
  private String guiCmd;
  private Thread runner;

  public GuiRunner(RemoteMain parent, String guiCmd) {
    this.parent = parent;
    this.guiCmd = guiCmd;
    runner = new Thread(this);
    runner.start();
  }

  /**
   * Execute the Gui and monitor its progress.
   */
  public void run() {
    Process realGuiProcess = null;
    if (parent.isShowDebug()) {
      parent.printConsole(new StringBuffer().append("Invoking GUI with command: ").append(guiCmd).
                          toString());
    }
    try {
      // exec with a single string splits the command on whitespace into program and arguments.
      realGuiProcess = Runtime.getRuntime().exec(guiCmd);
      parent.setRealGuiProcess(realGuiProcess);
    }
    catch (IOException e) {
      System.out.println("IOException executing GUI");
      if (parent.isShowDebug()) e.printStackTrace();
      System.exit(1);
    }
    catch (SecurityException e) {
      System.out.println("Security violation, cannot execute GUI");
      if (parent.isShowDebug()) e.printStackTrace();
      System.exit(1);
    }
    catch (NullPointerException e) {
      System.out.println("NullPointerException executing GUI");
      if (parent.isShowDebug()) e.printStackTrace();
      System.exit(1);
    }
    catch (IllegalArgumentException e) {
      System.out.println("IllegalArgumentException executing GUI");
      if (parent.isShowDebug()) e.printStackTrace();
      System.exit(1);
    }
    // An interrupt does not abandon the wait: the loop calls waitFor again until it returns. So
    // exitValue holds the process's real exit code whenever guiExited is reached.
    boolean taskRunning = true;
    int exitValue = 0;
    while (taskRunning) {
      try {
        exitValue = realGuiProcess.waitFor();
        taskRunning = false;
      }
      catch (InterruptedException e) {
        if (parent.isShowDebug()) {
          parent.printConsole("RemoteGui thread interrupted, continuing anyway");
        }
      }
    }
    parent.guiExited(exitValue);
  }

}
