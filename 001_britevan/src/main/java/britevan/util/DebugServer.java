package britevan.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class starts up a server to listen on a port and hands each incoming connection
 * to a new {@link britevan.util.DebugPort}.
 */
public class DebugServer extends Thread {
    /** Private logger instance */
    private final static Logger logger = LogManager.getLogger(DebugServer.class);
    
    /** port on which the server will listen */
    private final static int port;
    
    /** The debug server socket */
    private ServerSocket serverSocket;

    /** Port defaults to 5100 unless the DebugServer.port property is set */
    static {
        // A non-numeric property makes parseInt throw during class initialization, so the class
        // then fails to load.
        port = Integer.parseInt(System.getProperty("DebugServer.port", "5100"));
    }
    
    /**
     * Construct a DebugServer.  Typically you want to use {@link #startup} instead to immediately start the server.
     */
    private DebugServer() {
        super("DebugServer");
        try {
            // A bind failure leaves serverSocket null. run() then logs and exits instead of
            // throwing.
            serverSocket = new ServerSocket(port);
        }
        catch (IOException ioe) {
            logger.error("Couldn't bind DebugServer to port "+port, ioe);
        }
    }

    /**
     * Construct and start a DebugServer.
     * 
     * @return the DebugServer instance
     */
    public static DebugServer startup() {
        DebugServer server = new DebugServer();
        server.start();
        return server;
    }

    /** {@link Thread#run()}. 
     * Continues to accept connections on {@link ServerSocket#accept()} and creates a {@link DebugPort}
     * to handle each connection.  If a {@code DebugPort} cannot be created, the IOException is
     * logged and the loop continues; if a connection cannot be accepted, the error is logged
     * and the server stops.
     */
    public void run() {
        if (serverSocket == null) {
            logger.info("Not bound to socket");
            return;
        }
        logger.info("DebugServer started on port "+serverSocket.getLocalPort());
        for (;;) {

            // Read into a local so the null check and the accept use the same reference.
            ServerSocket _serverSocket = serverSocket;
            if (_serverSocket == null)
          break;

            if (logger.isDebugEnabled()) logger.debug("Waiting for connection...");

            Socket socket;
            try {
                socket = _serverSocket.accept();
            }
            catch (IOException ioe) {
                logger.error("Couldn't accept connection", ioe);
                // Any accept failure ends the server thread for good. It is not retried.
                break;
            }

            if (logger.isDebugEnabled()) logger.debug("Connection received");

            try {
                new DebugPort(socket).start();
            }
            catch (IOException ioe) {
                // A failure for one client is logged and the loop keeps accepting others.
                logger.error("Couldn't create DebugPort", ioe);
            }

        }
        logger.info("DebugServer stopped");
        return;
    }
}
