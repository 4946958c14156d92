/*
 * Builds the shared screen logic for a backhaul measurement: menu buttons bound to settings
 * actuators, listeners that pass settings changes to the analyzer, and the choice between the
 * analyzer view and the delay panel. installScreen registers the alarm, status, control-mode and
 * result-panel listeners, then replays the current alarm and status values so the analyzer matches
 * the settings at once; uninstallScreen removes the same listeners. Subclasses supply the
 * measurement class, the display menus and selector, and the setup screen, and must assign
 * analyzer before installing. The auto-config flow swaps the left menu for a blank one and
 * restores it from savedLeftMenu when Back is pressed.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorEditor;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MenuSymbol;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.html.HTMLManager;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.DynamicMenuButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.MeasurementFactory;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class CommonBackhaulScreen extends MeasurementScreen {

    
    /**
     * Used only to report an alarms line state other than 0 or 1.
     */
    private final static Logger logger = LogManager.getLogger(CommonBackhaulScreen.class);
    
    /**
     * Never assigned in this class; the status and alarm listeners and setupAnalyzer dereference
     * it, so a subclass must set it before installScreen or setupAnalyzer runs.
     */
    protected BackhaulAnalyzer analyzer;
    
    /**
     * Null until installScreen creates it, so addValueListeners must not run before installScreen.
     */
    protected ValueListener controlModeSoundListener;
    
    /**
     * Forwards each change of the result panel setting to the analyzer, whether or not delay mode
     * is active.
     */
    protected ValueListener resultPanelListener = new ValueListener() {
        @Override
        public void valueChanged(ValueInterface vi) {
            getBackhaulAnalyzer().setResultsPanel(vi.intValue());
        }
    };
    
    /**
     * Built by setupAnalyzer from the analyzer's delay fields; null until then, and
     * addMeasurementListeners registers it too.
     */
    protected DelayPanel delayModePanel;
    
    protected ControlMenuAbstractFactory menuFactory;
    
    protected MenuItem controlMenuButton;
    
    protected CommonBackhaulMeasurementSettings settings;
    
    protected SimpleMenuButton autoConfigButton;
    
    protected MultiStateActuatorButton statusButton;
    
    protected MultiStateActuatorButton alarmsButton;
    
    protected ActuatorEditor volumeButton;
    
    protected MultiStateActuatorButton soundButton;
    
    
    protected ValueListener alarmLineStateListener = new AlarmsLineChangeListener();
    
    protected ValueListener statusStateListener = new StatusLineChangeListener();
    
    protected String leftMenuName;
    
    // Left Menu will be saved and restored when these semi sub-menues are displayed
    protected Menu savedLeftMenu;
    
    /**
     * Seven empty slots, like the other seven-slot menus here; saveLeftMenu compares against this
     * exact instance.
     */
    final Menu blankMenu = new Menu("", new MenuItem[] { null, null, null, null,
        null, null, null });
    
    
    
    
    
    /**
     * Only builds the buttons bound to the settings actuators; no listener is registered until
     * installScreen.
     */
    protected CommonBackhaulScreen(CommonBackhaulMeasurementSettings settings, String leftMenuName) {
        this.settings = settings;
        
        this.leftMenuName = leftMenuName;
        
        statusButton = new MultiStateActuatorButton(settings.getStatus(), getContextString("status"));
        alarmsButton = new MultiStateActuatorButton(settings.getAlarms(), getContextString("alarms"));
        
        volumeButton = new ActuatorEditor(settings.getAudioVolume(), getContextString("primary_audio_volume"));
        soundButton = new MultiStateActuatorButton(settings.getAudioState(), getContextString("primary_audio_state"));
    }
    
    @Override
    public void installScreen(ScreenManager manager) {
        super.installScreen(manager);
        
        // Registered before the replay below, so later changes keep the analyzer's line selection
        // in step.
        settings.getAlarms().addValueListener(alarmLineStateListener);
        settings.getStatus().addValueListener(statusStateListener);

        controlModeSoundListener = new ValueListener() {
            public void valueChanged(ValueInterface value) {
                setButtonsBasedOnControlMode();
            }
        };
        
        // Hooks control mode and result panel, then applies the current control mode once, because
        // the listener fires only on later changes.
        addValueListeners();
        setButtonsBasedOnControlMode();

        // Replays the present values so the analyzer shows the right lines even if they never
        // change while installed.
        alarmLineStateListener.valueChanged(settings.getAlarms());
        statusStateListener.valueChanged(settings.getStatus());        
    }
    
    /**
     * Sound and volume controls are usable only in channel mode; in any other mode both are
     * disabled.
     */
    private void setButtonsBasedOnControlMode() {
        if (settings.isChannelMode()) {
            soundButton.setEnabled(true);
            volumeButton.setEnabled(true);
        } else {
            soundButton.setEnabled(false);
            volumeButton.setEnabled(false);            
        }
    }

    protected abstract Class getMeasurementClass();
    
    
    /**
     * The setup screen is torn down first if this subclass has one, then every listener added in
     * installScreen is removed.
     */
    public void uninstallScreen(ScreenManager manager) {
        super.uninstallScreen(manager);

        if (getSetupScreen() != null) {
            getSetupScreen().uninstallScreen();
        }
            
        settings.getAlarms().removeValueListener(alarmLineStateListener);
        settings.getStatus().removeValueListener(statusStateListener);
        
        removeValueListeners();
    }
    
    
    /**
     * Creates an ActionListener which resets the HTML cache session and
     * installs the analyzer panel as the display
     */
    ActionListener createLoadBackhaulAnalyzerActionListener() {
        // The panel is chosen when the action fires, not when the listener is built, so a later
        // switch into or out of delay mode is respected.
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    HTMLManager.resetCacheSession();
                    getScreenManager().installDisplay(getAnalyzerPanel());
            }
        };
    }
    
    
    /**
     * Registers the analyzer, delay panel and settings for the subclass's measurement class;
     * setupAnalyzer must have run so delayModePanel is not null.
     */
    protected void addMeasurementListeners() {
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(
            analyzer, getMeasurementClass());
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(
            delayModePanel, getMeasurementClass());
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(
            settings, getMeasurementClass());
    }
    

    /**
     * Removes the same three listeners that addMeasurementListeners added.
     */
    protected void removeMeasurementListeners() {
        MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(
            analyzer, getMeasurementClass());
        MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(
            settings, getMeasurementClass());
        MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(
            delayModePanel, getMeasurementClass());
    }

    /**
     * Sends the chosen control mode to the instrument, then returns to the home menu.
     */
    PushButton createModeActionButton(String buttonText, String key, final int mode) {
        return new PushButton(buttonText, getContextString(key), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommonBackhaulScreen.this.setControlMode(mode);
                    pressGetStartedTestModeButton();
                }
        });
    }
    
    /**
     * Same as createModeActionButton, but also sends 1 to the TX clock setting before returning
     * home.
     */
    PushButton createT1MonitorModeActionButton(String buttonText, String key, final int mode) {
        return new PushButton(buttonText, getContextString(key), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommonBackhaulScreen.this.setControlMode(mode);
                CommonBackhaulScreen.this.settings.getTxClock().send(1);
                    pressGetStartedTestModeButton();
                }
        });
    }    

    private void setControlMode(int mode) {
        settings.getControlMode().send(mode);
    }
    
    
    protected void setupAnalyzer() {
        delayModePanel = new DelayPanel(analyzer.createDelayModeReadingFields(), settings);
    }
    
    /**
     * Checked on every call: delay mode shows the delay panel, any other mode shows the analyzer.
     */
    protected Component getAnalyzerPanel() {
        if (settings.isDelayMode()) {
            return delayModePanel;
        }
    
        return analyzer;
    }



    /**
     * @return get started button.
     */
    MenuItem createGetStartedButton(String fileToDisplay) {
        // The sub-menu has no entries; the button exists to show fileToDisplay, and its Back
        // action reloads the analyzer panel.
        SubMenuButton button = new SubMenuButtonWithDisplay(this, Text.Get_Started,
            getContextString("get.started"), fileToDisplay, new Menu(Text.Get_Started,
                new MenuItem[] {}));
        button.setCancelButtonTitle(Text.Back);

        return button;
    }

    private void pressGetStartedTestModeButton() {
        pressHomeButton();
    }

    /**
     * One auto-config entry in slot 0 and six empty slots; pressing the button also reloads the
     * analyzer panel.
     */
    private void createAutoConfigButton() {
        SimpleMenuButton button = new SimpleMenuButton(Text.Auto_Config, getContextString("primary_auto_config"), 
            new Menu(Text.Auto_Config, new MenuItem[] { createPrimaryAutoConfigButton(),
                null, null, null, null, null, null}));
        button.addActionListener(createLoadBackhaulAnalyzerActionListener());
        enableOrDisableAutoConfigButton(button);
        autoConfigButton = button;
    }

    /**
     * Three buttons share state: Start shows the auto-config panel, blanks the left menu and puts
     * Restart in right slot 0 and Back in slot 6; Back undoes this. Only Start is returned, as the
     * menu entry.
     */
    protected PushButton createPrimaryAutoConfigButton() {
        final PushButton backButton = new PushButton(Text.Back, "");
        
        final PushButton restartAutoConfigButton = new PushButton(Text.Restart_n_Primary_n_Auto_Config, 
            getContextString("restartAutoConfig"), new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    loadAutoConfPanel();
                }
            });
        
        final PushButton startAutoConfigButton = new PushButton(Text.Start_n_Primary_n_Auto_Config, 
            getContextString("startAutoConfig"), new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    loadAutoConfPanel();

                    // saveLeftMenu ignores blankMenu, so pressing Start again while the blank menu
                    // is up keeps the real menu that was saved.
                    saveLeftMenu(getScreenManager().getLeftMenuPanel().getMenu());
                    getScreenManager().getLeftMenuPanel().installMenu(blankMenu);

                    getScreenManager().getRightMenuPanel().setMenuItem(restartAutoConfigButton, 0);
                    getScreenManager().getRightMenuPanel().setMenuItem(backButton, 6);
                    getScreenManager().getRightMenuPanel().repaintNow();
                }
            });

        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Back restores the analyzer's normal panels, the saved left menu with focus on
                // the auto-config button, Start in slot 0 and an empty slot 6.
                analyzer.restoreAlarmsAndResultsPanel();

                getScreenManager().getLeftMenuPanel().installMenu(restoreLeftMenu());
                getScreenManager().getLeftMenuPanel().focusButton(autoConfigButton);
                
                getScreenManager().getRightMenuPanel().setMenuItem(startAutoConfigButton, 0);
                getScreenManager().getRightMenuPanel().setMenuItem(null, 6);
                getScreenManager().getRightMenuPanel().repaintNow();
            }
        });

        return startAutoConfigButton;
    }
    
    private void saveLeftMenu(Menu menu) {
        if (menu != blankMenu) {
            savedLeftMenu = menu;
        }
    }
    
    private Menu restoreLeftMenu() {
        return savedLeftMenu;
    }

    private void loadAutoConfPanel() {
        // A new model and panel are built on each call, so Restart starts from a fresh state.
        AutoConfSettingsModel settingsModel = new AutoConfSettingsModel(settings);
        
        ((BackhaulAnalyzer)getAnalyzer()).setResultAndAlarmsPanel(new AutoConfPanel(settingsModel));

        settingsModel.startAutoConfig();
    }

    /**
     * restart button.
     */
    public MenuItem createRestartButton() {
        // Sends a set command on this screen's topic with measState 2 through the shared command
        // processor.
        return new PushButton(Text.Restart, getContextString("restart"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Command command = Command.makeSetCommand(getTopic());
                command.addProperty("measState", 2L);
                MeasurementFactory.instance().getCommandProcessor().send(command);
            }
        });
    }

    protected void enableOrDisableAutoConfigButton(SimpleMenuButton button) {
        button.setEnabled(autoConfigValid());
    }

    /**
     * Always true here, so auto-config stays enabled unless a subclass overrides this.
     */
    protected boolean autoConfigValid() {
        return true; 
    }
    
    /**
     * Built lazily on first request and reused afterwards, so its enabled state is only evaluated
     * once.
     */
    protected SimpleMenuButton getAutoConfigButton() {
        if (autoConfigButton == null) {
            createAutoConfigButton();
        }
    
        return autoConfigButton;
    }

    
    /**
     * The selector from createMap picks which of createDisplayMenus is shown; pressing the button
     * also reloads the analyzer panel.
     */
    MenuButton createDisplayButton() {
        DynamicMenuButton.MenuSelector selector = createMap();
    
        DynamicMenuButton button = new DynamicMenuButton(Text.Display_n_Sound, getContextString("display"), createDisplayMenus(), selector);
        button.addActionListener(createLoadBackhaulAnalyzerActionListener());
        
        return button;
    }


    
    protected abstract DynamicMenuButton.MenuSelector createMap();

    MultiStateActuatorButton getStatusButton() {
        return statusButton;
    }

    MultiStateActuatorButton getAlarmsButton() {
        return alarmsButton;
    }

    
    
    MenuItem createSetupButton() {
        return new SetupButton();
    }
    
    /**
     * Maps status 0 to the primary line, 1 to the secondary line and any other value to both
     * lines.
     */
    private class StatusLineChangeListener implements ValueListener {
        public void valueChanged(ValueInterface value) {
            if (value.intValue() == 0) {
                analyzer.setStatusPrimaryLine();
            } else if (value.intValue() == 1) {
                analyzer.setStatusSecondaryLine();
            } else {
                analyzer.setStatusLineBoth();
            }
        }
    }

    /**
     * Maps alarms 0 to primary and 1 to secondary; any other value is logged as an error and the
     * analyzer is left unchanged.
     */
    private class AlarmsLineChangeListener implements ValueListener {
        public void valueChanged(ValueInterface value) {
            if (value.intValue() == 0) {
                analyzer.setAlarmsPrimaryLine();
            } else if (value.intValue() == 1) {
                analyzer.setAlarmsSecondaryLine();
            } else {
                logger.error(new StringBuffer().append("Illegal Alarms Line State ").append(value).toString());
            }
        }
    }

    /**
     * A sub-menu button that, when pressed, opens its menu and shows a backhaul mode display for
     * the given file; cancel reloads the analyzer panel.
     */
    protected static class SubMenuButtonWithDisplay extends SubMenuButton {
        private String fileToDisplay;
        private final CommonBackhaulScreen screen;
        
        
        public SubMenuButtonWithDisplay(CommonBackhaulScreen screen, String title, String helpMessageID,
                String fileToDisplay, Menu de) {
            super(title, helpMessageID, de);
            this.screen = screen;
            this.setCancelButtonActionListener(screen.createLoadBackhaulAnalyzerActionListener());
            this.fileToDisplay = fileToDisplay;
        }
        
        public void press() {
            // The base press runs first, then the display is installed.
            super.press();
            screen.getScreenManager().installDisplay(
                 new BackhaulModeDisplay(fileToDisplay, screen.settings));
        }
    }
    
    
    
    protected abstract Menu[] createDisplayMenus();
    
    protected abstract SetupScreen getSetupScreen();
    
    protected BackhaulAnalyzer getBackhaulAnalyzer() {
        return analyzer;
    }
    
    
    /**
     * controlModeSoundListener must already exist, which installScreen ensures by creating it
     * first.
     */
    protected void addValueListeners() {
        settings.getControlMode().addValueListener(controlModeSoundListener);
        
        settings.getResultPanel().addValueListener(resultPanelListener);
    }
    
    public void removeValueListeners() {
        settings.getControlMode().removeValueListener(controlModeSoundListener);
        settings.getResultPanel().removeValueListener(resultPanelListener);
    }
    
    
    /**
     * Clicking installs the subclass's setup screen and keeps focus on this button; losing focus
     * tears the setup screen down.
     */
    public class SetupButton extends ActionButton {
        
        public SetupButton() {
            super(Text.Setup, getContextString("setup"));
            
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    getSetupScreen().installSetupScreen(
                        getScreenManager());
                    getMenuPanel().focusButton(SetupButton.this);
                    repaintNow();
                }
            });
        }

        public void setFocused(boolean value) {
            super.setFocused(value);
            if (isFocused() == false) {
                if (CommonBackhaulScreen.this.getSetupScreen() != null) {
                    CommonBackhaulScreen.this.getSetupScreen().uninstallScreen();
                }
            }
        }

        /**
         * Tears down the setup screen when the button is removed from its container.
         */
        public void removeNotify() {
            CommonBackhaulScreen.this.getSetupScreen().uninstallScreen();
        }

        /**
         * Draws the menu symbol on top of the base decorations.
         */
        protected void drawExtras(Graphics g, int x, int y, int width, int h) {
            super.drawExtras(g, x, y, width, h);
            MenuSymbol.draw(g, x, y, width, h);
        }
    }

    /**
     * Changing this actuator reaches the analyzer through resultPanelListener while the screen is
     * installed.
     */
    public MenuItem createResultsButton() {
        return new ListActuatorButton(settings.getResultPanel(), getContextString("backhaul.results")); 
    }
    
    /**
     * Slot 0 is empty; slot 1 holds the verification test.
     */
    protected MenuItem createTestsButton() {
        return new SimpleMenuButton(Text.Tests, getContextString("T1.Tests"), new Menu(Text.Tests,
            new MenuItem[] { null, createVerificationButton() }));
    }
    
    protected PushButton createVerificationButton() {
        return new PushButton(Text.Verification, getContextString("VerificaionTest"),
         new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Opens a diagnostics screen for the same left menu name and measurement
                    // class.
                    getScreenManager().pushScreen(new DiagnosticsScreen(leftMenuName, getMeasurementClass()));
                }
            });
    }
}
