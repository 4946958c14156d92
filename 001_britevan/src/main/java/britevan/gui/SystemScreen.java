package britevan.gui;

import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.ListScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.mode.ModeScreen;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueButton;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.DefaultEListModel;
import britevan.manufacturing.DisplayTestScreen;
import britevan.manufacturing.KeyboardTestScreen;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.NetworkConfiguration;
import britevan.measurement.PowerSupplyMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.FileSystemHelper;
import britevan.util.LocaleManager;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Screen of the System key. Each button of the left menu opens its menu on the right: system
 * statistics, options, adjustments and tests, display settings, the media manager (print screen
 * and save data setup, card format) and the network settings (IP admin). Back, in the last slot,
 * returns to the screen below.
 */
public class SystemScreen extends Screen {

    private static final Logger logger = LogManager.getLogger(SystemScreen.class);

    /**
     * True from installScreen to uninstallScreen. Screens pushed from here leave it set, so the
     * System key opens no second SystemScreen while one is on the stack.
     */
    private static boolean active = false;

    /**
     * @return true while a SystemScreen is installed
     */
    public static boolean isActive() {
        return active;
    }

    public void installScreen(ScreenManager manager) {
        super.installScreen(manager);
        // Set after the base install and cleared before the base uninstall.
        active = true;
        manager.installLeftMenu(createLeftMenu(manager));
        manager.installDisplay(ModeScreen.getSplashScreen());
    }

    public void uninstallScreen(ScreenManager manager) {
        active = false;
        super.uninstallScreen(manager);
    }

    private Menu createLeftMenu(ScreenManager manager) {
        return new Menu(Text.System, new MenuItem[] {
            new SimpleMenuButton(
                Text.System_n_Stats,
                getContextString("stats"),
                createStatsMenu(manager)),
            new SimpleMenuButton(
                Text.Options,
                getContextString("options"),
                createOptionsMenu(manager)),
            new SimpleMenuButton(
                Text.Adjustments,
                getContextString("adjustments"),
                createAdjustmentsMenu()),
            new SimpleMenuButton(
                Text.Display_n_Settings,
                getContextString("displaySettings"),
                createDisplaySettingsMenu()),
            new SimpleMenuButton(
                Text.Media_n_Manager,
                getContextString("media"),
                createMediaMenu()),
            new SimpleMenuButton(
                Text.IP_Admin,
                getContextString("ipAdmin"),
                createIpAdminMenu()),
            createBackButton() });
    }

    private Menu createStatsMenu(ScreenManager manager) {
        // The battery statistics lead on to battery reconditioning, hence its arrow.
        return new Menu(Text.System_Stats, new MenuItem[] {
            createStatsButton(manager, SystemStatisticsScreen.INSTRUMENT),
            createStatsButton(manager, SystemStatisticsScreen.MEMORY),
            createStatsButton(manager, SystemStatisticsScreen.REVISION),
            ScreenButton.newPushingButtonWithArrow(
                SystemStatisticsScreen.getStatisticName(SystemStatisticsScreen.BATTERY),
                new SystemStatisticsScreen(manager, SystemStatisticsScreen.BATTERY)) });
    }

    /**
     * Each statistics screen is built once, with the menu, and reused on every press.
     */
    private MenuItem createStatsButton(ScreenManager manager, int type) {
        return ScreenButton.newPushingButton(
            SystemStatisticsScreen.getStatisticName(type),
            new SystemStatisticsScreen(manager, type));
    }

    private Menu createOptionsMenu(ScreenManager manager) {
        InstalledOptionsScreen installedOptionsScreen = new InstalledOptionsScreen(manager);
        // The 12 V DC bias output can only be switched once its option is installed.
        MenuItem dcOutButton = null;
        // Checked when the menu is built; an option installed later shows this button only once
        // the System screen is installed again.
        if (MeasurementFactory.instance().isDcBiasOptionAvailable()) {
            dcOutButton = new MultiStateActuatorButton(
                PowerSupplyMeasurementSettings.instance().getDcOut(), getContextString("options.dcOut"));
        }
        return new Menu(Text.Options, new MenuItem[] {
            ScreenButton.newPushingButton(Text.Installed_n_Options, installedOptionsScreen),
            ScreenButton.newPushingButton(Text.Installable_n_Options, new FactoryInstallableOptionsScreen(manager)),
            createInstallOptionButton(installedOptionsScreen),
            ScreenButton.newPushingButton(Text.Install_n_Info, new InstallOptionScreen()),
            dcOutButton });
    }

