/*
 * Turns the "localAddress" and "server" system properties into InetAddress values, using the
 * machine's local host when a property is unset. getInetAddress sends strings that
 * IpAddressValue.isValidAddress accepts through getAllByName and insists on exactly one result.
 * Any other string goes through an ordinary hostname lookup. Resolution failures come out as
 * unchecked RuntimeException, so callers such as the multicast configuration code need not declare
 * UnknownHostException.
 */
package britevan.util;

import britevan.gui.valueobject.IpAddressValue;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Convenience wrapper around InetAddresses for handling the 
 * server address and local address.
 * 
 */
public class NetworkUtils {
    static Class networkUtilsClass;

    /**
     * networkUtilsClass is still null during class initialization, so classForName runs here once
     * and caches the Class before the logger is created.
     */
    private static final Logger logger = LogManager.getLogger(networkUtilsClass == null ? (networkUtilsClass = classForName("britevan.util.NetworkUtils")) : networkUtilsClass);

    ////////////////////////////
    // Properties
    ////////////////////////////

    /**
     * System property naming the local address.
     */
    public static final String PROPERTY_LOCAL_ADDRESS = "localAddress";

    /**
     * System property naming the server address.
     */
    public static final String PROPERTY_SERVER = "server";

    ////////////////////////////
    // Accessors
    ////////////////////////////


    public static InetAddress getLocalAddress() {
        return getInetAddress(System.getProperty(PROPERTY_LOCAL_ADDRESS));
    }

    public static InetAddress getServerAddress() {
        return getInetAddress(System.getProperty(PROPERTY_SERVER));
    }

    public static InetAddress getInetAddress(String maybeAddress) {
        try {
            InetAddress forwardAddress;
            // A null string, such as an unset property, selects the local host rather than
            // failing.
            if (maybeAddress == null) {
                forwardAddress = InetAddress.getLocalHost();
                if (logger.isDebugEnabled()) {
                    logger.debug("Using default local host address: " + forwardAddress);
                }
            } else {
                if (IpAddressValue.isValidAddress(maybeAddress)) {
                    final InetAddress[] allAddresses = InetAddress.getAllByName(maybeAddress);
                    // Any result count other than one is rejected instead of picking one of
                    // several addresses.
                    if (allAddresses.length != 1) {
                        throw new RuntimeException("Expected only one ip address to be returned."
                            + " Received " + allAddresses.length);
                    }
                    forwardAddress = allAddresses[0];
                } else {
                    logger.warn("Hostname " + maybeAddress + " is not a valid ip address."
                        + " Attempting hostname lookup.");
                    // Strings that fail the address check are resolved as names, so an
                    // unresolvable name ends in the UnknownHostException branch below.
                    forwardAddress = InetAddress.getByName(maybeAddress);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Using user-specified local address: " + forwardAddress
                        + " (" + maybeAddress + ")");
                }
            }
            return forwardAddress;
        } catch (UnknownHostException exc) {
            final String message = "UnknownHostException: Couldn't get local address: " + exc;
            throw new RuntimeException(message);
        }
    }

    /**
     * A missing class is reported as NoClassDefFoundError, an unchecked error, so the static
     * logger initializer needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
