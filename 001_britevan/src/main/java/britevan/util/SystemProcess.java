package britevan.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstraction of a system process which is capable of issuing a command
 * at the system level and capturing and maintaining the
 * results of that command.
 */
public class SystemProcess {

  /**
   * Exit code used until the process finishes normally; also returned when execution throws.
   */
  public final static int EXCEPTION = -99999;

  private static final Logger logger = LogManager.getLogger(
      SystemProcess.systemProcessClass == null
      ? SystemProcess.systemProcessClass = classForName("britevan.util.SystemProcess")
      : SystemProcess.systemProcessClass);

  private String command;
  /**
   * Starts as EXCEPTION so an unrun or failed process never reads as exit code 0.
   */
  private int exitCode = EXCEPTION;
  private Vector processOutput;
  private Vector processErrorOutput;
  private Exception exception;
  private Hashtable storedValues;
  private Vector processOutputListeners;
  private InputStream errStream = null;
  private InputStream stdStream = null;
  private BufferedInputStream stdBufStream = null;
  private volatile boolean stdOver = false;
  private volatile boolean errOver = false;
  private boolean captureProcessOutput = false;
  
  
  
  /**
   * Constructs a new system process which can be used to
   * issue a system command.
   */
  public SystemProcess(String command) {
    this.command = command;
  }
  
  /**
   * Get the comand associated with a system process.
   *
   * @return the command associated with a system process.
   */
  public String getCommand() {
    return command;
  }

  /**
   * Get the exit code associated with the system process.
   *
   * @return the exit code associated with the system process.
   */
  public int getExitCode() {
    return exitCode;
  }

  /**
   * Get the output of a system process.
   *
   * @return the output of a system process.
   */
  public Vector getAllOutput() {
    Vector v = new Vector();
    try {
      if (processErrorOutput != null) {
        int n = processErrorOutput.size();
        for (int i = 0; i < n; i++)
          v.addElement(processErrorOutput.elementAt(i));
      }
      if (processOutput != null) {
        int n = processOutput.size();
        for (int i = 0; i < n; i++)
          v.addElement(processOutput.elementAt(i));
      }
      return v;          
    } catch (Exception e) {
      return null;
    }
  }
  
  public Vector getProcessOutput() {
    return this.processOutput;
  }
  
  public Vector getProcessErrorOutput() {
    return this.processErrorOutput;
  }

  /**
   * Get the exception associated with a system process.
   *
   * @return the exception associated with a system process.
   */
  public Exception getException() {
    return exception;
  }
  
  /**
   * Set the exit code of this system process.
   *
   * @param exitCode the exit code of this system process.
   */
  public void setExitCode(int exitCode) {
    this.exitCode = exitCode;
  }
  
  /**
   * Set the exception that occurred within this system process.
   *
   * @param exception the exception that occurred within this system process.
   */
  public void setException(Exception exception) {
    this.exception = exception;
  }
  
  /**
   * Report whether a system process encountered an exception during its
   * execution.
   *
   * @return whether a system process encountered an exception during execution.
   */
  public boolean exceptionOccurred() {
    return (exception != null);
  }
  
  private Vector buildProcessOutput(Process process) {
    return buildOutput(process.getInputStream());
  }

  private Vector buildProcessErrorOutput(Process process) {
    return buildOutput(process.getErrorStream());
  }

  /**
   * Reads stderr on its own thread while stdout is read here, so neither pipe fills up while the
   * process runs; returns stdout's lines, then stderr's.
   */
  private Vector[] readOutput(final Process process) throws InterruptedException {
    final Vector[] output = new Vector[2];
    Thread errReader = new Thread(new Runnable() {
      public void run() {
        output[1] = buildProcessErrorOutput(process);
      }
    });
    errReader.start();
    output[0] = buildProcessOutput(process);
    errReader.join();
    return output;
  }
  
