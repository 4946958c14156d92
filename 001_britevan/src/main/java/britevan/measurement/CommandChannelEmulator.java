/*
 * Emulates the test set's side of the command channel over one TCP connection, so the GUI can run
 * against it without hardware. start() launches an Acceptor thread, which binds the port, releases
 * a semaphore that start() waits on, accepts a single client and then polls for ASCII lines. A
 * "cmd: get" line is turned into "cmd: set", other non-empty lines are collected, and an empty
 * line makes processCommand build a Command and hand it to the listener registered for it. The
 * listener's reply, or the received command when the reply is null, is echoed back. Volatile flags
 * for pause, single mode, calibration, normalize and the DAC setting are shared between the reader
 * thread, short-lived timer threads and callers of the public getters.
 */
package britevan.measurement;

import britevan.util.KeyValuePair;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Semaphore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

public class CommandChannelEmulator {

    private static final Logger logger = LogManager.getLogger(CommandChannelEmulator.class);
    
    /**
     * TCP port the Acceptor binds; fixed for the emulator's lifetime.
     */
    private final int port;
    /**
     * Writer to the connected client, assigned by the Acceptor while it holds the emulator's lock;
     * echo can only write once a client has connected.
     */
    private PrintWriter out;
    /**
     * Used as the Acceptor thread's name and in the debug log.
     */
    private String name;
    private Acceptor acceptor;
    /**
     * Set from the meas property of each setActive command.
     */
    private volatile String activeMeasurement;
    /**
     * Set by the Acceptor when binding fails; start() reads it after its wait on the semaphore.
     */
    private volatile boolean bindProblem = false;
    /**
     * Once set, the idle read loop now and then pushes a showMsg command; no shown code clears it.
     */
    private volatile boolean sendMessages = false;
    
    /**
     * Lines of the command being received: the "cmd: name" line first, then one line per property;
     * emptied after each processCommand.
     */
    private Vector commandInProgress = new Vector();
    /**
     * Keys are either plain command names or Command objects built by makeSetCommand;
     * processCommand tries the Command key first.
     */
    private Hashtable listeners = new Hashtable();
    /**
     * Set by pause, cleared by resume and by single; read through isPaused.
     */
    private volatile boolean pause = false;
    /**
     * Becomes true only when a single's delayed thread fires with its count still current; cleared
     * by resume and by the next single.
     */
    private volatile boolean single = false;
    /**
     * Counts the single and resume commands; the delayed start of single mode applies only while
     * no later one has come.
     */
    private volatile int singleOrResumeCount = 0;
    /**
     * Topic whose calibration load step (mode 4) has been answered; the next single computes that
     * calibration. Cleared by it or by a resume, which the GUI sends when it leaves a calibration.
     */
    private volatile String calibrationLoaded;
    /**
     * Set while a two-port normalize (antInsLoss mode 8) runs; the switch to the normalized mode
     * (mode 10) then completes it. Cleared by that or by a resume.
     */
    private volatile boolean normalizing = false;
    /**
     * Listeners keyed by topic, told when a calibration of that topic is computed.
     */
    private Hashtable calibratedListeners = new Hashtable();
    /**
     * The time base DAC setting the test set holds, and when it was stored (seconds since the
     * epoch, 0 for the factory setting).
     */
    private volatile long rxDac = 32768;
    private volatile long rxDacUtc = 0;

    /**
     * Registers the built-in listeners; no socket is opened until start().
     */
    public CommandChannelEmulator(int port) {
        this.port = port;
        init("CommandChannelEmulator");
    }

    /**
     * The suffix goes into the thread name, so several emulators on different ports can be told
     * apart.
     */
    public CommandChannelEmulator(int port, String suffix) {
        this.port = port;
        init("CommandChannelEmulator: " + suffix);
    }

