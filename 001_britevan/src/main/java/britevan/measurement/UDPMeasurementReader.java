package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Reads measurements sent by the test set as UDP datagrams, one measurement per datagram. The
 * socket is bound in doStart, and its port is announced with setDataChan. Before each receive the
 * reader tells the test set it is ready for the next packet.
 * <p>
 * Datagram layout (see MeasurementGenerator.generateMeasurementDataInputStream): int 0x7FFE7FFE,
 * short version, short message number, a length byte and 23 name bytes, the payload, short
 * checksum, int 0x7FFD7FFD.
 */
public class UDPMeasurementReader extends MeasurementReader
{
    private static final Logger logger = LogManager.getLogger(UDPMeasurementReader.class);

    private static final int START_MAGIC = 0x7FFE7FFE;
    private static final int END_MAGIC = 0x7FFD7FFD;
    private static final int MEASUREMENT_NAME_SIZE = 23;
    /** Largest payload a UDP datagram can carry. */
    private static final int MAX_PACKET_SIZE = 65507;

    /** True while the reader waits for a packet. */
    private static volatile boolean receiveInProcess;

    private DatagramSocket socket;
    private Receiver receiver;

    /**
     * Binds nothing; the socket is opened by doStart.
     */
    public UDPMeasurementReader()
    {
    }

    /**
     * @return true while the reader is waiting for a packet
     */
    public static boolean isReceiveInProcess()
    {
        return receiveInProcess;
    }

    protected void doStart()
    {
        if (receiver != null)
            throw new IllegalArgumentException("Already started");
        try
        {
            socket = new DatagramSocket();
        }
        catch (IOException e)
        {
            logger.error("Couldn't open the measurement data socket", e);
            // The receiver stays null after this failure, so a later doStop throws "Not started".
            return;
        }
        // The port is announced before the receiver thread starts.
        MeasurementFactory.instance().getCommandProcessor().setDataChannel(
                NetworkUtils.getLocalAddress().getHostAddress(), socket.getLocalPort());
        if (logger.isInfoEnabled())
            logger.info("Receiving measurements on UDP port " + socket.getLocalPort());
        receiver = new Receiver();
        receiver.start();
    }

    protected void doStop()
    {
        if (receiver == null)
            throw new IllegalArgumentException("Not started");
        receiver.shutdown();
        receiver = null;
    }

    /**
     * Each datagram holds one whole measurement, so the reader keeps no state between packets.
     */
    public void resetDataChannel()
    {
    }

    /**
     * Unpacks one datagram and fires its measurement. A packet with a wrong start or end marker,
     * or of an unknown type, is logged and dropped.
     */
    private void handlePacket(DatagramPacket packet) throws IOException
    {
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));

        int startMagic = in.readInt();
        if (startMagic != START_MAGIC)
        {
            logger.warn("Dropping packet with bad start marker 0x" + Integer.toHexString(startMagic));
            return;
        }
        in.readShort(); // interface version
        in.readShort(); // message number
        int nameLength = in.readUnsignedByte();
        byte[] nameBytes = new byte[MEASUREMENT_NAME_SIZE];
        in.readFully(nameBytes);
        // The length is clamped to 23 and all 23 name bytes are always consumed, so the payload
        // starts at byte 32.
        String name = new String(nameBytes, 0, Math.min(nameLength, MEASUREMENT_NAME_SIZE), "US-ASCII");

        // The payload is read from the stream here, so the end marker is checked only after the
        // measurement is built; a bad end marker drops an already unpacked measurement.
        Measurement measurement = MeasurementFactory.instance().createMeasurement(name, in);

        in.readShort(); // checksum
        // A packet cut short makes a read throw EOFException, which run logs before going on to
        // the next packet.
        int endMagic = in.readInt();
        if (endMagic != END_MAGIC)
        {
            logger.warn("Dropping '" + name + "' packet with bad end marker 0x" + Integer.toHexString(endMagic));
            return;
        }
        if (logger.isDebugEnabled())
            logger.debug("Received '" + name + "' measurement, " + packet.getLength() + " bytes");
        fireMeasurementReceived(measurement);
    }

    private class Receiver extends Thread
    {
        private volatile boolean running = true;

        Receiver()
        {
            super("UDPMeasurementReader");
            setDaemon(true);
        }

        public void run()
        {
            // One buffer serves every packet; it is safe because handlePacket finishes before the
            // next receive.
            DatagramPacket packet = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
            while (running && !socket.isClosed())
            {
                try
                {
                    readyToReceive();
                    receiveInProcess = true;
                    try
                    {
                        // receive shrinks the length to the last packet's size, so it is reset
                        // each time or larger packets would be cut.
                        packet.setLength(MAX_PACKET_SIZE);
                        socket.receive(packet);
                    }
                    finally
                    {
                        // Cleared in finally so that a failed or aborted receive never leaves the
                        // flag set.
                        receiveInProcess = false;
                    }
                    handlePacket(packet);
                }
                catch (IOException e)
                {
                    // Closing the socket in shutdown ends a pending receive this way.
                    if (running)
                        logger.error("Error receiving measurement", e);
                }
                catch (Exception e)
                {
                    // Catching everything here keeps the thread alive after a listener or factory
                    // throws.
                    logger.error("Error firing measurement", e);
                }
            }
        }

        void shutdown()
        {
            // running is cleared before the close, so the IOException from the aborted receive is
            // not logged as an error.
            running = false;
            socket.close();
        }
    }
}
