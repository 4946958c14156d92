package britevan.gui;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.MeasurementFactory;
import britevan.util.FileSystemHelper;
import britevan.util.StorageDevice;

/**
 * Test helper: starts the GUI once per test JVM in stub mode, as main does (the emulator binds
 * port 5028, so all GUI tests share one application), and drives it with key events posted to the
 * window, which reach GlobalKeyManager as real key presses do.
 */
public final class GuiTestSupport {

    /**
     * Shared by all GUI tests in the JVM and set only once, by start.
     */
    private static MainWindow window;
    private static CommandChannelEmulator emulator;

    private GuiTestSupport() {
    }

    /** Starts the application in stub mode unless it runs, and waits for the mode screen. */
    public static synchronized MainWindow start() throws Exception {
        if (window == null) {
            // Must be set before initializeApplication so the application starts in stub mode.
            System.setProperty("stub", "true");
            window = MainWindow.initializeApplication();
            waitFor("startup complete", () -> MainWindow.serverIOReady
                    && window.getCurrentScreen() instanceof ModeScreen
                    && MeasurementFactory.instance().getCommandProcessor().isStartupComplete());
            // The emulator sits in a private field of the measurement reader, so it is read by
            // reflection.
            emulator = (CommandChannelEmulator) field(MeasurementFactory.instance().getMeasurementReader(), "emulator");
        }
        return window;
    }

    /** Back to the mode screen with the Mode key, as a user starts each job. */
    public static MainWindow startAtModeScreen() throws Exception {
        start();
        // Ctrl+F1 is the Mode key.
        ctrl(KeyEvent.VK_F1);
        waitFor("mode screen", () -> window.getCurrentScreen() instanceof ModeScreen);
        return window;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // 20 s by default.
        waitFor(what, condition, 20000);
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms. The condition is checked before the deadline, so a wait that times
        // out fails the test with an AssertionError.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the event thread has handled everything posted so far. */
    public static void idle() throws Exception {
        // The first flush handles the posted events, then the key manager finishes, then a second
        // flush handles events posted by that handling.
        EventQueue.invokeAndWait(() -> { });
        waitFor("key press handled", () -> !GlobalKeyManager.isKeyPressInProcess());
        EventQueue.invokeAndWait(() -> { });
    }

    public static void key(int keyCode) throws Exception {
        key(keyCode, 0, KeyEvent.CHAR_UNDEFINED);
    }

    public static void key(int keyCode, char keyChar) throws Exception {
        key(keyCode, 0, keyChar);
    }

    public static void ctrl(int keyCode) throws Exception {
        key(keyCode, InputEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
    }

    public static void shift(int keyCode) throws Exception {
        key(keyCode, InputEvent.SHIFT_MASK, KeyEvent.CHAR_UNDEFINED);
    }

    private static void key(int keyCode, int modifiers, char keyChar) throws Exception {
        long when = System.currentTimeMillis();
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // Press and release share one timestamp and use the window as their source.
        queue.postEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, keyChar));
        queue.postEvent(new KeyEvent(window, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, keyChar));
        // Waits so callers see the key's effect at once.
        idle();
    }

    /** Presses the softkey of the left (F1..F7) or right (Shift+F1..F7) menu that shows the label. */
    public static void softkey(String label) throws Exception {
        // The left menu is searched first, so a label shown on both sides presses the left key.
        for (int side = 0; side < 2; side++) {
            MenuPanel panel = side == 0 ? window.getLeftMenuPanel() : window.getRightMenuPanel();
            MenuItem[] items = panel.getMenuItems();
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i] != null && label.equals(plain(items[i].getText()))) {
                    if (side == 0) {
                        // VK_F1 to VK_F7 are consecutive codes, so item i maps to F1 + i.
                        key(KeyEvent.VK_F1 + i);
                    } else {
                        shift(KeyEvent.VK_F1 + i);
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no softkey '" + label + "' in " + labels());
    }

    /** The labels of both menus, line breaks as spaces. */
    public static List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (MenuPanel panel : new MenuPanel[] {window.getLeftMenuPanel(), window.getRightMenuPanel()}) {
            MenuItem[] items = panel.getMenuItems();
            for (int i = 0; items != null && i < items.length; i++) {
                // Empty slots stay as null so list indexes match softkey positions.
                labels.add(items[i] == null ? null : plain(items[i].getText()));
            }
        }
        return labels;
    }

