/*
 * Launches a separate Java GUI process after collecting a server and local host from a
 * configuration dialog. It makes sure the GUI jar and an extra zip are on disk, offering to
 * download them over HTTP from the server if they are not. It compares the jar's embedded version
 * with the one the server publishes in version.htm. One shared instance keeps a progState value
 * that a background thread polls: the dialog's callback setGuiInfo moves it forward, and the
 * polling thread then runs invokeGui, which builds a `java` command line and passes it to a
 * GuiRunner. guiExited and outputClosed end the JVM once both the GUI and any output window are
 * finished.
 */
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

public class RemoteMain implements Runnable {

    // Singleton, only a single instance (the main instance) of this class
    private static final RemoteMain mainProgram = new RemoteMain();

    /**
     * Created in goRemote and disposed in invokeGui once the jar has passed its checks; after that
     * it is null, so later dialogs get no parent window.
     */
    private ConfigurationDialog configDialog;

    private GuiRunner guiRunner;
    /**
     * Created only for -console or when setRealGuiProcess attaches a process; null means messages
     * go to standard output alone.
     */
    private OutputRunner outputRunner;
    /**
     * Exit code reported by guiExited and reused by outputClosed; stays 0 if the GUI never
     * reported one.
     */
    private int exitValue = 0;
    private Process realGuiProcess = null;

    private boolean showDebug = false;
    /**
     * When set (-query), verifyJarFile shows the file chooser even if the default jar already
     * exists.
     */
    private boolean queryForJar = false;

    /**
     * Set just before the GuiRunner is created and cleared in guiExited; outputClosed uses it to
     * decide whether closing the output may end the JVM.
     */
    private boolean guiRunning = false;

    /**
     * Polling thread started in goRemote; setGuiInfo and guiExited interrupt it to cut its 100 ms
     * sleep short, and setting it to null also ends the run loop.
     */
    private Thread runner;

    public static final String GUI_JAR_FILE = "egclient.jar";

    public static final String GUI_MAIN_CLASS  = "britevan.gui.MainWindow";

    /**
     * Local path of the GUI jar; it can be replaced by -jar, by the file chooser, or by the save
     * location picked after a download, and it goes first on the child classpath.
     */
    private String jarFileName = GUI_JAR_FILE;

    /**
     * Result slot of promptForFilename: the chosen directory plus file name, or null if the dialog
     * was cancelled or the name was not .jar/.zip.
     */
    private String selectedFileName = null;

    /**
     * Marker searched for in version.htm; the version text runs from just after it up to the next
     * </p>.
     */
    private static final String versionTag = "Version: ";

    public static final String JIMI_FILE = "JimiProClasses.zip";

    /**
     * Made absolute by verifyJimiFile when the file exists, so the child's classpath does not
     * depend on its working directory.
     */
    private String jimiFileName = JIMI_FILE;

    private String server;
    private String guiHost;
    private String debugArgs;
    /**
     * Holds the whole ready-made option fragment (for example " -DserverPort=8080"), not just the
     * number; the empty default adds nothing to the command.
     */
    private String serverPort = "";

    // Initial state, nothing has been started yet
    private static final int NOT_STARTED = 0;

    // Waiting for the configuration dialog data
    private static final int WAITING_ON_CONFIG_DIALOG = 1;

    // Back from the configuration dialog, we have the data needed to invoke the GUI appp
    private static final int CONFIG_DIALOG_OK = 2;

    // The specified GUI Jar file is being verified to exist and to have a matching version
    private static final int VERIFYING_JAR = 3;

    // The GUI app has been invoked
    private static final int WAITING_ON_GUI = 4;

    // The main program is done, GUI is exited and the output window is closed
    private static final int PROG_DONE = 5;

    /**
     * The constants rise in the order the launch moves through them, and run keeps looping only
     * while progState is below PROG_DONE.
     */
    private int progState = NOT_STARTED;

    /**
     * Static because it is set while main parses options, before goRemote reads it.
     */
    private static boolean showConsole = false;