  /**
   * Splits on '\n' only and keeps any trailing partial line; an IOException is recorded and the
   * lines read so far are returned.
   */
  private Vector buildOutput(InputStream stream) {
    Vector v = new Vector(11);
    StringBuffer sb = new StringBuffer();
    // loop thru stream and load up result vector
    int b;
    try {
      while ((b = stream.read()) != -1) {
        if (b == '\n') {
          v.addElement(sb.toString());
          sb.setLength(0);
        } else {
          sb.append((char) b);
        }
      }
    } catch (IOException e) {
      exception = e;
    }
    if (sb.length() > 0) {
      v.addElement(sb.toString());
    }
    return v;
  }

  /**
   * Receives the output lines of a system process as they are read.
   */
  public interface ProcessOutputListener {
    public void handleSystemProcessOutputLine(String line);
    public void handleSystemProcessErrorOutputLine(String line);
  }
  
  /**
   * Add a process output listener for this system process.
   */
  public void addProcessOutputListener(ProcessOutputListener outputListener) {
    if (processOutputListeners == null)
      processOutputListeners = new Vector();
    processOutputListeners.addElement(outputListener);
  }

  /**
   * The vector is created lazily, so getProcessOutput stays null until a line is added or output
   * is captured.
   */
  public void addOutput(String line) {
    if (processOutput == null)
      processOutput = new Vector();
    processOutput.addElement(line);
  }

  public void addErrorOutput(String line) {
    if (processErrorOutput == null)
      processErrorOutput = new Vector();
    processErrorOutput.addElement(line);
  }

  public  boolean processOutputContains(String value) {
    return outputContains(processOutput, value);
  }

  public boolean processErrorOutputContains(String value) {
    return outputContains(processErrorOutput, value);
  }

  private boolean outputContains(Vector vector, String value) {
    if (vector == null)
      return false;
    int n = vector.size();
    for (int i = 0; i < n; i++) {
      // A substring match anywhere in a line counts.
      if (((String)vector.elementAt(i)).indexOf(value) > -1)
        return true;
    }
    return false;
  }
  
  /**
   * Invoke this system process.
   *
   * @return the exit code of this system process.
   */
  public int execute() {
    return execute(false);
  }
  
  /**
   * Reads stdout on its own thread and splits lines on the platform end-of-line byte; it sets
   * stdOver at end of stream or on error, which the waiting loop in executeWithNotification
   * depends on.
   */
  private class ProcessOutputHandler implements Runnable {
    public void run() {
      handleProcessOutput();
    }

    private void handleProcessOutput() {
      try {
        StringBuffer buf = new StringBuffer();
        int b;
        int eol = RuntimeConfiguration.getEndOfLine();
        stdBufStream = new BufferedInputStream(stdStream);
        while (!stdOver) {
          b = stdBufStream.read();
          if (b == -1) {
            // The flag alone ends the loop, so end of stream is seen exactly once and any final
            // partial line is still delivered.
            stdOver = true;
            if (buf.length() > 0) {
                notifyProcessOutputListeners(buf.toString(), 0);
            }
          } else if (b == eol) {
            notifyProcessOutputListeners(buf.toString(), 0);
            buf.setLength(0);
          } else {
            buf.append((char)b);
          }
        }
      } catch (Exception e) {
        // stdOver is also set on this path.
        stdOver = true;
        logger.warn("handleProcessOutput: "+e);
      }
    }
  } // ProcessOutputHandler

  /**
   * Same as the stdout handler but for stderr, read unbuffered, signalling through errOver.
   */
  private class ProcessErrorOutputHandler implements Runnable {
    public void run() {
      handleProcessOutput();
    }

    private void handleProcessOutput() {
      try {
        StringBuffer buf = new StringBuffer();
        int b;
        int eol = RuntimeConfiguration.getEndOfLine();
        while (!errOver) {
          b = errStream.read();
          if (b == -1) {
            errOver = true;
            if (buf.length() > 0) {
               notifyProcessOutputListeners(buf.toString(), 1);
            }
          } else if (b == eol) {
            notifyProcessOutputListeners(buf.toString(), 1);
           buf.setLength(0);
          } else {
            buf.append((char)b);
          }
        }
      } catch (Exception e) {
        errOver = true;
        logger.warn("handleProcessOutput: "+e);
      }
    }
  } // ProcessErrorOutputHandler

