package com.telvizo.BritevanGuiSetup;

import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

/*
 * Provides a user interface for configuring and starting remote GUI
 * clients on this PC.
 */
// Implement a singleton design pattern (with access to public static methods).
public class RemoteMain implements Runnable {

    /**
     * This single instance is created at class load. main() sets options on it before goRemote(),
     * and the configuration dialog receives this same instance.
     */
    private static final RemoteMain mainProgram = new RemoteMain();
    // The Object that holds the contents of the configuration dialog.
    private ConfigurationDialog configDialog;
    // Runs the GUI Process and handles callbacks from the GUI.
    private GuiRunner guiRunner;
    // Runs the interface to collect the output console messages for the user.
    private OutputRunner outputRunner;
    // The exit value of the actual program running the GUI, used if we know
    // it un a timely manner at the end of this program run.
    private int exitValue = 0;
    // The process that runs the real GUI client and connects to the actual
    // new GUI that runs on this machine.
    private Process realGuiProcess = null;
    // Set to true when attempting out detailed debugging.
    private boolean showDebug = false;
    // Set to true if the user desires to be queried for the jar file name at
    // program initialization.
    private boolean queryForJar = false;
    // Set to true if the GUI is currently running.
    private boolean guiRunning = false;
    // The thread running this class.
    private Thread runner;
    // The names to be used for all the files in this program.
    public static final String BRITEVAN_GUI_JAR_FILE = "egclient.jar";
    public static final String TORO_GUI_JAR_FILE = "toroclient.jar";
    public static final String GUI_MAIN_CLASS = "britevan.gui.MainWindow";
    // When using an OEM jar file, the normal egclient file name is not
    // acceptable. Use the normal egclient as the default value and set the
    // jarFileNameSet flag when the user has forced a later value.
    private String jarFileName = BRITEVAN_GUI_JAR_FILE;
    private boolean jarFileNameSet = false;
    /**
     * This is the name requested from the host, kept apart from the local jarFileName, which the
     * user may have renamed.
     */
    private String unitJarFileName = BRITEVAN_GUI_JAR_FILE;
    private final static String versionTag = "Version: ";
    private final static String modelNumberTag = "Number: ";

    public static final String TORO_MODEL_BASE = "N1996";
    /**
     * These are resolved once when the class loads, before main() parses -locale. A locale chosen
     * on the command line does not change these strings.
     */
    public static final String TORO_MODEL_NUMBER = Text.get("modelToro");
    public static final String BRITEVAN_MODEL_BASE = "E7495";
    public static final String BRITEVAN_MODEL_NUMBER = Text.get("modelBritevan");

    // Integer constants used to identify the default model type, normally
    // used when attempting to verify interface compatibility against a
    // remote host when no response is received from that host.
    public static final int PRODUCT_UNSPECIFIED = 0; // Unknown device, assume El Gato.
    public static final int PRODUCT_BRITEVAN = 1;
    public static final int PRODUCT_TORO = 2;
    private int defaultModelNumber = PRODUCT_UNSPECIFIED;

    public static final String JIMI_FILE = "JimiProClasses.zip";
    private String jimiFileName = JIMI_FILE;

    public static final String XERCES_FILE = "xerces.jar";
    private String xercesFileName = XERCES_FILE;
    // Values retrieved from the dialog, no reason to save them outside 
    // run() operations.
    private String server;
    private String guiHost;
    private String serverPort = "";
    private String debugArgs;
    // These are all the values for progState, indicating our current
    // level of processing.
    private static final int NOT_STARTED = 0;
    private static final int WAITING_ON_CONFIG_DIALOG = 1;
    private static final int CONFIG_DIALOG_OK = 2;
    private static final int VERIFYING_JAR = 3;
    private static final int WAITING_ON_GUI = 4;
    private static final int PROG_DONE = 5;
    // The current position in the program setup, designed to be used as
    // single, separate run() invocations as independent method calls that
    // begin when the thread is interrupted.
    private int progState = NOT_STARTED;
    // Indicates whether we should paint a console window to show all messages.
    private static boolean showConsole = false;
    // The contents of version.htm.
    private String versionHtml;
    // The version reported by the unit.
    private String versionString = null;
    // The file name last chosen in promptForFilename().
    private String promptedFileName;