    /**
     * A later addListener with an equal key replaces the earlier listener, so callers can override
     * any of these after construction.
     */
    private void init(String name) {
        this.name = name;

        addListener("pause", new PauseListener());
        addListener("resume", new ResumeListener());
        addListener("single", new SingleListener(this));
        addListener("setActive", new SetActiveListener());
        addListener("getLicenses", new GetLicenseInfoListener());
        addListener("getStateList", new GetStateListListener());
        addListener("getSystemId", new GetSystemIdListener());
        addListener("getOptionList", new InstalledOptionsListener());
        addListener("addOption", new AddOptionListener());
        addListener("getBatteryStatus", new BatteryStatusListener());
        addListener("getVersionInfo", new VersionInfoListener());
        addListener("getHwFeatures", new HardwareFeaturesListener());
        addListener("recall", new RecallListener());
        addCalibrateListeners("antRetLoss");
        addCalibrateListeners("antDtf");
        addCalibrateListeners("antSpInsLoss");
        // Modes 8 and 10 share the normalizing flag: 8 sets it, and 10 reports completion only
        // while it is set.
        addListener(makeSetCommand("antInsLoss", "mode", 8), new NormalizeStartListener());
        addListener(makeSetCommand("antInsLoss", "mode", 10), new NormalizeCompleteListener());
        // Power meter mode 3 answers with the zero-complete event and mode 2 with the cal-complete
        // event.
        addListener(makeSetCommand("pwrMeter", "pmMode", 3),
                    new NotifyEventListener(Command.KEY_EVENT_CDMAOA_ZERO_COMPLETE));
        addListener(makeSetCommand("pwrMeter", "pmMode", 2),
                    new NotifyEventListener(Command.KEY_EVENT_CDMAOA_CAL_COMPLETE));
        addBackhaulTestListeners("t1Analyzer", "t1State");
        addBackhaulTestListeners("e1Analyzer", "e1State");
        // The get listener reads or creates a setting; the set listener stores the one sent back.
        addListener(Command.GET_RX_DAC_SETTING, new GetRxDacSettingListener());
        addListener(Command.SET_RX_DAC_SETTING, new SetRxDacSettingListener());
    }

    /**
     * The set command of a topic with one property, as the GUI sends it; used as a listener key.
     */
    private static Command makeSetCommand(String topic, String key, long value) {
        Command command = Command.makeSetCommand(topic);
        command.addProperty(key, value);
        return command;
    }

    /**
     * Answers the calibrate modes 1 to 4 that the return loss, distance to fault and one port loss
     * calibration steps set, each with the event the step waits for. ReturnLossMeasurementGenerator
     * and OnePortInsertionLossMeasurementGenerator replace the antRetLoss and antSpInsLoss mode 1
     * listeners with their own, which answer the same.
     */
    private void addCalibrateListeners(String topic) {
        // Modes 1 to 3 only answer with their event; mode 4 also records the topic, so the next
        // single computes the calibration.
        addListener(makeSetCommand(topic, "mode", 1), new NotifyEventListener("rlCalStarted"));
        addListener(makeSetCommand(topic, "mode", 2), new NotifyEventListener("rlCalOpenComplete"));
        addListener(makeSetCommand(topic, "mode", 3), new NotifyEventListener("rlCalShortComplete"));
        addListener(makeSetCommand(topic, "mode", 4), new CalibrateLoadListener(topic));
    }

    /**
     * The backhaul verification runs the ROM, RAM and loop tests with states 2, 3 and 4.
     */
    private void addBackhaulTestListeners(String topic, String stateKey) {
        // Other state values have no Command key here, so they fall back to any listener on the
        // plain name, otherwise they are echoed unchanged.
        addListener(makeSetCommand(topic, stateKey, 2), new DelayedNotifyEventListener("bhRomTestComplete"));
        addListener(makeSetCommand(topic, stateKey, 3), new DelayedNotifyEventListener("bhRamTestComplete"));
        addListener(makeSetCommand(topic, stateKey, 4), new DelayedNotifyEventListener("bhLoopTestComplete"));
    }
    
    /**
     * Any interrupt is swallowed, so the sleep may end early without notice.
     */
    private void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Calling it twice throws IllegalStateException. It returns once the Acceptor signals that the
     * socket is bound or binding failed, or once the 3000 ms limit passes, and before any client
     * has connected; a failed bind becomes a BindException here.
     */
    public void start() throws BindException {
        if (logger.isDebugEnabled())
            logger.debug("start() name=" + name);
        if (acceptor != null)
            throw new IllegalStateException("Already started");

        Semaphore serverSocketReady = new Semaphore();
        acceptor = new Acceptor(this, serverSocketReady, port);
        acceptor.start();
        serverSocketReady.pass(3000);
        if (bindProblem)
            throw new BindException("Something else may be serving on the command channel socket");
        sleep(10);
    }

