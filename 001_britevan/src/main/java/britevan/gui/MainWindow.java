/*
 * Builds and runs the application's single window: two linked side menu panels around a header, a
 * display area and a status bar, with a CardLayout that switches between that normal layout and
 * one fullscreen component. initializeApplication creates the window once; it registers a stub or
 * real measurement factory first, then wires the key manager, measurement listeners and input, and
 * finally connects the command processor on the event thread. Screens are stacked: pushScreen
 * saves the current screen, display and menu selections in a ScreenState, and popScreen restores
 * them. Time and frequency reference measurements and setting changes update FreqRefState, which
 * drives the menu footers and dot colour.
 */
package britevan.gui;

import britevan.gui.cdma.LocationMonitor;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.CommandProcessor;
import britevan.measurement.DefaultMeasurementFactory;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.SettingsModel;
import britevan.measurement.StubMeasurementFactory;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.DebugServer;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;
import britevan.util.TextMessage;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.BindException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Application main window.
 */
public class MainWindow extends JFrame implements ScreenManager, ScrollWheelListener {
    private static final Logger logger = LogManager.getLogger(MainWindow.class);
    private static final Resources res = Resources.getResources(MainWindow.class.getName());

    /**
     * Card names for windowManager; the content panel is added under CARD_NORMAL in the
     * constructor and the fullscreen component under CARD_FULLSCREEN.
     */
    private static final String CARD_NORMAL        = "normal";
    private static final String CARD_FULLSCREEN    = "fullscreen";

    /**
     * Stays false until the startup runnable in initializeApplication has connected the command
     * processor and finished every factory query; it is set as that runnable's last step.
     */
    public static boolean serverIOReady = false;

    /**
     * CardLayout of the content pane; installFullscreenComponent and uninstallFullscreenComponent
     * switch which card is shown.
     */
    private CardLayout       windowManager;
    private JPanel           mainPanel;
    private Component        fullscreenComponent;
    private BacklightAutoDimmer backlightAutoDimmer;
    private GlobalKeyManager keyManager;

    private JPanel       headerPanel;
    private Header       header;
    private MenuPanel    leftMenuPanel;
    private MenuPanel    rightMenuPanel;
    private StatusBar statusBar;
    private JPanel       displayPanel;
    /**
     * The one component held by displayPanel; installDisplay removes it before adding a
     * replacement.
     */
    private Component    installedDisplay;

    private Screen            installedScreen;
    /**
     * ScreenState entries for the screens beneath installedScreen, oldest first; the installed
     * screen itself is never on this stack.
     */
    private Vector            screenStateStack;

    /**
     * Field placed in the header centre by installField; it receives scroll wheel events and key
     * presses the current screen did not consume, and is null when none is installed.
     */
    private EntryField currentEntryField;

    private final FreqRefState freqRefState;

    private ELabel remoteLabel;

    /**
     * Volatile so a value written by setLocalEnabled is seen by isLocal on any thread, while the
     * matching UI changes are posted to the event thread.
     */
    private volatile boolean localEnabled = true;

    /**
     * Class objects cached on first use by classForName; the measurement ones are passed as the
     * type key to addMeasurementListener, and the FastMath one is resolved to load that class.
     */
    static Class class$britevan$gui$MainWindow;

    static Class class$britevan$measurement$TimeFreqRefMeasurement;

    static Class class$britevan$measurement$PowerSupplyMeasurement;

    static Class class$britevan$util$FastMath;

