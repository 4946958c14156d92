/*
 * Walks the System screen's menus from the mode screen: opening the screen by either key, the
 * statistics pages, listing and installing options, the display test, formatting the card and
 * saving an IP address. Expected page contents come from the emulator's own replies, got by
 * calling its registered command listener directly. The checks search the rendered HTML for exact
 * table cells or list items. openSystemMenu restarts at the mode screen on each call, and
 * backToModeScreen presses Back at most five times, so each test ends where the next one begins.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.ListScreen;
import britevan.gui.mode.ModeScreen;
import britevan.manufacturing.DisplayTestScreen;
import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.MeasurementFactory;
import britevan.util.FileSystemHelper;
import britevan.util.KeyValuePair;
import britevan.util.Text;
import britevan.util.TextMessage;

/**
 * The System key opens SystemScreen, whose menus open the system screens; each returns
 * with its Back key.
 */
public class SystemScreenTest {

    /** Ctrl+F4 and Ctrl+. open one SystemScreen (a second press adds none); Back returns. */
    @Test
    public void systemKeyOpensOneSystemScreenAndBackReturns() throws Exception {
        MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.ctrl(KeyEvent.VK_F4);
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
        // Stack depth after the first key; the second System key must leave it unchanged.
        int depth = window.getScreenStack().size();
        GuiTestSupport.ctrl(KeyEvent.VK_PERIOD);
        assertEquals(depth, window.getScreenStack().size());
        // The first softkey label is System Stats and the seventh is Back.
        assertEquals("System Stats", GuiTestSupport.labels().get(0));
        assertEquals("Back", GuiTestSupport.labels().get(6));
        GuiTestSupport.softkey("Back");
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);

