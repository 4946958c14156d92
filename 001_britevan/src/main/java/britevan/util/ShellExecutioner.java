/*
 * Restarts either the device or the GUI. Each public entry first stops the command listener of the
 * shared command processor and sends it "closeGui". On an embedded runtime it then runs a shell
 * command; otherwise it exits the JVM. Commands go through exec, which prefixes the platform
 * shell, copies the process's stdout to a temp log and the console, then waits.
 */
package britevan.util;

import britevan.measurement.CommandProcessor;
import britevan.measurement.MeasurementFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class ShellExecutioner {
    /**
     * Chosen once at class load. The whole command becomes one shell argument, so ';' chains as in
     * restartGUI are run by the shell.
     */
    private static final String[] shell = RuntimeConfiguration.isLinux() ? new String[] { "/bin/sh", "-c" }
                                                                     : new String[] { "cmd", "/c" };
    public static void reboot() {
        closeGui();
        if (RuntimeConfiguration.isEmbedded()) {
            exec("/sbin/reboot");
        } else simulateRestartOnPC();
    }

    public static void restartGUI() {
    	closeGui();
    	if (RuntimeConfiguration.isEmbedded()) {
    		exec("killall _siege; killall _siege; sleep 1; /flash/linux/etc/rc.d/rc3.d/S55egGui.sh");
    	} else simulateRestartOnPC();
    }

    private static void simulateRestartOnPC() {
        // Status 0.
        System.exit(0);
    }

    private static void closeGui() {                                        
        CommandProcessor commandProcessor = MeasurementFactory.instance().getCommandProcessor();
        commandProcessor.stopCommandListener();
        commandProcessor.send("closeGui");
    }
    
    static void exec (String command) {
        try {
            // E.g. {"/bin/sh","-c"} plus the command gives three elements, with the command last.
            String[] fullCommand = new String[shell.length + 1];
            System.arraycopy(shell, 0, fullCommand, 0, shell.length);
            fullCommand[shell.length] = command;
            
            Process process = Runtime.getRuntime().exec(fullCommand);
            File tmpFile = new File(System.getProperty("java.io.tmpdir"), "shellexec.log");
            // FileWriter without append, so each call overwrites the previous log.
            OutputStreamWriter out = new FileWriter(tmpFile);
            InputStream in = process.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
                System.out.print((char)b);
            }
            in.close();
            out.close();
            process.waitFor();
        } catch (Exception e) {
            // Any failure, including interruption, surfaces unchecked.
            throw new RuntimeException("Couldn't execute command: " + e);
        }
    }
}
