package britevan.measurement;

import britevan.gui.CautionErrorMessageScreen;
import britevan.gui.GlobalKeyManager;
import britevan.gui.MessageScreen;
import britevan.gui.ModalKeyManager;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.StatusHandler;
import britevan.gui.mode.ModeScreen;
import britevan.util.EventDispatchThread;
import britevan.util.KeyValuePair;
import britevan.util.LocaleManager;
import britevan.util.LogClient;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.NetworkUtils;
import britevan.util.Platform;
import britevan.util.RuntimeConfiguration;
import britevan.util.Semaphore;
import britevan.util.Text;
import britevan.util.UIHelper;
import britevan.util.VectorMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Class to encapsulate the method of communication between the client (GUI) and
 * the server (measurements hardware), optionally via a network connection. For
 * this class, the method is a TCP/IP socket.<p>
 *
 * Outgoing commands are sent via one of the <code>send</code> methods.<p>
 *
 * Incoming commands are dispatched by a listener thread (started by connect())
 * which listens to the socket for incoming messages. The set of commands that
 * this listener thread knows how to handle can be expanded via calls to
 * <code>addCommandListener</code>.<p>
 *
 * The following events received with "notifyEvent" have recognized meaning.
 * The first parameter is the event name, the second is the meaning:<ul>
 *
 * <li>"startupInProcess" - Startup process has started - this means that it is
 * not proper to send any commands until the completion message is received.
 * This will also pop up a startup message on the user interface.
 *
 * <li>"startupComplete" - Startup process is complete - it is now proper to send
 * any commands which configure the instrument, take measurements, etc.
 *
 * </ul>
 *
 */

public class DefaultCommandProcessor implements CommandProcessor {

    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("britevan.showMsg", LocaleManager.getCurrentLocale());

    /**
     * Used to send log, debug, and error messages to the log file and
     * screen
     */
    private static final Logger logger = LogManager
            .getLogger(DefaultCommandProcessor.class);

    /**
     * If a command is received, and the line does not have this prefix,
     * then it will be logged as an error, since it doesn't look like a command.
     * It probably indicates that a newline character was sent before or
     * during the first line of a command.
     */
    private static final String COMMAND_PREFIX =
             "cmd: ";

    private static final String SET_DATA_CHAN = "setDataChan";

    /**
     * The newline character used for terminating lines
     */
    private static final char EOL = '\n';

    /**
     * Default timeout in ms. for responses to commands sent via call()
     *
     * @see #call(Command, String, long)
     */
    private static final int DEFAULT_RESPONSE_TIMEOUT = 60000;

    /**
     * Default port to communicate with the server, if none is specified
     */
    public static final int DEFAULT_PORT = 5028;

    /**
     * The port for communicating with the server
     */
    private final int port;

    /**
     * The connection to the server, or null if not connected
     */
    private Socket socket;

    private Writer out;

    private BufferedReader reader;

    /**
     * Flag for whether or not the listener on the socket is running
     */
    private volatile boolean commandListenerRunning;

    /**
     * VectorMap of the command listener objects, keyed by command name
     *
     * @see #addCommandListener
     * @see #removeCommandListener
     * @see #processCommand
     */
    VectorMap commandListeners =
           new VectorMap();

    /**
     * The listener for the event of type "notifyEvent".
     *
     * @see #setNotifyEventListener
     */
    private CommandListener notifyEventListener;

    /**
     * The listener for commands of type "cmdError".
     *
     * @see #setErrorEventListener
     */
    private CommandListener errorEventListener;

    /**
     * Vector of <code>HardwareEventListener</code>s that will be notified of
     * hardware failures.
     */
    private Vector hardwareFailureListeners = new Vector();

    /**
     * The thread which runs in the background, awaiting commands from the
     * server and invoking the proper listener for each command
     * when it has been recognized.
     *
     * @see #startCommandListenerThread
     */
    private CommandListenerThread commandListenerThread;

    /**
     * Handles status updates in the GUI
     *
     * @see #setStatusHandler
     * @see #setStatus
     */
    private StatusHandler statusHandler;

    /**
     * The command dispatcher to delegate to when "set" commands are received.
     */
    private SetCommandDispatcher setCommandDispatcher;

    /**
     * Flag that indicates whether the startup process is activated
     */
    private boolean startupInProcess;


    /**
     * Flag that indicates whether the startup process is in awake-from-sleep
     * mode. This is a special startup mode in that it is in fact a continuation
     * of startup, but the splash screen is displayed in a different way.
     */
    private boolean wakingUp;

    /**
     * When startup is complete, the measurement screen to be loaded.
     * If <code>null</code>, then nothing should be loaded.
     * If zero-length string, then the mode screen should be loaded.
     */
    private String measurementToLoadAfterStartup;

    /**
     * Socket input Stream
     */
    private InputStream socketInputStream;

    /**
     * Contains command objects which could not be sent yet and are waiting
     * to be sent once sending is possible.
     */
    final Vector commandQueue = new Vector();


    // Start methods

    /**
     * Create a DefaultCommandProcessor instance, with the default port to
     * which to connect.
     */
    DefaultCommandProcessor() {
        // DEFAULT_PORT is 5028.
        this(DEFAULT_PORT);
    }

    /**
     * Create a DefaultCommandProcessor instance.
     *
     * @param port The port for which to create the instance
     */
    DefaultCommandProcessor(int port) {
        this.port = port;

        setCommandDispatcher = new SetCommandDispatcher();
        // The set dispatcher is kept in a field as well, because addSetCommandListener and
        // removeSetCommandListener delegate to it.
        addCommandListener("set", setCommandDispatcher);
        addCommandListener("setActive", new SetActiveCommandDispatcher());
        addCommandListener("notifyEvent", new NotifyEventCommandDispatcher());
        addCommandListener("cmdError", new ErrorEventCommandDispatcher());
        addCommandListener("showMsg", new ShowMsgCommandListener());
        addCommandListener("remote", new RemoteCommandListener());
        addCommandListener("local", new LocalCommandListener());
    }