  /**
   * streamType 0 is stdout, anything else is stderr; listeners are called on the reader thread.
   */
  private void notifyProcessOutputListeners(String line, int streamType) {
    ProcessOutputListener listener;
    if (captureProcessOutput) {
       if (streamType == 0) {
          addOutput(line);
       } else {
          addErrorOutput(line);
       }
    }

    if (processOutputListeners == null)
      return;
    int n = processOutputListeners.size();
    for (int i = 0; i < n; i++) {
      listener = (ProcessOutputListener)processOutputListeners.elementAt(i);
      if (streamType == 0) {
         listener.handleSystemProcessOutputLine(line);
      } else {
         listener.handleSystemProcessErrorOutputLine(line);
      }
    }
  }

  /**
   * Invoke this system process and report asynchronously to pre-registered
   * process listeners via the ProcessOutputListener interface.
   *
   * @return the exit code of this system process.
   */
  public int executeWithNotification(boolean captureOutput) {  
    return executeWithNotification(captureOutput, null);
  }

  /**
   * Invoke this system process and report asynchronously to pre-registered
   * process listeners via the ProcessOutputListener interface.
   *
   * @param in an optional input stream to pass data to the process on stdin.
   * @return the exit code of this system process.
   */
  public int executeWithNotification(boolean captureOutput, InputStream in) {  
    Process process = null;
    // Reset so results from an earlier run do not carry over.
    exception = null;
    exitCode = EXCEPTION;
    stdOver = false;
    errOver = false;

    this.captureProcessOutput = captureOutput;
    
    try {
      process = Runtime.getRuntime().exec(command);
      // All of stdin is written and closed before output is read; a process that fills its output
      // pipe first can block this write.
      if (in != null) {
        BufferedOutputStream out =
          new BufferedOutputStream(process.getOutputStream());
        int b;
        while ((b = in.read()) != -1) {
          out.write(b);
        }
        out.flush();
        out.close();
      }
      // With no listeners this behaves like execute(captureOutput, in).
      if (processOutputListeners == null) {
        // there are no output listeners registered: read its output
        // while it runs, then wait for the process
        Vector[] output = readOutput(process);
        process.waitFor();
        if (captureOutput) {
          processOutput = output[0];
          processErrorOutput = output[1];
        } else {
          processOutput = null;
          processErrorOutput = null;
        }
      } else {
        stdStream = process.getInputStream();
        errStream = process.getErrorStream();
            
        // read STDOUT and STDERR on separate threads and wait until
        // both streams have ended
        new Thread(new ProcessOutputHandler()).start();      
        new Thread(new ProcessErrorOutputHandler()).start();
        Thread.yield();
        // Busy-waits on both flags, which each reader sets at end of stream or on error; the
        // process is then waited for, as exitValue below needs it to have finished.
        while (!stdOver || !errOver) {
        }
        process.waitFor();
      }
      exitCode = process.exitValue();
    } catch (IOException ioe) {
      logger.error("execute("+captureOutput+")", ioe);
      exception = ioe;
    } catch (InterruptedException ie) {
      logger.error("execute("+captureOutput+")", ie);
      exception = ie;
    } finally {
      // Both streams are closed whichever path was taken; stdStream and errStream are set only on
      // the listener path.
      if (stdStream != null) {
        try { stdStream.close(); } catch (IOException e) {}
      }
      if (errStream != null) {
        try { errStream.close(); } catch (IOException e) {}
      }
    }
    return exitCode;
  }
  
  /**
   * Invoke this system process.
   *
   * @param captureOutput whether to store a reference to the output from this
   * system process.
   * @return the exit code of this system process.
   */
  public int execute(boolean captureOutput) {
    return execute(captureOutput, null);
  }
  
