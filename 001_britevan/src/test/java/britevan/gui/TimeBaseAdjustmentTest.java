package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

import britevan.measurement.Command;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.Text;

/**
 * The emulator answers getRxDacSetting, so the time base adjustment shows the existing and
 * the new DAC setting, and Store makes the new one the existing one.
 */
public class TimeBaseAdjustmentTest {

    /** Index of the old DAC value among the labels of the results table; the new one follows. */
    private static final int OLD_DAC = 4;
    private static final int OLD_DATE = 7;

    @Test
    public void continueShowsDacTableAndStoreKeepsNewSetting() throws Exception {
        final MainWindow window = openTimeBaseScreen();
        assertTrue(TimeFreqRefMeasurementSettings.instance().isInternalGps());

        // Continue works once the GPS is locked with its pulse present.
        for (int attempt = 0; attempt < 5 && texts(window).size() < 12; attempt++) {
            lockGps(window);
            GuiTestSupport.softkey("Continue");
        }
        List<String> table = texts(window);
        assertEquals(Text.Time_Base_DAC_Setting, table.get(OLD_DAC - 1));
        assertEquals(Text.Factory, table.get(OLD_DATE));
        assertFalse(Text.Factory.equals(table.get(OLD_DATE + 1)));
        String newDac = table.get(OLD_DAC + 1);
        Long.parseLong(newDac);

        GuiTestSupport.softkey("Store");
        table = texts(window);
        assertEquals(newDac, table.get(OLD_DAC));
        assertEquals(table.get(OLD_DATE + 1), table.get(OLD_DATE));

        GuiTestSupport.softkey("Finish");
        GuiTestSupport.waitFor("system screen", () -> window.getCurrentScreen() instanceof SystemScreen);
        GuiTestSupport.startAtModeScreen();
    }

    /**
     * With no answer to getRxDacSetting, the call after Continue ends without a response (here
     * interrupted instead of waiting out its minute), and the setup menu stays: Store would
     * send the missing response.
     */
    @Test
    public void unansweredContinueKeepsTheSetupMenu() throws Exception {
        final MainWindow window = openTimeBaseScreen();
        Hashtable listeners = (Hashtable) GuiTestSupport.field(GuiTestSupport.emulator(), "listeners");
        Object answer = listeners.get(Command.GET_RX_DAC_SETTING);
        GuiTestSupport.emulator().addListener(Command.GET_RX_DAC_SETTING, command -> new Command("noReply"));
        final Thread[] eventThread = new Thread[1];
        EventQueue.invokeAndWait(() -> eventThread[0] = Thread.currentThread());
        try {
            boolean waiting = false;
            for (int attempt = 0; attempt < 5 && !waiting; attempt++) {
                lockGps(window);
                Thread press = new Thread(() -> {
                    try {
                        GuiTestSupport.softkey("Continue");
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
                press.start();
                long end = System.currentTimeMillis() + 2000;
                while (!waiting && System.currentTimeMillis() < end) {
                    waiting = Arrays.toString(eventThread[0].getStackTrace()).contains("ResponseGrabber");
                    Thread.sleep(50);
                }
                if (waiting) {
                    eventThread[0].interrupt();
                }
                press.join();
            }
            assertTrue(waiting);
            assertTrue(GuiTestSupport.labels().contains(Text.Continue));
            assertFalse(GuiTestSupport.labels().contains(Text.Store));
        } finally {
            listeners.put(Command.GET_RX_DAC_SETTING, answer);
            GuiTestSupport.key(KeyEvent.VK_L);
            GuiTestSupport.startAtModeScreen();
        }
    }

    /** System > Adjustments > Time Base Adjustment, from the mode screen. */
    private static MainWindow openTimeBaseScreen() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.ctrl(KeyEvent.VK_F4);
        GuiTestSupport.softkey("Adjustments");
        GuiTestSupport.softkey("Time Base Adjustment");
        GuiTestSupport.waitFor("time base screen", () -> window.getCurrentScreen() instanceof TimeBaseAdjustmentScreen);
        return window;
    }

    /**
     * The stub's GPS reports change at random every 5 s, so a locked report with its pulse
     * present is handled here as the program handles each report.
     */
    private static void lockGps(MainWindow window) throws Exception {
        EventQueue.invokeAndWait(() -> {
            window.updateStateAndDisplay(gpsReport(0));
            window.updateStateAndDisplay(gpsReport(1));
        });
    }

    /** A GPS report with valid data and the given pulse-per-second state. */
    private static TimeFreqRefMeasurement gpsReport(int pps) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int value : new int[] {1, 200003, 367, 49999, 51324, 6, pps, 1, 0, 1}) {
                out.writeInt(value);
            }
            return TimeFreqRefMeasurement.unpack(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the labels shown, in the order of the results table. */
    private static List<String> texts(MainWindow window) {
        List<String> texts = new ArrayList<>();
        collect(window.getInstalledDisplay(), texts);
        return texts;
    }

    private static void collect(Component component, List<String> texts) {
        if (component instanceof JLabel) {
            texts.add(((JLabel) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, texts);
            }
        }
    }
}