    /**
     * Initialize the UI manager.
     */
    public MainWindow() {
        // Fields the layout code depends on are created first: both menu panels must exist before
        // initMenus links them and before they are added to mainPanel.
        super(Text.E749x_Client);
        leftMenuPanel = new MenuPanel(this);
        rightMenuPanel = new MenuPanel(this);
        screenStateStack = new Vector();
        freqRefState = new FreqRefState();
        if (logger.isDebugEnabled()) {
            logger.debug("MainWindow()");
        }
        Color bgColor = MenuPanel.BG_COLOR;

        windowManager = new CardLayout();
        getContentPane().setLayout(windowManager);

        getContentPane().setBackground(bgColor);

        JPanel contentPanel = new JPanel(new BorderLayout());

        // Create the main panel where everything else goes
        mainPanel = new JPanel(new BorderLayout(8, 0));
        mainPanel.setBackground(bgColor);

        initMenus();
        leftMenuPanel.setFooter(Text.GPS_Locked);
        rightMenuPanel.setFooter("");

        mainPanel.add(leftMenuPanel, BorderLayout.WEST);
        mainPanel.add(rightMenuPanel, BorderLayout.EAST);

        // Hidden at start; setLocalEnabled(false) makes it visible at the east side of the header
        // panel.
        remoteLabel = new ELabel(1);
        remoteLabel.setVAlignment(2);
        remoteLabel.setChunk(0, Text.Remote);
        remoteLabel.setChunkAttributes(0, res.getColor("remoteLabel.color"), res.getFont("remoteLabel.font"));
        remoteLabel.setVisible(false);

        headerPanel = createHeaderPanel();
        headerPanel.add(remoteLabel, BorderLayout.EAST);
        // Entry fields are later added to the centre of headerPanel by installField, next to this
        // remote label.
        header = new Header(headerPanel);

        // Create a panel to hold the header and display
        JPanel display = new JPanel(new BorderLayout(0,6));
        display.setBackground(bgColor);
        display.add(header, BorderLayout.NORTH);
        statusBar = new StatusBar();
        display.add(statusBar, BorderLayout.SOUTH);
        displayPanel = new JPanel(new BorderLayout());
        displayPanel.setBackground(null); // transparent, so displays without their own show bgColor
        display.add(displayPanel, BorderLayout.CENTER);

        // Add the display panel to the main panel
        mainPanel.add(display, BorderLayout.CENTER);

        // Add the mainPanel and virtualSoftKeys to the window
        contentPanel.add(mainPanel, BorderLayout.CENTER);
        // The virtual front panel is added only off the embedded target; initializeApplication
        // adds 160 pixels of window height for it in that case.
        if (!RuntimeConfiguration.isEmbedded()) {
            contentPanel.add(new VirtualFrontPanel(mainPanel), BorderLayout.SOUTH);
        }
        getContentPane().add(contentPanel, CARD_NORMAL);

        // Key presses and scroll wheel movement both call backlightAutoDimmer.keyPressed, so any
        // input counts as activity.
        backlightAutoDimmer = new BacklightAutoDimmer();
        backlightAutoDimmer.installPowerSupplyMeasurementListener();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                //...the default behavior is HIDE_ON_CLOSE which leaves the
                //   window closed but not disposed or destroyed, use the
                //   perhaps more sane behavior of exiting the app
                Command  closeGUICommand     = new Command("closeGui");
                // The closeGui command goes out before the exit so the command processor can act
                // on it; an interrupted sleep only shortens the wait and the exit still happens.
                MeasurementFactory.instance().getCommandProcessor().send(closeGUICommand);
                try {
                    //give time for correct shutdown sequence
                    Thread.sleep(100);
                } catch(InterruptedException ie) {
                    //should not happen
                }
                System.exit(0);
            }
        });
    }

    /**
     * Creates the panel that contains the softkey labels.
     *
     * @return a new JPanel instance
     */
    protected JPanel createHeaderPanel() {
        return new JPanel(new BorderLayout());
    }

    /**
     * Called once at the end of startup, after initKeyManager; requestFocus lets the frame itself
     * receive the key events forwarded below.
     */
    void initializeInputListeners() {
        //
        // Forward key events to the global key manager.
        //
        requestFocus();
        // Each event looks up GlobalKeyManager.instance() at the time it arrives; presses also
        // reset the backlight dimmer before being forwarded.
        KeyListener keyListener = new KeyListener() {
            public void keyPressed(KeyEvent e) {
                backlightAutoDimmer.keyPressed();
                getDelegate().keyPressed(e);
            }

            public void keyReleased(KeyEvent e) {
                getDelegate().keyReleased(e);
            }

            public void keyTyped(KeyEvent e) {
                getDelegate().keyTyped(e);
            }

            private GlobalKeyManager getDelegate() {
                return GlobalKeyManager.instance();
            }
        };
        addKeyListener(keyListener);

        // Registering this window routes wheel movement to scrollWheelMoved and
        // scrollWheelMoveComplete.
        ScrollWheelManager.instance().addScrollWheelListener(this);
    }

    /**
     * Hooks frequency reference state to two sources: TimeFreqRefMeasurement results from the
     * measurement reader and changes to the time and frequency reference settings.
     */
    private void registerGpsMeasurementListener() {
        // Adding the measurement listener is itself deferred to the event dispatch thread.
        Runnable addTimeFreqRefMeasurement = new Runnable() {
            public void run() {
                MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(new MeasurementListener() {
                    public void measurementReceived(Measurement measurement) {
                        // The cast relies on the listener being registered only for the
                        // TimeFreqRefMeasurement class, passed as the second argument below.
                        final TimeFreqRefMeasurement timeFreqRefMeasurement = (TimeFreqRefMeasurement) measurement;
                        
                        Runnable updateStateAndDisplay = new Runnable() {
                            public void run() {
                                updateStateAndDisplay(timeFreqRefMeasurement);
                            }
                        };
                        // The state update and menu repaint are posted so they run on the event
                        // dispatch thread, not the reader's callback thread.
                        EventDispatchThread.invokeLater(updateStateAndDisplay, "MainWindow.TimeFreqRefMeasurement");                            
                    }
                }, (class$britevan$measurement$TimeFreqRefMeasurement == null ? (class$britevan$measurement$TimeFreqRefMeasurement = classForName("britevan.measurement.TimeFreqRefMeasurement"))
                                        : class$britevan$measurement$TimeFreqRefMeasurement));
            }
        };

        EventDispatchThread.invokeLater(addTimeFreqRefMeasurement, "addTimeFreqRefMeasurement");

        // A new time reference clears GPS validity and ppsPresent; with the frequency reference
        // set to VALUE_USE_TIME_REF and ppsPresent 0 the dot turns red and the left footer reads
        // GPS_Unlocked until the next measurement.
        TimeFreqRefMeasurementSettings.instance().getTimeRef().addValueListener(
            new ValueListener() {
                public void valueChanged(ValueInterface vi) {
                    freqRefState.referenceTime = vi.intValue();
                    // Can't be sure about lock and we must start over when chaning settings
                    freqRefState.gpsDataValid = false;
                    freqRefState.ppsPresent = 0;
                    updateFreqRefDisplay();
                }
            }
        );

        // Clearing externalFrequencyLocked makes the dot red unless the new value is
        // VALUE_INT_10M, or VALUE_USE_TIME_REF with ppsPresent 1 or 2.
        TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().addValueListener(
            new ValueListener() {
                public void valueChanged(ValueInterface vi) {
                    freqRefState.referenceFreq = vi.intValue();
                    // Can't be sure about lock and we must start over when chaning settings
                    freqRefState.externalFrequencyLocked = false;
                    updateFreqRefDisplay();
                }
            }
        );
    }

    /**
     * The right footer text comes from the selected frequency reference setting, not from
     * freqRefState; the dot colour and left footer come from freqRefState.
     */
    protected void updateFreqRefDisplay() {
        MenuPanel menu = getRightMenuPanel();
        menu.setFooter(TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().getSelectedValue().getLabel());
        menu.setGpsDotColor(freqRefState.getDotColorForRightMenu());
        // Update the GPS or unlocked status
        menu = getLeftMenuPanel();
        if (freqRefState.gpsDataValid) {
            menu.setFooter(Text.GPS_Locked);
        }
        else {
            menu.setFooter(Text.GPS_Unlocked);
        }
    }

    /**
     * Store the fact of the receipt of an update to the GPS information.
     */
    public void updateStateAndDisplay(TimeFreqRefMeasurement measurement) {
        // Copies every field from the measurement, then redraws; any nonzero getGpsDataValid
        // counts as valid, and ppsPresent is also written back into the PPS state setting value.
        freqRefState.referenceTime = measurement.getTimeReference();
        freqRefState.gpsDataValid = (measurement.getGpsDataValid() != 0);
        freqRefState.ppsPresent = measurement.getPpsPresent();
        TimeFreqRefMeasurementSettings.instance().getPpsState().setValue(freqRefState.ppsPresent);
        freqRefState.referenceFreq = measurement.getFrequencyReference();
        freqRefState.externalFrequencyLocked = measurement.isExternalFrequencyLocked();
        updateFreqRefDisplay();
    }

    /**
     * Each panel gets a reference to the other, so both are linked before either is shown.
     */
    private void initMenus() {
        leftMenuPanel.setOtherMenu(rightMenuPanel);
        rightMenuPanel.setOtherMenu(leftMenuPanel);
    }

    /**
     * Show the given Component full screen with no menu or other decoration.
     */
    public void installFullscreenComponent(Component component) {
        // Only one fullscreen component is kept; installing a new one removes the old, while the
        // normal card stays in the content pane for uninstall to return to.
        if (logger.isDebugEnabled()) {
            logger.debug("installFullscreenComponent()");
        }

        // Clean up any previously installed
        if (fullscreenComponent != null) {
            getContentPane().remove(fullscreenComponent);
        }

        fullscreenComponent = component;
        getContentPane().add(fullscreenComponent, CARD_FULLSCREEN);
        windowManager.show(getContentPane(), CARD_FULLSCREEN);
        // validate after the add and card switch makes the layout take in the new child before the
        // repaint.
        getContentPane().validate();
        getContentPane().repaint();
    }

    public void uninstallFullscreenComponent() {
        if (logger.isDebugEnabled()) {
            logger.debug("uninstallFullscreenComponent()");
        }

        // Does nothing when no fullscreen component is installed, so repeated calls are harmless.
        if (fullscreenComponent == null) return;

        getContentPane().remove(fullscreenComponent);
        fullscreenComponent = null;
        windowManager.show(getContentPane(), CARD_NORMAL);
        getContentPane().validate();
        getContentPane().repaint();
    }

    /**
     * This method is called to push a given Screen onto the display
     * deck.
     */
    public void pushScreen(Screen screen) {
        // A null screen throws IllegalArgumentException before any state changes.
        if (screen == null) {
            // Check for a programming error
            throw new IllegalArgumentException("Null screen passed to loadScreen()");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("pushScreen() " + screen);
            dumpScreenStack();
        }

        // Save the current screen
        if (installedScreen != null) {
            ScreenState state = new ScreenState();
            state.screen = installedScreen;
            state.display = this.installedDisplay;
            state.leftMenu = getLeftMenuPanel().getMenu();
            state.leftMenuSelectedItem = getLeftMenuPanel().getSelectedItem();
            state.rightMenu = rightMenuPanel.getMenu();
            state.rightMenuSelectedItem = rightMenuPanel.getSelectedItem();
            screenStateStack.addElement(state);
        }

        // Show it
        installedScreen = screen;
        installedScreen.installScreen(this);

        if (logger.isDebugEnabled()) {
            logger.debug("pushScreen() done");
            dumpScreenStack();
        }
    }

    public String getPreviousScreenMenuTitle(){
        // Gives the left menu title of the screen directly beneath the current one, or an empty
        // string when the stack is empty.
        if(screenStateStack.isEmpty()){
            return("");
        }else{
            return ((ScreenState)screenStateStack.lastElement()).leftMenu.getTitle();
        }
    }

    public Vector getScreenStack(){
        // Returns a new Vector of the stacked screens, bottom first, without the current screen;
        // any exception while copying yields null instead.
        try{
            int size=screenStateStack.size();
            Vector stack = new Vector(size);
            for(int i=0;i<size;i++){
                ScreenState ss = (ScreenState)screenStateStack.elementAt(i);
                stack.addElement(ss.screen);
            }
            return stack;
        }catch(Exception e){
            return null;
        }
    }

    public StatusHandler getStatusHandler() {
        return this.statusBar;
    }
    /**
     * This method should be called to display the previous screen in
     * the display deck.
     */
    public void popScreen() {
        // Example: with stack [A] and current B, B is uninstalled, A becomes current, the stack
        // empties, and A's saved display, menus and focused items come back; A's installScreen is
        // not called again.
        if (logger.isDebugEnabled()) {
            logger.debug("popScreen()");
            dumpScreenStack();
        }

        // With no installed screen this does nothing; with an empty stack the current screen is
        // uninstalled and installedScreen is left null.
        if (installedScreen != null) {
            uninstallCurrentScreen();
            // Now pop the previous screen
            int sz = screenStateStack.size();
            if (sz > 0) {
                ScreenState screen = (ScreenState) screenStateStack.elementAt(sz - 1);
                installedScreen = screen.screen;
                screenStateStack.removeElementAt(sz - 1);
                // A screen saved with no display leaves whatever display is installed in place.
                if (screen.display != null) {
                    installDisplay(screen.display);
                }
                leftMenuPanel.installMenu(screen.leftMenu);
                leftMenuPanel.focusButton(screen.leftMenuSelectedItem);
                rightMenuPanel.installMenu(screen.rightMenu);
                rightMenuPanel.focusButton(screen.rightMenuSelectedItem);

                // Returning to a ModeScreen clears the status bar text.
                if(installedScreen instanceof ModeScreen) {
                    statusBar.setStatus("");
                }

            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("popScreen() done");
            dumpScreenStack();
        }

    }

    /**
     * This method is called to load a given Screen onto the display
     * deck, but not the screen stack.
     */
    public void loadScreen(final Screen screen) {
        // uninstallAllScreens leaves installedScreen null, so pushScreen saves nothing and the new
        // screen becomes the only one with an empty stack.
        if (logger.isDebugEnabled()) {
            logger.debug("loadScreen() screen=" + screen);
        }
        uninstallAllScreens();
        pushScreen(screen);
    }

    //=============================================
    // Methods to support switching of screens
    //=============================================

    /**
     * Dump the current screen state stack.
     */
    private void dumpScreenStack() {
        // Lists stacked screens bottom first, then the current one; only called when debug logging
        // is on.
        StringBuffer output = new StringBuffer();
        for(int i=0; i<screenStateStack.size(); i++) {
            ScreenState state = (ScreenState) screenStateStack.elementAt(i);
            output.append("    state[");
            output.append(i);
            output.append("] = ");
            output.append(state.screen);
            output.append("\n");
        }
        output.append("    current = ");
        output.append(installedScreen);
        output.append("\n");
        logger.debug("dumpScreenStack() : \n" + output.toString());
    }

    /**
     * Clear all screens from the screen state stack and pop the install
     * screen.
     */
    private void uninstallAllScreens() {
        // Example: stack [A, B] and current C; the first pop uninstalls C and makes B current, the
        // second uninstalls B and makes A current, then A is uninstalled, so each screen gets
        // uninstallScreen once, top down.
        if (logger.isDebugEnabled()) {
            logger.debug("uninstallAllScreens() installedScreen=" + installedScreen);
            dumpScreenStack();
        }

        // Returns at once when nothing is installed, since uninstallCurrentScreen needs a non-null
        // screen.
        if (installedScreen == null) return;

        while (screenStateStack.size() > 0) {
            popScreen();
        }

        uninstallCurrentScreen();
    }

    /**
     * Notify the installed screen that it will be uninstalled.
     */
    private void uninstallCurrentScreen() {
        // Precondition: installedScreen is non-null; both callers check this first.
        installedScreen.uninstallScreen(this);
        installedScreen = null;
    }

    public Screen getCurrentScreen() {
        return this.installedScreen;
    }

    /**
     * @return the left side menu.
     */
    public MenuPanel getLeftMenuPanel() {
        return leftMenuPanel;
    }

    /**
     * @return the right side menu.
     */
    public MenuPanel getRightMenuPanel() {
        return rightMenuPanel;
    }

    /**
     * Install a menu on the right side of the display.
     */
    public void installRightMenu(Menu menu) {
        MenuPanel rightPanel = getRightMenuPanel();
        rightPanel.installMenu(menu);
    }

    /**
     * Install a menu on the left side of the display.
     */
    public void installLeftMenu(Menu menu) {
        MenuPanel leftPanel = getLeftMenuPanel();
        leftPanel.installMenu(menu);
    }

    /**
     * Clear the menu on the right side of the display.
     */
    public void clearRightMenu() {
        MenuPanel rightPanel = getRightMenuPanel();
        rightPanel.clear();
    }


    /**
     * Install the given component in the main display.
     */
    public void installDisplay(Component display) {
        // Installing the same component again is a no-op, so it is never removed and re-added.
        if (display == installedDisplay) return;
        if (installedDisplay != null) {
            displayPanel.remove(installedDisplay);
        }
        installedDisplay = display;
        // Added without a constraint, so BorderLayout places it in the centre of displayPanel.
        displayPanel.add(display);
        displayPanel.validate();
        displayPanel.repaint();
    }

    public Component getInstalledDisplay() {
        return installedDisplay;
    }

    /**
     * Install the entryField in the header panel.
     */
    public void installField(EntryField field) {
        // Must run on the event dispatch thread; a wrong thread only prints a stack trace and the
        // field is installed anyway.
        ASSERT_CALLED_FROM_GUI_THREAD("installField");
        currentEntryField = field;
        headerPanel.add(field,BorderLayout.CENTER);
        headerPanel.validate();
        headerPanel.repaint();
    }

    /**
     * Uninstall the entryField from the header panel.
     */
    public void uninstallField() {
        ASSERT_CALLED_FROM_GUI_THREAD("uninstallField");
        // Does nothing when no field is installed.
        if (currentEntryField != null) {
            headerPanel.remove(currentEntryField);
            headerPanel.validate();
            headerPanel.repaint();
            currentEntryField = null;
        }
    }

    private void ASSERT_CALLED_FROM_GUI_THREAD(String methodName) {
        // Unit test mode always passes, so tests can call GUI methods off the event thread; a
        // failure is reported to standard error and execution continues.
        boolean ok = (RuntimeConfiguration.isUnitTestMode() || SwingUtilities.isEventDispatchThread());
        if (!ok) {
            System.err.println("-----");
            System.err.println("ASSERT_CALLED_FROM_GUI_THREAD: assertion failed, method: " + methodName);
            Thread.dumpStack();
            System.err.println("-----");
        }
    }

    public void repaintImmediately() {
        // Paints the whole content pane synchronously, unlike repaint, which only queues a later
        // paint.
        paintEntireComponentImmediately(((JComponent)getContentPane()));
    }

    public boolean isGpsLocked() {
        return freqRefState.gpsDataValid;
    }

    public Color getGpsDotColor() {
        return freqRefState.getDotColorForRightMenu();
    }

    private void paintEntireComponentImmediately(JComponent component) {
        component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
    }

    //=============================================
    // Methods to support different input widgets
    //=============================================

    /**
     * Forward the scroll wheel event to the current entry field.
     */
    public void scrollWheelMoved(ScrollWheelEvent event) {
        // The dimmer is reset even when there is no entry field to receive the movement.
        backlightAutoDimmer.keyPressed();

        if (currentEntryField != null) {
            currentEntryField.scrollWheelMoved(event);
        }
    }

    public void scrollWheelMoveComplete() {
        if (currentEntryField != null) {
            currentEntryField.scrollWheelMoveComplete();
        }
    }

    public boolean isLocal() {
        return localEnabled;
    }

    public void setLocalEnabled(final boolean enabled) {
        // The flag changes at once; the label, right menu buttons and key manager change later on
        // the event thread, and keyManager must already be set by initKeyManager.
        localEnabled = enabled;
        Runnable updateLocal = new Runnable() {
            public void run() {
                remoteLabel.setVisible(!enabled);
                remoteLabel.invalidate();
                header.validate();
                rightMenuPanel.setButtonsEnabled(enabled);
                keyManager.setLocalEnabled(enabled);
            }
        };
        EventDispatchThread.invokeLater(updateLocal, "MainWindow.setLocalEnabled");
    }

    public void printScreen() {
        // The status is cleared now, and the message screen is pushed later on the event thread.
        statusBar.setStatus("");
        EventDispatchThread.invokeLater(new PrintScreenThread(), "MainWindow.printScreen");
    }

    public void keyPressed(KeyEvent e) {
        // The current screen sees the key first; the entry field gets it only if the screen did
        // not consume it.
        if (getCurrentScreen() != null) {
            getCurrentScreen().keyPressed(e);
        }
        if (!e.isConsumed() && currentEntryField != null) {
            currentEntryField.keyPressed(e);
        }
    }

    public String getHelpContext() {
        // Precondition: a screen is installed, since getCurrentScreen is dereferenced without a
        // check.
        return this.getCurrentScreen().getHelpContext();
    }

    /**
     * A Runnable posted through EventDispatchThread.invokeLater, so pushScreen runs on the event
     * thread.
     */
    private class PrintScreenThread implements Runnable {
        public void run() {
            PrintScreenMessageScreen screen = new PrintScreenMessageScreen(TextMessage.MEDIA_SCREEN_SAVE_PENDING, true, 4, MainWindow.this);
            pushScreen(screen);
        }
    }

    /**
     * Main method to start the application
     */
    public static void main(String args[]) throws BindException {
        initializeApplication();
    }

    /**
     * Returns singleton instance of MainWindow, initializing if necessary.
     *
     * @return Main widget, singleton.
     */
    public static MainWindow initializeApplication() throws BindException {
        // Not headless, so the window is shown.
        return initializeApplication(false);
    }

    public static MainWindow initializeApplication(boolean headless) throws BindException {
        // Only the first call builds the window; later calls return the same instance and their
        // headless argument has no effect.
        if (window == null) {
            // The factory is registered before the window and listeners are built, because
            // registerGpsMeasurementListener, registerBatteryMeasurementListener and the window
            // closing handler all call MeasurementFactory.instance().
            if (RuntimeConfiguration.runningInStubMode()) {
                CommandChannelEmulator emulator = new CommandChannelEmulator(5028);
                emulator.start();
                emulator.sendSampleMessages();
                MeasurementFactory.registerInstance(new StubMeasurementFactory(emulator));
            } else {
                MeasurementFactory.registerInstance(new DefaultMeasurementFactory());
            }

            window = new MainWindow();

            window.initKeyManager();

            Point startingPoint = new Point(0, 0);
            // Example: on the desktop the size grows to 640 by 640 for the front panel and, if
            // UIHelper keeps it, a 1920 by 1080 screen centres it at x = (1920 - 640) / 2 = 640
            // and y = (1080 - 640) / 2 = 220.
            Dimension startingSize = new Dimension(640, 480);
            if (!RuntimeConfiguration.isEmbedded()) {
                startingSize.height += 160;
            }
            UIHelper.fixWindowLocation(startingPoint);
            UIHelper.fixWindowSize(startingSize);

            if (!RuntimeConfiguration.isEmbedded()) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                startingPoint.x = (screenSize.width - startingSize.width) / 2;
                startingPoint.y = (screenSize.height - startingSize.height) / 2;
            }
            window.setLocation(startingPoint);
            window.setSize(startingSize);

            DebugServer.startup();

            // Tell graphic system to draw the window
            if (!headless) {
                window.show();
            }

            // Diagnostic, for working out display pixels
            if (logger.isInfoEnabled()) {
                logger.info("Display area: " + window.displayPanel.getSize());
            }

            window.registerGpsMeasurementListener();
            window.registerBatteryMeasurementListener();
            LocationMonitor.initialize();

            // Comes before initializeInputListeners, which registers this window with
            // ScrollWheelManager.instance().
            Platform.initializeScrollWheelManager(window);
            // Resolving FastMath through Class.forName initializes that class, so its static setup
            // runs here at startup rather than on first use.
            initializeFastMath();
            window.initializeInputListeners();

            // Runs on the event thread: the factory gets this window as screen manager, the status
            // bar becomes the command processor's status handler, then it connects, starts the
            // reader and queries licenses, revision, hardware and system id in that order.
            Runnable invokeLater = new Runnable() {
                public void run() {
                    MeasurementFactory factory = MeasurementFactory.instance();
                    factory.setScreenManager(window);

                    CommandProcessor commandProcessor = factory.getCommandProcessor();
                    commandProcessor.setStatusHandler(window.statusBar);
                    commandProcessor.connect();

                    if (logger.isDebugEnabled()) {
                        logger.debug("MainWindow() starting measurement reader");
                    }

                    factory.getMeasurementReader().start();
                    factory.setLicensesAndWorkingHardware();
                    factory.retrieveRevisionInfo();
                    factory.retrieveHardwareFeatures();
                    TimeFreqRefMeasurementSettings.instance().setValidHardwareFeatures();
                    
                    window.statusBar.getPowerSupplyIndicator().setLicenses();

                    factory.retrieveSystemId();

                    // Set last, so it is true only after every step above has returned without
                    // throwing.
                    MainWindow.serverIOReady = true;
                }
            };
            EventDispatchThread.invokeLater(invokeLater, "MainWindow.initializeApplication");
        }
        return window;
    }

    void initKeyManager() {
        // Must run before setLocalEnabled's runnable, which uses keyManager.
        keyManager = GlobalKeyManager.makeInstance(this);
        Platform.initializeKeyEventFilter();
    }

    private void registerBatteryMeasurementListener() {
        // Unlike the GPS listener, this one is registered at once on the calling thread, keyed by
        // the PowerSupplyMeasurement class.
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(PowerSupplyMonitor.instance(), (class$britevan$measurement$PowerSupplyMeasurement == null ? (class$britevan$measurement$PowerSupplyMeasurement = classForName("britevan.measurement.PowerSupplyMeasurement"))
                                     : class$britevan$measurement$PowerSupplyMeasurement));
    }

    private static Class initializeFastMath() {
        if (logger.isDebugEnabled()) {
            logger.debug("Computing FastMath tables");
        }
        return (class$britevan$util$FastMath == null ? (class$britevan$util$FastMath = classForName("britevan.util.FastMath"))
                                        : class$britevan$util$FastMath);
    }

    /**
     * Snapshot of what pushScreen replaces: the screen, its display component, both menus and the
     * item focused in each.
     */
    private static class ScreenState {
        Screen screen;
        Component display;
        Menu leftMenu;
        Menu rightMenu;
        MenuItem leftMenuSelectedItem;
        MenuItem rightMenuSelectedItem;
    }

    /**
     * Written by updateStateAndDisplay and the two setting listeners; read by
     * updateFreqRefDisplay, isGpsLocked and getGpsDotColor.
     */
    private static class FreqRefState {
        int referenceFreq;
        boolean externalFrequencyLocked;
        int referenceTime;
        boolean gpsDataValid;
        int ppsPresent;

        public Color getDotColorForRightMenu() {
            // Red unless a rule below applies: with VALUE_USE_TIME_REF, ppsPresent 2 gives yellow
            // and 1 gives green; otherwise VALUE_INT_10M or an external lock gives green.
            Color greenDotColor = Color.red;
            if (referenceFreq == SettingsModel.VALUE_USE_TIME_REF) {
                if (ppsPresent == 2) {
                    greenDotColor = Color.yellow;
                } else if (ppsPresent == 1) {
                    greenDotColor = Color.green;
                }
            } else if ((referenceFreq == SettingsModel.VALUE_INT_10M) || externalFrequencyLocked) {
                greenDotColor = Color.green;
            }
            return greenDotColor;
        }
    }

    /** The static window instance */
    private static MainWindow window;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the conditional
     * expressions that cache Class objects need no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