    public static void main(String[] args) {
        String initGuiName = null;
        String initHostname = null;

        // Options need no fixed order and unknown arguments are skipped. An option that takes a
        // value reads the next argument, and if none follows it is dropped. A repeated option
        // simply overwrites the earlier value.
        for (int i=0; i<args.length; i++){
            if (args[i].equalsIgnoreCase("-server") || args[i].equalsIgnoreCase("/server") || args[i].equalsIgnoreCase("-s") || args[i].equalsIgnoreCase("/s")) {
                // The pre-increment makes the loop skip the value so it is not read again as an
                // option.
                if (++i < args.length) {
                    initHostname = args[i];
                }
            }
            else if (args[i].equalsIgnoreCase("-gui") || args[i].equalsIgnoreCase("/gui") || args[i].equalsIgnoreCase("-g") || args[i].equalsIgnoreCase("/g")) {
                if (++i < args.length) {
                    initGuiName = args[i];
                }
            }
            else if (args[i].equalsIgnoreCase("-query") || args[i].equalsIgnoreCase("/query") || args[i].equalsIgnoreCase("-q") || args[i].equalsIgnoreCase("/q")) {
                mainProgram.setQueryForJar(true);
            }
            else if (args[i].equalsIgnoreCase("-jar") || args[i].equalsIgnoreCase("/jar") || args[i].equalsIgnoreCase("-j") || args[i].equalsIgnoreCase("/j")) {
                if (++i < args.length) {
                    mainProgram.setJarFileName(args[i]);
                }
            }
            else if (args[i].equalsIgnoreCase("-jimi") || args[i].equalsIgnoreCase("/jimi")) {
                if (++i < args.length) {
                    mainProgram.setJimiFileName(args[i]);
                }
            }
            else if (args[i].equalsIgnoreCase("-locale") || args[i].equalsIgnoreCase("/locale") || args[i].equalsIgnoreCase("-l") || args[i].equalsIgnoreCase("/l")) {
                if (++i < args.length) {
                    // The argument is used as the language code of the new Locale, for example "-l
                    // de" gives German.
                    Locale newLocale = new Locale(args[i]);
                    Text.setLocale(newLocale);
                }
            }
            else if (args[i].equalsIgnoreCase("-console") || args[i].equalsIgnoreCase("/console") || args[i].equalsIgnoreCase("-c") || args[i].equalsIgnoreCase("/c")) {
                showConsole = true;
            }
            else if (args[i].equalsIgnoreCase("-debug") || args[i].equalsIgnoreCase("/debug") || args[i].equalsIgnoreCase("-d") || args[i].equalsIgnoreCase("/d")) {
                mainProgram.setShowDebug(true);
            }
            else if (args[i].equalsIgnoreCase("-serverPort") || args[i].equalsIgnoreCase("/serverPort") || args[i].equalsIgnoreCase("-sp") || args[i].equalsIgnoreCase("/sp")) {
                if (++i < args.length) {
                    // The flag prefix is added here so invokeGui can join serverPort straight into
                    // the command; "-sp 8080" stores " -DserverPort=8080".
                    mainProgram.setServerPort(" -DserverPort=" + args[i]);
                }
            }
            else if (args[i].equalsIgnoreCase("-usage") || args[i].equalsIgnoreCase("/usage") ||
                     args[i].equalsIgnoreCase("--help") || args[i].equalsIgnoreCase("--usage") || 
                     args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("/help") || 
                     args[i].equalsIgnoreCase("-?") || args[i].equalsIgnoreCase("/?") || 
                     args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("/h") ) {
                // Usage exits right away, but only once parsing reaches it, so options before it
                // have already taken effect.
                System.out.println(Text.get("usage"));
                System.exit(0);
            }
        }

        if (mainProgram.isShowDebug()) {
            System.out.println("RemoteMain invoked with gui <" + initGuiName + ">" + ", host <" + initHostname + ">" + ", debug=" + mainProgram.isShowDebug());
        }

        try {
            // If the system look and feel fails, the trace is printed and the default Swing look
            // is kept; the launch still goes on.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        mainProgram.goRemote(initGuiName, initHostname);

    }

    public void setupConsole() {
        if (outputRunner == null) {
            outputRunner = new OutputRunner(this);
        }
    }

    public void goRemote(String initialGuiName, String initialHostname) {
        // The state is set before the dialog opens so that a setGuiInfo callback from the dialog
        // is accepted and not ignored.
        progState = WAITING_ON_CONFIG_DIALOG;

        if (showConsole) {
            setupConsole();
        }

        configDialog = new ConfigurationDialog(mainProgram, initialGuiName, initialHostname, showDebug);

        configDialog.setLocation(250, 200);

        configDialog.show();

        // The polling thread is started only after show() returns.
        runner = new Thread(this);
        runner.start();
    }

    public void run() {

        // Sleeping before each check keeps the loop from spinning. Because of the interrupts, a
        // state change is seen almost at once and not after a full 100 ms.
        while (runner != null && progState < PROG_DONE) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
            switch (progState) {

                case WAITING_ON_CONFIG_DIALOG:
                    break;

                case CONFIG_DIALOG_OK:
                    // invokeGui runs on this polling thread and sets VERIFYING_JAR at its start,
                    // so the next pass does not call it a second time.
                    invokeGui();
                    break;
                    
                case VERIFYING_JAR:
                    break;

                case WAITING_ON_GUI:
                    break;

                case PROG_DONE:
                    break;

                // Only a value outside the six constants gets here; it ends the JVM with exit code
                // 1.
                default:
                    if (showDebug) {
                        printConsole("Unexpected progState=" + progState + ", exiting system");
                    }
                    System.exit(1);
            }
        }
    }