    /**
     * Registers the given listener to be notified when a hardware failure event
     * occurs
     *
     * @param listener
     */
    public void addHardwareFailureListener(HardwareEventListener listener) {
        hardwareFailureListeners.addElement(listener);
    }

    /**
     * Stops the given listener from getting notification of hardware failure
     * events
     *
     * @param listener
     */
    public void removeHardwareFailureListener(
            HardwareEventListener listener) {
        hardwareFailureListeners.removeElement(listener);
    }

    /**
     * Notifies hardware failure listeners that one of the pieces of hardware
     * has failed.
     */
    private void notifyHardwareFailListeners() {
        for (int i = 0; i < hardwareFailureListeners.size(); i++) {
            ((HardwareEventListener) hardwareFailureListeners
                    .elementAt(i)).hardwareFailed();
        }

    }

    /**
     * Create the screen which will be pushed when an error message is generated
     * End developers should override this method if they have their own
     * error messaging system
     *
     * @param command Command received
     * @param message The error message to show
     * @return <tt>CautionErrorMessageScreen</tt> containing the error message
     */
    protected Screen createErrorMessageScreen(Command command, String message) {
        return new CautionErrorMessageScreen(message);
    }

    /**
     * Show the message screen which will be pushed when a message is generated
     * End developers should override this method if they customize message
     * screens
     *
     * @param messageScreen Screen being pushed
     */
    protected void showMessageScreen(final Screen messageScreen) {
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                MeasurementFactory.instance().getScreenManager()
                        .pushScreen(messageScreen);
            }
        }, getClass().getName() + ".commandReceived");
    }

    /**
     * Test the command and its key to see if it needs to be handled in a
     * special actionable way.
     *
     * @param command command which may need special handling. Specifically, to
     *                penetrate a suspected GUI hang
     * @return <code>true</code> if the command requires special handling
     *         <code>false</code> otherwise
     */
    private boolean handledAsActionableMessage(Command command) {

        String key = command.getProperty("key");
        if (key == null) {
            return false;
        }

        // handle 'suspected GUI hang'
        if (key.equals("warningSuspectedGuiHang")) {
            // A suspected GUI hang is acted on only while a UDP receive is in progress. In that
            // case readyToReceive is sent again. Otherwise the message is shown on the status bar
            // like any other.
            if (UDPMeasurementReader.isReceiveInProcess()) {
                logger.warn("Suspected GUI hang received while waiting for a"
                        + " packet, re-sending readyToReceive");
                readyToReceive();
                return true;
            }
        }
        return false;
    }

    /**
     * Process the received command, delegating to each of the listeners.
     *
     * @param command The command which has been received
     */
    void processCommand(Command command) {
        // work on a copy so listeners may be changed while dispatching
        final Vector listeners = (Vector) commandListeners.getItems(command.getName())
                .clone();
        // Listeners are dispatched from a copy. This lets a listener add or remove listeners, as
        // call() does with its grabber, without disturbing the loop.
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                CommandListener commandListener = (CommandListener) listeners
                        .elementAt(i);
                // An exception from one listener is logged and does not stop the other listeners
                // from receiving the same command.
                try {
                    commandListener.commandReceived(command);
                } catch (Exception ex) {
                    logger
                            .error(
                                    "Command listener threw exception; proceeding to notify other listeners",
                                    ex);
                    //intentionally ignore exceptions
                }
            }
        }
    }

    /**
     * Establishes the handler to be used for updating the status line of the
     * GUI when showMsg commands are received.
     *
     * @param statusHandler The new handler
     */
    public void setStatusHandler(StatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    /**
     * Returns <code>true</code> if the startup screen sequence is complete and
     * it is proper to send any configuration, control, or measurement commands.
     */
    public boolean isStartupComplete() {
        return !startupInProcess;
    }

    /**
     * Connects to the server, begins communicating with the server.
     *
     * @throws IllegalStateException if <code>isConnected</code> is true when
     *                               called
     */
    public synchronized void connect() {
        if (isConnected()) {
            throw new IllegalStateException("Already connected");
        }

        try {
            // The connection attempt is retried forever, once a second, for as long as the server
            // refuses connections. Only ConnectException is retried; any other IOException ends
            // connect() with a RuntimeException.
            while (true) {
                try {
                    this.socket = new Socket(NetworkUtils.getServerAddress(),
                            port);
                    break;
                } catch (ConnectException ex) {
                    logger.warn("Couldn't connect to server, trying again...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException iex) {
                        // intentionally ignored. :-)
                    }
                }

            }
            out =  new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));

            socketInputStream = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(
                    socketInputStream));
            // startup always starts after connection established
            startupInProcess();

            startCommandListenerThread();
            // Only commands that are sendable now leave the queue here. With startup in process,
            // that means the four commands allowed during startup. The rest wait for
            // startupComplete().
            sendQueuedCommands();
        } catch (IOException ex) {
            logger.error("Unxpected IOException while connecting in DefaultCommandProcessor", ex);
            throw new RuntimeException("Unxpected IOException while connecting in DefaultCommandProcessor");
        }

    }

    /**
     * Sends a setActive command for the given measurement.
     *
     * @param measurementName The name of the measurement.
     */
    public void setActive(String measurementName) {
        if (measurementName == null) {
            throw new IllegalArgumentException("measurementName is null");
        }
        send(Command.makeSetActiveCommand(measurementName));
    }

    /**
     * Makes the currently active measurement set inactive - stops measuring, etc.
     */
    public void setInactive()
    {
        send("setActive");
    }

    /**
     * Creates a "set" command with a given target property name, property
     * name, and property value. The command is then sent to the server.
     *
     * @param target   The name of the target property
     * @param property The name of the property
     * @param value    The value of the property
     */
    public void set(String target, String property, long value) {
        Command command = Command.makeSetCommand(target);
        command.addProperty(property, value);
        send(command);
    }

    /**
     * Creates a "set" command with a given target property name, property
     * name, and property value. The command is then sent to the server.
     *
     * @param target   The name of the target property
     * @param property The name of the property
     * @param value    The value of the property
     */
    public void set(String target, String property, String value) {
        Command command = Command.makeSetCommand(target);
        command.addProperty(property, value);
        send(command);
    }

    /**
     * Send the "pause" command to the server.
     */
    public void sendPauseCommand() {
        send("pause");
    }

    /**
     * Send the "resume" command to the server.
     */
    public void sendResumeCommand() {
        send("resume");
    }

    /**
     * Send the "single" command to the server.
     */
    public void sendSingleCommand() {
        send("single");
    }

    /**
     * Send the "readytoReceive" command to the server.
     */
    public void readyToReceive() {
        if (logger.isDebugEnabled()) {
            logger.debug("DefaultCommandProcessor.readyToReceive");
        }
      send("readytoReceive");
    }

    /**
     * Send the "setDataChan" command to the server, specifying the IP address
     * and port to which UDP datagrams will be sent.
     *
     * @param ipAddress
     * @param port
     */
    public void setDataChannel(String ipAddress, int port)
        {
            Command command = new Command(SET_DATA_CHAN);
            command.addProperty("address", ipAddress);
            command.addProperty("port", port);
            command.addProperty("type", "udp");
            send(command);
        }

    /**
     * Specifies that a listener should be called for the given property
     * name. Command objects sent to this class will have their call on the
     * corresponding <code>commandReceived</code> method when a set is
     * received with match given property name. This allows the listener to be
     * decoupled from the specific syntax of the command.
     *
     * @param property The property name
     * @param listener Used to handle notification
     */
    public void addSetCommandListener(String property, CommandListener listener) {
        setCommandDispatcher.addSetCommandListener(property, listener);
    }

    /**
     * Removes a listener which was registered with addSetCommandListener.
     *
     * @param property
     * @param listener
     * @see #addSetCommandListener
     */
    public void removeSetCommandListener(String property, CommandListener listener) {
        setCommandDispatcher.removeSetCommandListener(property, listener);
    }

    /**
     * Specifies a listener which will be notified when a command with name
     * "notifyEvent" is received.
     */
    public void setNotifyEventListener(CommandListener listener) {
        notifyEventListener = listener;
    }

    /**
     * Specifies a listener which will be notified when a command with name
     * "cmdError" is received.
     */
    public void setErrorEventListener(CommandListener listener) {
        errorEventListener = listener;
    }

    /**
     * Send a Command, with no properties, but with the given name.
     *
     * @param commandName The name of the command to send
     */
    public void send(String commandName) {
        send(new Command(commandName));
    }

    /**
     * Sends a command to the server.<p>
     *
     * If the command cannot be sent yet, it is queued and sent later.
     * A setActive command is ignored while in startup mode.
     *
     * @param command The command to send
     */
    public synchronized void send(Command command) {

        // A setActive command is dropped, not queued, while startup is in process or a measurement
        // screen is still waiting to load. It is never sent later. The screen chosen after startup
        // decides the active measurement instead.
        if (dontSendSetActive()
                && command.getName().equals("setActive")) {
            if (logger.isDebugEnabled()) {
                logger
                        .debug("send("
                                + command.getName()
                                + ") IGNORED BECAUSE WE'RE IN STARTUP MODE");
            }
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("send(" + command.getName() + ")");
        }
        LogClient.log(command.toString());

        sendNowOrQueue(command);

        // The recall command is sent first and only then is startup mode entered. If the order
        // were reversed, the recall would be held in the queue by its own startup state.
        if (command.getName().equals("recall")) {
            if (logger.isDebugEnabled()) {
                logger
                        .debug("send() sending recall command: entering startupInProgress state");
            }
            startupInProcess();
        }
    }

    /**
     * Send a command and wait for the response to be received, then return it.
     * A separate <code>CommandListener</code> is used to grab the response
     * and handle the timeout for that listener.
     *
     * @param command          The command to send.
     * @param responseCommand  The response command to receive
     * @throws CommandTimeoutException if the return command is not received
     *                                 within the allotted time.
     */
    public Command call(Command command, String responseCommand)
            throws CommandTimeoutException, InterruptedException {
        return call(command, responseCommand, DEFAULT_RESPONSE_TIMEOUT);
    }

    public Command call(Command command, String responseCommand, long timeout)
            throws CommandTimeoutException, InterruptedException {

        // Each call uses its own grabber. If two calls expect the same response name at once, each
        // grabber receives every response of that name.
        ResponseGrabber grabber = new ResponseGrabber(timeout);
        // The grabber is registered before the command is sent. A response that arrives on the
        // listener thread before get() is reached is then still recorded, and get() returns it
        // without waiting.
        addCommandListener(responseCommand, grabber);
        try {
            send(command);
            return grabber.get();
        } finally {
            // The grabber is always unregistered, whether the call returns, times out or is
            // interrupted. Without this, later responses of the same name would keep reaching
            // grabbers that are no longer used.
            removeCommandListener(responseCommand, grabber);
        }
    }

    /**
     * Start a thread which waits for command objects to be received from
     * the server and dispatches them appropriately.
     *
     * @throws IOException if an I/O error occurs
     */
    protected void startCommandListenerThread() throws IOException {
        // The thread is created only once per processor. A second call finds the thread already
        // set and starts nothing.
        if (commandListenerThread == null) {
            commandListenerThread = new CommandListenerThread(this);
            commandListenerRunning = true;
            commandListenerThread.start();
            // connect() waits up to 5000 ms for the listener thread to signal that it is running
            // before queued commands are sent.
            commandListenerThread.startupSemaphore.pass(5000);
        }
    }


    /**
     * Send a command, if communication between the client and server via the socket
     * is possible for this command. Otherwise, enqueue the command. This does the
     * work, and is used by the send() method which is public; the send() method
     * also needs to do additional work that has nothing to do with actual sending
     * or queuing.
     *
     * @param command
     */
    private void sendNowOrQueue(Command command) {

        if (isCommandSendableNow(command)) {
            sendNow(command);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("not connected so queueing command = "
                        + command.getName());
            }
            // Queued commands keep their order. They are sent later by sendQueuedCommands(), once
            // isCommandSendableNow() accepts them.
            commandQueue.addElement(command);
        }
    }

    /**
     * Determines whether or not a given command is sendable at the present
     * instant. Determination is based on the state of the socket and the
     * startup process.
     *
     * @param command
     * @return <code>true</code> if the command can be sent; <code>false</code> otherwise.
     */
    private boolean isCommandSendableNow(Command command) {
        // A command can be sent only while connected. During startup, only setDataChan,
        // getLicenses, getHwFeatures and getSystemId may go out. Every other command waits in
        // commandQueue until startupComplete().
        if (!isConnected()) {
            return false;
        } else {
            if (!isStartupComplete()) {
                // these commands can be sent in any mode as long as it is 'connected'
                if (command.getName().equals(SET_DATA_CHAN))
                    return true;
                if (command.getName().equals("getLicenses"))
                    return true;
                if (command.getName().equals("getHwFeatures"))
                    return true;
                if (command.getName().equals("getSystemId"))
                    return true;

                // not these commands - startup must complete first
                return false;
            } else {
                // connected and not in startup mode
                return true;
            }
        }
    }

    /**
     * Add the given listener, which will be called when a command of the given
     * name is received.
     *
     * @param commandName
     * @param listener
     */
    public void addCommandListener(String commandName, CommandListener listener) {
        commandListeners.addItem(commandName, listener);
    }

    /**
     * Remove the given listener from being used with the given command name.
     * The listener will no longer be called when a command with the given name
     * is received.
     *
     * @param commandName
     * @param listener
     */
    public void removeCommandListener(String commandName, CommandListener listener) {
        commandListeners.removeItem(commandName, listener);
    }

    void shutDown() {
        stopCommandListener();
        close();
    }

    /**
     * Tells the command listener thread to stop waiting for messages
     * from the server, such that no further messages can be handled.
     */
    public void stopCommandListener() {
        commandListenerRunning = false;
    }

    /**
     * Uses reflection to invoke the deprecated <code>stop()</code> method
     * on the specified thread.
     *
     * @param thread
     */
    static void stopThread(Thread thread) {

        try {
            // retrieve the stop() method from the Thread class
            Method stopMethod = Thread.class.getDeclaredMethod("stop");

            // now kill the thread instance
            stopMethod.invoke(thread, null);
        } catch (Exception ex) {
            throw new RuntimeException("Couldn't stop thread: " + ex);
        }
    }

    /**
     * Enters startup mode, loading the startup splash screen if startup
     * was not already in process.
     */
    private void startupInProcess() {

        StringBuffer sb = new StringBuffer();
        sb.append("STATUS: Startup in process...");
        logger.info(sb.toString());

        // The splash screen is loaded only on the transition into startup mode. Repeated
        // startupInProcess events or recall commands do not reload it.
        if (!startupInProcess) {
            startupInProcess = true;
            // loadScreen, not pushScreen, is used here, so the screen stack is cleared.
            // showProperScreen() later replaces the splash screen with the chosen screen.
            loadStartupSplashScreen(false);
        }
    }

    /**
     * Send the messages that have been queued and can be sent now.
     * When requests are sent before the setup is complete then they are queued.
     */
    private void sendQueuedCommands() {
        // The index is advanced only past commands that stay queued. Removing an element shifts
        // the rest down by one, so incrementing after a removal would skip the next command.
        for (int i = 0; i < commandQueue.size();) {
            Command command = (Command) commandQueue.elementAt(i);
            if (isCommandSendableNow(command)) {
                sendNow(command);
                commandQueue.removeElementAt(i);
                // Don't increment i, since units from i + 1 and
                // beyond were 'moved down' by one as a result of
                // the removal
            } else {
                i++;
            }
        }
    }

    /**
     * Handles the 'startup complete' sequence - clears the flag that prevents
     * sending of commands, sends queued commands, invalidates measurement
     * settings and prepares to show the mode or measurement screen.
     */
    synchronized void startupComplete() {
        StringBuffer sb = new StringBuffer();
        sb.append("STATUS: Startup complete.");
        logger.info(sb.toString());

        // The startup flag is cleared before the queue is drained. isCommandSendableNow() reads
        // this flag, so in the other order every ordinary queued command would stay queued.
        startupInProcess = false;

        // Queued commands go out before the settings are invalidated and the screen is chosen.
        // Commands issued during startup therefore reach the server ahead of anything the new
        // screen sends.
        sendQueuedCommands();

        MeasurementSettings.makeAllMeasurementSettingsInvalid();

        TimeFreqRefMeasurementSettings.instance().refresh();

        showProperScreen();
    }

    /**
     * Loads the startup screen.
     *
     * @param push <code>true</code> to push the new screen onto the ScreenManager's
     *             screen stack, <code>false</code> to load screen as the current screen,
     *             clearing any previous screen stack loaded in the ScreenManager.
     */
    private void loadStartupSplashScreen(final boolean push) {
        final ScreenManager screenManager = MeasurementFactory.instance()
                .getScreenManager();
        final StartupSplashScreen startupScreen =
                new StartupSplashScreen();

        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                if (push) {
                    screenManager.pushScreen(startupScreen);
                } else {
                    screenManager.loadScreen(startupScreen);
                }
            }
        }, getClass().getName() + ".commandReceived");
    }

    /**
     * Replaces the current startup screen with the appropriate screen. This
     * will be the mode screen if no measurement type has been active or the
     * measurement screen for the active measurement type if one was active.
     * If the startup process is in progress, or no measurement screen is
     * pending, this method does nothing. If a screen other than the startup
     * screen is currently loaded, an error is logged.
     */
    private void showProperScreen() {
        // Nothing is loaded until a setActive has named a screen and startup has finished.
        // Whichever of the two events comes second performs the load.
        if (measurementToLoadAfterStartup == null || startupInProcess) {
            return;
        }

        final ScreenManager screenManager = MeasurementFactory.instance()
                .getScreenManager();
        final Screen screenToLoad;

        // An empty measurement name means the mode screen. A non-empty name selects the screen for
        // that measurement type.
        if (measurementToLoadAfterStartup.length() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("showProperScreen() loading mode screen");
            }
            screenToLoad = new ModeScreen();
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("showProperScreen() loading screen for: " + measurementToLoadAfterStartup);
            }
            screenToLoad = MeasurementFactory.instance().getScreenForMeasurementType(measurementToLoadAfterStartup);
        }

        // The pending name is cleared before the screen is loaded. dontSendSetActive() then stops
        // holding back setActive commands, so the loaded screen can send its own.
        measurementToLoadAfterStartup = null;

        // The screen change runs on the event dispatch thread. This method is called from the
        // listener thread and from synchronized code.
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                assertSplashScreenIsCurrentScreen(screenManager);
                screenManager.loadScreen(screenToLoad);
            }
        }, getClass().getName() + ".showProperScreen");
    }

    /**
     * Test to make sure that the screen on top of the screenManager is
     * the startup splash screen, logging an error otherwise.
     *
     * @param screenManager
     */
    private void assertSplashScreenIsCurrentScreen(ScreenManager screenManager) {
        if (!(screenManager.getCurrentScreen() instanceof StartupSplashScreen)) {
            logger.error("some other screen ["
                    + screenManager.getCurrentScreen().getClass().getName()
                    + "] pushed on top of startup message screen!!!");
        }
    }

    /**
     * Process the response command by looking up the string denoted by the
     * property named by the given key in the showMsg resource bundle, and
     * insert the values of the properties value1, value2, ... as arguments.
     * <p/>
     * The key property is not optional, and therefore an error is logged if it
     * is null.
     *
     * @param command command received
     * @param key     name of the property holding the resource key
     * @return the formatted message; an empty string if the key is missing
     *         or the resource cannot be found, in which case an error is logged.
     */
    protected static String formatResponseCommandAsMessage(Command command, String key) {
        // An empty string is returned whenever the key property or its resource is missing.
        // Callers get a blank message instead of an exception.
        String str = command.getProperty(key);
        String message = "";
        if (str == null) {
            logger.error("showMsg command is missing key");
        } else {
            String bundleString = null;
            try {
                bundleString = bundle.getString(str);
            } catch (MissingResourceException mre) {
                logger.error("showMsg command - could not find resource: " + str);
            }
            if (bundleString != null) {
                boolean done = false;
                Vector valueVector = new Vector();
                // Arguments are read as value1, value2 and so on, stopping at the first missing
                // number. With value1 and value3 present, only value1 is used.
                for (int i = 1; !done; i++) {
                    String value = command.getProperty("value" + i);
                    if (value == null) {
                        done = true;
                    } else {
                        valueVector.addElement(value);
                    }
                }

                String[] values = new String[valueVector.size()];
                valueVector.copyInto(values);
                message = UIHelper.formatMessage(bundleString,
                        values);
            }
        }
        return message;
    }


    /**
     * For messages which are to be sent only to the GUI top status bar, this method
     * updates the status bar with the appropriate text. If <tt>statusHandler</tt> is
     * <tt>null</tt>, then an error is logged.
     *
     * @param message
     */
    private void setStatus(String message) {
        if (statusHandler == null) {
            logger.error("received showMsg but statusBar is null");
        } else {
            statusHandler.setStatus(message);
        }
    }

    /**
     * Get the value part of a key: value line.
     * @param line
     * @return the trimmed text after the first colon
     */
    private String getValue(String line) {
         return line.substring(line.indexOf(':') + 1).trim();
    }




    /**
     * close() returns at once when there is no socket, so calling it a second time, from
     * shutDown() or after a lost connection, does nothing.
     */
    private synchronized void close() {
        if (!isConnected()) {
            return;
        }

        try {
            out.close();
        } catch (IOException ex) {
            logger.error("tried to shutDown closed print writer", ex);
        } finally {
            out = null;
        }

        try {
            socket.close();
        } catch (IOException ex) {
            logger.error("tried to shutDown closed socket", ex);
        } finally {
            socket = null;
        }

        // The short pause lets the socket close end the listener's blocking read before the thread
        // is checked. Only if the thread is still alive is it stopped by force and joined for up
        // to 5000 ms.
        try {
            // give a little time for the socket to close...
            Thread.sleep(150);

            // make sure that they're actually dead
            if (commandListenerThread.isAlive()) {
                stopThread(commandListenerThread);
                commandListenerThread.join(5000);
                if (commandListenerThread.isAlive()) {
                    logger.error(
                            "Warning: command listener thread didn't die",
                            new RuntimeException());
                }
            }

        } catch (InterruptedException ex) {
            // ignored
        }
    }

    /**
     * Indicates whether or not a setActive command must be held back.
     * While startup is in process, or a measurement screen is still waiting
     * to be loaded after startup, a setActive command is not sent.
     *
     * @return <code>true</code> if <code>setActive</code> must not be sent.
     *         <code>false</code> otherwise.
     */
    private boolean dontSendSetActive() {
        // A non-null pending measurement, including the empty string meaning the mode screen,
        // keeps setActive blocked until showProperScreen() has consumed it.
        return (startupInProcess || measurementToLoadAfterStartup != null);
    }

    /**
     * Returns <code>true</code> if there is a connection to the server.
     */
    protected boolean isConnected() {
        return (socket != null);
    }


    /**
     * Send the given command to the server via the socket immediately,
     * writing the command name followed by one "key: value" line per property.
     */
    protected void sendNow(Command command) {

        KeyValuePair[] properties = command.getProperties();
        String[] lines = new String[properties.length];
        StringBuffer sb = new StringBuffer(40);
        // One buffer is reused for all properties and reset on each pass. A property port with
        // value 5028 becomes the line "port: 5028".
        for (int j = 0; j < properties.length; j++) {
            sb.setLength(0);
            sb.append(properties[j].getKey());
            sb.append(": ");
            sb.append(properties[j].getValue());
            lines[j] = sb.toString();
        }

        doSend(command.getName(), lines);
    }

    /**
     * The command is written in this form: "cmd: " plus the name, one "key: value" line per
     * property, then an empty line. A write failure is logged only; the command is not queued
     * again.
     */
    private void doSend(String commandName, String[] lines) {
        try {
            // The command word is preceded with the cmd: prefix.

            // command name line
            out.write(COMMAND_PREFIX);
            out.write(commandName);    // the command name
            out.write(EOL);
            if (logger.isDebugEnabled()) {
                logger.debug("doSend(" + commandName + ") {");
            }
            // properties
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    out.write(lines[i]);
                    out.write(EOL);
                    if (logger.isDebugEnabled()) {
                        logger.debug("    " + lines[i]);
                    }
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("}");
            }

            // separate the next command with a newline
            out.write(EOL);

            // The flush is needed because the writer is buffered. Without it, the command could
            // sit unsent while the client waits for a response.
            out.flush();
        } catch (IOException ex) {
            logger.error("Error detected while sending command: " + commandName, ex);
        }
    }

    /**
     * Send a command to the server asking for the system ID string, adding a
     * listener for the data to be returned.
     *
     * @param listener
     */
    public void sendSystemIdCommand(CommandListener listener) {
        CommandProcessor processor = MeasurementFactory
                .instance().getCommandProcessor();

        // The system ID listener is registered before getSystemId is sent, so the reply cannot
        // arrive unhandled. getSystemId may be sent even during startup.
        processor.addCommandListener("setSystemId", listener);

        // send command
        processor.send(new Command("getSystemId"));
    }

    /**
     * Represents an exception when the socket connection has been lost,
     * in response to an IOException or an EOF in the response.
     */
    private static class SocketLostException extends IOException {
    }

    /**
     * Waits (in the background) for commands from the server, and calls
     * the appropriate listener when a command is found. Stops when it's
     * told to stop by setting <code>commandListenerRunning</code>, or when
     * the connection is lost.
     *
     * @see #commandListenerRunning
     */
    static class CommandListenerThread extends Thread {

        /**
         * Released when the thread starts running, so that the starting
         * thread can wait for it.
         */
        private Semaphore startupSemaphore;

        /**
         * The command processor served by this thread.
         */
        private final DefaultCommandProcessor processor;

        /**
         * Create an instance of this thread for the specified processor.
         * @param processor the command processor served by this thread
         */
        public CommandListenerThread(DefaultCommandProcessor processor) {
            super("CommandListenerThread");
            this.processor = processor;
            startupSemaphore = new Semaphore();
        }

        public void run() {

             // The semaphore is released before the first blocking read. This lets connect(),
             // which waits on it for up to 5000 ms in startCommandListenerThread, go on to send
             // queued commands once the reader is actually running.
             startupSemaphore.release();

            outer:
            while (processor.commandListenerRunning) {
                try {
                    String line = readLine();
                    if (line == null) {
                        break;
                    }
                    // Any line without the "cmd: " prefix is logged and skipped. Reading then
                    // resumes looking for the next command line, so stray text between commands
                    // cannot start a command.
                    if (!line.startsWith(COMMAND_PREFIX)) {
                        logger.error("CommandListener: Received unexpected command string: " + line,
                                new RuntimeException());
                        continue outer; // no command specified - wait for more lines
                    }

                    // getValue() keeps the text after the first colon, so the line "cmd: set"
                    // yields the command name "set".
                    Command command = new Command(processor.getValue(line));

                    // Property lines are read until the first empty line, which ends the command.
                    // readLine() throws SocketLostException at end of stream rather than returning
                    // null, so length() is never called on null here. A stream that closes halfway
                    // through a command therefore leaves this loop through the catch below, and
                    // the partial command is dropped.
                    while ((line = readLine()).length() > 0) {
                        // populate Command
                        command.addProperty(line);
                    }

                    // only process if still running - possibly stopCommandListener()
                    // was called while this thread was blocked
                    if (processor.commandListenerRunning) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("CommandListener: Received command " + command);
                        }
                        processor.processCommand(command);
                    }

                }
                catch (SocketLostException ex) {
                    // A lost socket is reported to the user only when the listener was not stopped
                    // on purpose. After shutDown() has cleared the flag, closing the socket is
                    // expected and triggers no message screen.
                    if (processor.commandListenerRunning) {
                        connectionLost();
                    }
                    break;
                }
                catch (Exception ex) {
                    logger.error("CommandListener: Unexpected Exception caught when reading command", ex);
                }
            }

            logger.info("CommandListener: stopped.");
        }

        /**
         * Read and return the next line from the socket.
         * @return the next line from the socket
         * @throws SocketLostException if we encounter EOF or unexpected IOException
         */

        private String readLine() throws SocketLostException {
            String line = null;

            try {
                line = processor.reader.readLine();
            }
            catch (IOException ex) {
                logger.error("Unexpected IO Exception caught and transformed to SocketLostException", ex);
                throw new SocketLostException();
            }
            if (line == null) {
                throw new SocketLostException();
            }
            if (logger.isDebugEnabled()) {
               logger.debug("CommandListener: read line: '" + line + "'");
            }
            return line;
        }


        /**
         * This method is called when the socket connection has been lost.
         * It schedules a message screen notifying the user that the connection
         * was broken, then closes the connection.
         */
        private void connectionLost() {
            final ScreenManager screenManager = MeasurementFactory.instance().getScreenManager();

            if (screenManager != null) {
                String messageText;
                if (RuntimeConfiguration.isEmbedded()) {
                    messageText = Text.SERVER_DEATH_HTML_MESSAGE_CONSOLE;
                }
                else {
                    messageText = Text.SERVER_DEATH_HTML_MESSAGE_NETWORK;
                }

                final MessageScreen screen = new MessageScreen(messageText, true, 4);
                // The connection-lost screen cannot be escaped, because no commands can reach the
                // server after the socket is closed.
                screen.setEscapePopsScreen(false);

                EventDispatchThread.invokeLater(new Runnable() {
                    public void run() {
                        screenManager.pushScreen(screen);
                    }
                }, getClass().getName() + ".connectionLost");
            }
            else {
                logger.warn("Connection to server lost (no ScreenManager registered)");
            }

            // The connection is closed after the message screen has been scheduled. isConnected()
            // then reports false, and later sends are queued.
            processor.close();
        }

    }

    /**
     * Used to grab the response command for a command sent via call().
     * The response is only used to save a reference to the command.
     *
     * @see DefaultCommandProcessor#call
     */
    private static class ResponseGrabber implements CommandListener {

        private final long timeout;

        /**
         * The command that was received
         */
        private Command grabbedCommand;

        /**
         * Creates a listener which will keep the received command
         * until the 'get' method is called.
         *
         * @param timeout Number of milliseconds for the call to timeout
         *                waiting for the response to be received.
         */
        public ResponseGrabber(long timeout) {
            this.timeout = timeout;
        }

        /**
         * Caches a command which has been 'grabbed'.
         */
        public synchronized void commandReceived(Command command) {
            this.grabbedCommand = command;
            notifyAll();
        }

        /**
         * Wait for the response to be received by commandReceived.
         */
        public synchronized Command get() throws CommandTimeoutException,
                InterruptedException {
            // The wait is repeated with the remaining time because wait() can return early, either
            // spuriously or through notifyAll(). For example, with a timeout of 60000, a wake-up
            // after 20000 ms without a response waits again for about 40000 ms. After endTime
            // passes, the loop ends even if the last wait overshot.
            long remainingSpinTime = timeout;
            // The end time is fixed once at the start, so waking up several times cannot stretch
            // the total wait beyond the timeout.
            long endTime = System.currentTimeMillis() + timeout;
            while (grabbedCommand == null && remainingSpinTime > 0) {
                wait(remainingSpinTime);
                remainingSpinTime = endTime - System.currentTimeMillis();
            }
            // A null grabbed command after the loop means the deadline passed without any
            // response. This also covers a zero or negative timeout, where the loop does not wait
            // at all.
            if (grabbedCommand == null) {
                throw new CommandTimeoutException("Response not received");
            }
            return grabbedCommand;
        }
    }

    /**
     * Listens for the "setActive" command, and will record the measurement
     * screen to load, loading it after startup completes if it is in progress,
     * or immediately otherwise.
     */
    private class SetActiveCommandDispatcher implements CommandListener {
        public void commandReceived(Command command) {
            // The local flag is read on the listener thread each time a setActive command arrives.
            boolean local = MeasurementFactory.instance().getScreenManager().isLocal();
            String measType = command.getProperty("meas");
            if (logger.isDebugEnabled()) {
                logger.debug("SetActiveCommandDispatcher.commandReceived() local=" +
                        local + " startupInProcess=" + startupInProcess +
                        " meas=" + measType);
            }

            // Check to see if in local or remote
            if (!local || startupInProcess) {

                // A setActive without a "meas" property is stored as the empty string.
                // showProperScreen() reads that as a request for the mode screen.
                if (measType == null) {
                    measType = "";
                }

                // always store the requested measurement type - will
                // be performed when startup completes, one way or another
                measurementToLoadAfterStartup = measType;

                // nevertheless, request immediate screen load if it is proper/possible
                showProperScreen();
            }

        }
    }

    /**
     * Listens for the "remote" command to be received, and communicate the fact
     * to the <code>ScreenManager</code> to change to remote, such that local use
     * is disabled.
     */
    private class RemoteCommandListener implements CommandListener {
        public void commandReceived(Command command) {
            MeasurementFactory.instance().getScreenManager().setLocalEnabled(false);
        }
    }

    /**
     * Listens for the "local" command to be received, and communicate the fact
     * to the <code>ScreenManager</code> to change to local, such that remote
     * use is disabled.
     */
    private class LocalCommandListener implements CommandListener {
        public void commandReceived(Command command) {
            MeasurementFactory.instance().getScreenManager().setLocalEnabled(true);
        }
    }

    /**
     * Capture a "showMsg" command and process it, so that messages
     * can be shown even when no measurement is active.
     */
    private class ShowMsgCommandListener implements CommandListener {

        /**
         * Process the "showMsg" command received from the server.
         */
        public void commandReceived(Command command) {

            // A showMsg command that triggers an action is not also shown on the status bar.
            if (handledAsActionableMessage(command)) {
                return;
            }

            // Send the formatted message to the status bar
            setStatus(formatResponseCommandAsMessage(command, "key"));
        }
    }

    /**
     * Listen to the "cmdError" command and put up an appropriately formatted screen
     * to the user.
     */
    private class ErrorEventCommandDispatcher implements CommandListener {

        private final String deviceNotAvailableString = "errorDevNotAvailable";

        public void commandReceived(Command command) {

            // A registered error listener takes over all cmdError handling. The hardware-failure
            // check and the reboot message screen are then skipped.
            if (errorEventListener != null) {
                errorEventListener.commandReceived(command);
            }

            else if (checkForHardwareFailure(command, "errKey")) {
                logger.error("hardware not available");
                notifyHardwareFailListeners();
            }

            else {
                if (RuntimeConfiguration.showMessagesOnError()) {
                    final MessageScreen messageScreen = MessageScreen
                            .createRebootMessageScreen(command, formatResponseCommandAsMessage(
                                    command, "errKey"));
                    showMessageScreen(messageScreen);
                }
            }
        }

        /**
         * Check the command for the <tt>errorDevNotAvailable</tt> string and
         * remove the failed hardware from the hardware list
         *
         * @param command
         * @param key
         * @return <tt>true</tt> if the command contained the
         *         <tt>errorDevNotAvailable</tt> string
         *         <br>
         *         <tt>false</tt> otherwise
         */
        private boolean checkForHardwareFailure(Command command, String key) {
            // Only the errKey value errorDevNotAvailable counts as a hardware failure. The
            // hardware named by errTopic is then removed from the list.
            if (deviceNotAvailableString.equals(command.getProperty(key))) {
                MeasurementFactory.instance().removeHardwareFromList(
                        command.getProperty("errTopic"));
                return true;
            }
            return false;
        }
    }

    /**
     * Handles "notifyEvent" commands, which report startup, wake-up and
     * hardware events from the server.
     */
    private class NotifyEventCommandDispatcher implements CommandListener {
        public void commandReceived(Command command) {
            String event = command.getProperty("event");
            // While waking from sleep, startupInProcess and startupComplete events are ignored.
            // This stops them from replacing the pushed splash screen or resetting startup state
            // during the wake-up sequence.
            if ("startupInProcess".equals(event)
                    && !wakingUp) {
                DefaultCommandProcessor.this.startupInProcess();
            } else if ("startupComplete".equals(event)
                    && !wakingUp) {
                startupComplete();
            }
            else if ("awakeFromSleepStart".equals(event)) {
                wakingUp = true;
                Platform.setDisplayBrightness(0);
                // The wake-up splash screen is pushed rather than loaded. popScreen() at
                // awakeFromSleepComplete can then return to the screen that was showing before
                // sleep.
                loadStartupSplashScreen(true);

            } else if ("awakeFromSleepComplete".equals(event)) {
                wakingUp = false;

                // The pop runs on the event dispatch thread. It comes after the push queued at
                // awakeFromSleepStart, so the splash screen is on top when it is popped.
                EventDispatchThread.invokeLater(new Runnable() {
                    public void run() {
                        final ScreenManager screenManager = MeasurementFactory.instance().getScreenManager();
                        assertSplashScreenIsCurrentScreen(screenManager);
                        screenManager.popScreen();
                    }
                }, event);
            }
            // check for power meter failure
            else if ("pwrMeterFailure".equals(event)) {
                logger.error("Command Processor received pwrMeterFailure");
                MeasurementFactory.instance().removeHardwareFromList("pwrMeter");
                notifyHardwareFailListeners();

            } // check for e1 failure
            else if ("e1Failure".equals(event)) {
                logger.error("Command Processor received e1Failure");
                MeasurementFactory.instance().removeHardwareFromList("e1Analyzer");
                notifyHardwareFailListeners();

            } // check for t1 failure
            else if ("t1Failure".equals(event)) {
                logger.error("Command Processor received t1Failure");
                MeasurementFactory.instance().removeHardwareFromList("t1Analyzer");
                notifyHardwareFailListeners();

            } // check for receiver failure
            else if ("rcvrFailure".equals(event)) {
                logger.error("Command Processor received rcvrFailure");
                // receiver failure will cause multiple features to be removed from the
                // HW Features list
                MeasurementFactory.instance().removeHardwareFromList("cdmaAn");
                MeasurementFactory.instance().removeHardwareFromList("cdmaOa");
                MeasurementFactory.instance().removeHardwareFromList("chScan");
                MeasurementFactory.instance().removeHardwareFromList("antDtf");
                MeasurementFactory.instance().removeHardwareFromList("antGated");
                MeasurementFactory.instance()
                        .removeHardwareFromList("antSpInsLoss");
                MeasurementFactory.instance().removeHardwareFromList("antRetLoss");
                MeasurementFactory.instance().removeHardwareFromList("source");
                MeasurementFactory.instance().removeHardwareFromList("spectrum");
                MeasurementFactory.instance().removeHardwareFromList("antInsLoss");
                MeasurementFactory.instance().removeHardwareFromList("umtsAn");
                MeasurementFactory.instance().removeHardwareFromList("adjChan");
                notifyHardwareFailListeners();

            } else if ("rppTripped".equals(event)) { // handle reverse power protection
                logger.error("Command Processor received rppTripped");

                if (RuntimeConfiguration.showMessagesOnError()) {
                    Screen errorScreen = createErrorMessageScreen(command,
                            Text.RPP_TRIPPED_TEXT);
                    showMessageScreen(errorScreen);
                }

            } else if ("dcOutRppTripped".equals(event)) {
                logger.error("Command Processor received dcOutRppTripped");

                if (RuntimeConfiguration.showMessagesOnError()) {
                    Screen errorScreen = createErrorMessageScreen(command,
                            Text.DC_OUT_RPP_TRIPPED_TEXT);
                    showMessageScreen(errorScreen);
                }
            }

            // notify the client code so that the event can be handled
            if (notifyEventListener != null) {
                notifyEventListener.commandReceived(command);
            }
        }
    }

    /**
     * Provide a custom splash screen for use when the measurements server is in
     * startup mode such that measurements are not valid.
     */
    class StartupSplashScreen extends Screen {

        /**
         * Called 'automatically' by <code>ScreenManager</code>, this method shall have the
         * screen perform any initialization when the screen becomes active.
         *
         * @param manager
         */
        public void installScreen(ScreenManager manager) {

        manager.getRightMenuPanel().clear();
        manager.getLeftMenuPanel().clear();
            ModalKeyManager keyManager = new ModalKeyManager(manager);
            // Escape is disabled so the user cannot leave the splash screen while commands are
            // still held back.
            keyManager.setEscapePopsScreen(false);
            GlobalKeyManager.registerInstance(keyManager);

            manager.installDisplay(ModeScreen.getSplashScreen());
        }

        /**
         * Called 'automatically' by <code>ScreenManager</code>, this method shall have the
         * screen clean itself up when it is not longer the active screen.
         *
         * @param manager
         */
        public void uninstallScreen(ScreenManager manager) {
            // Uninstalling the splash screen restores an ordinary global key manager. The modal
            // one installed in installScreen() blocks escape from leaving the splash screen.
            GlobalKeyManager.makeInstance(manager);
        }
    }

}
