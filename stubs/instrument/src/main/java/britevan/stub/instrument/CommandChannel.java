package britevan.stub.instrument;

import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The test set's command channel: the GUI's own CommandChannelEmulator, with listeners where a
 * test set answers otherwise than the emulator does:
 * <ul>
 * <li>getLicenses: setLicenses naming no licence, as the stand-in is no licence authority;
 * addOption: refused (status badKey);</li>
 * <li>setDataChan: measurement data by UDP to the address and port given, one packet per
 * readytoReceive (see {@link MeasurementSender}), after the startup sequence;</li>
 * <li>closeGui: the GUI exits, so the channel is opened anew for the next one (the emulator serves
 * one connection).</li>
 * </ul>
 * What the test set sends unasked (remote control, errors, events) is sent with {@link #send}.
 */
class CommandChannel {

    private final int port;
    private CommandChannelEmulator emulator;
    private MeasurementSender sender;
    private volatile boolean stopped;
    // Set when the GUI announces its data channel, which it does once connected.
    private volatile boolean guiConnected;

    CommandChannel(int port) {
        this.port = port;
    }

    synchronized void start() throws IOException {
        final CommandChannelEmulator emulator = new CommandChannelEmulator(port, "test-set stand-in");
        final MeasurementSender sender = new MeasurementSender(emulator);
        emulator.addListener("getLicenses", command -> new Command("setLicenses"));
        emulator.addListener("addOption", command -> {
            Command reply = new Command("addOption");
            reply.addProperty("option", command.getProperty("option"));
            reply.addProperty("key", command.getProperty("key"));
            reply.addProperty("status", "badKey");
            return reply;
        });
        emulator.addListener("setDataChan", command -> {
            guiConnected = true;
            try {
                sender.setDataChannel(InetAddress.getByName(command.getProperty("address")),
                        Integer.parseInt(command.getProperty("port")));
            } catch (IOException | NumberFormatException e) {
                System.err.println("Test-set stand-in: bad data channel " + command + ": " + e);
            }
            return null;
        });
        emulator.addListener("readytoReceive", command -> {
            sender.readyToReceive();
            return null;
        });
        emulator.addListener("closeGui", command -> {
            new Thread(this::restart, "test-set stand-in restart").start();
            return null;
        });
        emulator.start();
        guiConnected = false;
        this.emulator = emulator;
        this.sender = sender;
    }

    /** Sends the command to the connected GUI; false when no GUI is connected. */
    synchronized boolean send(Command command) {
        if (!guiConnected) {
            return false;
        }
        emulator.echo(command);
        return true;
    }

    private void restart() {
        try {
            synchronized (this) {
                if (stopped) {
                    return;
                }
                close();
                start();
            }
            System.out.println("Test-set stand-in: GUI closed, command channel open for the next one");
        } catch (Exception e) {
            System.err.println("Test-set stand-in: cannot reopen the command channel: " + e);
        }
    }

    synchronized void stop() throws Exception {
        stopped = true;
        close();
    }

    /**
     * The emulator's acceptor stops only once connected, so a connection is made for it first (one
     * that is already connected leaves this one waiting in the backlog).
     */
    private void close() throws Exception {
        sender.shutdown();
        try {
            new Socket(InetAddress.getLoopbackAddress(), port).close();
        } catch (IOException e) {
            // not listening any more
        }
        emulator.dieDieDie();
    }
}
