package britevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

import britevan.gui.GuiTestSupport;

/**
 * A debug console session on the running GUI's DebugServer port sets the log level and
 * pattern and receives the log lines; quit ends the session.
 */
public class DebugPortTest {

    @Test
    public void sessionSetsLevelAndReceivesLogLines() throws Exception {
        GuiTestSupport.start();
        // Global logger state, restored in finally whatever the session leaves.
        final int level = Logger.getGlobalLevel();
        final String[] patterns = Logger.getEnabledPatterns();
        // Port from the DebugServer.port system property, 5100 by default.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("DebugServer.port", 5100))) {
            // A missing line ends in a timeout after 20 s instead of a hang.
            socket.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Writer out = new OutputStreamWriter(socket.getOutputStream());
            assertTrue(in.readLine().startsWith("Commands:"));

            command(out, "patterns gui.GlobalKeyManager");
            // Waiting for the line naming the command keeps it applied before the next step.
            readUntil(in, "patterns gui.GlobalKeyManager");
            command(out, "level DEBUG");
            readUntil(in, "level DEBUG");
            assertEquals(Logger.DEBUG, Logger.getGlobalLevel());

            // A key press logs at DEBUG in the key manager.
            GuiTestSupport.ctrl(KeyEvent.VK_F1);
            readUntil(in, " DEBUG gui.GlobalKeyManager ");

            command(out, "level " + level);
            command(out, "patterns none");
            command(out, "quit");
            readUntil(in, "patterns none");
            while (in.readLine() != null) {
                // the session closes the socket after quit
            }
            // The level command sent above restored it, before the finally block does.
            assertEquals(level, Logger.getGlobalLevel());
        } finally {
            Logger.setGlobalLevel(level);
            Logger.setEnabledPatterns(patterns);
        }
    }

    private static void command(Writer out, String line) throws Exception {
        out.write(line + "\r\n");
        out.flush();
    }

    /** Reads lines until one contains the text, and returns it. */
    private static String readUntil(BufferedReader in, String text) throws Exception {
        for (;;) {
            String line = in.readLine();
            // Null means the session closed the stream.
            if (line == null) {
                throw new AssertionError("session closed before '" + text + "'");
            }
            if (line.contains(text)) {
                return line;
            }
        }
    }
}
