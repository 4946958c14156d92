package britevan.gui.backhaul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import britevan.gui.ELabel;
import britevan.gui.GuiTestSupport;
import britevan.gui.MainWindow;
import britevan.util.Text;

/**
 * J7: the emulator reports each verification test done, so the T1 verification runs the ROM, RAM
 * and loop tests and shows their results.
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

        GuiTestSupport.softkey("Continue");
        GuiTestSupport.waitFor("tests done", () -> GuiTestSupport.labels().contains("Restart Verification"));
        assertEquals(Text.Tests_Complete, diagnostics.tests.getWaitMessage().getText());
        ELabel[] values = diagnostics.tests.getValues();
        for (int i = 0; i < values.length; i++) {
            assertTrue(values[i].getText(), Arrays.asList(Text.Pass, Text.Fail).contains(values[i].getText()));
        }

        GuiTestSupport.softkey("Return");
        GuiTestSupport.waitFor("T1 screen", () -> window.getCurrentScreen() instanceof T1Screen);
        GuiTestSupport.startAtModeScreen();
    }
}