  /**
   * Invoke this system process.
   *
   * @param captureOutput whether to store a reference to the output from this
   * system process.
   * @param in an optional input stream to pass data to the process on stdin.
   * @return the exit code of this system process.
   */
  public int execute(boolean captureOutput, InputStream in) {
    Process process = null;
    exception = null;
    exitCode = EXCEPTION;
    try {
      process = Runtime.getRuntime().exec(command);
      if (in != null) {
        BufferedOutputStream out =
          new BufferedOutputStream(process.getOutputStream());
        int b;
        while ((b = in.read()) != -1) {
          out.write(b);
        }
        out.flush();
        out.close();
      }
      Vector[] output = readOutput(process);
      process.waitFor();
      if (captureOutput) {
        processOutput = output[0];
        processErrorOutput = output[1];
      } else {
        processOutput = null;
        processErrorOutput = null;
      }
      exitCode = process.exitValue();
    } catch (IOException ioe) {
      logger.error("execute("+captureOutput+")", ioe);
      exception = ioe;
    } catch (InterruptedException ie) {
      logger.error("execute("+captureOutput+")", ie);
      exception = ie;
    }
    return exitCode;
  }

  /**
   * Execute commandLine, passing the output of the process
   * as input to *this* system process.
   *
   * @param commandLine the command to execute.
   * @return the exit code of the last command in the pipe.
   */
  public int executeWithPipe(String commandLine) {
    return executeWithPipe(commandLine, false);
  }

  /**
   * Execute commandLine, passing the output of the process as input
   * to *this* system process.
   *
   * @param commandLine the command to execute.
   * @param captureOutput whether to store a reference to the output from this
   *        system process.
   * @return the exit code of the last command in the pipe.
   */
  public int executeWithPipe(String commandLine,
      boolean captureOutput) {

    // The first command must exit 0; its buffered stdout is then fed to this process's stdin. Any
    // other result gives -1.
    try {
      Process process = Runtime.getRuntime().exec(commandLine);
      byte[] buffered = process.getInputStream().readAllBytes();
      process.waitFor();
      int exitCode = process.exitValue();
      if (exitCode != 0) return -1;
      return this.execute(captureOutput, new ByteArrayInputStream(buffered));
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }
  
  /**
   * The map is created on first use; Hashtable rejects null names and values.
   */
  public void put(String name, Object value) {
    if (storedValues == null)
      storedValues = new Hashtable();
    storedValues.put(name, value);
  }
  
  public Object get(String name) {
    if (storedValues == null)
      return null;
    return storedValues.get(name);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("cmd:").append(command);
    sb.append(";exit:").append(exitCode);
    if (processOutput != null) {
      int n = processOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("\n").append(i).append(": ").append(processOutput.elementAt(i));
      sb.append("\n");
    }
    if (processErrorOutput != null) {
      int n = processErrorOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("\ne> ").append(i).append(": ").append(processErrorOutput.elementAt(i));
      sb.append("\n");
    }
    if (exception != null)
      sb.append("exception: ").append(exception);
    return sb.toString();
  }
  
  /**
   * Each line becomes a list item, stderr in italics, with the exception in its own nested list.
   */
  public String getOutputAsHTML() {
    StringBuffer sb = new StringBuffer();
    if (processOutput != null) {
      int n = processOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("<LI>").append((String)processOutput.elementAt(i)).append("</LI>\n");
    }
    if (processErrorOutput != null) {
      int n = processErrorOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("<LI><i>").append((String)processErrorOutput.elementAt(i)).append("</i></LI>\n");
    }
    if (exception != null)
      sb.append("<UL><LI>").append(exception).append("</LI></UL>");
    return sb.toString();
  }
  
  /**
   * Returns a log appropriate message which contains the command and output of
   * this system process.
   *
   * @return a log appropriate message which contains the command and output of
   * this system process.
   */
  public String getLogMessage() {
    StringBuffer sb = new StringBuffer();
    sb.append("cmd: ").append(command);
    sb.append("; exit code: ").append(exitCode);
    if (processOutput != null) {
      sb.append("; stdout: ");
      int n = processOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("|")
          .append(i).append(": ").append(processOutput.elementAt(i));
    }
    if (processErrorOutput != null) {
      sb.append("; errout: ");
      int n = processErrorOutput.size();
      for (int i = 0; i < n; i++)
        sb.append("| ")
          .append(i).append(": ").append(processErrorOutput.elementAt(i));
    }
    if (exception != null)
      sb.append("; exception: ").append(exception);
    return sb.toString();
  }
  static Class systemProcessClass;
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