        // Ctrl+. alone also opens the System screen from the mode screen.
        GuiTestSupport.ctrl(KeyEvent.VK_PERIOD);
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
        GuiTestSupport.softkey("Back");
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
    }

    /**
     * Instrument Info shows the test set's model, serial number and host ID; Rev Info lists
     * every component and revision of the emulator's getVersionInfo reply.
     */
    @Test
    public void statisticsShowTheInstrumentAndItsComponents() throws Exception {
        MainWindow window = openSystemMenu("System Stats");
        GuiTestSupport.softkey("Instrument Info");
        assertTrue(window.getCurrentScreen() instanceof SystemStatisticsScreen);
        String instrument = pageText(window.getCurrentScreen());
        MeasurementFactory factory = MeasurementFactory.instance();
        // Model, serial and host must each be non-null and appear as the content of a 70%-wide
        // cell.
        for (String value : new String[] {factory.getModel(), factory.getSerial(), factory.getHost()}) {
            assertTrue(instrument, value != null && instrument.contains("<td width=\"70%\">" + value + "</td>"));
        }
        GuiTestSupport.softkey("Back");

        GuiTestSupport.softkey("Rev Info");
        assertTrue(window.getCurrentScreen() instanceof SystemStatisticsScreen);
        String page = pageText(window.getCurrentScreen());
        // The page heading joins the statistics and Rev Info titles with " -- ".
        assertTrue(page, page.contains(Text.System_Statistics + " -- " + Text.Rev_Info));

        // The reply pairs each cmp key with the ver key of the same suffix, for example cmp2 with
        // ver2. Each component's server name and version must appear together in one row.
        Command reply = reply("getVersionInfo");
        int components = 0;
        for (KeyValuePair pair : reply.getProperties()) {
            if (pair.getKey().startsWith("cmp")) {
                String version = reply.getProperty("ver" + pair.getKey().substring(3));
                assertTrue(page, page.contains("<td width=\"40%\">" + Text.getServerName(pair.getValue())
                        + "</td><td width=\"60%\">" + version + "</td>"));
                components++;
            }
        }
        // Requires at least one component, so the loop cannot pass without checking anything.
        assertTrue(components > 0);
        backToModeScreen(window);
    }

    /**
     * Installed Options lists the emulator's options; Install Option offers an option not yet
     * installed, whose key entry sends addOption and shows the result.
     */
    @Test
    public void optionsListInstalledOptionsAndInstallAnOption() throws Exception {
        MainWindow window = openSystemMenu("Options");
        GuiTestSupport.softkey("Installed Options");
        assertTrue(window.getCurrentScreen() instanceof InstalledOptionsScreen);
        String page = pageText(window.getCurrentScreen());
        int options = 0;
        // Every option property of the getOptionList reply must appear as a list item starting
        // with its value and " -- ".
        for (KeyValuePair pair : reply("getOptionList").getProperties()) {
            if (pair.getKey().startsWith("option")) {
                assertTrue(page, page.contains("<li>" + pair.getValue() + " -- "));
                options++;
            }
        }
        assertTrue(options > 0);
        GuiTestSupport.softkey("Back");
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);

        // Recorded before installing, so the single addOption sent is caught.
        List<Command> addOption = GuiTestSupport.record("addOption");
        GuiTestSupport.softkey("Install Option");
        assertTrue(window.getCurrentScreen() instanceof ListScreen);
        // Select takes the option selected in the list; the screen's option field then gives the
        // order code to expect.
        GuiTestSupport.softkey("Select");
        assertTrue(window.getCurrentScreen() instanceof InstallOptionScreen);
        InstallableOption option = (InstallableOption) GuiTestSupport.field(window.getCurrentScreen(), "option");
        // Opens key entry; the key typed is "12".
        GuiTestSupport.softkey("Install Option");
        GuiTestSupport.key(KeyEvent.VK_1, '1');
        GuiTestSupport.key(KeyEvent.VK_2, '2');
        GuiTestSupport.softkey("Ok");
        GuiTestSupport.waitFor("license result", () -> window.getCurrentScreen() instanceof InstallOptionScreen.LicenseResultScreen);
        assertEquals(1, addOption.size());
        // addOption carries the order code as option and the typed digits as key.
        assertEquals(option.getOrderCode(), addOption.get(0).getProperty("option"));
        assertEquals("12", addOption.get(0).getProperty("key"));
        String result = ((InstallOptionScreen.LicenseResultScreen) window.getCurrentScreen()).ft_content();
        assertTrue(result, result.contains(Text.SCREEN_INSTALL_OPTION_CONFIRM_SUCCESS));
        GuiTestSupport.softkey("Finish");
        backToModeScreen(window);
    }

    /** Display Test fills the screen with a colour until a key is pressed, then returns. */
    @Test
    public void displayTestShowsAColourAndReturns() throws Exception {
        MainWindow window = openSystemMenu("Adjustments");
        GuiTestSupport.softkey("Display Test");
        assertTrue(window.getCurrentScreen() instanceof DisplayTestScreen);
        GuiTestSupport.softkey("Red");
        // Red installs a full-screen Glue of that colour in the window's fullscreenComponent
        // field.
        Object fullscreen = GuiTestSupport.field(window, "fullscreenComponent");
        assertTrue(fullscreen instanceof Glue);
        assertEquals(Color.red, GuiTestSupport.field(fullscreen, "color"));
        // Any key clears the full-screen component and leaves the display test screen current.
        GuiTestSupport.key(KeyEvent.VK_5, '5');
        assertEquals(null, GuiTestSupport.field(window, "fullscreenComponent"));
        assertTrue(window.getCurrentScreen() instanceof DisplayTestScreen);
        GuiTestSupport.softkey("Back");
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
        backToModeScreen(window);
    }

    /** Format PCMCIA, once confirmed, formats the card in the slot and says so. */
    @Test
    public void formatEmptiesTheCard() throws Exception {
        GuiTestSupport.insertCard();
        try {
            // A file is written first, so an empty listing afterwards shows that formatting
            // removed it.
            File card = GuiTestSupport.mountCard(FileSystemHelper.PCMCIA);
            Files.write(new File(card, "old.xls").toPath(), new byte[] {1});
            // Unmounted before the GUI formats, so the test does not hold the card mounted.
            GuiTestSupport.unmountCard(FileSystemHelper.PCMCIA);

            final MainWindow window = openSystemMenu("Media Manager");
            GuiTestSupport.softkey("Format PCMCIA");
            GuiTestSupport.waitFor("confirmation", () -> window.getCurrentScreen() instanceof FormatMessageScreen.ConfirmMessageScreen);
            GuiTestSupport.softkey("Yes");
            GuiTestSupport.waitFor("card formatted", () -> window.getCurrentScreen() instanceof FormatMessageScreen
                    && TextMessage.MEDIA_CARD_FORMAT_SUCCESS.equals(((MessageScreen) window.getCurrentScreen()).getHTMLRenderer().getText()));

            card = GuiTestSupport.mountCard(FileSystemHelper.PCMCIA);
            try {
                // Zero entries means the format left nothing on the card.
                assertEquals(0, card.list().length);
            } finally {
                GuiTestSupport.unmountCard(FileSystemHelper.PCMCIA);
            }
            GuiTestSupport.softkey("Ok");
            backToModeScreen(window);
        } finally {
            // Removed even if a check fails, so later tests start with the slot empty.
            GuiTestSupport.removeCard();
        }
    }

    /**
     * IP Admin: a changed address is saved to system.ini on the flash (its registry directory made
     * as README says); the restart that Save offers is declined.
     */
    @Test
    public void ipAddressIsSavedToTheFlash() throws Exception {
        // made climbs to the highest missing ancestor of registry. For example, if only / exists,
        // made ends at /flash, and the finally block removes registry, egServer and flash in that
        // order.
        File registry = new File("/flash/egServer/registry");
        File made = registry;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        // Creates registry and any missing parent.
        registry.mkdirs();
        File ini = new File(registry, "system.ini");
        try {
            final MainWindow window = openSystemMenu("IP Admin");
            GuiTestSupport.softkey("IP Address");
            GuiTestSupport.waitFor("address editor", () -> window.getCurrentScreen() instanceof AlphaEditScreen);
            GuiTestSupport.softkey("Clear");
            // A dot maps to VK_PERIOD and a digit d to VK_0 + d; for example, '3' gives VK_3.
            for (char c : "10.1.2.3".toCharArray()) {
                GuiTestSupport.key(c == '.' ? KeyEvent.VK_PERIOD : KeyEvent.VK_0 + c - '0', c);
            }
            GuiTestSupport.softkey("Ok");
            // Save writes system.ini and then offers a restart; the file is checked while that
            // prompt is shown.
            GuiTestSupport.softkey("Save");
            GuiTestSupport.waitFor("restart offered", () -> window.getCurrentScreen() instanceof MessageScreen
                    && Text.Need_To_Restart.equals(((MessageScreen) window.getCurrentScreen()).getHTMLRenderer().getText()));
            // The address must be stored quoted under IPADDR.
            assertTrue(Files.readAllLines(ini.toPath()).contains("IPADDR=\"10.1.2.3\""));
            GuiTestSupport.softkey("No");
            backToModeScreen(window);
        } finally {
            ini.delete();
            // Deletes from registry upward and stops at the first directory that existed before,
            // so directories that were already there are kept.
            for (File dir = registry; !dir.equals(made.getParentFile()); dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }

    /** From the mode screen, System key, then the left button that opens the named menu. */
    static MainWindow openSystemMenu(String menu) throws Exception {
        // Starts from the mode screen on each call, whatever screen the previous test left.
        MainWindow window = GuiTestSupport.startAtModeScreen();
        GuiTestSupport.ctrl(KeyEvent.VK_F4);
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
        GuiTestSupport.softkey(menu);
        return window;
    }

    /** Back keys down to the mode screen. */
    static void backToModeScreen(MainWindow window) throws Exception {
        // Stops after five presses; the assert below then fails if the mode screen has not been
        // reached.
        for (int i = 0; i < 5 && !(window.getCurrentScreen() instanceof ModeScreen); i++) {
            GuiTestSupport.softkey("Back");
        }
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
    }

    private static String pageText(Screen screen) throws Exception {
        // Reads the screen's private htmlRenderer field.
        return ((HTMLRenderer) GuiTestSupport.field(screen, "htmlRenderer")).getText();
    }

    /** The emulator's own reply to a command of this name. */
    private static Command reply(String commandName) throws Exception {
        // The emulator keeps one listener per command name. Calling its processCommand with a bare
        // command gives the reply to compare against.
        Hashtable listeners = (Hashtable) GuiTestSupport.field(GuiTestSupport.emulator(), "listeners");
        CommandChannelEmulator.EmulatorCommandListener listener =
                (CommandChannelEmulator.EmulatorCommandListener) listeners.get(commandName);
        return listener.processCommand(new Command(commandName));
    }
}
