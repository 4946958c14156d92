/*
 * Sends log text over TCP to a log server through a shared singleton. initialize reads host and
 * port from flash/logClient.properties under the base directory, or falls back to localhost:8000
 * with logging off. log(id) initializes lazily and starts one thread per message, with the text
 * carried in the thread name. run() strips the name prefix and calls sendLogMessage, which opens
 * the static socket once and writes the message plus a terminator under a lock.
 */
package britevan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.Socket;
import java.util.Properties;

/**
 *
 * This class acts like a client program for the logMessages.
 */

public class LogClient implements Runnable {

    private static final Logger logger = LogManager.getLogger(LogClient.class);

    /**
     * Terminator written after each message so the receiver can tell where one ends.
     */
    private static final String END_OF_MESSAGE = "\n.\n";
    /**
     * With a limit of 1, the first connect or send failure turns logging off.
     */
    private static final int MAX_FAILURES = 1;

    private static int connectFailures = 0;
    private static int sendFailures = 0;
  
    /**
     * Static and shared by all threads; once set it is reused for every later message.
     */
    private static Socket logSocket = null;
    
    private String host;
    private int port;

    private Properties properties = new Properties();
    private static boolean logging = false;

    private static final String DEFAULT_HOST = "localhost";
    private static final int DEFAULT_PORT = 8000;

    private static LogClient instance = null;

    public LogClient(String propertiesFilePath) {
        loadProperties(propertiesFilePath); 
        loadValues();
    }

    public LogClient(String host, int port) {
        this.host = host;
	this.port = port;
    }


    public static void setInstance(String host, int port) {
      instance = new LogClient(host, port);
    }
    
    public static void setInstance(String propertiesFilePath) {
	    instance = new LogClient(propertiesFilePath);
    }
    
    public static LogClient getInstance() {
	return instance;
    }
    
    public static void setLogging(boolean logging) {
	    LogClient.logging = logging;
    }
    public static boolean isLogging() {
	    return logging;
    }

    /**
     * Returns true only when the properties file exists; otherwise, or on any exception, it
     * installs a default instance and returns false.
     */
    public static boolean initialize() {
        try {
           // check to see if client file is present
           String propertiesFilePath =  FileSystemHelper.getBaseDirectory() + File.separator +
                                     "flash" + File.separator +
                                     "logClient.properties";
           
            File file = new File(propertiesFilePath);
            if (file.exists() == false){
                 setLogging(false);
                 instance = new LogClient(DEFAULT_HOST, DEFAULT_PORT);
                 return false;
            }

            setInstance(propertiesFilePath);
            setLogging(true);
            return true;
        } catch (Exception e){
            instance = new LogClient(DEFAULT_HOST, DEFAULT_PORT);
            logger.debug("initialize: " + e);
            return false;
        }
    }

    private void loadValues(){
        if (properties == null){
            host = DEFAULT_HOST;
            port = DEFAULT_PORT;
        }
        // Reads the "host" and "port" keys with defaults; a non-numeric port throws out of the
        // constructor, which initialize catches.
        host = properties.getProperty("host", DEFAULT_HOST);
        port = Integer.parseInt(properties.getProperty("port", String.valueOf(DEFAULT_PORT)));
    }

    /**
     * A missing or unreadable file leaves properties empty, so loadValues falls back to the
     * defaults.
     */
    private void loadProperties(String filePath){
        try {
            File file = new File(filePath);
            if (file.exists() == false){
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            if (fis == null)
                return;
            properties.load(fis);
        } 
        catch (Exception e){
        }
    }

    /**
     * Returns 1 when a socket is already open, 0 when one was just opened, and -1 on failure.
     */
    public static int open(String host, int port){
	try {
	    if (logSocket != null)
		return 1;
	    instance.setLogSocket(new Socket(host, port));
	} catch (Exception e){
	    connectFailures++;
	    if (connectFailures >= MAX_FAILURES) {
		logging = false;
	    }
	    logger.debug("open("+host + ", " + port + "): " + e);
	    return -1;
	}
	return 0;
    }

    public static int open(){
      if (instance == null)
        return -1;
      return open(instance.host, instance.port);
    }
    
    public void setLogSocket(Socket socket) {
      logSocket = socket;
    }

    public static void log(String id) {
        try {
	    if (instance == null){
		  LogClient.initialize();
	    }
	    
	    if (!logging)
		return;
	    new Thread(getInstance(), "logMessage:"+id).start();
        } catch (Exception e){}
    }

    public static void logDatagramPacket(DatagramPacket dp){
	logDatagramPacket(dp, -1);
    }

    /**
     * A negative length means the whole buffer, and lengths past its end are clamped; each byte is
     * written as a signed decimal followed by '.', so bytes 1 and -2 give "1.-2.".
     */
    public static void logDatagramPacket(DatagramPacket dp, int length){
	try {
	    byte[] data = dp.getData();
	    StringBuffer sb = new StringBuffer();
	    if (length < 0)
		length = data.length;
	    if (length > data.length)
		length = data.length;
	    for (int i=0; i<length; i++){
		sb.append(data[i] + ".");
	    }
	    log(sb.toString());
	}
	catch (Exception e){
	    logger.debug("e> logDatagramPacket(): " + e);
	    e.printStackTrace();
	}
    }

    public static void sendLogMessage(String message){
	try{
	    // Open returns 1 for an existing socket, which is not negative, so sending goes ahead.
	    if (open() < 0){
		return;
	    }

	    OutputStreamWriter osw = new OutputStreamWriter(logSocket.getOutputStream());
         
	    // Locking on the shared instance keeps each message and its terminator together on the one
	    // socket when several threads send.
	    synchronized (instance) {
		osw.write(message);
		osw.write(END_OF_MESSAGE);
		osw.flush();
	    }

        } catch (Exception e){
	    sendFailures++;
	    if (sendFailures >= MAX_FAILURES){
		logging = false;
		return;
	    }
            logger.debug("sendLogMessage(" + message + "): " + e);
        }
    }

    /**
     * LogClient is a Runnable.  The message to send is passed in
     * through the thread name.
     */
    public void run(){
	// "logMessage:" is 11 characters, so the substring is exactly the text passed to log().
	String name = Thread.currentThread().getName();
	if (name.startsWith("logMessage:"))
	    sendLogMessage(name.substring(11));
    }

}