    /**
     * Runs on the Acceptor thread at the empty line that ends a command. For example, the lines
     * "cmd: set", "topic: antInsLoss" and "mode: 8" yield a set command that is looked up first as
     * a Command key, which is how NormalizeStartListener is reached, and then under the name
     * "set".
     */
    private void processCommand() {
        String a = (String)commandInProgress.elementAt(0);
        // A first line without the prefix throws a RuntimeException, which the Acceptor's IO
        // handlers do not catch, so it ends the reader thread.
        if (!a.startsWith(COMMAND_PREFIX))
            throw new RuntimeException("Bad command, didn't start with " + COMMAND_PREFIX);
        a = a.substring(COMMAND_PREFIX.length());
        Command command = new Command(a);
        // Each remaining line is passed whole to addProperty, in the order it was received.
        for (int i=1; i<commandInProgress.size(); i++)
            command.addProperty((String)commandInProgress.elementAt(i));
        Command replyCommand = null;

        // An exact Command key wins, so a set with a registered topic and value gets its own
        // listener while other commands of that name fall back to the name key.
        EmulatorCommandListener cc = (EmulatorCommandListener)listeners.get(command);
        if (cc == null)
            cc = (EmulatorCommandListener)listeners.get(a);
        if (cc != null)
            replyCommand = cc.processCommand(command);
        // A null reply echoes the received command, which the GUI sees as an acknowledgement.
        command = (replyCommand == null ? command : replyCommand);
        echo(command);
        // Clears the buffer so the next line starts a new command.
        commandInProgress.setSize(0);
    }

    public void addListener(String arg, EmulatorCommandListener command) {
        listeners.put(arg, command);
    }

    public void addListener(Command command, EmulatorCommandListener emulatorCommand) {
        listeners.put(command, emulatorCommand);
    }

    /**
     * The listener is given the single that computes a calibration of the topic, as a generator
     * marks its trace calibrated; its reply is not sent.
     */
    public void addCalibratedListener(String topic, EmulatorCommandListener listener) {
        // One listener per topic; putting another under the same topic replaces it.
        calibratedListeners.put(topic, listener);
    }

    public boolean isPaused() {
        return pause;
    }

    public String getActiveMeasurement() {
        return activeMeasurement;
    }

    public boolean inSingleMode() {
        return single;
    }

    public void sendSampleMessages() {
        sendMessages = true;
    }
    
    /**
     * Clears the Acceptor's connected flag and waits for the thread to end (see Acceptor.die);
     * start() must have been called first.
     */
    public void dieDieDie() throws InterruptedException {
        acceptor.die();
    }

    /**
     * Synchronized on the emulator, the same lock the Acceptor holds while accepting, so echoes
     * from timer threads wait for the writer to be set and lines of two commands never interleave.
     */
    public synchronized void echo(String[] what) {
        for (int i = 0; i < what.length; i++) {
            // Each line ends with a bare newline and is flushed at once.
            out.print(what[i] + "\n");
            out.flush();
        }
    }

    /**
     * A set without a topic gets topic display.global added to the passed command itself. The
     * array holds the cmd line, one "key: value" line per property and an empty last line that
     * ends the command; two properties give four lines.
     */
    public void echo(Command what) {
        String cmd = what.getName();
        if (!what.propertyExists("topic") && cmd.equals("set"))
            what.addProperty("topic", "display.global");

        KeyValuePair[] properties = what.getProperties();
        String[] cmdToEcho = new String[properties.length + 1 + 1];
        cmdToEcho[0] = "cmd: " + cmd;
        for (int i = 0; i < properties.length; i++) {
            KeyValuePair property = properties[i];
            cmdToEcho[i + 1] = property.getKey() + ": " + property.getValue();
        }
        cmdToEcho[cmdToEcho.length - 1] = "";
        echo(cmdToEcho);
    }

    /**
     * Every command's first line must start with this; processCommand strips it to get the command
     * name.
     */
    private static final String COMMAND_PREFIX = "cmd: ";
    