    /**
     * Lists the options that can still be installed; the one chosen is shown in an
     * InstallOptionScreen, where its license key is entered.
     */
    private MenuItem createInstallOptionButton(final ListOptionScreen optionScreen) {
        return new PushButton(Text.Install_n_Option, getContextString("options.install"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asked for at each press, since an option may have been installed meanwhile.
                InstallableOption[] options = optionScreen.getInstallableList();
                // -1 selects nothing when there is no installable option, since index 0 would not
                // exist.
                getScreenManager().pushScreen(new ListScreen(
                    new DefaultEListModel(options),
                    options.length > 0 ? 0 : -1,
                    new ItemSelectionListener() {
                        public void itemSelected(ItemSelectionEvent event) {
                            // Pushed on top of the list, so leaving the install screen returns to
                            // the list.
                            getScreenManager().pushScreen(
                                new InstallOptionScreen((InstallableOption) event.getValue()));
                        }
                    },
                    Text.Install_n_an_Option,
                    new DefaultEListCellRenderer()));
            }
        });
    }

    private Menu createAdjustmentsMenu() {
        return new Menu(Text.Adjustments, new MenuItem[] {
            ScreenButton.newPushingButton(Text.Time_Base_n_Adjustment, new TimeBaseAdjustmentScreen()),
            ScreenButton.newPushingButton(Text.Display_n_Test, new DisplayTestScreen()),
            ScreenButton.newPushingButton(Text.Keyboard_n_Test, new KeyboardTestScreen()) });
    }

    private Menu createDisplaySettingsMenu() {
        SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
        MenuItem knobTypeButton = new MultiStateActuatorButton(settings.getRPGType(), getContextString("knobType"));
        // Replaces the label the button takes from its actuator.
        knobTypeButton.setText(Text.Knob_Type);
        MenuItem unitsButton = new MultiStateActuatorButton(settings.getDtfUnits(), getContextString("units"));
        unitsButton.setText(Text.Feet_slash_Meter);
        // Changing the language asks for a restart of the GUI, so the button is only offered when
        // asked for.
        MenuItem languageButton = null;
        // Only the exact value "true" adds the button; no property or any other value leaves it
        // out.
        if ("true".equals(System.getProperty("showLanguageButton"))) {
            languageButton = new ListActuatorButton(LocaleManager.getLocaleActuator(), getContextString("language"));
        }
        // The screen saver delays are the actuators BacklightAutoDimmer reads for battery and for
        // external DC.
        return new Menu(Text.Display_n_Settings, new MenuItem[] {
            new ListActuatorButton(settings.getBacklightAutoDimBattery(), getContextString("screenSaverBattery")),
            new ListActuatorButton(settings.getBacklightAutoDimAC(), getContextString("screenSaverAC")),
            knobTypeButton,
            unitsButton,
            languageButton });
    }

    private Menu createMediaMenu() {
        SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
        return new Menu(Text.Media_Manager, new MenuItem[] {
            createFileSetupButton(
                Text.Print_n_Screen_n_Setup,
                Text.Print_Screen,
                getContextString("printScreenSetup"),
                settings.getScreenAutoNameFile(),
                settings.getScreenFileLocation(),
                SystemMeasurementSettings.KEY_SYSTEM_SCREEN_FILE_EXISTS,
                settings.getScreenFileExists()),
            createFileSetupButton(
                Text.Save_Data_n_Setup,
                Text.Save_Data,
                getContextString("dataSetup"),
                settings.getDataAutoNameFile(),
                settings.getDataFileLocation(),
                SystemMeasurementSettings.KEY_SYSTEM_DATA_FILE_EXISTS,
                settings.getDataFileExists()),
            createFormatButton(Text.Format_n_PCMCIA, FileSystemHelper.PCMCIA),
            createFormatButton(Text.Format_n_CF, FileSystemHelper.CF) });
    }

    /**
     * Submenu for the file name mode (auto, user, ask), the card the files go to and what to do
     * when the file exists.
     */
    private MenuItem createFileSetupButton(String text, String title, String context,
                                           ListActuator autoNameFile, ListActuator fileLocation,
                                           String fileExistsKey, final LongActuator fileExists) {
        // The selected entry is read from the settings under fileExistsKey, and a selection sends
        // its list index to fileExists, so the order of getFileExistsOptions sets the stored
        // values.
        ListButton fileExistsButton = new ListButton(
            Text.If_File_n_Existsdotdotdot,
            context + ".fileExists",
            new DefaultEListModel(FileSystemHelper.getFileExistsOptions()),
            SystemMeasurementSettings.instance(),
            fileExistsKey,
            new ItemSelectionListener() {
                public void itemSelected(ItemSelectionEvent event) {
                    fileExists.send(event.getIndex());
                }
            });
        // ListButton draws the choice on the third line, below a one-line label; this label takes
        // two lines, so the choice is only shown (highlighted) in the list the button opens.
        fileExistsButton.setDrawSelectedItem(false);
        SubMenuButton button = new SubMenuButton(text, context, new Menu(title, new MenuItem[] {
            new MultiStateActuatorButton(autoNameFile, context + ".autoName"),
            new MultiStateActuatorButton(fileLocation, context + ".location"),
            fileExistsButton }));
        // Back replaces the default cancel title of the submenu.
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    /**
     * A new FormatMessageScreen for each press: it asks to confirm, formats the card and shows
     * the result.
     */
    private MenuItem createFormatButton(String text, final int deviceType) {
        return new PushButton(text, getContextString("media.format"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // deviceType picks which card, PCMCIA or CF, is formatted.
                getScreenManager().pushScreen(new FormatMessageScreen(
                    Text.Media_Format_HTMLMessage, true, MessageScreen.TYPE_OK, deviceType));
            }
        });
    }

    private Menu createIpAdminMenu() {
        // The value buttons, the DHCP toggle and Save all share this configuration, so Save stores
        // what the others changed.
        final NetworkConfiguration configuration = NetworkConfiguration.create();
        final Value dhcp = configuration.getDhcpEnabled();
        final PushButton dhcpButton = new PushButton(dhcp.getLabel(), getContextString("ipAdmin.dhcp"));
        dhcpButton.setBodyText(dhcp.booleanValue() ? Text.On : Text.Off);
        dhcpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button keeps no state of its own; the text is read back from the value after
                // the change, so it shows what the configuration holds.
                configuration.setDhcpEnabled(!dhcp.booleanValue());
                dhcpButton.setBodyText(dhcp.booleanValue() ? Text.On : Text.Off);
                // The body text changed after the button was painted, so it is repainted
                // explicitly.
                dhcpButton.repaint();
            }
        });
        return new Menu(Text.IP_Admin, new MenuItem[] {
            new ValueButton(getContextString("ipAdmin.hostname"), configuration.getHostname()),
            new ValueButton(getContextString("ipAdmin.address"), configuration.getIpAddress()),
            new ValueButton(getContextString("ipAdmin.gateway"), configuration.getGateway()),
            new ValueButton(getContextString("ipAdmin.netmask"), configuration.getSubnetMask()),
            dhcpButton,
            createSaveNetworkButton(configuration) });
    }

    /**
     * Stores the network settings; they take effect after a reboot, which is offered.
     */
    private MenuItem createSaveNetworkButton(final NetworkConfiguration configuration) {
        return new PushButton(Text.Save, getContextString("ipAdmin.save"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    configuration.saveChanges();
                    // The restart is offered only after a successful save; on IOException the
                    // failure is only logged and no prompt appears.
                    RestartScreen.promptForRestart(RestartScreen.reboot);
                } catch (IOException ex) {
                    logger.error("Unable to save network configuration " + configuration, ex);
                }
            }
        });
    }

    private MenuItem createBackButton() {
        return new PushButton(Text.Back, "", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getScreenManager().popScreen();
            }
        });
    }
}
