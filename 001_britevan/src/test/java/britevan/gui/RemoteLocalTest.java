/*
 * Drives the GUI into remote control by a server command and back to local with the L key. It
 * checks that remote shows the remote label, disables every right-hand softkey and locks out the
 * Mode key, and that local restores them on the same screen. The setActive echoes are drained
 * before remote starts, so no pending echo can load another screen while in remote. The finally
 * block returns the window to local control so that tests run after this one do not start in
 * remote.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import britevan.gui.menu.MenuItem;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.CommandProcessor;
import britevan.measurement.MeasurementFactory;

/** The test set takes remote control and the L key hands it back. */
public class RemoteLocalTest {

    @Test
    public void remoteDisablesRightSoftkeysAndLocalKeyRestoresThem() throws Exception {
        GuiTestSupport.start();
        // The emulator echoes each setActive the screens send; in remote an echo loads its screen.
        final List<Command> sent = GuiTestSupport.record("setActive");
        // Synchronized because the listener may be called off the test thread while waitFor polls
        // the size.
        final List<Command> echoed = Collections.synchronizedList(new ArrayList<>());
        final CommandListener echoes = echoed::add;
        final CommandProcessor processor = MeasurementFactory.instance().getCommandProcessor();
        // Registered before startAtModeScreen so that each setActive sent on the way to the
        // spectrum screen can be matched by its echo.
        processor.addCommandListener("setActive", echoes);
        final MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.softkey("Spectrum Analyzer/ Tools");
        GuiTestSupport.softkey("Spectrum Analyzer");
        GuiTestSupport.waitFor("spectrum screen", () -> window.getCurrentScreen() instanceof MeasurementScreen);
        final Screen screen = window.getCurrentScreen();
        final Component remoteLabel = (Component) GuiTestSupport.field(window, "remoteLabel");
        try {
            // Only once every recorded setActive has its echo is the echo listener removed and
            // remote entered. This way no echo is still on its way to load a screen in remote.
            GuiTestSupport.waitFor("setActive echoes back", () -> !sent.isEmpty() && echoed.size() == sent.size());
            processor.removeCommandListener("setActive", echoes);
            GuiTestSupport.fromServer("cmd: remote");
            GuiTestSupport.waitFor("remote label", remoteLabel::isVisible);
            GuiTestSupport.idle();
            assertFalse(window.isLocal());
            // No right-hand item may be both present and enabled while in remote.
            assertEquals("right softkeys enabled in remote", 0, enabledRightSoftkeys(window));

            // In remote the Mode key is locked out too.
            GuiTestSupport.ctrl(KeyEvent.VK_F1);
            // Ctrl+F1 is the Mode key here; the screen captured before remote must still be
            // current.
            assertSame(screen, window.getCurrentScreen());

            // Recording starts before the L key so that the single local command it sends is
            // caught.
            List<Command> local = GuiTestSupport.record("local");
            GuiTestSupport.key(KeyEvent.VK_L, 'l');
            GuiTestSupport.waitFor("local sent", () -> local.size() == 1);
            GuiTestSupport.waitFor("local control back", () -> window.isLocal() && !remoteLabel.isVisible());
            GuiTestSupport.idle();
            assertTrue(enabledRightSoftkeys(window) > 0);
            assertSame(screen, window.getCurrentScreen());
        } finally {
            // Reached with the window still in remote only if a check failed. The server command
            // restores local, and idle lets queued GUI work settle.
            if (!window.isLocal()) {
                GuiTestSupport.fromServer("cmd: local");
                GuiTestSupport.waitFor("local", window::isLocal);
                GuiTestSupport.idle();
            }
        }
    }

    /**
     * Counts right-hand softkeys that exist and are enabled. Empty slots come back null and are
     * skipped, so an all-empty or all-disabled panel gives 0.
     */
    private static int enabledRightSoftkeys(MainWindow window) {
        int enabled = 0;
        for (MenuItem item : window.getRightMenuPanel().getMenuItems()) {
            if (item != null && item.isEnabled()) {
                enabled++;
            }
        }
        return enabled;
    }
}
