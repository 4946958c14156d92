package britevan.measurement;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import britevan.gui.GuiTestSupport;

/**
 * J31: measurements from a test set arrive as UDP datagrams. The reader announces its port with
 * setDataChan on the running application's command channel and fires each packet's measurement.
 */
public class UDPMeasurementReaderTest {

    @Test
    public void datagramFromGeneratorIsFiredToListener() throws Exception {
        // The reader reaches its command processor through the registered factory.
        GuiTestSupport.start();
        List<Command> dataChannels = GuiTestSupport.record("setDataChan");
        final List<Measurement> received = Collections.synchronizedList(new ArrayList<>());
        UDPMeasurementReader reader = new UDPMeasurementReader();
        reader.addMeasurementListener(received::add, TimeFreqRefMeasurement.class);
        reader.start();
        try (DatagramSocket sender = new DatagramSocket()) {
            GuiTestSupport.waitFor("setDataChan", () -> !dataChannels.isEmpty());
            Command dataChannel = dataChannels.get(0);
            assertEquals("udp", dataChannel.getProperty("type"));
            int port = (int) dataChannel.getLong("port");

            TimeFreqRefMeasurementGenerator generator = new TimeFreqRefMeasurementGenerator();
            // A packet of an unknown type is dropped and the reader goes on receiving.
            send(sender, port, generator.generateMeasurementDataInputStream("noSuchType"));
            send(sender, port, generator.generateMeasurementDataInputStream(MeasurementFactory.MEASUREMENT_NAME_GPS));

            GuiTestSupport.waitFor("measurement fired", () -> !received.isEmpty(), 5000);
            TimeFreqRefMeasurement measurement = (TimeFreqRefMeasurement) received.get(0);
            assertEquals(6, measurement.getNumSatellite());
            assertEquals(367, measurement.getCurrentLatitude());
            assertEquals(49999, measurement.getCurrentLogitude());
            assertEquals(1, received.size());
        } finally {
            reader.stop();
        }
    }

    private static void send(DatagramSocket sender, int port, DataInputStream packet) throws Exception {
        byte[] data = new byte[packet.available()];
        packet.readFully(data);
        sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
}
