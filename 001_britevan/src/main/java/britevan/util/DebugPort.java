package britevan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * A debug console for one connection accepted by {@link britevan.util.DebugServer}. While the
 * session is open, every log line is also written to the socket, and one-line text commands read
 * and set the global log level, the enabled name patterns and stack trace logging.
 */
public class DebugPort extends Thread {
    /** Private logger instance */
    private final static Logger logger = LogManager.getLogger(DebugPort.class);

    /** Names of the Logger levels, indexed by level. */
    private final static String[] LEVEL_NAMES = {"FATAL", "ERROR", "WARN", "INFO", "DEBUG"};

    /**
     * Sent when a session opens and again for any unknown command.
     */
    private final static String HELP =
        "Commands: level [FATAL|ERROR|WARN|INFO|DEBUG|0-4], patterns [p1,p2,...|none], "
        + "stacktrace [true|false], help, quit";

    /**
     * The handler most recently installed by a DebugPort, or null while the default handler is
     * in place. Logger offers no way to read its handler, so the sessions keep track of it here.
     */
    private static Handler installedHandler = null;

    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;

    /** The handler in place before this session started; restored when it ends. */
    private Handler previousHandler;

    /** The handler that writes the log lines to this session's socket. */
    private Handler handler;

    /** Set when the session has ended, so the handler stops writing to the socket. */
    private volatile boolean closed = false;

    /**
     * Construct a DebugPort for an accepted connection. Call {@link #start()} to run it.
     */
    public DebugPort(final Socket socket) throws IOException {
        super("DebugPort");
        this.socket = socket;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // No autoflush, so println flushes after every line itself.
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
    }

    /** {@link Thread#run()}.
     * Installs a handler that copies the log lines to the socket, then reads and executes
     * commands until the client quits or disconnects, and finally restores the previous handler.
     */
    public void run() {
        logger.info("Debug session opened from " + socket.getInetAddress());
        // The handler goes in before the first read. The finally block takes it out again even
        // when a read fails.
        installHandler();
        try {
            println(HELP);
            String line;
            // readLine returns null when the client disconnects, which ends the session the same
            // way quit does.
            while ((line = in.readLine()) != null) {
                if (!execute(line.trim())) break;
            }
        }
        catch (IOException ioe) {
            logger.error("Debug session failed", ioe);
        }
        finally {
            restoreHandler();
            try {
                socket.close();
            }
            catch (IOException ignored) { }
            logger.info("Debug session closed");
        }
    }

    /**
     * Executes one command line.
     *
     * @return false if the session should end
     */
    private boolean execute(final String line) {
        final StringTokenizer st = new StringTokenizer(line);
        // A blank line is ignored rather than answered with the help text.
        if (!st.hasMoreTokens()) return true;
        final String command = st.nextToken();
        // Only the first argument is used. For example, "patterns a, b" yields the argument "a,",
        // which becomes the single pattern "a".
        final String argument = st.hasMoreTokens() ? st.nextToken() : null;

        if (command.equals("level")) {
            if (argument != null) {
                final int level = parseLevel(argument);
                // An unknown level leaves the current level unchanged.
                if (level < 0) {
                    println("Unknown level: " + argument);
                    return true;
                }
                Logger.setGlobalLevel(level);
            }
            final int level = Logger.getGlobalLevel();
            // A level outside the named range is shown as its number.
            println("level " + (level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : String.valueOf(level)));
        }
        else if (command.equals("patterns")) {
            if (argument != null) {
                if (argument.equals("none")) {
                    Logger.setEnabledPatterns(null);
                }
                else {
                    // StringTokenizer skips empty tokens. "a,,b" gives two patterns, and "," gives
                    // an empty array, which is reported as none.
                    final StringTokenizer patterns = new StringTokenizer(argument, ",");
                    final String[] enabledPatterns = new String[patterns.countTokens()];
                    for (int i = 0; i < enabledPatterns.length; i++) enabledPatterns[i] = patterns.nextToken();
                    Logger.setEnabledPatterns(enabledPatterns);
                }
            }
            final String[] enabledPatterns = Logger.getEnabledPatterns();
            final StringBuffer sb = new StringBuffer("patterns ");
            if (enabledPatterns == null || enabledPatterns.length == 0) {
                sb.append("none");
            }
            else {
                for (int i = 0; i < enabledPatterns.length; i++) {
                    if (i > 0) sb.append(',');
                    sb.append(enabledPatterns[i]);
                }
            }
            println(sb.toString());
        }
        else if (command.equals("stacktrace")) {
            if (argument != null) {
                // Any argument other than exactly "true" turns stack trace logging off.
                Logger.setAlwaysLogStackTrace(argument.equals("true"));
            }
            println("stacktrace " + Logger.isAlwaysLogStackTrace());
        }
        else if (command.equals("quit")) {
            return false;
        }
        else {
            println(HELP);
        }
        return true;
    }

    /**
     * Parses a level given by name or number.
     *
     * @return the level, or -1 if the text names none
     */
    private static int parseLevel(final String s) {
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            // Names match in any case; the numbers 0 to 4 are also accepted.
            if (LEVEL_NAMES[i].equalsIgnoreCase(s)) return i;
        }
        try {
            final int level = Integer.parseInt(s);
            if (level >= 0 && level < LEVEL_NAMES.length) return level;
        }
        catch (NumberFormatException ignored) { }
        return -1;
    }

    /**
     * Installs a handler that writes each message to this session, and passes it on to the
     * handler in place before, so the messages still reach their usual output.
     */
    private void installHandler() {
        synchronized (DebugPort.class) {
            // The first session wraps a fresh Handler, and each later one wraps the handler of the
            // session before it, forming a chain.
            previousHandler = installedHandler != null ? installedHandler : new Handler();
            final Handler next = previousHandler;
            handler = new Handler() {
                public void publish(final String msg) {
                    // Once closed, this handler only forwards, so the chain stays intact for later
                    // sessions.
                    if (!closed) println(msg);
                    next.publish(msg);
                }
            };
            installedHandler = handler;
            Logger.setHandler(handler);
        }
    }

    /**
     * Puts back the handler in place before this session, unless a later session has installed
     * its own since. In that case this session's handler stays in the chain and only passes the
     * messages on.
     */
    private void restoreHandler() {
        synchronized (DebugPort.class) {
            closed = true;
            // Unwind only if this handler is still on top. Otherwise a later session chains
            // through it, and it keeps forwarding.
            if (installedHandler == handler) {
                installedHandler = previousHandler;
                Logger.setHandler(previousHandler);
            }
        }
    }

    private void println(final String s) {
        // Log lines may be published from any thread while a command reply is being written, so
        // whole lines are serialized on out.
        synchronized (out) {
            out.print(s);
            out.print("\r\n");
            out.flush();
        }
    }
}
