package britevan.stub.instrument;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import britevan.gui.MainWindow;
import britevan.gui.PowerSupplyMonitor;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.PowerSupplyMeasurementGenerator;

import com.telvizo.BritevanGuiSetup.RemoteMain;
import com.telvizo.BritevanGuiSetup.Text;
import com.telvizo.BritevanGuiSetup.ToroMain;

/**
 * The launcher and the GUI against the test-set stand-in. Both GUIs use port 5028 (the GUI knows
 * no other), so the launched one is gone before the one started here connects: hence the fixed
 * order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StandInTest {

    private final List<Object> handled = new ArrayList<>();

    /**
     * The launcher checks version.htm, downloads the GUI files and starts the GUI from where
     * the user saved it.
     */
    @Test
    public void a_launcherDownloadsAndStartsTheGui() throws Exception {
        // AWT's own file dialog, as where no GTK is installed: it closes cleanly when hidden
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        File served = TestSetStandIn.defaultFolder();
        TestSetStandIn standIn = new TestSetStandIn(served);
        standIn.startWebServer(TestSetStandIn.DEFAULT_HTTP_PORT);
        standIn.startCommandChannel();
        File dir = Files.createTempDirectory("launcher").toFile();
        File jar = new File(dir, "egclient.jar");
        // as with java -jar BritevanGuiSetup.jar: the GUI's classes come from the downloaded jar
        String classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", new File(RemoteMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        try {
            RemoteMain.main(new String[] {"-server", "127.0.0.1", "-gui", "127.0.0.1", "-jar", jar.getPath(),
                    "-jimi", new File(dir, "JimiProClasses.zip").getPath(), "-console"});
            press("OK");
            press("Yes"); // the test set is this machine
            press("Yes"); // download the GUI jar
            assertEquals(Text.get("fileSaveDialogTitle"), closeFileDialog("chosen.jar").getTitle());
            press("Yes"); // download JimiProClasses.zip
            closeFileDialog(null);
            // a launched GUI announces its data channel once connected to the test set
            waitFor("GUI output in the launcher's console",
                    () -> shownText().contains("Receiving measurements on UDP port"));
            assertArrayEquals(Files.readAllBytes(new File(served, "egclient.jar").toPath()), Files.readAllBytes(new File(dir, "chosen.jar").toPath()));
        } finally {
            System.setProperty("java.class.path", classPath);
            for (ProcessHandle gui : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
                gui.destroy();
                gui.onExit().get();
            }
            standIn.stop();
        }
    }

    /**
     * The GUI without -Dstub shows the power supply the stand-in sends by UDP. Remote control
     * from the test set's side: `remote` typed on the stand-in's console makes the GUI remote; the
     * L key sends `local`, which the test set answers, and the GUI is local again.
     */
    @Test
    public void b_guiReadsThePowerSupplyByUdpAndTakesRemoteControl() throws Exception {
        final TestSetStandIn standIn = new TestSetStandIn(TestSetStandIn.defaultFolder());
        standIn.startCommandChannel();
        System.setProperty("server", "127.0.0.1");
        System.setProperty("localAddress", "127.0.0.1");
        final MainWindow window = MainWindow.initializeApplication();
        // the stand-in's first power supply packet comes from a generator like this one (same seed)
        PowerSupplyMeasurement first = PowerSupplyMeasurement.unpack(new PowerSupplyMeasurementGenerator().generatePayloadDataInputStream());
        int battery = first.getIntegerReadingValue(PowerSupplyMeasurement.BATTERY);
        int percent = first.getIntegerReadingValue(PowerSupplyMeasurement.PERCENT_CHARGE);
        waitFor("battery " + battery + " at " + percent + "%",
                () -> PowerSupplyMonitor.instance().getBatteryBean(battery).getPercentCharge() == percent);

        PipedOutputStream console = new PipedOutputStream();
        final BufferedReader input = new BufferedReader(new InputStreamReader(new PipedInputStream(console)));
        Thread reader = new Thread(() -> {
            try {
                standIn.readConsole(input);
            } catch (IOException e) {
                // console closed
            }
        });
        reader.start();
        console.write("cmd: remote\n\n".getBytes("US-ASCII"));
        console.flush();
        waitFor("remote control", () -> !window.isLocal());
        EventQueue.invokeAndWait(() -> { });
        long when = System.currentTimeMillis();
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        queue.postEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_L, 'l'));
        queue.postEvent(new KeyEvent(window, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.VK_L, 'l'));
        waitFor("local control", window::isLocal);
        console.close();
    }

    /**
     * A test set that serves no version.htm: the launcher goes on as for a missing version,
     * here to its check for the Xerces file the Toro GUI needs, and on to the GUI.
     */
    @Test
    public void c_launcherGoesOnWithoutVersionHtm() throws Exception {
        TestSetStandIn standIn = new TestSetStandIn(Files.createTempDirectory("www").toFile());
        standIn.startWebServer(TestSetStandIn.DEFAULT_HTTP_PORT);
        File dir = Files.createTempDirectory("launcher").toFile();
        File jar = new File(dir, TestSetStandIn.GUI_JAR);
        File jimi = new File(dir, "JimiProClasses.zip");
        Files.copy(new File(TestSetStandIn.defaultFolder(), jar.getName()).toPath(), jar.toPath());
        Files.copy(new File(TestSetStandIn.defaultFolder(), jimi.getName()).toPath(), jimi.toPath());
        try {
            ToroMain.main(new String[] {"-server", "127.0.0.1", "-gui", "127.0.0.1", "-jar", jar.getPath(),
                    "-jimi", jimi.getPath(), "-xerces", new File(dir, "xerces.jar").getPath(), "-console"});
            press("OK");
            press("Yes"); // the test set is this machine
            waitFor("the Xerces prompt", () -> shownText().contains(Text.get("messageXercesMissing")));
            press("No");
            press("OK"); // no Xerces file
            waitFor("the GUI started", () -> ProcessHandle.current().children().count() > 0);
        } finally {
            for (ProcessHandle gui : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
                gui.destroy();
                gui.onExit().get();
            }
            standIn.stop();
        }
    }

    private void press(String text) throws Exception {
        AbstractButton button = find(() -> {
            for (Window window : Window.getWindows()) {
                AbstractButton b = window.isShowing() ? button(window, text) : null;
                if (b != null && !handled.contains(b)) {
                    return b;
                }
            }
            return null;
        }, "button " + text);
        handled.add(button);
        EventQueue.invokeLater(button::doClick);
        Window window = SwingUtilities.getWindowAncestor(button);
        if (window instanceof Dialog) {
            hideAgain(window);
        }
    }

    private FileDialog closeFileDialog(String file) throws Exception {
        FileDialog dialog = find(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof FileDialog && window.isVisible() && !handled.contains(window)) {
                    return (FileDialog) window;
                }
            }
            return null;
        }, "file dialog");
        handled.add(dialog);
        Thread.sleep(300);
        if (file != null) {
            EventQueue.invokeAndWait(() -> dialog.setFile(file));
        }
        EventQueue.invokeLater(() -> dialog.setVisible(false));
        hideAgain(dialog);
        return dialog;
    }

    /**
     * A modal dialog shown off the event thread misses a hide that comes before its event loop
     * starts and then waits, hidden, for ever; hiding it again ends that wait (a no-op otherwise).
     */
    private static void hideAgain(Window dialog) throws Exception {
        Thread.sleep(300);
        EventQueue.invokeAndWait(() -> dialog.setVisible(false));
    }

    private static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton inner = c instanceof Container ? button((Container) c, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static String shownText() {
        StringBuilder text = new StringBuilder();
        for (Window window : Window.getWindows()) {
            appendText(window, text);
        }
        return text.toString();
    }

    private static void appendText(Container container, StringBuilder text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextComponent) {
                text.append(((JTextComponent) c).getText());
            } else if (c instanceof JLabel) {
                text.append(((JLabel) c).getText());
            } else if (c instanceof Container) {
                appendText((Container) c, text);
            }
        }
    }

    private static <T> T find(Supplier<T> what, String name) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (T found = what.get(); ; found = what.get()) {
            if (found != null) {
                return found;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + name);
            }
            Thread.sleep(50);
        }
    }

    private static void waitFor(String name, Supplier<Boolean> condition) throws Exception {
        find(() -> condition.get() ? Boolean.TRUE : null, name);
    }
}
