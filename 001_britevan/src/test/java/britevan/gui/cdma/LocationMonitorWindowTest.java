/*
 * Opens the spectrum screen and goes to the Level/ Location menu, then subscribes a listener to
 * time/frequency-reference measurements on the shared reader before opening the location window.
 * The listener and the polling check share a three-slot array, locked on the array itself, so the
 * check compares the window with the packet the listener saw last. The listener is removed in
 * finally whether or not the window check passes. The same softkey is then pressed again, and the
 * window singleton must be gone.
 */
package britevan.gui.cdma;

import static org.junit.Assert.assertNull;

import java.awt.EventQueue;

import org.junit.Test;

import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.spectrum.SpectrumScreen;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementReader;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.util.Text;

/**
 * Level/Location > Show GPS Location opens the location window, which shows the position
 * of the latest time/frequency-reference packet when GPS is locked and "Acquiring" with the
 * satellite count when not; pressing it again closes the window.
 */
public class LocationMonitorWindowTest {

    @Test
    public void showGpsLocationShowsTheLatestFix() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
        GuiTestSupport.softkey("Spectrum Analyzer");
        GuiTestSupport.waitFor("spectrum screen", () -> window.getCurrentScreen() instanceof SpectrumScreen);
        GuiTestSupport.softkey("Level/ Location");

        // received, locked, satellites of the latest packet
        final int[] packet = new int[3];
        MeasurementListener listener = m -> {
            TimeFreqRefMeasurement t = (TimeFreqRefMeasurement) m;
            // Locking keeps the three slots consistent, so a reader never pairs the lock flag of
            // one packet with the satellite count of another.
            synchronized (packet) {
                packet[1] = t.getGpsDataValid();
                packet[2] = t.getNumSatellite();
                packet[0]++;
            }
        };
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, TimeFreqRefMeasurement.class);
        try {
            GuiTestSupport.softkey("Show GPS Location");
            GuiTestSupport.waitFor("location window", () -> LocationMonitorWindow.instance() != null
                    && LocationMonitorWindow.instance().isShowing());
            // At least one packet must arrive first, so the comparison below never runs against
            // the array's initial zeros.
            GuiTestSupport.waitFor("time/frequency-reference packet", () -> {
                synchronized (packet) {
                    return packet[0] > 0;
                }
            });
            GuiTestSupport.waitFor("window showing the packet", () -> {
                final String[][] shown = new String[2][];
                try {
                    // The window's strings are read on the event thread and then compared with the
                    // packet outside it.
                    EventQueue.invokeAndWait(() -> {
                        shown[0] = LocationMonitorWindow.instance().getMessageStrings();
                        shown[1] = LocationMonitorWindow.instance().getValueStrings();
                    });
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                synchronized (packet) {
                    int satellites = packet[2];
                    // A lock flag of 1 means the window lists Latitude as its first label and the
                    // satellite count as its fifth value.
                    if (packet[1] == 1) {
                        return Text.Latitude.equals(shown[0][0]) && String.valueOf(satellites).equals(shown[1][4]);
                    }
                    // Without a lock, the count is spelled out: 0 and 1 get their own texts, while
                    // 5 gives "5 " followed by the satellites-tracked text.
                    String tracked = satellites == 0 ? Text.zero_Satellites_Tracked
                            : satellites == 1 ? Text.one_Satellite_Tracked
                            : satellites + " " + Text.satellites_Tracked;
                    // The value column must also be null, since an unlocked window shows only
                    // messages.
                    return shown[1] == null && Text.Acquiring_GPS_Signaldotdotdot.equals(shown[0][0])
                            && tracked.equals(shown[0][1]);
                }
            }, 12000);
        } finally {
            // The listener is removed before the window is closed, so it never outlives this test.
            reader.removeMeasurementListener(listener, TimeFreqRefMeasurement.class);
        }

        GuiTestSupport.softkey("Show GPS Location");
        GuiTestSupport.idle();
        // A null instance shows that closing the window also clears its singleton.
        assertNull(LocationMonitorWindow.instance());
        GuiTestSupport.startAtModeScreen();
    }
}
