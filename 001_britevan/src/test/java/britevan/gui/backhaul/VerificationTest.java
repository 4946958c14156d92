package britevan.gui.backhaul;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import britevan.gui.ELabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.measurement.BackhaulMeasurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.T1Measurement;
import britevan.util.Text;

/**
 * The emulator reports each verification test done, so the T1 verification runs the ROM, RAM
 * and loop tests and shows for each the result of the measurement that followed it.
 */
public class VerificationTest {

    @Test
    public void t1VerificationReportsItsThreeTests() throws Exception {
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Backhaul");
        GuiTestSupport.softkey("T1 Analyzer");
        GuiTestSupport.waitFor("T1 screen", () -> window.getCurrentScreen() instanceof T1Screen);
        GuiTestSupport.softkey("Tests");
        GuiTestSupport.softkey("Verification");
        GuiTestSupport.waitFor("verification screen", () -> window.getCurrentScreen() instanceof DiagnosticsScreen);
        final DiagnosticsScreen diagnostics = (DiagnosticsScreen) window.getCurrentScreen();
        // A result label's text before any test has run, taken before Continue.
        final String untested = diagnostics.tests.getValues()[0].getText();

        // A result is shown while the measurement that gives it is handed on, after this listener
        // has seen that measurement: so the measurement before the one at which a result first
        // shows is the one whose values call for it.
        final String[] expected = new String[VerificationTests.NUMBER_OF_TESTS];
        // A one-element array so the listener can replace the measurement it saw last.
        final BackhaulMeasurement[] previous = new BackhaulMeasurement[1];
        MeasurementListener listener = measurement -> {
            // Continue starts the tests with new result labels.
            ELabel[] values = diagnostics.tests.getValues();
            for (int i = 0; i < values.length; i++) {
                // Only the first change of each label is recorded; later measurements do not
                // overwrite it.
                if (expected[i] == null && previous[0] != null && !untested.equals(values[i].getText())) {
                    // Index 0 is the ROM test, 1 the RAM test and 2 the loop test.
                    expected[i] = i == 0 ? previous[0].getRomTestResult()
                            : i == 1 ? previous[0].getRamTestResult() : previous[0].getSelfTestResult();
                }
            }
            previous[0] = (BackhaulMeasurement) measurement;
        };
        // Registered before Continue so no measurement that gives a result is missed.
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(listener, T1Measurement.class);
        try {
            GuiTestSupport.softkey("Continue");
            // Waits for both the restart softkey and the last test's expected value.
            GuiTestSupport.waitFor("tests done", () -> GuiTestSupport.labels().contains("Restart Verification")
                    && expected[expected.length - 1] != null);
        } finally {
            // Removed even on failure, so the listener does not run during later tests.
            MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(listener, T1Measurement.class);
        }
        assertEquals(Text.Tests_Complete, diagnostics.tests.getWaitMessage().getText());
        ELabel[] values = diagnostics.tests.getValues();
        for (int i = 0; i < values.length; i++) {
            // Each result shown at the end must still be the value from the measurement found for
            // it.
            assertEquals(expected[i], values[i].getText());
        }

        GuiTestSupport.softkey("Return");
        GuiTestSupport.waitFor("T1 screen", () -> window.getCurrentScreen() instanceof T1Screen);
        GuiTestSupport.startAtModeScreen();
    }
}