    // Program Main Entry Point:
    // Accepts command line parameters, sets appropriate program flags and
    // invokes the remote configuration process by calling goRemote().
    public static void main(String[] args) {
        String initGuiName = null;
        String initHostname = null;
        int initHostPort = 5028;
        boolean doUsage = false;

        // Parse the parameters, checking for all the flags we need:
        //    -gui "<Name for the GUI application>"
        //        Shows this name in title bars and internal indentifiers.
        //    -server <host name or IP address of host machine>
        //        Gets the initial value for the host name
        //    -query
        //        Queries for the jar file to use (does not default)
        //    -jar <name of jar file to run>
        //        Uses the specified GUI jar file.
        //    -jimi <name of Jimi file to use>
        //        Uses the specified file for the location of JimiProClasses.zip.
        //    -xerces <name of Xerces file to use>
        //        Uses the specified file for the location of xerces.jar.
        //    -locale <name of locale type to use>
        //        Specifies the locale information for a particular language and
        //        country if available, otherwise defaults to US/English.
        //    -console
        //        Shows the console, regardless of debug settings.
        //    -debug
        //        Enables display of debug messages to the console.
        //    -serverPort <port number>
        //        Overrides the default server port.
        //    -model <model name>
        //        Sets the default model type.
        //    -usage
        //        Shows the command line options.
        for (int i = 0; i < args.length; i++) {
            // Options that take a value consume the next argument with ++i, so a value option
            // given last is ignored. A repeated option overrides its earlier value.
            if (args[i].equalsIgnoreCase("-server") ||
                            args[i].equalsIgnoreCase("/server") ||
                    args[i].equalsIgnoreCase("-s") ||
                    args[i].equalsIgnoreCase("/s")) {
                if (++i < args.length) {
                    initHostname = args[i];
                }
            } else if (args[i].equalsIgnoreCase("-gui") ||
                    args[i].equalsIgnoreCase("/gui") ||
                    args[i].equalsIgnoreCase("-g") ||
                    args[i].equalsIgnoreCase("/g")) {
                if (++i < args.length) {
                    initGuiName = args[i];
                }
            } else if (args[i].equalsIgnoreCase("-query") ||
                    args[i].equalsIgnoreCase("/query") ||
                    args[i].equalsIgnoreCase("-q") ||
                    args[i].equalsIgnoreCase("/q")) {
                mainProgram.setQueryForJar(true);
            } else if (args[i].equalsIgnoreCase("-jar") ||
                    args[i].equalsIgnoreCase("/jar") ||
                    args[i].equalsIgnoreCase("-j") ||
                    args[i].equalsIgnoreCase("/j")) {
                if (++i < args.length) {
                    mainProgram.setJarFileName(args[i]);
                    // Try to use the name to naively identify the model
                    // type.  In the case where generic names are used for
                    // projects or OEMs, these checks will fail, but this part
                    // of the code is only running as a back-up.
                    if (args[i].indexOf("toroclient") >= 0) {
                        // This is meant to catch the toroclient.jar file or
                        // versions of that name including possible extra
                        // numbers or characters.
                        if (mainProgram.getDefaultModelNumber() == PRODUCT_UNSPECIFIED) {
                            // This only fills in an unset model, so -model before -jar wins, while
                            // -model after -jar replaces this guess. The name match is
                            // case-sensitive.
                            mainProgram.setDefaultModelNumber(PRODUCT_TORO);
                        }
                    } else if (args[i].indexOf("egclient") >= 0) {
                        // this winds up defaulting to Britevan, same as
                        // unspecified, but records the choice.
                        if (mainProgram.getDefaultModelNumber() == PRODUCT_UNSPECIFIED) {
                            mainProgram.setDefaultModelNumber(PRODUCT_BRITEVAN);
                        }
                    }
                }
            } else if (args[i].equalsIgnoreCase("-jimi") ||
                    args[i].equalsIgnoreCase("/jimi")) {
                if (++i < args.length) {
                    mainProgram.setJimiFileName(args[i]);
                }
            } else if (args[i].equalsIgnoreCase("-xerces") ||
                    args[i].equalsIgnoreCase("/xerces") ||
                    args[i].equalsIgnoreCase("-x") ||
                    args[i].equalsIgnoreCase("/x")) {
                if (++i < args.length) {
                    mainProgram.setXercesFileName(args[i]);
                }
            } else if (args[i].equalsIgnoreCase("-locale") ||
                    args[i].equalsIgnoreCase("/locale") ||
                    args[i].equalsIgnoreCase("-l") ||
                    args[i].equalsIgnoreCase("/l")) {
                if (++i < args.length) {
                    // The argument is used as a language code only.
                    Locale newLocale = new Locale(args[i]);
                    Text.setLocale(newLocale);
                }
            } else if (args[i].equalsIgnoreCase("-console") ||
                    args[i].equalsIgnoreCase("/console") ||
                    args[i].equalsIgnoreCase("-c") ||
                    args[i].equalsIgnoreCase("/c")) {
                showConsole = true;
            } else if (args[i].equalsIgnoreCase("-debug") ||
                    args[i].equalsIgnoreCase("/debug") ||
                    args[i].equalsIgnoreCase("-d") ||
                    args[i].equalsIgnoreCase("/d")) {
                mainProgram.setShowDebug(true);
            } else if (args[i].equalsIgnoreCase("-serverPort") ||
                    args[i].equalsIgnoreCase("/serverPort") ||
                    args[i].equalsIgnoreCase("-sp") ||
                    args[i].equalsIgnoreCase("/sp")) {
                if (++i < args.length) {
                    try {
                        initHostPort = Integer.parseInt(args[i]);
                    } catch (NumberFormatException e) {
                        // A non-numeric port falls back to the same default of 5028.
                        initHostPort = 5028;
                    }
                }
            } else if (args[i].equalsIgnoreCase("-model") ||
                    args[i].equalsIgnoreCase("/model") ||
                    args[i].equalsIgnoreCase("-m") ||
                    args[i].equalsIgnoreCase("/m")) {
                if (++i < args.length) {
                    // Prefixes are compared in upper case, so "toro" or "eg500" match. An
                    // unrecognised value leaves the model unchanged.
                    String upperCaseArg = args[i].toUpperCase();
                    if (upperCaseArg.startsWith(TORO_MODEL_BASE) ||
                            upperCaseArg.startsWith("TORO")) {
                        mainProgram.setDefaultModelNumber(PRODUCT_TORO);
                    } else if (upperCaseArg.startsWith(BRITEVAN_MODEL_BASE) ||
                            upperCaseArg.startsWith("EL") ||
                            upperCaseArg.startsWith("EG")) {
                        mainProgram.setDefaultModelNumber(PRODUCT_BRITEVAN);
                    }
                }
            } else if (args[i].equalsIgnoreCase("-usage") ||
                    args[i].equalsIgnoreCase("/usage") ||
                    args[i].equalsIgnoreCase("--help") ||
                    args[i].equalsIgnoreCase("--usage") ||
                    args[i].equalsIgnoreCase("-help") ||
                    args[i].equalsIgnoreCase("/help") ||
                    args[i].equalsIgnoreCase("-?") ||
                    args[i].equalsIgnoreCase("/?") ||
                    args[i].equalsIgnoreCase("-h") ||
                    args[i].equalsIgnoreCase("/h")) {
                doUsage = true;
            }
        }
        // This is checked after the whole loop, so -debug anywhere on the line also prints the
        // debug usage, and nothing else runs.
        if (doUsage) {
            System.out.println(Text.get("usageText"));
            if (mainProgram.isShowDebug()) {
                System.out.println(Text.get("debugUsage"));
            }
            System.exit(0);
        }

        if (mainProgram.isShowDebug()) {
            System.out.println("RemoteMain invoked with gui <" + initGuiName +
                    ">" +
                    ", host <" + initHostname + ">" +
                    ", debug=" + mainProgram.isShowDebug());
        }
        try {
            // Failing to set the system look and feel is not fatal; the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainProgram.goRemote(initGuiName, initHostname, initHostPort);
    }

    // Create the output console runner to display the console messages.
    public void setupConsole() {
        // The console is created at most once, whether here or in setRealGuiProcess.
        if (outputRunner == null) {
            outputRunner = new OutputRunner(this);
        }
    }

    // Create and run the configuration dialog, adapting to the given
    // command line settings.   We will get a callback if the user selects
    // to start the process.
    public void goRemote(String initialGuiName,
            String initialHostname,
            int initialHostPort) {
        progState = WAITING_ON_CONFIG_DIALOG;
        if (showConsole) {
            setupConsole();
        }
        configDialog = new ConfigurationDialog(mainProgram, initialGuiName, initialHostname, initialHostPort, showDebug);
        configDialog.setLocation(250, 200);
        configDialog.show();
        runner = new Thread(this);
        runner.start();
    }

    // The thread runs on the loop to monitor all external events.
    // We will receive callbacks on cancelGui() when any stage of the
    // program setup has been cancelled by the user.
    public void run() {

        // The loop polls every 100 ms. It ends when runner is cleared or progState reaches
        // PROG_DONE, which relies on PROG_DONE being the highest state value.
        while (runner != null && progState < PROG_DONE) {
            try {
                // Interrupts from setGuiInfo and guiExited only cut this sleep short, so the
                // exception is expected and ignored.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            switch (progState) {
                case WAITING_ON_CONFIG_DIALOG:
                    break;
                case CONFIG_DIALOG_OK:
                    invokeGui();
                    break;
                case VERIFYING_JAR:
                    break;
                case WAITING_ON_GUI:
                    break;
                case PROG_DONE:
                    break;
                default:
                    if (showDebug) {
                        printConsole("Unexpected progState=" + progState + ", exiting system");
                    }
                    // Any state value outside the known set ends the program with status 1.
                    System.exit(1);
            }
        }
    }

    // Called through to terminate the program. 
    public void cancelGui() {
        printConsole("Remote GUI invocation cancelled");
        System.exit(0);
    }

    // Allows common methodology for writing to the console in a safe manner.
    public void printConsole(String msg) {
        // Messages always go to standard output, and to the console window only once it exists.
        System.out.println(msg);
        if (outputRunner != null) {
            outputRunner.addConsoleMessage(msg);
        }
    }

    // Callback to set the GUI information, as supplied from the configuration
    // dialog.  We can run with these details if the progState has not yet
    // begun and we have data.  Otherwise, we ignore the call.
    public void setGuiInfo(String server, String guiHost, int serverPort, String debugArgs) {
        // Only a submission made while waiting on the dialog is taken. Repeats are ignored until a
        // failed version check puts the state back.
        if (progState != WAITING_ON_CONFIG_DIALOG) {
            return;
        }
        progState = CONFIG_DIALOG_OK;
        // Retrieve all the strings and settings gathered from the user:
        this.server = server;
        this.guiHost = guiHost;
        this.debugArgs = debugArgs;
        // The port is stored as a ready-made argument, e.g. 5028 becomes " -DserverPort=5028", and
        // is appended straight into the GUI command.
        setServerPort(" -DserverPort=" + serverPort);
        if (server == null || server.length() < 1) {
            printConsole("No Server Host specified, terminating");
            System.exit(1);
        }
        if (guiHost == null || guiHost.length() < 1) {
            printConsole("No Gui Host specified, terminating");
            System.exit(1);
        }

        // This wakes the runner from its 100 ms sleep so the launch starts without waiting out the
        // pause.
        runner.interrupt();
    }

    // Launch the GUI runner after attempting to verify the GUI jar or zip file.
    public void invokeGui() {
        // invokeGui runs on the runner thread. Every way out of it leaves progState off
        // CONFIG_DIALOG_OK; otherwise run() would call it again on the next pass.
        progState = VERIFYING_JAR;
        // Clearing the cache makes retrieveRemoteJarName fetch version.htm once for this attempt,
        // and verifyVersion then reuses the same copy.
        versionHtml = null; // force new retrieval if needed.
        // This must run before verifyJarFile. It picks unitJarFileName and, unless -jar was given,
        // jarFileName from the model the host reports.
        retrieveRemoteJarName(server);
        if (!verifyJarFile(server)) {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, Text.get("messageJarMissing") +
                    "\n\n" + Text.get("errorUnableToContinue"), Text.get("errorTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
            System.exit(1);
        }
        // The configuration dialog has not been disposed yet. Going back to
        // WAITING_ON_CONFIG_DIALOG lets setGuiInfo accept a new submission from it.
        if (!verifyVersion(server)) {
            progState = WAITING_ON_CONFIG_DIALOG;
            return;
        }

        // if all is ok, try to get the real GUI to run:
        String cpClause = "";
        String currentCp = System.getProperty("java.class.path");
        String pathSep = System.getProperty("path.separator");
        String jimiCp = "";
        if (verifyJimiFile(server)) {
            jimiCp = pathSep + jimiFileName;
        }
        String xercesCp = "";
        // Xerces is only required by El Gato A.03.20 and later; skip the
        // check for missing or earlier versions.
        boolean checkXerces = true;
        // versionString is set by verifyVersion, so this test must follow it. The comparison is
        // string order ignoring case, so "A.03.19" skips the check and "A.04.00" keeps it. Toro
        // units always check.
        if (defaultModelNumber == PRODUCT_BRITEVAN && (versionString == null ||
                versionString.compareToIgnoreCase("A.03.20") < 0)) {
            if (showDebug) {
                printConsole("El Gato version missing or prior to A.03.20, ignoring xerces.jar dependency");
            }
            checkXerces = false;
        }
        if (verifyXercesFile(server, checkXerces)) {
            xercesCp = pathSep + xercesFileName;
        }
        // Runtime.exec(String) splits the command at spaces and keeps quotes; only Windows joins
        // quoted parts into one argument again, elsewhere the quotes would be part of the path.
        String quote = pathSep.equals(";") ? "\"" : "";
        // The GUI jar comes first, then Xerces and Jimi when found, and the launcher's own
        // classpath last. A class present in several entries is therefore loaded from the GUI jar.
        cpClause =
                " -classpath " + quote +
                jarFileName +
                xercesCp +
                jimiCp +
                pathSep +
                currentCp +
                quote;

        // The dialog is released only after every check has passed. From here the program can only
        // wait for the GUI.
        configDialog.setVisible(false);
        configDialog.dispose();
        configDialog = null;
        String guiCmd;
        // serverPort already holds " -DserverPort=N" and cpClause begins with a space. debugArgs
        // is appended with no separator, so it must start with a space to form its own argument.
        if (debugArgs != null) {
            guiCmd = "java -Dserver=" + server + " -DlocalAddress=" + guiHost + serverPort + debugArgs + cpClause + " " + GUI_MAIN_CLASS;
        } else {
            guiCmd = "java -Dserver=" + server + " -DlocalAddress=" + guiHost + serverPort + cpClause + " " + GUI_MAIN_CLASS;
        }
        progState = WAITING_ON_GUI;
        guiRunning = true;
        guiRunner = new GuiRunner(this, guiCmd);
        // The run() loop idles until we get a callback.
    }

    // CALLBACK ON GUI TERMINATION.
    // We've gotten the story from the launching program, meaning that the
    // GUI itself is over, so we can now terminate. 
    public void guiExited(int exitValue) {
        // The GUI's exit code is kept so that outputClosed() can exit with it later if the console
        // is still open now.
        this.exitValue = exitValue;
        guiRunning = false;
        if (guiRunner != null) {
            guiRunner = null;
        }

        // Exit only if the output console has already been closed; otherwise
        // wait for the user to close it (see outputClosed()).
        if (outputRunner != null && !outputRunner.isOutputOpen()) {
            progState = PROG_DONE;
            runner.interrupt();
            runner = null;
            System.exit(exitValue);
        }
    }

    // Return the state of the GUI, is it running or cancelled.
    public boolean isGuiRunning() {
        return guiRunning;
    }

    // The output console was closed; exit if the GUI is no longer running.
    public void outputClosed() {
        // While the GUI still runs, closing the console does not end the program; guiExited()
        // exits once the GUI ends.
        if (!guiRunning) {
            System.exit(exitValue);
        }
    }

    // Return the flag started in command line, whether we are
    // running in a debug mode.
    public boolean isShowDebug() {
        return showDebug;
    }

    public void setShowDebug(boolean showDebug) {
        this.showDebug = showDebug;
    }

    // Return the flag started in command line, whether the output console
    // is shown regardless of debug settings.
    public boolean isShowConsole() {
        return showConsole;
    }

    // Return the flag started in command line, whether we are
    // querying for the jar file before trying to launch it.
    public boolean isQueryForJar() {
        return queryForJar;
    }

    public void setQueryForJar(boolean queryForJar) {
        this.queryForJar = queryForJar;
    }

    // Return the jar file name used when running the GUI.
    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
        jarFileNameSet = true;
    }

    // Return the Jimi file name used when running the GUI.
    public String getJimiFileName() {
        return jimiFileName;
    }

    public void setJimiFileName(String jimiFileName) {
        this.jimiFileName = jimiFileName;
    }

    // Return the Xerces file name used when running the GUI.
    public String getXercesFileName() {
        return xercesFileName;
    }

    public void setXercesFileName(String xercesFileName) {
        this.xercesFileName = xercesFileName;
    }

    // Return the server port used to override the default.
    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    // Return the indicator of El Gato or Toro, whichever is used
    // as the default when a remote host does not respond to verification
    // attempts.
    public int getDefaultModelNumber() {
        return defaultModelNumber;
    }

    public void setDefaultModelNumber(int defaultModelNumber) {
        this.defaultModelNumber = defaultModelNumber;
        // This also updates the model name shown in texts. Any value other than Britevan or Toro
        // is treated as unspecified.
        switch (defaultModelNumber) {
            case PRODUCT_BRITEVAN:
                Text.setModelName(BRITEVAN_MODEL_NUMBER);
                break;
            case PRODUCT_TORO:
                Text.setModelName(TORO_MODEL_NUMBER);
                break;
            case PRODUCT_UNSPECIFIED:
            default:
                Text.setModelName(Text.get("modelAny"));
        }
    }

    // Get the Process (as a Java object) that is running the actual GUI.
    public Process getRealGuiProcess() {
        return realGuiProcess;
    }

    // Attach the GUI process to the output console.  The process will have
    // already established connections to handle communication at this point,
    // but not any sort of pipe to show the messages from within the GUI.
    public void setRealGuiProcess(Process realGuiProcess) {
        this.realGuiProcess = realGuiProcess;
        // If we have no output window, create one.
        if (outputRunner == null) {
            outputRunner = new OutputRunner(this);
        }
        outputRunner.attachGui(realGuiProcess);
    }

    // Verify that the local jar file exists, and if not, offer the opportunity
    // to download it from the web server of the host.
    private boolean verifyJarFile(String host) {
        File jarFile = new File(jarFileName);
        boolean jarExists = jarFile.exists();
        if (!jarExists) {
            String downloadPrompt = Text.get("messageJarMissing") +
                    "\n File: " + jarFileName + "\n\n" +
                    Text.get("promptDownloadGui");
            int response = JOptionPane.showConfirmDialog(
                    configDialog,
                    downloadPrompt,
                    Text.get("warningTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // 0 is the Yes answer.
            if (response == 0) {
                jarExists = downloadJar(host, unitJarFileName, jarFileName);
            }
        }
        // With -query the user is asked even when the file exists. jarFileName becomes the chosen
        // name, or stays the same on cancel.
        if (!jarExists || queryForJar) {
            jarExists = promptForFilename(FileDialog.LOAD, jarFileName);
            jarFileName = promptedFileName;
        }
        return jarExists;
    }

    // Verify that the local Jimi jar file exists, downloads it if not
    private boolean verifyJimiFile(String host) {
        File jimiFile = new File(jimiFileName);
        boolean jimiFileExists = jimiFile.exists();
        if (!jimiFileExists) {
            String downloadPrompt = Text.get("messageJimiMissing") +
                    "\n File: " + jimiFileName + "\n\n" +
                    Text.get("promptDownloadGui");
            int response = JOptionPane.showConfirmDialog(
                    configDialog,
                    downloadPrompt,
                    Text.get("warningTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (response == 0) {
                // The host copy is always requested under the standard Jimi name, whatever the
                // local name is.
                jimiFileExists = downloadJar(host, JIMI_FILE, jimiFileName);
            }
        }
        // A missing Jimi file only warns; the caller leaves it off the classpath and continues.
        if (!jimiFileExists) {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, Text.get("errorNoJimiFile"),
                    Text.get("errorTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
        } else {
            // The path is stored in absolute form before it goes on the classpath.
            jimiFileName = new File(jimiFileName).getAbsolutePath();
        }
        return jimiFileExists;
    }

    // Verify that the local Apache Xerces jar file exists, downloads it if not
    private boolean verifyXercesFile(String host, boolean xercesRequired) {
        File xercesFile = new File(xercesFileName);
        boolean xercesFileExists = xercesFile.exists();
        // If Xerces is not required and is absent, this returns false without prompting. If it is
        // present, it is still added even when not required.
        if (!xercesFileExists && !xercesRequired) {
            return false;
        }
        if (!xercesFileExists) {
            String downloadPrompt = Text.get("messageXercesMissing") +
                    "\n File: " + xercesFileName + "\n\n" +
                    Text.get("promptDownloadGui");
            int response = JOptionPane.showConfirmDialog(
                    configDialog,
                    downloadPrompt,
                    Text.get("warningTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (response == 0) {
                xercesFileExists = downloadJar(host, XERCES_FILE, xercesFileName);
            }
        }
        if (!xercesFileExists) {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, Text.get("errorNoXercesFile"),
                    Text.get("errorTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
        } else {
            xercesFileName = new File(xercesFileName).getAbsolutePath();
        }
        return xercesFileExists;
    }

    // Allow the user to select the jar file interactively.
    // Returns true if the user pressed OK and the file exists.
    private boolean promptForFilename(int mode, String newFileName) {
        boolean jarExists = false;
        String title = "fileSaveDialogTitle";
        // Any mode other than SAVE is treated as LOAD, and the title key follows the mode.
        if (mode != FileDialog.SAVE) {
            title = "fileLoadDialogTitle";
            mode = FileDialog.LOAD;
        }
        FileDialog fileDialog = new FileDialog(configDialog, Text.get(title), mode);
        fileDialog.setFilenameFilter(new JarFilenameFilter());
        String dirName = null;
        // The name is split at the last separator, and dirName keeps the trailing separator. For
        // example, "lib/egclient.jar" with "/" gives directory "lib/" and file "egclient.jar".
        int lastSeparator = newFileName.lastIndexOf(File.separator);
        String fileName;
        if (lastSeparator > -1) {
            fileName = newFileName.substring(lastSeparator + 1);
            dirName = newFileName.substring(0, lastSeparator + 1);
        } else {
            // no slashes, just pass the details on.
            fileName = newFileName;
        }
        fileDialog.setFile(fileName);
        if (dirName != null) {
            fileDialog.setDirectory(dirName);
        }
        fileDialog.show();

        // A cancelled dialog returns a null file, which the filter rejects, as it does names not
        // ending in .jar or .zip. In both cases newFileName stays as passed and false is returned.
        if (fileDialog.getFilenameFilter().accept(null, fileDialog.getFile())) {
            newFileName = fileDialog.getDirectory() + fileDialog.getFile();
            if (showDebug) {
                printConsole("Setting new file: " + newFileName);
            }
            File dialogJar = new File(newFileName);
            // In SAVE mode the chosen file usually does not exist yet, so this returns false.
            jarExists = dialogJar.exists();
        }
        // This is set on every call, so callers can always read it. After a cancel it holds the
        // name that was passed in.
        promptedFileName = newFileName;
        return jarExists;
    }

    // Grab the remote jar file and cache it locally.
    // Returns true when the jar file has been downloaded successfully.
    private boolean downloadJar(String host, String remoteFileName, String localFileName) {
        boolean jarDownloaded = false; // default
        URL remoteJar = null;
        HttpURLConnection urlConnection = null;
        try {
            remoteJar = new URL("http://" + host + "/" + remoteFileName);
        } catch (MalformedURLException e) {
            if (showDebug) {
                printConsole("Malformed URL: protocol=http, host=" + host + ", file=" + remoteFileName);
            }
            e.printStackTrace();
        }
        FilterInputStream jarInputStream = null;
        if (remoteJar != null) {
            try {
                urlConnection = (HttpURLConnection) remoteJar.openConnection();
                int jarLength = urlConnection.getContentLength();
                if (showDebug) {
                    printConsole("HTTP Jar Length=" + jarLength);
                }
                jarInputStream = (FilterInputStream) urlConnection.getContent();
                // The buffer is 10% larger than the reported length, so a server may send a little
                // more than it announced. For example, a length of 50000 gives 55000 bytes of
                // room.
                byte[] bytes = new byte[jarLength + jarLength / 10];
                int inByte = 0;
                int readSize = 0;
                final long maxWait = 3000; // millis before we know we're done
                final long timeOutWait = 10000; // millis before giving up on a stalled download
                // lastReadMillis is the clock both time limits of the loop below measure from.
                // While fewer bytes than the reported length have arrived, the loop goes on until
                // 10 seconds pass with no new data. Once the reported length is reached, it keeps
                // draining for only 3 more seconds of silence. It also stops before a read could
                // run past the end of the buffer.
                long lastReadMillis = System.currentTimeMillis();
// show a progress monitor right away:
                ProgressMonitor progressMonitor = new ProgressMonitor(
                        configDialog,
                        Text.get("messageDownloadingJar") + " " + host,
                        null, 0, jarLength + (int) maxWait);
                // The maximum is jarLength plus maxWait, e.g. 50000 + 3000 = 53000, which leaves
                // room for the stall time added to the progress below.
                progressMonitor.setProgress(0);
                progressMonitor.setMillisToPopup(0);
                int cummulativeWait = 0;
// Since we're constantly updating the progress indicator, it should always be
// up if things are working.
                while (((maxWait + lastReadMillis > System.currentTimeMillis() &&
                        inByte >= jarLength) ||
                        (timeOutWait + lastReadMillis > System.currentTimeMillis() &&
                        inByte < jarLength)) &&
                        inByte < bytes.length - jarInputStream.available()) {

                    // Reading only what available() reports keeps each read from blocking. The
                    // loop condition keeps inByte plus that amount within the buffer.
                    readSize = jarInputStream.available();
                    if (readSize > 0) {
                        // read() may return fewer bytes than requested, so inByte advances by the
                        // actual count.
                        inByte += jarInputStream.read(bytes, inByte, readSize);
                        progressMonitor.setProgress(inByte);
                        lastReadMillis = System.currentTimeMillis();
                        cummulativeWait = 0;
                    } else {
// No data available yet; pause so that time can pass for some other resource.
                        try {
                            Thread.sleep(250);
                            // Keep Progress Monitor updated over the rough spots
                            cummulativeWait += 250;
                            // Milliseconds spent waiting are added on top of the bytes received so
                            // the bar keeps moving during stalls. For example, 40000 bytes after
                            // 1000 ms of waiting shows 41000. The next received data resets the
                            // wait to zero.
                            progressMonitor.setProgress(inByte + cummulativeWait);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (showDebug) {
                    printConsole("   Final received=" + inByte + " of " + jarLength);
                }
                jarInputStream.close();
                urlConnection.disconnect();
                progressMonitor.close();
                // A short download becomes an IOException so it falls into the catch below and
                // ends with the shared failure dialog.
                if (inByte < jarLength) {
                    throw new IOException("Incomplete download of " + remoteFileName);
                }
                // The save dialog decides where the bytes go. Its result is ignored because a new
                // file does not exist yet, and a cancel keeps localFileName as passed in.
                promptForFilename(FileDialog.SAVE, localFileName);
                // Only the first field whose current name equals localFileName is updated, checked
                // in the order jar, Jimi, Xerces. This is how the classpath built later picks up
                // the chosen location.
                if (localFileName.equals(jarFileName)) {
                    jarFileName = promptedFileName;
                } else if (localFileName.equals(jimiFileName)) {
                    jimiFileName = promptedFileName;
                } else if (localFileName.equals(xercesFileName)) {
                    xercesFileName = promptedFileName;
                }
                localFileName = promptedFileName;
                File newJarFile = new File(localFileName);
                if (!newJarFile.exists()) {
                    // canWrite() is false for a file that does not exist, so the file is created
                    // before the check.
                    newJarFile.createNewFile();
                }
                if (!newJarFile.canWrite()) {
                    Object[] options = {"OK"};
                    JOptionPane.showOptionDialog(null, Text.get("errorCannotWriteFile"), Text.get("errorTitle"),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE, null,
                            options, options[0]);
                    return false;
                }
                FileOutputStream fileStream = new FileOutputStream(newJarFile);
                // Only the inByte bytes received are written, not the unused slack at the end of
                // the buffer.
                fileStream.write(bytes, 0, inByte);
                fileStream.flush();
                fileStream.close();

                jarDownloaded = true;
            } catch (IOException e) {
                if (showDebug) {
                    printConsole("Could not get " + remoteFileName + " from " + host);
                    e.printStackTrace();
                }
            }
        }
        // Every failure path ends here with the same dialog, except the unwritable-file case,
        // which returns early after its own message.
        if (!jarDownloaded) {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, Text.get("errorDownloadFailed"), Text.get("errorTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
        }
        return jarDownloaded;
    }

    // Retrieve only the name of the host's GUI jar file, based on the
    // model number the host reports.
    private void retrieveRemoteJarName(String host) {
        if (versionHtml == null) {
            retrieveVersionHtmFile(host);
        }
        String modelNumberString = null;
        if (versionHtml != null) {
            // The last occurrence of the tag is used, and the value runs to the next "</p>" and is
            // trimmed. For example, "Number: N1996A </p>" gives "N1996A". A missing tag gives
            // tagIndex -1, which the check below rejects.
            int tagIndex = versionHtml.lastIndexOf(modelNumberTag);
            int modelNumberIndex = tagIndex +
                    modelNumberTag.length(); // add the tag length.
            int endIndex = versionHtml.indexOf("</p>", modelNumberIndex);

            if (tagIndex >= 0 && endIndex >= 0) {
                modelNumberString = versionHtml.substring(modelNumberIndex, endIndex).trim();
            }
        }
        if (showDebug) {
            printConsole("Unit Model Number=" + modelNumberString);
        }
        // The fallback order is: the -model or -jar setting first, then the local jar name.
        if (modelNumberString == null) {
            // Allow the default setting to dictate how we handle no answer
            // versus incompatible platform or product type.
            switch (defaultModelNumber) {
                case PRODUCT_UNSPECIFIED:
                    break;
                case PRODUCT_BRITEVAN:
                    modelNumberString = BRITEVAN_MODEL_NUMBER;
                    break;
                case PRODUCT_TORO:
                    modelNumberString = TORO_MODEL_NUMBER;
                    break;
                default:
                    if (showDebug) {
                        printConsole("Unknown default model type=" + defaultModelNumber);
                    }
            }
            if (modelNumberString == null) {
                // If we still have not received any model number, guess from
                // the local jar file name whether this is Toro or El Gato.
                if (jarFileName.indexOf("toro") >= 0) {
                    modelNumberString = TORO_MODEL_NUMBER;
                } else {
                    modelNumberString = BRITEVAN_MODEL_NUMBER;
                }
            }
        }
        String upperCaseModel = modelNumberString.toUpperCase();
        // Any model not starting with the Toro base is treated as Britevan. A name set with -jar
        // is kept either way.
        if (upperCaseModel.startsWith(TORO_MODEL_BASE)) {
            unitJarFileName = TORO_GUI_JAR_FILE;
            setDefaultModelNumber(PRODUCT_TORO);
            if (!jarFileNameSet) {
                jarFileName = TORO_GUI_JAR_FILE;
            }
        } else {
            unitJarFileName = BRITEVAN_GUI_JAR_FILE;
            setDefaultModelNumber(PRODUCT_BRITEVAN);
            if (!jarFileNameSet) {
                jarFileName = BRITEVAN_GUI_JAR_FILE;
            }
        }
        if (showDebug) {
            printConsole("Unit jar file=" + unitJarFileName);
            printConsole("Local jar file=" + jarFileName);
        }
    }

    // Verify that the jar file corresponds to the status of the
    // remote host machine.
    // Returns true if the remote host verifies the name and version
    // provided with the local copy of the jar file.
    private boolean verifyVersion(String host) {
        boolean versionOk = false;
        if (versionHtml == null) {
            retrieveVersionHtmFile(host);
        }
        // This is reset on every call so a failed read cannot leave an old version for the Xerces
        // check in invokeGui.
        versionString = null;
        if (versionHtml != null) {
            int tagIndex = versionHtml.lastIndexOf(versionTag);
            int versionIndex = tagIndex +
                    versionTag.length(); // add the tag length.
            int endIndex = versionHtml.indexOf("</p>", versionIndex);

            if (tagIndex >= 0 && endIndex >= 0) {
                versionString = versionHtml.substring(versionIndex, endIndex).trim();
            }
        }
        if (showDebug) {
            printConsole("Unit Version=" + versionString);
        }
        // If we can't get even get the unit version, default to the local files,
        // otherwise, retrieve the GUI jar file, verify that it is valid (can
        // it be opened, does it have it's version.txt file in place) and then
        // compare the entries to the host to make sure they match.
        if (versionString == null) {
            // When the host reports no version, the local jar is accepted unchecked.
            return true;
        }

        String jarVersion = null;
        try {
            JarFile localJarFile = new JarFile(jarFileName);
            String versionFilePath = "britevan/version.txt";
            // The path inside the jar follows the model chosen in retrieveRemoteJarName.
            if (defaultModelNumber == PRODUCT_TORO) {
                versionFilePath = "toro/version.txt";
            }
            JarEntry versionEntry = localJarFile.getJarEntry(versionFilePath);
            if (versionEntry == null) {
                localJarFile.close();
                throw new IOException("Missing " + versionFilePath);
            }
            BufferedReader versionFile = new BufferedReader(
                    new InputStreamReader(localJarFile.getInputStream(versionEntry)));
// Extract the one-line version entry from within the jar file:
            jarVersion = versionFile.readLine().trim();
            if (showDebug) {
                printConsole("JAR Version=" + jarVersion);
            }
            versionFile.close(); // don't really care about this anymore.
            localJarFile.close(); // couldn't care less about this jar.
        } catch (IOException e) {
            if (showDebug) {
                printConsole("Could not get the version of the GUI jar file:");
                e.printStackTrace();
            }
        }
        if (jarVersion == null) {
// We couldn't find the version tag data in the local file.  Report the
// error and let the user reconfigure.
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, Text.get("errorNotGuiJar"),
                    Text.get("errorTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
            return false;
        }
        // The two versions must match exactly, ignoring case, after both are trimmed.
        versionOk = versionString.equalsIgnoreCase(jarVersion);
        if (!versionOk) {
            String mismatchMessage =
                    Text.get("warningVersionMismatch") +
                    Text.get("versionGui") + " " + jarVersion + "\n" +
                    Text.get("versionSever") + " " + versionString + "\n" + "\n";
            // In debug mode the user may decline the download and still run. Otherwise only
            // OK/Cancel is offered, and Cancel ends the program.
            if (showDebug) {
                int response = JOptionPane.showConfirmDialog(
                        configDialog,
                        mismatchMessage +
                        Text.get("promptDownloadGui"),
                        Text.get("warningTitle"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (response == 0) {
                    // The download result is returned as is; the new jar's version is not checked
                    // again.
                    return downloadJar(host, unitJarFileName, jarFileName);
                } else {
                    response = JOptionPane.showConfirmDialog(
                            configDialog,
                            mismatchMessage +
                            Text.get("promptRunAnyway"),
                            Text.get("warningTitle"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (response == 0) {
                        versionOk = true;
                    } else {
                        System.exit(1);
                    }
                }
            } else {
                int response = JOptionPane.showConfirmDialog(
                        configDialog,
                        mismatchMessage +
                        Text.get("promptDownloadGui"),
                        Text.get("warningTitle"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (response == 0) {
                    return downloadJar(host, unitJarFileName, jarFileName);
                } else {
                    JOptionPane.showMessageDialog(configDialog, Text.get("unableRunGui"),
                            Text.get("warningTitle"),
                            JOptionPane.WARNING_MESSAGE);
                    System.exit(1);
                }
            }
        }
        return versionOk;
    }

    // Grab the version.htm file from the web server on the remote host, saving
    // it in this ultra-temporary String, versionHtml.  This contains the
    // model number and version number data.
    private void retrieveVersionHtmFile(String host) {
        URL remoteHttp = null;
        HttpURLConnection urlConnection = null;
        try {
            remoteHttp = new URL("http://" + host + "/version.htm");
        } catch (MalformedURLException e) {
            if (showDebug) {
                printConsole("Malformed URL: protocol=http, host=" + host + ", file=version.htm");
                e.printStackTrace();
            }
        }
        FilterInputStream versionContent = null;
        if (remoteHttp != null) {
            try {
                urlConnection = (HttpURLConnection) remoteHttp.openConnection();
                versionContent = (FilterInputStream) urlConnection.getContent();
                // At most 2000 bytes are kept, so tags beyond that point are not found. The loop
                // stops on a full buffer or at end of stream.
                byte[] bytes = new byte[2000];
                int inByte = 0;
                int readCount;
                while (inByte < bytes.length &&
                        (readCount = versionContent.read(bytes, inByte, bytes.length - inByte)) > 0) {
                    inByte += readCount;
                }
                // The bytes are decoded with the platform default charset. On any failure
                // versionHtml stays null, and callers fall back to their defaults.
                versionHtml = new String(bytes, 0, inByte);

            } catch (IOException e) {
                if (showDebug) {
                    printConsole("Could not get the version from version.htm from " + host);
                    e.printStackTrace();
                }
            }
        }
    }

    // Filter all file names for this program specifically to show only the names
    // of jar and zip files.
    private static class JarFilenameFilter implements FilenameFilter {

        /**
         * The suffix test is case-sensitive, so "EGCLIENT.JAR" is rejected. A null name returns
         * false, which is how promptForFilename detects a cancelled dialog.
         */
        public boolean accept(File file, String name) {
            if (name == null) {
                return false;
            }
            if (name.endsWith(".jar")) {
                return true;
            }
            if (name.endsWith(".zip")) {
                return true;
            }
            return false;
        }
    }
}
