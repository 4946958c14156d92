/*
 * Starts the GUI and checks the live status it shows. One test takes the first power-supply packet
 * and waits until the status bar's battery monitor reports that packet's charge for the battery it
 * names. The other takes the first time/frequency-reference packet and waits for the GPS footers
 * and dot colour that match it. Each listener keeps only the first packet and is removed in
 * finally. The display may update after the packet arrives, so the checks poll with waitFor.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementReader;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.Text;

/** The GUI starts in stub mode as main does and shows the mode screen with live status. */
public class StartTest {

    @Test
    public void startShowsModeScreenAndPowerSupplyStatus() throws Exception {
        MainWindow window = GuiTestSupport.start();
        GuiTestSupport.idle();
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
        assertEquals("Mode", window.getLeftMenuPanel().getMenu().getTitle());
        // Right after start, the splash that ModeScreen provides is the window's installed
        // display.
        assertSame(ModeScreen.getSplashScreen(), window.getInstalledDisplay());

        // The next power-supply packet of the stub reader: its charge is what the status bar's
        // battery icon for the battery it names shows.
        final int[] packet = new int[2];
        MeasurementListener listener = m -> {
            synchronized (packet) {
                // packet[0], the battery number, doubles as the filled flag. It stays 0 until a
                // packet names a nonzero battery, and later packets are ignored after that.
                if (packet[0] == 0) {
                    // The charge is stored before the battery number, and under the same lock the
                    // waiter uses, so a nonzero flag always comes with its charge.
                    packet[1] = m.getIntegerReadingValue(PowerSupplyMeasurement.PERCENT_CHARGE);
                    packet[0] = m.getIntegerReadingValue(PowerSupplyMeasurement.BATTERY);
                }
            }
        };
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, PowerSupplyMeasurement.class);
        try {
            GuiTestSupport.waitFor("power-supply packet", () -> {
                synchronized (packet) {
                    return packet[0] != 0;
                }
            });
        } finally {
            reader.removeMeasurementListener(listener, PowerSupplyMeasurement.class);
        }
        PowerSupplyIndicator indicator = ((StatusBar) window.getStatusHandler()).getPowerSupplyIndicator();
        PowerSupplyMonitor monitor = (PowerSupplyMonitor) GuiTestSupport.field(indicator, "monitor");
        // Polls until the monitor's bean for that battery shows the same percentage. The message
        // carries both numbers in case the wait fails.
        GuiTestSupport.waitFor("battery " + packet[0] + " showing " + packet[1] + "%",
                () -> monitor.getBatteryBean(packet[0]).getPercentCharge() == packet[1]);
    }

    @Test
    public void timeFreqRefPacketSetsGpsFooters() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        final boolean[] packet = new boolean[2];
        MeasurementListener listener = m -> {
            synchronized (packet) {
                // packet[0] marks the first packet as taken; packet[1] records whether its
                // GPS-data-valid value was nonzero.
                if (!packet[0]) {
                    packet[1] = ((TimeFreqRefMeasurement) m).getGpsDataValid() != 0;
                    packet[0] = true;
                }
            }
        };
        MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
        reader.addMeasurementListener(listener, TimeFreqRefMeasurement.class);
        try {
            GuiTestSupport.waitFor("time/frequency-reference packet", () -> {
                synchronized (packet) {
                    return packet[0];
                }
            });
        } finally {
            reader.removeMeasurementListener(listener, TimeFreqRefMeasurement.class);
        }
        // Valid GPS data gives the locked text on the left. The right footer is the label of the
        // selected time/frequency reference.
        String left = packet[1] ? Text.GPS_Locked : Text.GPS_Unlocked;
        String right = TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().getSelectedValue().getLabel();
        // The window's GPS dot colour must also equal the right panel's.
        GuiTestSupport.waitFor("GPS footers", () -> left.equals(window.getLeftMenuPanel().getFooter())
                && right.equals(window.getRightMenuPanel().getFooter())
                && window.getGpsDotColor().equals(window.getRightMenuPanel().getGpsDotColor()));
    }
}
