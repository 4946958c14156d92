package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import org.junit.Test;

import britevan.gui.menu.MenuItem;
import britevan.gui.mode.ModeScreen;
import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

/**
 * Errors and events from the test set show their screens. (The lost-connection screen ends
 * the shared connection, so it is not run here.)
 */
public class ErrorEventTest {

    @Test
    public void serverErrorsShowTheirScreens() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        final Screen mode = window.getCurrentScreen();

        // cmdError: the reboot message screen with the error's details; its hidden Cancel key
        // returns to the screen below (the Reboot key is never pressed here).
        GuiTestSupport.fromServer("cmd: cmdError", "errKey: errorTestOnly", "errTopic: spectrum");
        try {
            GuiTestSupport.waitFor("error screen", () -> window.getCurrentScreen() instanceof MessageScreen);
            // Lets the screen finish building before its field is read.
            GuiTestSupport.idle();
            String message = (String) GuiTestSupport.field(window.getCurrentScreen(), "message");
            assertTrue(message, message.contains(Text.REBOOT_MESSAGE_SCREEN_TEXT_1)
                    && message.contains("errKey=errorTestOnly"));
            GuiTestSupport.softkey("Cancel");
            // The same instance, so Cancel popped the screen rather than opening a new mode
            // screen.
            assertSame(mode, window.getCurrentScreen());
        } finally {
            // Its modal keys would lock the next tests out of the Mode key.
            if (window.getCurrentScreen() instanceof MessageScreen) {
                // Screens are popped on the event thread.
                EventQueue.invokeAndWait(window::popScreen);
            }
        }

        // Reverse power protection: the caution screen with the text from the bundle; the Mode key
        // leaves it.
        GuiTestSupport.fromServer("cmd: notifyEvent", "event: rppTripped");
        GuiTestSupport.waitFor("caution screen",
                () -> window.getCurrentScreen() instanceof CautionErrorMessageScreen);
        GuiTestSupport.idle();
        assertEquals(Text.RPP_TRIPPED_TEXT, GuiTestSupport.field(window.getCurrentScreen(), "text"));
        assertFalse(Text.RPP_TRIPPED_TEXT, Text.RPP_TRIPPED_TEXT.contains("***--"));
        // Ctrl+F1 is the Mode key.
        GuiTestSupport.ctrl(KeyEvent.VK_F1);
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
    }

    @Test
    public void hardwareFailureDisablesItsMeasurement() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        // Index 2 is the third left softkey, checked by its label below.
        MenuItem powerMeter = window.getLeftMenuPanel().getMenuItems()[2];
        assertEquals(Text.Power_n_Meter, powerMeter.getText());
        assertTrue(powerMeter.isEnabled());
        try {
            GuiTestSupport.fromServer("cmd: notifyEvent", "event: pwrMeterFailure");
            GuiTestSupport.waitFor("Power Meter disabled", () -> !powerMeter.isEnabled());
            // Pressing the disabled item's key must not leave the mode screen.
            GuiTestSupport.key(KeyEvent.VK_F3);
            assertTrue(window.getCurrentScreen() instanceof ModeScreen);
        } finally {
            // The failure lasts until the GUI restarts; the next tests get the hardware back.
            MeasurementFactory.instance().setLicensesAndWorkingHardware();
            GuiTestSupport.startAtModeScreen();
        }
    }
}
