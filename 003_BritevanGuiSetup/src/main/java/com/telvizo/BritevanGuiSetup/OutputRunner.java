package com.telvizo.BritevanGuiSetup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Polls a queue of console messages and the launched GUI's stdout and stderr every 100 ms, copying
 * them to the debug window and, in debug mode, to System.out.
 */
public class OutputRunner implements Runnable {
  private DebugOutputFrame outputWindow;
  private RemoteMain parent;
  private Process realGuiProcess;
  private Thread runner;
  private OutputListener listener;
  private boolean outputOpen = false;
  /**
   * Filled from other threads through addConsoleMessage and drained on this runner thread.
   */
  private Vector consoleMsgQueue;
  private BufferedReader guiErrors;
  private BufferedReader guiOutput;

  public OutputRunner(RemoteMain parent) {
    this.parent = parent;
    consoleMsgQueue = new Vector();
    runner = new Thread(this);
    runner.start();
  }

  /**
   * Capture the output of the gui and write it to the screen.
   */
  public void run() {
    // Now try to pass the output on to the console
    if (parent.isShowDebug() || parent.isShowConsole()) {
      outputOpen = true;
      listener = new OutputListener();
      outputWindow = new DebugOutputFrame(listener);
      outputWindow.setBounds(100, 300, 800, 500);
      outputWindow.show();
    }
    // Until attachGui supplies the process streams, only console messages are relayed.
    while ((guiOutput == null) || (guiErrors == null)) {
      try {
        Thread.sleep(100);
        // process input from console
        while (!consoleMsgQueue.isEmpty()) {
          String consoleLine = (String) consoleMsgQueue.firstElement();
          consoleMsgQueue.remove(consoleLine);
          if (outputWindow != null) outputWindow.addOutputLine(new StringBuffer().append("Console: ").
              append(consoleLine).toString());
        }
      }
      catch (InterruptedException e) {
      }
    }
    // The loop ends once the parent reports the GUI stopped, so output still buffered at that
    // moment is not read.
    while (parent.isGuiRunning()) {
      try {
        Thread.sleep(100);
        // process input from console
        while (!consoleMsgQueue.isEmpty()) {
          String consoleLine = (String) consoleMsgQueue.firstElement();
          consoleMsgQueue.remove(consoleLine);
          if (outputWindow != null) outputWindow.addOutputLine(new StringBuffer().append("Console: ").
              append(consoleLine).toString());
        }
        // process input from GUI
        while (guiOutput.ready()) {
          String newline = guiOutput.readLine();
          if (parent.isShowDebug()) System.out.println(new StringBuffer().append("Out: ").
              append(newline).toString());
          if (outputWindow != null) outputWindow.addOutputLine(newline);
        }
        while (guiErrors.ready()) {
          String newline = guiErrors.readLine();
          if (parent.isShowDebug()) System.out.println(new StringBuffer().append("Err: ").
              append(newline).toString());
          if (outputWindow != null) outputWindow.addErrLine(newline);
        }
      }
      catch (IOException e) {
        if (parent.isShowDebug()) {
          System.out.println("IOException reading gui output:");
          e.printStackTrace();
        }
      }
      catch (InterruptedException e) {
      }
    }
  }

  /**
   * Sets both readers; the error reader is set first, so the first loop can end as soon as
   * guiOutput becomes non-null.
   */
  public void attachGui(Process guiProcess) {
    realGuiProcess = guiProcess;
    guiErrors = new BufferedReader(new InputStreamReader(realGuiProcess.getErrorStream()));
    guiOutput = new BufferedReader(new InputStreamReader(realGuiProcess.getInputStream()));
  }

  /**
   * Notification from the user that the debug output window has been closed.
   * Via this window, the user can still see some debug console output even if
   * he closes the main dialog right after launching the GUI
   */
  private void outputWindowClosed() {
    if (outputWindow != null) {
      outputWindow.removeListener(listener);
      outputWindow.setVisible(false);
      outputWindow.dispose();
    }
    // The runner thread keeps reading even after the window is closed; later lines go only to
    // System.out because outputWindow is no longer shown.
    outputOpen = false;
    parent.outputClosed();
  }

  /**
   * Indicates if the output window is open.
   */
  public boolean isOutputOpen() {
    return (outputOpen);
  }

  /**
   * receive message from console
   */
  public void addConsoleMessage(String msg) {
    consoleMsgQueue.add(msg);
  }

  /**
   * Listen for events from output window indicating it's been closed by the user.
   */
  private class OutputListener implements DebugOutputFrame.Listener {

    public void closeOutput() {
      outputWindowClosed();
    }
  }

}
