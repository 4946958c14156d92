package britevan.util;

import britevan.gui.GlobalKeyManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A simple logging facility.
 */
public class Logger {

    /** Designates fatal (unrecoverable) errors. */
    public final static int FATAL = 0;

    /** Designates handled but serious errors. */
    public final static int ERROR = 1;

    /** Designates potentially harmful situations. */
    public final static int WARN = 2;

    /** Designates informational messages that highlight the progress of the application at coarse-grained level. */
    public final static int INFO = 3;

    /** Designates fine-grained informational events. */
    public final static int DEBUG = 4;

    /**
     * This name is the class name with the "britevan." prefix removed, and the enabled patterns are
     * matched against it.
     */
    private final String name;

    private static int level;
    private static boolean alwaysLogStackTrace;
    private static String[] enabledPatterns;
    private static Handler handler = new Handler();

    static {
        // Set sensible default level.
        final String propertyName = "Logger.level";
        final String levelString = System.getProperty(propertyName);
        // A lower number is more severe. A message logs when its level is at or below this one,
        // and the default is INFO.
        level = levelString != null ? Integer.parseInt(levelString) : Logger.INFO;

        final Vector vector = new Vector();
        final String propertyName2 = "Logger.enabledPatterns";
        final String enabledPatternsString = System.getProperty(propertyName2);
        if (enabledPatternsString != null) {
            final StringTokenizer st = new StringTokenizer(enabledPatternsString, ",");
            while (st.hasMoreTokens()) vector.addElement(st.nextToken());
            enabledPatterns = new String[vector.size()];
            for (int i = 0; i < vector.size(); i++) enabledPatterns[i] = (String) vector.elementAt(i);
        }

        // Don't always log the stack trace by default.
 		final String propertyName3 = "Logger.alwaysLogStackTrace";
        final String alwaysLogStackTraceAsString = System.getProperty(propertyName3);
        // Only the exact string "true" turns this on.
        alwaysLogStackTrace = alwaysLogStackTraceAsString != null && alwaysLogStackTraceAsString.equals("true");
    }

    /**
     * Instances are obtained through <code>LogManager.getLogger()</code>.
     */
    Logger(final String name) {
        if (name.startsWith("britevan.")) {
            this.name = name.substring("britevan.".length());
        } else {
            this.name = name;
        }
    }

    /**
     * Sets the global Logger level.
     */
    public static void setGlobalLevel(final int level) {
        Logger.level = level;
    }

    /**
     * Gets the global level.
     */
    public static int getGlobalLevel() {
        return level;
    }

    /**
     * Gets alwaysLogStackTrace setting.
     */
    public static boolean isAlwaysLogStackTrace() {
        return alwaysLogStackTrace;
    }

    /**
     * Sets alwaysLogStackTrace setting. If true, logs the stack trace every time a message
     * is logged.
     */
    public static void setAlwaysLogStackTrace(final boolean alwaysLogStackTrace) {
        Logger.alwaysLogStackTrace = alwaysLogStackTrace;
    }

    /**
     * Gets the enabled patterns.
     */
    public static String[] getEnabledPatterns() {
        return enabledPatterns;
    }

    /**
     * Sets the enabled patterns. If a name of a source file contains one of these patterns,
     * then messages will be logged for that file.
     */
    public static void setEnabledPatterns(final String[] enabledPatterns) {
        Logger.enabledPatterns = enabledPatterns;
    }

    /**
     * Overrides the default handler.
     */
    public static void setHandler(final Handler handler) {
        Logger.handler = handler;
    }

    /**
     * Logs Throwable as an error.
     */
    public void error(final String msg, final Throwable t) {
        // This overload checks only the global level. It ignores the enabled patterns and does not
        // send to LogClient.
        if (level >= Logger.ERROR) {
            final StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            log("ERROR: ", msg + "\n" + sw.toString());
        }
    }

    private boolean isEnabled(final int level) {

        // Check global level first.
        if (level > Logger.level) return false;

        // With no patterns, or an empty list, every name passes. Otherwise the name must contain
        // at least one pattern as a substring.
        if (enabledPatterns != null && enabledPatterns.length != 0) {
            boolean matched = false;
            for (int i = 0; i < enabledPatterns.length; i++) {
                final String pattern = enabledPatterns[i];
                if (name.indexOf(pattern) != -1) {
                    matched = true;
                    break;
                }
            }
            if (!matched) return false;
        }

        return true;
    }

    /**
     * Logs a message at ERROR level.
     */
    public void error(final String msg) {
        // The remote log client gets every message, whatever the local level or patterns.
        LogClient.log("ERROR: " + name + " " + msg);
        if (isEnabled(Logger.ERROR)) log("ERROR: ", msg);
    }

    /**
     * Logs a message at WARN level.
     */
    public void warn(final String msg) {
        LogClient.log("WARN: " + name + " " + msg);
        if (isEnabled(Logger.WARN)) log("WARN", msg);
    }

    /**
     * Logs a message at INFO level.
     */
    public void info(final String msg) {
        LogClient.log("INFO: " + name + " " + msg);
        if (isEnabled(Logger.INFO)) log("INFO", msg);
    }

    /**
     * Logs a message at DEBUG level.
     */
    public void debug(final String msg) {
        LogClient.log("DEBUG: " + name + " " + msg);
        if (isEnabled(Logger.DEBUG)) log("DEBUG", msg);
    }

    /**
     * Logs a message at KEYPRESS level.
     */
    public void keyPress(final String msg) {
        LogClient.log("KEYPRESS: " + name + " " + msg);
        // Key presses log at DEBUG or when key timing debug is on.
        if (isKeyPressEnabled()) log("KEYPRESS", msg);
    }

    private void log(final String level, final String msg) {
        final StringBuffer sb = new StringBuffer(128);
        // Each line is written as the time in milliseconds, the level, the name and the message,
        // separated by spaces.
        sb.append(System.currentTimeMillis());
        sb.append(' ');
        sb.append(level);
        sb.append(' ');
        sb.append(name);
        sb.append(' ');
        sb.append(msg);
        if (alwaysLogStackTrace) {
            final StringWriter sw = new StringWriter();
            // The Exception is made only to capture the caller's stack. It is never thrown.
            final Exception e = new Exception("Stack trace");
            e.printStackTrace(new PrintWriter(sw));
            sb.append('\n');
            sb.append(sw.getBuffer());
        }
        handler.publish(sb.toString());
    }
    
    /**
     * Is debug level enabled?
     */
    public final boolean isDebugEnabled() {
        return isEnabled(Logger.DEBUG);
    }

    /**
     * Is info level enabled?
     */
    public final boolean isInfoEnabled() {
        return isEnabled(Logger.INFO);
    }
    
    /**
     * Are key presses being logged?
     */
    public final boolean isKeyPressEnabled() {
        return isEnabled(Logger.DEBUG) || GlobalKeyManager.doDebugKeyTiming();
    }
}