    public void cancelGui() {
        printConsole("Remote GUI invocation cancelled");
        System.exit(0);
    }

    /**
     * Every message goes to standard output, and also to the output window when one exists.
     */
    public void printConsole(String msg) {
        System.out.println(msg);
        if (outputRunner != null) {
            outputRunner.addConsoleMessage(msg);
        }
    }

    public void setGuiInfo(String server, String guiHost, String debugArgs) {
        // Only the first call while the dialog is pending is used, so a repeated submission, or
        // one made during the jar check, is ignored.
        if (progState != WAITING_ON_CONFIG_DIALOG) {
            return;
        }

        progState = CONFIG_DIALOG_OK;

        this.server = server;
        this.guiHost = guiHost;
        this.debugArgs = debugArgs;

        // An empty or null host ends the program with exit code 1 rather than starting a GUI with
        // no target.
        if (server == null || server.length() < 1) {
            printConsole("No Server Host specified, terminating");
            System.exit(1);
        }

        if (guiHost == null || guiHost.length() < 1) {
            printConsole("No Gui Host specified, terminating");
            System.exit(1);
        }

        // Wakes the polling thread so it sees CONFIG_DIALOG_OK and starts invokeGui without
        // waiting out its sleep.
        runner.interrupt();
    }

    public void invokeGui() {
        // Moving out of CONFIG_DIALOG_OK right away keeps the polling loop from entering this
        // method again while its dialogs are open.
        progState = VERIFYING_JAR;

        // First, ensure that the JAR file exists, or prompt and obtain if necessary
        if (!verifyJarFile(server)) {
            // A jar that is missing, not downloaded and not chosen in the file dialog is fatal:
            // after the error box the program ends with code 1.
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, Text.get("messageJarMissing") + "\n\n" + Text.get("errorUnableToContinue"), Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            System.exit(1);
        }

        // Verify the version of the jar file against the server
        if (!verifyVersion(server)) {
            // If the version verification was not OK, allow the user to specify another jar file
            progState = WAITING_ON_CONFIG_DIALOG;           // Reset the statse machine to wait on the user interaction dialog
            // The configuration dialog has not been disposed yet, so the user can submit again;
            // the next setGuiInfo call restarts the checks.
            return;
        }

        // Put the GUI jar at the front of the class path, to ensure that it is found first.
        String cpClause = "";
        String currentCp = System.getProperty("java.class.path");
        String pathSep = System.getProperty("path.separator");

        // A missing zip is not fatal: verifyJimiFile has already shown its error, and the
        // classpath is built from the jar and the current path alone.
        if (verifyJimiFile(server)) {
            // Example: with jar "egclient.jar", separator ":" and current path "setup.jar", the
            // result is ` -classpath "egclient.jar:<absolute zip path>:setup.jar"`, so the GUI
            // jar's classes are found before any of the same name in the launcher's path.
            cpClause = " -classpath \"" + jarFileName + pathSep + jimiFileName + pathSep + currentCp + "\"";
        } else {
            cpClause = " -classpath \"" + jarFileName + pathSep + currentCp + "\"";
        }

        configDialog.setVisible(false);
        configDialog.dispose();
        configDialog = null;

        String guiCmd;

        // debugArgs is added with no separator, so it has to carry its own leading space. Example
        // without it: `java -Dserver=unit1 -DlocalAddress=pc1 -DserverPort=8080 -classpath "..."
        // britevan.gui.MainWindow`.
        if (debugArgs != null) {
            guiCmd = "java -Dserver=" + server + " -DlocalAddress=" + guiHost + serverPort + debugArgs + cpClause + " " + GUI_MAIN_CLASS;
        }
        else {
            guiCmd = "java -Dserver=" + server + " -DlocalAddress=" + guiHost + serverPort + cpClause + " " + GUI_MAIN_CLASS;
        }

        // State and guiRunning are set before the GuiRunner is created, so an exit it reports
        // finds the launch already marked as running.
        progState = WAITING_ON_GUI;

        guiRunning = true;
        guiRunner = new GuiRunner(this, guiCmd);
    }

