package britevan.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.Test;

import britevan.gui.menu.ListScreen;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Platform;
import britevan.util.Text;

/**
 * With a screen-saver delay chosen in System > Display Settings, the backlight goes off after
 * that idle time, with a countdown in the status bar, and any key turns it back on; F8 steps the
 * brightness.
 */
public class BacklightAutoDimmerTest {

    /**
     * Waits through at least the 15 s delay, so no key may be pressed meanwhile.
     */
    @Test
    public void backlightGoesOffAfterTheScreenSaverDelayAndOnAtAKey() throws Exception {
        MainWindow window = SystemScreenTest.openSystemMenu("Display Settings");
        // The power source of the stub changes at random, so both delays get the shortest value.
        chooseShortestDelay("Scr Save (Battery)");
        chooseShortestDelay("Scr Save (Ext DC)");
        // 15000 ms is the shortest delay offered below Disabled.
        assertEquals(15000, SystemMeasurementSettings.instance().getBacklightAutoDimBattery().intValue());
        assertEquals(15000, SystemMeasurementSettings.instance().getBacklightAutoDimAC().intValue());
        SystemScreenTest.backToModeScreen(window);
        try {
            assertTrue(Platform.isDisplayBacklightEnabled());
            GuiTestSupport.waitFor("countdown", () -> status(window).startsWith("Backlight turning off in "));
            // The default 20 s wait would leave little margin over the 15 s delay and its
            // countdown, so this one waits 25 s.
            GuiTestSupport.waitFor("backlight off", () -> !Platform.isDisplayBacklightEnabled(), 25000);
            GuiTestSupport.waitFor("off text", () -> Text.Backlight_automatically_turned_off.equals(status(window)));

            // Any key wakes the backlight; a digit is used here.
            GuiTestSupport.key(KeyEvent.VK_5, '5');
            assertTrue(Platform.isDisplayBacklightEnabled());
            GuiTestSupport.waitFor("status cleared", () -> "".equals(status(window)));
        } finally {
            // Both delays are reset even on failure, so later tests in this JVM don't run with a
            // 15 s screen saver.
            SystemMeasurementSettings.instance().getBacklightAutoDimBattery().send(0);
            SystemMeasurementSettings.instance().getBacklightAutoDimAC().send(0);
        }
    }

    /** F8 steps the brightness through its five levels, wrapping from the brightest to off. */
    @Test
    public void backlightKeyStepsThroughTheBrightnessLevels() throws Exception {
        GuiTestSupport.startAtModeScreen();
        int initial = Platform.getDisplayBrightness();
        try {
            int[] seen = new int[5];
            for (int i = 0; i < seen.length; i++) {
                GuiTestSupport.key(KeyEvent.VK_F8);
                seen[i] = Platform.getDisplayBrightness();
            }
            // Sorted because the starting brightness decides where the cycle begins; five presses
            // visit each level once either way.
            Arrays.sort(seen);
            assertArrayEquals(new int[] {0, 50, 120, 180, 255}, seen);
        } finally {
            // Restored because the GUI is shared by later tests.
            Platform.setDisplayBrightness(initial);
        }
    }

    /** Opens the delay's list, steps down from Disabled to the first delay and selects it. */
    private static void chooseShortestDelay(String button) throws Exception {
        // Returns the already running window without restarting it.
        MainWindow window = GuiTestSupport.start();
        GuiTestSupport.softkey(button);
        assertTrue(window.getCurrentScreen() instanceof ListScreen);
        // One step down from Disabled reaches the shortest delay.
        GuiTestSupport.key(KeyEvent.VK_DOWN);
        GuiTestSupport.softkey("Select");
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
    }

    private static String status(MainWindow window) {
        try {
            StatusBar statusBar = (StatusBar) GuiTestSupport.field(window, "statusBar");
            // Reads private fields by reflection; chunk 0 holds the status text.
            return ((ELabel) GuiTestSupport.field(statusBar, "statusLabel")).getChunk(0);
        } catch (Exception e) {
            // Unchecked, so the method can be used inside waitFor conditions.
            throw new AssertionError(e);
        }
    }
}
