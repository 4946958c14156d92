/*
 * Runs calibrations on the return loss, one port and two port insertion loss screens against the
 * emulator, checking the panels shown, the events received and that later traces report a valid
 * calibration. calibrate serves the first two tests. It waits for one live trace, registers a
 * Received listener for notifyEvent, and steps through the open, short and load panels,
 * recognising each by its heading. It then checks the five events in order, five fresh traces and
 * the Calibrated label. Listeners on the measurement reader and command processor are removed in
 * finally blocks, so none stays behind for later tests.
 */
package britevan.gui.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import org.junit.Test;

import britevan.gui.DynamicLabel;
import britevan.gui.FixedPanel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.gui.MessageScreen;
import britevan.gui.Screen;
import britevan.gui.insertionloss.OnePortInsertionLossScreen;
import britevan.gui.insertionloss.ReturnLossScreen;
import britevan.gui.insertionloss.TwoPortInsertionLossScreen;
import britevan.gui.menu.MenuItem;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.CommandProcessor;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.OnePortInsertionLossMeasurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.util.Text;

/**
 * The emulator answers each calibration step with the event the step waits for, so a
 * calibration runs through its panels and back to the measurement.
 */
public class CalibrationTest {

    @Test
    public void returnLossCalibrationRunsOpenShortLoadAndTraceIsCalibrated() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Return Loss");
        final Screen returnLoss = calibrate(window, ReturnLossScreen.class, ReturnLossMeasurement.class,
                ReturnLossMeasurement::isValidCalibration);
        try {
            // The finished calibration takes no more errors: a failed single shows the program's
            // error screen over the return loss screen, not a calibration failure.
            GuiTestSupport.fromServer("cmd: cmdError", "errCmd: single", "errKey: errorTestOnly");
            GuiTestSupport.waitFor("error screen", () -> window.getCurrentScreen() instanceof MessageScreen);
            GuiTestSupport.idle();
            // The error screen's private message field must contain the reboot text.
            String message = (String) GuiTestSupport.field(window.getCurrentScreen(), "message");
            assertTrue(message, message.contains(Text.REBOOT_MESSAGE_SCREEN_TEXT_1));
            // Cancel must bring back the very same return loss screen instance, not a new one.
            GuiTestSupport.softkey("Cancel");
            assertSame(returnLoss, window.getCurrentScreen());
        } finally {
            // Its modal keys would lock the next tests out of the Mode key.
            if (window.getCurrentScreen() instanceof MessageScreen) {
                // popScreen runs on the event thread, where screen changes are made.
                EventQueue.invokeAndWait(window::popScreen);
            }
        }
        GuiTestSupport.startAtModeScreen();
    }

    @Test
    public void onePortCalibrationRunsOpenShortLoadAndTraceIsCalibrated() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("One Port Insertion Loss");
        // On this screen Calibrate sits under the Freq/ Calibrate menu.
        GuiTestSupport.softkey("Freq/ Calibrate");
        calibrate(window, OnePortInsertionLossScreen.class, OnePortInsertionLossMeasurement.class,
                OnePortInsertionLossMeasurement::isValidCalibration);
        GuiTestSupport.startAtModeScreen();
    }

    /**
     * Calibrate on the loss screen: the open, short and load panels, each continued, then the
     * screen again, its traces calibrated and saying so.
     */
    private static <T extends Measurement> Screen calibrate(final MainWindow window, final Class<? extends Screen> screen,
            Class<T> type, Predicate<T> calibrated) throws Exception {
        GuiTestSupport.waitFor("loss screen", () -> screen.isInstance(window.getCurrentScreen()));
        final Screen lossScreen = window.getCurrentScreen();
        // The calibration is started only after one trace of the type has arrived.
        traces(type, 1);
        // Registered before Calibrate is pressed, so the first event, rlCalStarted, is not missed.
        final Received events = new Received("notifyEvent", "event");
        try {
            GuiTestSupport.softkey("Calibrate");
            // Each wait checks the heading as well as a softkey, so the next Continue press
            // reaches the new panel rather than the previous one.
            GuiTestSupport.waitFor("open panel", () -> GuiTestSupport.labels().contains("Continue")
                    && Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_CONNECT1.equals(heading(window)));
            GuiTestSupport.softkey("Continue");
            GuiTestSupport.waitFor("short panel", () -> GuiTestSupport.labels().contains("Back")
                    && Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT1.equals(heading(window)));
            GuiTestSupport.softkey("Continue");
            GuiTestSupport.waitFor("load panel", () -> GuiTestSupport.labels().contains("Continue")
                    && Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT1.equals(heading(window)));
            GuiTestSupport.softkey("Continue");
            // The screen returns on the event thread; the events reach this listener on the reader's.
            GuiTestSupport.waitFor("back at the loss screen", () -> window.getCurrentScreen() == lossScreen
                    && events.values.size() == 5);
            assertEquals(Arrays.asList("rlCalStarted", "rlCalOpenComplete", "rlCalShortComplete",
                    "rlCalLoadComplete", "rlCalComputeComplete"), events.values);
        } finally {
            // Removes the command listener even when a wait or assertion fails.
            events.stop();
        }
        // Mode 1 made the stub trace uncalibrated; only the computed calibration makes it
        // calibrated again.
        for (T trace : traces(type, 5)) {
            assertTrue(calibrated.test(trace));
        }
        GuiTestSupport.idle();
        // After idle, the DynamicLabel texts of the installed display must include
        // Text.Calibrated.
        assertTrue(texts(window.getInstalledDisplay()).contains(Text.Calibrated));
        return lossScreen;
    }

    @Test
    public void twoPortNormalizeRunsToItsEndAndTheLossScreenIsBack() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Antenna/ Cable");
        GuiTestSupport.softkey("Two Port Insertion Loss");
        GuiTestSupport.waitFor("two port screen", () -> window.getCurrentScreen() instanceof TwoPortInsertionLossScreen);
        final Screen twoPort = window.getCurrentScreen();
        traces(TwoPortInsertionLossMeasurement.class, 1);
        GuiTestSupport.softkey("Normalize");
        // Continue counts only once it is enabled and the calibrate screen is current, which
        // happens after ilCalStarted; the first right menu item may be null.
        GuiTestSupport.waitFor("continue enabled by ilCalStarted", () -> {
            MenuItem continueButton = window.getRightMenuPanel().getMenuItems()[0];
            return window.getCurrentScreen() instanceof TwoPortInsertionLossCalibrateScreen
                    && continueButton != null && continueButton.isEnabled();
        });
        GuiTestSupport.softkey("Continue");
        // The same two port screen instance must come back after Continue.
        GuiTestSupport.waitFor("back at two port", () -> window.getCurrentScreen() == twoPort);
        GuiTestSupport.startAtModeScreen();
    }

    /**
     * Waits for the next traces of the type. A calibration is started on a live trace, as a user
     * does; the stub reader idles for a while when no measurement was active.
     */
    private static <T extends Measurement> List<T> traces(final Class<T> type, final int count) throws Exception {
        // A Vector, because the listener adds traces while the wait reads the size from another
        // thread.
        final List<T> traces = new Vector<>();
        MeasurementListener listener = m -> traces.add(type.cast(m));
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(listener, type);
        try {
            GuiTestSupport.waitFor("traces", () -> traces.size() >= count);
        } finally {
            MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(listener, type);
        }
        // The returned copy may hold more than count traces, if more arrived before the listener
        // was removed.
        return new ArrayList<>(traces);
    }

    /** The first line of the instruction panel shown. */
    private static String heading(MainWindow window) {
        // Takes the first FixedPanel found depth first and returns the private text of the first
        // element in its private labels Vector. Returns null when there is no panel or it has no
        // labels.
        FixedPanel panel = find(window.getInstalledDisplay(), FixedPanel.class);
        try {
            Vector labels = panel == null ? null : (Vector) GuiTestSupport.field(panel, "labels");
            return labels == null || labels.isEmpty() ? null : (String) GuiTestSupport.field(labels.elementAt(0), "text");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first and pre-order: the component itself is tested before its children, and the first
     * match wins; null if none.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers DynamicLabel texts in depth-first order, building a new list at each level and
     * merging it into the parent's list.
     */
    private static List<String> texts(Component component) {
        List<String> texts = new ArrayList<>();
        if (component instanceof DynamicLabel) {
            texts.add(((DynamicLabel) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /** The given property of each command of one name the GUI receives. */
    private static class Received implements CommandListener {
        final List<String> values = Collections.synchronizedList(new ArrayList<>());
        private final String commandName;
        private final String property;

        Received(String commandName, String property) {
            this.commandName = commandName;
            this.property = property;
            processor().addCommandListener(commandName, this);
        }

        public void commandReceived(Command command) {
            values.add(command.getProperty(property));
        }

        void stop() {
            processor().removeCommandListener(commandName, this);
        }
    }

    /**
     * The command processor that Received registers with and unregisters from.
     */
    private static CommandProcessor processor() {
        return MeasurementFactory.instance().getCommandProcessor();
    }
}
