package britevan.util;

/**
 * Hands out {@link Logger} instances, one per class.
 */
public class LogManager {

    /**
     * Returns a Logger named after the given class.
     */
    public static Logger getLogger(final Class c) {
        // A new Logger on every call, so callers keep it in a static field.
        return new Logger(c.getName());
    }
}