    private static String plain(String text) {
        // Two-line labels compare as one line.
        return text == null ? null : text.replace('\n', ' ').trim();
    }

    /**
     * Records each command of this name that reaches the emulator, keeping the emulator's own
     * reply to it.
     */
    public static List<Command> record(final String commandName) throws Exception {
        final List<Command> received = Collections.synchronizedList(new ArrayList<>());
        // The current listener is read so that recording chains to it instead of replacing its
        // reply.
        Hashtable listeners = (Hashtable) field(emulator, "listeners");
        final CommandChannelEmulator.EmulatorCommandListener previous =
                (CommandChannelEmulator.EmulatorCommandListener) listeners.get(commandName);
        emulator.addListener(commandName, command -> {
            received.add(command);
            // The emulator's own reply, or null when no listener was registered.
            return previous == null ? null : previous.processCommand(command);
        });
        return received;
    }

    /** The value of the key in the last of these commands that holds it, or null. */
    public static String lastSent(List<Command> commands, String key) {
        String value = null;
        // Copied, because iterating a synchronized list needs a lock while the copy is taken under
        // one.
        for (Command c : new ArrayList<>(commands)) {
            // Later commands override earlier values; commands lacking the key keep the earlier
            // value.
            value = c.getProperty(key) != null ? c.getProperty(key) : value;
        }
        return value;
    }

    /** Sends lines from the test set's side of the command channel, ending with a blank line. */
    public static void fromServer(String... lines) {
        String[] command = new String[lines.length + 1];
        System.arraycopy(lines, 0, command, 0, lines.length);
        // The blank line ends the command.
        command[lines.length] = "";
        emulator.echo(command);
    }

    public static CommandChannelEmulator emulator() {
        return emulator;
    }

    /** Puts the stand-in memory card (stubs/card/insert-card.sh) in the PCMCIA and CF slots. */
    public static void insertCard() throws Exception {
        cardScript();
    }

    /** Takes the stand-in memory card out again. */
    public static void removeCard() throws Exception {
        cardScript("remove");
    }

    /**
     * Mounts the stand-in card of this slot (PCMCIA or CF) on its mount directory, as the GUI
     * does, and returns the directory.
     */
    public static File mountCard(int deviceType) throws Exception {
        StorageDevice card = FileSystemHelper.createStorageDevice(deviceType);
        run("mount", card.getDevice(), card.getDirectory());
        return new File(card.getDirectory());
    }

    public static void unmountCard(int deviceType) throws Exception {
        run("umount", FileSystemHelper.createStorageDevice(deviceType).getDevice());
    }

    /** Starts the frame buffer stand-in (stubs/framebuffer) and waits for its /dev/fb0. */
    public static Process startFrameBuffer() throws Exception {
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                stubFile("stubs/framebuffer/FrameBuffer.java").getPath()).inheritIO().start();
        waitFor("/dev/fb0", () -> new File("/dev/fb0").exists() || !process.isAlive());
        if (!process.isAlive()) {
            // exitValue is only available because the process has ended.
            throw new AssertionError("frame buffer stand-in exited with " + process.exitValue());
        }
        return process;
    }

    public static void stopFrameBuffer(Process process) throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Runs stubs/card/insert-card.sh. */
    private static void cardScript(String... args) throws Exception {
        // Run through bash so the script need not be executable.
        List<String> command = new ArrayList<>(Arrays.asList("bash", stubFile("stubs/card/insert-card.sh").getPath()));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    /** A file of the project, found from the working directory or one above it. */
    private static File stubFile(String path) {
        // Walks up to the file system root, so tests may run from a subdirectory.
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, path).isFile()) {
                return new File(dir, path);
            }
        }
        throw new AssertionError("no " + path + " above " + System.getProperty("user.dir"));
    }

    private static void run(String... command) throws Exception {
        // Output goes to the test log; a nonzero exit fails the test.
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new AssertionError(Arrays.asList(command) + " exited with " + exit);
        }
    }

    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField only sees a class's own fields, so superclasses are searched too.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the hierarchy declares the field.
        throw new NoSuchFieldException(name);
    }
}