    /**
     * Stores the code and clears guiRunning. The JVM ends here only when an output runner exists
     * and its output is no longer open; otherwise outputClosed ends it later with this code.
     */
    public void guiExited(int exitValue) {
        this.exitValue = exitValue;
        guiRunning = false;

        if (guiRunner != null) {
            guiRunner = null;
        }

        if (outputRunner != null && !outputRunner.isOutputOpen()) {
            progState = PROG_DONE;
            runner.interrupt();
            // Clearing runner, along with PROG_DONE, makes the polling loop's condition false.
            runner = null;
            System.exit(exitValue);
        }
    }

    public boolean isGuiRunning() {
        return guiRunning;
    }

    public void outputClosed() {
        // While the GUI is still running, closing the output does not end the JVM; guiExited does
        // that later.
        if (!guiRunning) {
            System.exit(exitValue);
        }
    }

    public boolean isShowDebug() {
        return showDebug;
    }

    public void setShowDebug(boolean showDebug) {
        this.showDebug = showDebug;
    }

    public boolean isQueryForJar() {
        return queryForJar;
    }

    public void setQueryForJar(boolean queryForJar) {
        this.queryForJar = queryForJar;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
    }

    public String getJimiFileName() {
        return jimiFileName;
    }

    public void setJimiFileName(String jimiFileName) {
        this.jimiFileName = jimiFileName;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public Process getRealGuiProcess() {
        return realGuiProcess;
    }

    /**
     * Makes an OutputRunner even without -console, so a launched GUI always has one to attach its
     * process to.
     */
    public void setRealGuiProcess(Process realGuiProcess) {
        this.realGuiProcess = realGuiProcess;

        if (outputRunner == null) {
            outputRunner = new OutputRunner(this);
        }

        outputRunner.attachGui(realGuiProcess);
    }

    /**
     * Returns true only if a usable jar is known at the end. The order is: check the default path,
     * offer a download, then show the file chooser if the jar is still missing or -query was
     * given.
     */
    private boolean verifyJarFile(String host) {
        File jarFile = new File(jarFileName);

        boolean jarExists = jarFile.exists();

        // Verify that the specified GUI Jar file exists
        if (!jarExists) {
            // The jar file is not where it is supposed to be, prompt the user to download it from the specified server
            String downloadPrompt = Text.get("messageJarMissing") + "\n File: " + jarFileName + "\n\n" + Text.get("promptDownloadGui");
            int response = JOptionPane.showConfirmDialog(configDialog, downloadPrompt, Text.get("warningTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (response == JOptionPane.YES_OPTION) {
                // The file asked of the server is always GUI_JAR_FILE, whatever local name was set
                // with -jar; only the save location follows jarFileName.
                jarExists = downloadJar(host, GUI_JAR_FILE, jarFileName);
            }
        }

        if (!jarExists || queryForJar) {
            // If the chooser is cancelled or names a file that does not exist, this returns false
            // and jarFileName is left as it was.
            jarExists = promptForFilename(FileDialog.LOAD, jarFileName);
            if (jarExists) {
                jarFileName = selectedFileName;
            }
        }

        return jarExists;
    }

    /**
     * Same check-then-download pattern as verifyJarFile but with no file chooser. The result only
     * decides whether the zip goes on the classpath.
     */
    private boolean verifyJimiFile(String host) {
        File jimiFile = new File(jimiFileName);

        boolean jimiFileExists = jimiFile.exists();

        // verify that the jimi file exists
        if (!jimiFileExists) {
            String downloadPrompt = Text.get("messageJimiMissing") + "\n File: " + jimiFileName + "\n\n" + Text.get("promptDownloadGui");
            int response = JOptionPane.showConfirmDialog(configDialog, downloadPrompt, Text.get("warningTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (response == JOptionPane.YES_OPTION) {
                jimiFileExists = downloadJar(host, JIMI_FILE, jimiFileName);
            }
        }

        if (!jimiFileExists) {
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, Text.get("errorNoJimiFile"), Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        }
        else {
            jimiFileName = new File(jimiFileName).getAbsolutePath();
        }

        return jimiFileExists;
    }

    /**
     * Any mode other than SAVE is treated as LOAD. Returns whether the chosen file exists, so in
     * SAVE mode a new file name gives false even though selectedFileName is set; downloadJar
     * relies on selectedFileName, not on this result.
     */
    private boolean promptForFilename(int mode, String newFileName) {
        boolean jarExists = false;
        // Cleared first so a cancelled dialog leaves null, not a name from an earlier prompt.
        selectedFileName = null;
        String title = "fileSaveDialogTitle";

        if (mode != FileDialog.SAVE) {
            title = "fileLoadDialogTitle";
            mode = FileDialog.LOAD;
        }

        FileDialog fileDialog = new FileDialog(configDialog, title, mode);

        fileDialog.setFilenameFilter(new JarFilenameFilter());

        String dirName = null;
        String fileName = null;
        // Splits the suggested path at its last separator so the dialog opens in that folder. On
        // Unix, "lib/egclient.jar" gives directory "lib/" and file "egclient.jar"; a bare name
        // sets the file only.
        int lastSeparator = newFileName.lastIndexOf(File.separator);

        if (lastSeparator > -1) {
            fileName = newFileName.substring(lastSeparator + 1);
            dirName = newFileName.substring(0, lastSeparator + 1);
        }
        else {
            fileName = newFileName;
        }

        fileDialog.setFile(fileName);

        if (dirName != null) {
            fileDialog.setDirectory(dirName);
        }

        fileDialog.show();

        // The filter returns false for the null name of a cancelled dialog and for anything not
        // ending in .jar or .zip, so those choices count as no selection.
        if (fileDialog.getFilenameFilter().accept(null, fileDialog.getFile())) {
            newFileName = fileDialog.getDirectory() + fileDialog.getFile();
            selectedFileName = newFileName;
            if (showDebug) {
                printConsole("Setting new file: " + newFileName);
            }
            File dialogJar = new File(newFileName);
            jarExists = dialogJar.exists();
        }
        return jarExists;
    }

    /**
     * Reads the whole file into memory first, and only then asks where to save it and writes it.
     * Any failure, including a download that is too short, shows the error dialog at the end and
     * returns false.
     */
    private boolean downloadJar(String host, String remoteFileName, String localFileName) {
        boolean jarDownloaded = false;

        URL remoteJar = null;
        HttpURLConnection urlConnection = null;

        try {
            remoteJar = new URL("http://" + host + "/" + remoteFileName);
        }
        catch (MalformedURLException e) {
            if (showDebug) {
                printConsole("Malformed URL: protocol=http, host=" + host + ", file=" + GUI_JAR_FILE);
            }
            e.printStackTrace();
        }

        FilterInputStream jarInputStream = null;

        if (remoteJar != null) {
            try {
                urlConnection = (HttpURLConnection)remoteJar.openConnection();
                int jarLength = urlConnection.getContentLength();
                if (showDebug) {
                    printConsole("HTTP Jar Lenght=" + jarLength);
                }

                jarInputStream = (FilterInputStream)urlConnection.getContent();

                // The buffer is 10% bigger than the announced length so a slightly longer body
                // still fits; a length of 1,000,000 gives 1,100,000 bytes.
                byte[] bytes = new byte[jarLength + jarLength/10];
                int inByte = 0;
                int readSize = 0;
                long maxWait = 3000;
                long timeOutWait = 10000;
                long lastReadMillis = System.currentTimeMillis();

                ProgressMonitor progressMonitor = new ProgressMonitor(configDialog,
                                                                      Text.get("messageDownloadingJar") + " " + host,
                                                                      null, 0, jarLength + (int)maxWait);

                progressMonitor.setProgress(0);
                progressMonitor.setMillisToPopup(0);
                int cummulativeWait = 0;

                // The loop goes on while fewer bytes than announced have arrived and the last read
                // was under 10 s ago. Once the full length is in, it keeps going for up to 3 s
                // more to collect trailing bytes. It also stops when the buffer has no room for
                // what is waiting.
                while (((maxWait + lastReadMillis > System.currentTimeMillis() && inByte >= jarLength) ||
                         (timeOutWait + lastReadMillis > System.currentTimeMillis() && inByte < jarLength)) &&
                       inByte < bytes.length - jarInputStream.available()) {

                    readSize = jarInputStream.available();

                    if (readSize > 0) {
                        // Asks only for what available() reports, so read need not block; inByte
                        // is advanced by the count actually returned.
                        inByte += jarInputStream.read(bytes, inByte, readSize);
                        progressMonitor.setProgress(inByte);
                        lastReadMillis = System.currentTimeMillis();
                        // The idle counter restarts after each read, so the progress bar falls
                        // back to the true byte count.
                        cummulativeWait = 0;
                    }
                    else {
                        // Sleep until something is available
                        try {
                            Thread.sleep(250);
                            cummulativeWait += 250;
                            progressMonitor.setProgress(inByte + cummulativeWait);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }

                if (showDebug) {
                    printConsole("   Final received=" + inByte + " of " + jarLength);
                }

                jarInputStream.close();
                urlConnection.disconnect();

                progressMonitor.close();

                if (inByte < jarLength) {
                    // Jumps to the catch below, so a short download is never written and is
                    // reported as a failure.
                    throw new IOException("Incomplete download: " + inByte + " of " + jarLength);
                }

                // Let the user confirm where the downloaded file is saved
                promptForFilename(FileDialog.SAVE, localFileName);
                // If the save dialog is cancelled, the bytes go to the original localFileName.
                // Otherwise the field that localFileName came from is pointed at the new place, so
                // later checks and the classpath use it.
                if (selectedFileName != null) {
                    if (localFileName.equals(jarFileName)) {
                        jarFileName = selectedFileName;
                    }
                    else if (localFileName.equals(jimiFileName)) {
                        jimiFileName = selectedFileName;
                    }
                    localFileName = selectedFileName;
                }

                // Write the buffered bytes to disk
                File newJarFile = new File(localFileName);

                if (!newJarFile.exists()) {
                    newJarFile.createNewFile();
                }

                if (!newJarFile.canWrite()) {
                    Object[] options = { "OK" };
                    JOptionPane.showOptionDialog(null, Text.get("errorCannotWriteFile"), Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
                    // Returns before the general failure dialog, so the user sees only the write
                    // error.
                    return false;
                }

                FileOutputStream fileStream = new FileOutputStream(newJarFile);

                // Only the bytes actually received are written, not the spare part of the buffer.
                fileStream.write(bytes, 0, inByte);

                fileStream.flush();
                fileStream.close();

                jarDownloaded = true;

            }
            catch (IOException e) {
                if (showDebug) {
                    printConsole("Could not get egclient.jar from " + host);
                    e.printStackTrace();
                }
            }
        }

        if (!jarDownloaded) {
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, Text.get("errorDownloadFailed"), Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        }

        return jarDownloaded;
    }

    /**
     * Returns true when the server gives no version to compare, when the versions match, or when
     * the user accepts a mismatch or the replacement download succeeds. Returns false when the
     * local jar has no readable version or that download fails. Declining both mismatch prompts
     * ends the program.
     */
    private boolean verifyVersion(String host) {
        boolean versionOk = false;

        // Verify the version number of the jar file against the remote Unit
        URL remoteHttp = null;
        HttpURLConnection urlConnection = null;

        try {
            remoteHttp = new URL("http://" + host + "/" + "version.htm");
        }
        catch (MalformedURLException e) {
            if (showDebug) {
                printConsole("Malformed URL: protocol=http, host=" + host + ", file=" + "version.htm");
                e.printStackTrace();
            }
        }

        FilterInputStream versionContent = null;

        String versionString = null;

        if (remoteHttp != null) {
            try {
                urlConnection = (HttpURLConnection)remoteHttp.openConnection();

                versionContent = (FilterInputStream)urlConnection.getContent();

                byte[] bytes = new byte[2000];
                int inByte = 0;
                int readSize = 0;

                // Reads at most 2000 bytes and stops at end of stream, where read returns -1;
                // anything past 2000 bytes is ignored.
                while (inByte < bytes.length && (readSize = versionContent.read(bytes, inByte, bytes.length - inByte)) > 0) {
                    inByte += readSize;
                }

                String versionHtml = new String(bytes, 0, inByte);
                // The last "Version: " marker is used. "<p>Version: 3.2.1 </p>" gives "3.2.1".
                // With no marker, or no </p> after it, versionString stays null.
                int markerIndex = versionHtml.lastIndexOf(versionTag);
                int versionIndex = markerIndex + versionTag.length();
                int endIndex = versionHtml.indexOf("</p>", versionIndex);
                if (markerIndex >= 0 && endIndex >= 0) {
                    versionString = versionHtml.substring(versionIndex, endIndex).trim();
                }

                if (showDebug) {
                    printConsole("Unit Version=" + versionString);
                }
            }
            catch (IOException e) {
                if (showDebug) {
                    printConsole("Could not get the version from version.htm from " + host);
                    e.printStackTrace();
                }
            }
        }

        // If we could not retrive the unit version, then return OK (can't double check it)...
        if (versionString == null) {
            // A server that cannot be reached, or a page without a version, is treated as a match.
            return true;
        }

        String jarVersion = null;

        // Check the version number of the local jar file
        try {
            JarFile localJarFile = new JarFile(jarFileName);

            // The local version is the trimmed first line of this entry; a jar without it counts
            // as not being a GUI jar.
            JarEntry versionEntry = localJarFile.getJarEntry("britevan/version.txt");
            if (versionEntry != null) {
                BufferedReader versionFile = new BufferedReader(new InputStreamReader(localJarFile.getInputStream(versionEntry)));

                String versionLine = versionFile.readLine();
                if (versionLine != null) {
                    jarVersion = versionLine.trim();
                }

                if (showDebug) {
                    printConsole("JAR Version=" + jarVersion);
                }

                versionFile.close();
            }
            localJarFile.close();
        }
        catch (IOException e) {
            if (showDebug) {
                printConsole("Could not get the version of the GUI jar file:");
                e.printStackTrace();
            }
        }

        if (jarVersion == null) {
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, Text.get("errorNotGuiJar"), Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            return false;
        }

        // Compare the local version to the remote version
        versionOk = versionString.equalsIgnoreCase(jarVersion);

        if (!versionOk) {
            // The version does not match, prompt the user to download the version from the matching server
            String mismatchMessage = Text.get("warningVersionMismatch") + Text.get("versionGui") + " " + jarVersion + "\n" + Text.get("versionSever") + " " + versionString + "\n\n";

            // query the user whether he wants to fix that problem be downloading the matching version
            int response = JOptionPane.showConfirmDialog(configDialog, mismatchMessage + Text.get("promptDownloadGui"), Text.get("warningTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (response == JOptionPane.YES_OPTION) {
                // The user want to download the matching version from the server (overwriting the old one)
                return downloadJar(host, GUI_JAR_FILE, jarFileName);
            }
            else {
                response = JOptionPane.showConfirmDialog(configDialog, mismatchMessage + Text.get("promptRunAnyway"), Text.get("warningTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (response == JOptionPane.YES_OPTION) {
                    // The user can ignore the version mismatch!
                    versionOk = true;
                }
                else {
                    System.exit(1);
                }
            }
        }

        return versionOk;
    }

    /**
     * Used both to filter the file dialog and, in promptForFilename, to accept its result. It
     * looks only at the name suffix, which is case-sensitive, so "GUI.JAR" is rejected, and it
     * ignores the directory argument.
     */
    private static class JarFilenameFilter implements FilenameFilter {
        public boolean accept(File file, String s) {
            if (s == null) {
                return false;
            }

            if (s.endsWith(".jar")) {
                return true;
            }

            if (s.endsWith(".zip")) {
                return true;
            }

            return false;
        }
    }
}
