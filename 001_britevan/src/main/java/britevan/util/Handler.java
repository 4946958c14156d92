package britevan.util;

/**
 * A Handler is responsible for delivering log messages somewhere.
 */
public class Handler {

    /**
     * Publishes this string to desired output.
     */
    public void publish(final String msg) {
        // The default handler writes each message as one line on standard output.
        System.out.println(msg);
    }
}