    /**
     * Returning null echoes the received command; returning a command echoes that command instead.
     */
    public interface EmulatorCommandListener {
        Command processCommand(Command command);
    }


    
    /**
     * Only sets the flag; single mode and the calibration state are left as they are.
     */
    private class PauseListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            pause = true;
            return null;
        }
    }

    /**
     * Incrementing the count drops any delayed single still waiting, and any calibration or
     * normalize in progress is abandoned.
     */
    private class ResumeListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            pause = false;
            single = false;
            singleOrResumeCount++;
            calibrationLoaded = null;
            normalizing = false;
            return null;
        }
    }

    /**
     * Static, so it reaches the emulator's state through the stored reference, which
     * DelaySendingSingle also uses.
     */
    private static class SingleListener implements EmulatorCommandListener {
        private final CommandChannelEmulator emulator;

        private SingleListener(CommandChannelEmulator emulator) {
            this.emulator = emulator;
        }

        /**
         * Sets single on another thread after 1200 ms, so single mode starts after the empty echo
         * of this command is sent, unless a later single or resume has come. Measurements run
         * until then, also when paused, so each single gives a measurement. The single after a
         * calibration's load step computes the calibration instead.
         */
        public Command processCommand(Command command) {
            String topic = emulator.calibrationLoaded;
            if (topic != null) {
                // Cleared first, so only one single computes a given load step; a second single
                // starts single mode as usual.
                emulator.calibrationLoaded = null;
                EmulatorCommandListener calibrated = (EmulatorCommandListener)emulator.calibratedListeners.get(topic);
                if (calibrated != null)
                    calibrated.processCommand(command);
                // The event is sent even when no calibrated listener is registered for the topic.
                return new Command("notifyEvent", "event", "rlCalComputeComplete");
            }
            // Both flags are cleared so measurements keep running during the 1200 ms delay.
            emulator.pause = false;
            emulator.single = false;
            // The pre-incremented count is this single's ticket; a later single or resume makes it
            // stale.
            new DelaySendingSingle(this, ++emulator.singleOrResumeCount).start();
            return null;
        }

        /**
         * Holds the ticket it was started with, compared after the sleep.
         */
        private static class DelaySendingSingle extends Thread {
            private final SingleListener listener;
            private final int count;

            private DelaySendingSingle(SingleListener listener, int count) {
                this.listener = listener;
                this.count = count;
            }
            
            public void run() {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                }
                // Example: a single makes the count 1, a resume within 1200 ms makes it 2; the
                // thread holding 1 then finds 2 and leaves single false.
                if (listener.emulator.singleOrResumeCount == count)
                    listener.emulator.single = true;
            }
        }
    }

    private class SetActiveListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // The command itself is echoed back unchanged, as this listener returns null.
            String m = command.getProperty("meas");
            if (logger.isInfoEnabled())
                logger.info("Setting active measurement: " + m);
            activeMeasurement = m;
            return null;
        }
    }

    /**
     * A recall restarts the test set, which runs the startup sequence again, as StubMeasurementReader
     * sends it at start.
     */
    private class RecallListener implements EmulatorCommandListener {
        /**
         * The first two commands are written directly and the third is returned, so the client
         * sees startupInProcess, setActive, then startupComplete, in that order.
         */
        public Command processCommand(Command command) {
            echo(new Command("notifyEvent", "event", "startupInProcess"));
            echo(new Command("setActive"));
            return new Command("notifyEvent", "event", "startupComplete");
        }
    }

    /**
     * Answers with the event the GUI waits for after sending the command.
     */
    private static class NotifyEventListener implements EmulatorCommandListener {
        private final String event;

        private NotifyEventListener(String event) {
            this.event = event;
        }

        public Command processCommand(Command command) {
            return new Command("notifyEvent", "event", event);
        }
    }

    /**
     * Echoes the command and sends the event 1000 ms later, when the test it starts is done; the
     * GUI sets its listener for the event after sending the command.
     */
    private class DelayedNotifyEventListener implements EmulatorCommandListener {
        private final String event;

        private DelayedNotifyEventListener(String event) {
            this.event = event;
        }

        /**
         * Returning null lets the reader thread echo the command at once; the timer thread writes
         * the event about a second later through the synchronized echo.
         */
        public Command processCommand(Command command) {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    echo(new Command("notifyEvent", "event", event));
                }
            }.start();
            return null;
        }
    }

    /**
     * The load step of a calibration; the next single computes it.
     */
    private class CalibrateLoadListener implements EmulatorCommandListener {
        private final String topic;

        private CalibrateLoadListener(String topic) {
            this.topic = topic;
        }

        public Command processCommand(Command command) {
            // Remembered until the next single or resume; a second load step on another topic
            // replaces it.
            calibrationLoaded = topic;
            return new Command("notifyEvent", "event", "rlCalLoadComplete");
        }
    }

    private class NormalizeStartListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // The ilCalStarted reply goes out at once; completion waits for the mode 10 set.
            normalizing = true;
            return new Command("notifyEvent", "event", "ilCalStarted");
        }
    }

    /**
     * Mode 10 is also the two-port screen's own mode; only during a normalize is it answered with
     * the completion, otherwise it is echoed.
     */
    private class NormalizeCompleteListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Outside a normalize, null makes processCommand echo the mode 10 set unchanged.
            if (!normalizing)
                return null;
            normalizing = false;
            return new Command("notifyEvent", "event", "ilCalComplete");
        }
    }

    /**
     * "existing" reads the stored time base DAC setting, "create" measures a new one.
     */
    private class GetRxDacSettingListener implements EmulatorCommandListener {
        /**
         * One generator per listener, reused for every create request.
         */
        private final Random rand = new Random();

        public Command processCommand(Command command) {
            Command setRxDacSetting = new Command(Command.SET_RX_DAC_SETTING);
            if ("create".equals(command.getProperty("type"))) {
                // nextInt(400) gives 0 to 399, so with the default 32768 the new value lies
                // between 32568 and 32967; utc is the current time in whole seconds.
                setRxDacSetting.addProperty("dac", rxDac - 200 + rand.nextInt(400));
                setRxDacSetting.addProperty("utc", System.currentTimeMillis() / 1000);
            } else {
                // Before any store this is 32768 with utc 0, the factory setting.
                setRxDacSetting.addProperty("dac", rxDac);
                setRxDacSetting.addProperty("utc", rxDacUtc);
            }
            return setRxDacSetting;
        }
    }

    /**
     * Store sends a created setting back; it becomes the existing one.
     */
    private class SetRxDacSettingListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Both values are taken from the received command, and the command is echoed back as
            // the acknowledgement.
            rxDac = command.getLong("dac");
            rxDacUtc = command.getLong("utc");
            return null;
        }
    }

    private class GetLicenseInfoListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Answered with no properties.
            Command setLicenseInfo = new Command("setLicenseInfo");

            return setLicenseInfo;
        }
    }

    private class GetSystemIdListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Fixed identity values; the request's properties are ignored.
            Command setSystemId = new Command("setSystemId");

            setSystemId.addProperty("model", "Unknown");
            setSystemId.addProperty("serialNum", "123stub456");
            setSystemId.addProperty("hostId", "800-555-STUB");
            
            return setSystemId;
        }
    }

    private class GetStateListListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // The current state name is also given as one of the three config entries, each added
            // under the same key config.
            Command setStateList = new Command("setStateList");
            String current = "Liberty Lake CDMA analyzer";
            setStateList.addProperty("current", current);
            setStateList.addProperty("config", "Coeur d'Alene spectrum analyzer");
            setStateList.addProperty("config", current);
            setStateList.addProperty("config", "Downtown Spokane at I-90 chan scan");

            return setStateList;
        }
    }

    private class InstalledOptionsListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Fixed option and key pairs, the same on every request.
            Command setOptionList = new Command("setOptionList");
            setOptionList.addProperty("option1", "200");
            setOptionList.addProperty("key1", "xxxSTUBxxx");
            setOptionList.addProperty("option2", "210");
            setOptionList.addProperty("key2", "xxxSTUBxxx");
            setOptionList.addProperty("option22", "220");
            setOptionList.addProperty("key22", "xxxSTUBxxx");
            setOptionList.addProperty("option23", "230");
            setOptionList.addProperty("key23", "xxxSTUBxxx");
            setOptionList.addProperty("option24", "240");
            setOptionList.addProperty("key24", "xxxSTUBxxx");
            setOptionList.addProperty("option25", "300");
            setOptionList.addProperty("key25", "xxxSTUBxxx");
            setOptionList.addProperty("option3", "500");
            setOptionList.addProperty("key3", "xxxSTUBxxx");
            setOptionList.addProperty("option4", "510");
            setOptionList.addProperty("key4", "xxxSTUBxxx");
            setOptionList.addProperty("option5", "600");
            setOptionList.addProperty("key5", "xxxSTUBxxx");
            setOptionList.addProperty("option56", "700");
            setOptionList.addProperty("key56", "xxxSTUBxxx");
            setOptionList.addProperty("option57", "710");
            setOptionList.addProperty("key57", "xxxSTUBxxx");
            return setOptionList;
        }
    }

    private class AddOptionListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Echoes the requested option and key and always reports status ok.
            Command addOption = new Command("addOption");
            addOption.addProperty("option", command.getProperty("option"));
            addOption.addProperty("key", command.getProperty("key"));
            addOption.addProperty("status", "ok");
            return addOption;
        }
    }

    private class BatteryStatusListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Answered with no properties.
            return new Command("setBatteryStatus");
        }
    }

    private class VersionInfoListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Fixed component and version pairs, not numbered consecutively.
            Command versionInfoCommand = new Command("setVersionInfo");

            versionInfoCommand.addProperty("cmp1", "Pm_DSP");
            versionInfoCommand.addProperty("ver1", "A23432-55 Beta");
            versionInfoCommand.addProperty("cmp2", "Pm_BoardRev");
            versionInfoCommand.addProperty("ver2", "0.90358");
            versionInfoCommand.addProperty("cmp3", "RcvrFwRev");
            versionInfoCommand.addProperty("ver3", "1111111111");
            versionInfoCommand.addProperty("cmp5", "T1_FwVer");
            versionInfoCommand.addProperty("ver5", "1.1.8");
            versionInfoCommand.addProperty("cmp6", "RcvrBootRev");
            versionInfoCommand.addProperty("ver6", "1.6.2.3.4.5.8.7.1");
            versionInfoCommand.addProperty("cmp7", "GPS_DSPRev");
            versionInfoCommand.addProperty("ver7", "1.0");
            // System properties named revision.XXX are reported as extra components
            Properties props = System.getProperties();
            // For example, running with -Drevision.gui=2.1 adds cmp1024 with gui and ver1024 with
            // 2.1.
            final String revision = "revision.";
            int cmp = 1024;
            for (Enumeration e = props.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                if (key.startsWith(revision)) {
                    String component = key.substring(revision.length());
                    String version = props.getProperty(key);
                    versionInfoCommand.addProperty("cmp" + cmp, component);
                    versionInfoCommand.addProperty("ver" + cmp, version);
                }
            }


            return versionInfoCommand;
        }
    }
    
    private class HardwareFeaturesListener implements EmulatorCommandListener {
        public Command processCommand(Command command) {
            // Fixed values sent as longs; the request's properties are ignored.
            Command hwFeatures = new Command("setHwFeatures");
            hwFeatures.addProperty("extRefFreqMask", 0L);
            hwFeatures.addProperty("dcBiasTeeHw", 1L);
            hwFeatures.addProperty("dtfFloor", -80000L);
            hwFeatures.addProperty("rlFloor", -80000L);
            return hwFeatures;
        }
    }

    /**
     * Owns the server socket and the one client connection; all reading and command dispatch
     * happen on this thread.
     */
    private static class Acceptor extends Thread {
        private final CommandChannelEmulator emulator;
        private final int serverPort;
        private ServerSocket serverSocket;
        private Socket socket;
        private Semaphore serverSocketReadySemaphore;
        /**
         * Starts true; die clears it, and the read loop exits at its next check.
         */
        private boolean connected;

        public Acceptor(CommandChannelEmulator emulator, Semaphore serverSocketReadySemaphore, int serverPort) {
            super(emulator.name);
            this.emulator = emulator;
            connected = true;
            this.serverSocketReadySemaphore = serverSocketReadySemaphore;
            this.serverPort = serverPort;
        }

        /**
         * Called about every 10 ms while no input is ready. It sends only when the millisecond
         * clock modulo 10000 is below 10, so about once in 10 seconds; the value then picks the
         * key by parity, e.g. 7 gives spectrumMeasuring and 4 gives spectrumLoading.
         */
        private void maybeSendAMessage() {
            if (emulator.sendMessages) {
                int rand = (int)(System.currentTimeMillis() % 10000);
                if (rand < 10) {
                    String[] messageKeys = new String[] {"spectrumLoading", "spectrumMeasuring"};
                    int i = rand % messageKeys.length;
                    String key = messageKeys[i];
                    emulator.echo(new String[] {"cmd: showMsg", "key: " + key, ""});
                    if (logger.isInfoEnabled())
                        logger.info("sending message: " + key);
                }
            }
        }
        
        public void run() {

            try {
                if (logger.isDebugEnabled())
                    logger.debug("Acceptor.run() binding to port");
                // A taken port throws BindException here, which the outer handler reports to
                // start().
                serverSocket = new ServerSocket(serverPort);
                if (logger.isDebugEnabled())
                    logger.debug("Acceptor.run() bound to port");
                BufferedReader in = null;
                String inputLine;

                try {
                    // Holding the emulator's lock from before accept until out is assigned makes
                    // echo calls from other threads wait for the connection.
                    synchronized (emulator) {
                        // Released before accept, so start() returns while this thread still waits
                        // for a client.
                        serverSocketReadySemaphore.release();
                        if (logger.isDebugEnabled())
                            logger.debug("Acceptor.run() accepting connection...");
                        socket = serverSocket.accept();
                        if (logger.isDebugEnabled())
                            logger.debug("Acceptor.run() connected");
                        in = new BufferedReader(new InputStreamReader(
                                socket.getInputStream(), "US-ASCII"));
                        emulator.out = new PrintWriter(socket.getOutputStream());
                    }

                    while (connected) {
                        // Polling with ready instead of blocking in readLine lets the loop check
                        // connected and send sample messages between commands.
                        if (in.ready()) {
                            inputLine = in.readLine();
                            // A get is handled as a set, so it reaches the set-keyed listeners and
                            // is echoed back as a set.
                            if (inputLine.equals("cmd: get")) {
                                if (logger.isDebugEnabled())
                                    logger.debug("[cmd: get] ----| converted to |----> [cmd: set]");
                                inputLine = "cmd: set";
                            }
                            // An empty line ends the command; any other line is buffered for
                            // processCommand.
                            if (inputLine.length() == 0)
                                emulator.processCommand();
                            else {
                            	emulator.commandInProgress.addElement(inputLine);
                            }
                        } else {
                            maybeSendAMessage();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // An interrupt ends the read loop like die does.
                                connected = false;
                            }
                        }
                    }
                } catch (java.net.BindException be) {
                    System.err.println("BindException in CommandChannelEmulator - do you already have a CommandChannelEmulator running?");
                    emulator.bindProblem = true;
                } catch (IOException e) {
                    // An IOException whose message mentions a closed socket is dropped without
                    // output; other IO errors are printed and also end the thread.
                    if (e.getMessage().indexOf("Socket closed") >= 0) {
                    } else
                        System.err.println("CommandChannelEmulator stumbled on some IO stuff: " + e);
                } finally {
                    // Both sockets are closed however the read loop ends.
                    if (socket != null)
                        socket.close();
                    serverSocket.close();
                }
            } catch (BindException be) {
                // The port is taken: let start() report it instead of waiting for the timeout
                System.err.println("BindException in CommandChannelEmulator - do you already have a CommandChannelEmulator running?");
                emulator.bindProblem = true;
                serverSocketReadySemaphore.release();
            } catch (IOException e) {
                // Other IO failures while opening or closing the server socket are only printed;
                // start() then learns nothing until its wait runs out.
                System.err.println("trouble opening/closing ServerSocket in CommandChannelEmulator");
                e.printStackTrace(System.err);
            }
        }

        /**
         * Waits at most LONG_TIME for the thread to finish and throws a RuntimeException if it is
         * still alive.
         */
        void die() {
            connected = false;
            try {
                if (isAlive()) {
                    join(LONG_TIME);
                }
            } catch (InterruptedException e) {
            }
            if (isAlive()) 
                throw new RuntimeException("Acceptor thread didn't die");
        }
    }

    /**
     * Milliseconds die waits for the Acceptor thread to end.
     */
    private static final int LONG_TIME = 20000;
}
