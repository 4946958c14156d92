/*
 * Runs a daemon thread that the first setDataChannel call starts; that call also opens the UDP
 * socket, while later calls only redirect the packets. readyToReceive sets a flag that awaitReady
 * clears, so each grant releases one packet, and grants made while one is still pending merge into
 * one. Between grants the loop polls every 20 ms until a packet is due and built. shutdown clears
 * running, wakes the waiting thread and closes the socket, which ends both loops; if the thread
 * was never started, it only clears running.
 */
package britevan.stub.instrument;

import britevan.measurement.ACPMeasurementGenerator;
import britevan.measurement.ChannelScannerMeasurementGenerator;
import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.DistanceToFaultMeasurementGenerator;
import britevan.measurement.E1MeasurementGenerator;
import britevan.measurement.InsertionLossMeasurementGenerator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementGenerator;
import britevan.measurement.OnePortInsertionLossMeasurementGenerator;
import britevan.measurement.PowerMeterMeasurementGenerator;
import britevan.measurement.PowerSupplyMeasurementGenerator;
import britevan.measurement.ReturnLossMeasurementGenerator;
import britevan.measurement.SigGenMeasurementGenerator;
import britevan.measurement.SpectrumMeasurementGenerator;
import britevan.measurement.T1MeasurementGenerator;
import britevan.measurement.TimeFreqRefMeasurementGenerator;
import britevan.measurement.cdma.CdmaMeasurementGenerator;
import britevan.measurement.cdma.CdmaOverAirMeasurementGenerator;
import britevan.measurement.umts.UMTSMeasurementGenerator;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends measurement packets, built by the GUI's own generators
 * (MeasurementGenerator.generateMeasurementDataInputStream), to the GUI's data channel: one packet
 * for each readytoReceive, time/frequency reference every 5 s, power supply every 3 s and, in
 * between, the active measurement (setActive) unless paused or in single mode, as
 * StubMeasurementReader does in stub mode. Before the first packet it announces the startup
 * sequence, as StubMeasurementReader does.
 */
class MeasurementSender extends Thread {

    private static final long ACTIVE_INTERVAL = 100;

    private final CommandChannelEmulator emulator;
    private final Map<String, MeasurementGenerator> generators = new HashMap<>();
    private final TimeFreqRefMeasurementGenerator timeFreqRefGenerator = new TimeFreqRefMeasurementGenerator();
    private final MeasurementGenerator powerSupplyGenerator = new PowerSupplyMeasurementGenerator();
    private DatagramSocket socket;
    private volatile InetAddress address;
    private volatile int port;
    private volatile boolean running = true;
    private boolean ready;

    MeasurementSender(CommandChannelEmulator emulator) {
        super("test-set stand-in measurements");
        setDaemon(true);
        this.emulator = emulator;
        timeFreqRefGenerator.setRandomMode(true);
        ReturnLossMeasurementGenerator returnLossGenerator = new ReturnLossMeasurementGenerator();
        returnLossGenerator.setCommandChannelEmulator(emulator);
        generators.put(MeasurementFactory.MEASUREMENT_NAME_SPECTRUM, new SpectrumMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_RETURNLOSS, returnLossGenerator);
        generators.put(MeasurementFactory.MEASUREMENT_NAME_TWO_PORT_INSERTIONLOSS, new InsertionLossMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_ONE_PORT_INSERTIONLOSS, new OnePortInsertionLossMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_CDMA, new CdmaMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_CDMA_OA, new CdmaOverAirMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_POWER_METER, new PowerMeterMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_CHANNEL_SCANNER, new ChannelScannerMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_T1ANALYZER, new T1MeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_E1ANALYZER, new E1MeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_SIGNAL_GENERATOR, new SigGenMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_UMTS, new UMTSMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_ACP, new ACPMeasurementGenerator());
        generators.put(MeasurementFactory.MEASUREMENT_NAME_DTF, new DistanceToFaultMeasurementGenerator());
    }

    /** Sets where the packets go; the first call starts the sender. */
    synchronized void setDataChannel(InetAddress address, int port) throws IOException {
        this.address = address;
        this.port = port;
        System.out.println("Test-set stand-in: measurement data to " + address.getHostAddress() + ":" + port);
        if (socket == null) {
            socket = new DatagramSocket();
            start();
        }
    }

    synchronized void readyToReceive() {
        ready = true;
        notifyAll();
    }

    synchronized void shutdown() {
        running = false;
        notifyAll();
        if (socket != null) {
            socket.close();
        }
    }

    private synchronized boolean awaitReady() {
        while (running && !ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                // shutdown() ends the wait
            }
        }
        ready = false;
        return running;
    }

    public void run() {
        emulator.echo(new Command("notifyEvent", "event", "startupInProcess"));
        emulator.echo(new Command("setActive"));
        emulator.echo(new Command("notifyEvent", "event", "startupComplete"));

        long nextTimeFreqRef = 0;
        long nextPowerSupply = 0;
        long nextActive = 0;
        while (awaitReady()) {
            byte[] packet = null;
            while (running && packet == null) {
                long now = System.currentTimeMillis();
                String type = emulator.getActiveMeasurement();
                MeasurementGenerator active = type == null ? null : generators.get(type);
                try {
                    if (emulator.isPaused()) {
                        // nothing while paused
                    } else if (now >= nextTimeFreqRef) {
                        nextTimeFreqRef = now + 5000;
                        packet = packet(timeFreqRefGenerator, MeasurementFactory.MEASUREMENT_NAME_GPS);
                    } else if (now >= nextPowerSupply) {
                        nextPowerSupply = now + 3000;
                        packet = packet(powerSupplyGenerator, MeasurementFactory.MEASUREMENT_NAME_POWER_SUPPLY);
                    } else if (active != null && !emulator.inSingleMode() && now >= nextActive) {
                        nextActive = now + ACTIVE_INTERVAL;
                        packet = packet(active, type);
                    }
                    if (packet == null) {
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    System.err.println("Test-set stand-in: no measurement data: " + e);
                }
            }
            try {
                if (packet != null) {
                    socket.send(new DatagramPacket(packet, packet.length, address, port));
                }
            } catch (IOException e) {
                if (running) {
                    System.err.println("Test-set stand-in: cannot send measurement data: " + e);
                }
            }
        }
    }

    /** The packet as the generator writes it (its buffer, whose tail the receiver does not read). */
    private static byte[] packet(MeasurementGenerator generator, String name) throws IOException {
        DataInputStream in = generator.generateMeasurementDataInputStream(name);
        byte[] packet = new byte[in.available()];
        in.readFully(packet);
        return packet;
    }
}
