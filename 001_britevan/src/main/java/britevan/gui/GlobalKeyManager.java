package britevan.gui;

import britevan.gui.html.HTMLHelpScreen;
import britevan.gui.html.HTMLManager;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.TextMessage;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class GlobalKeyManager extends KeyAdapter {
    private static final Logger logger = LogManager.getLogger(GlobalKeyManager.class); 
    private static final char NO_KEY = '\u0000';
    private static final int UP_ARROW = KeyEvent.VK_NUMPAD8;
    private static final int DOWN_ARROW = KeyEvent.VK_NUMPAD2;
    private static final int[] displayBrightnessLevels = { 0, 50, 120, 180, 255 };
    private static boolean debugKeyTiming = "true".equals(System.getProperty("keyTiming"));

    protected static long lastKeyUndefinedStartMillis = 0;
    protected static int keyPressInProcessCount = 0;

    private static GlobalKeyManager instance;

    private ScreenManager screenManager;
    private MenuPanel leftMenu;
    private MenuPanel rightMenu;
    private boolean localEnabled = true;

    public static KeyEvent makeKeyEvent(Component comp, int KEY) {
        if (KEY >= KeyEvent.VK_0 && KEY <= KeyEvent.VK_9) {
            return makeKeyEvent(comp, KEY, getDigit(KEY - KeyEvent.VK_0));
        } else {
            return makeKeyEvent(comp, KEY, GlobalKeyManager.NO_KEY);
        }
    }


    public static KeyEvent makeDecimalKeyEvent(Component comp) {
        return makeKeyEvent(comp, KeyEvent.VK_DECIMAL, '.');
    }


    public static KeyEvent makeKeyEvent(Component comp, int KEY, char keyChar) {
        return new KeyEvent(comp, 0, 0, 0, KEY, keyChar);
    }


    private static char getDigit(int i) {
        return (char) (i + KeyEvent.VK_0);
    }


    public static KeyEvent makeKeyEvent(Component comp, int KEY, int modifiers) {
        return new KeyEvent(comp, 0, 0, modifiers, KEY, GlobalKeyManager.NO_KEY);
    }


    public static void simulateKey(Component comp, int key) {
        instance.keyPressed(makeKeyEvent(comp, key));
        instance.keyReleased(makeKeyEvent(comp, key));
    }


    public static void simulateKey(Component comp, int key, char keyChar) {
        instance.keyPressed(makeKeyEvent(comp, key, keyChar));
        instance.keyReleased(makeKeyEvent(comp, key, keyChar));
    }


    public static void simulateShiftKey(Component comp, int key) {
        instance.keyPressed(makeKeyEvent(comp, KeyEvent.VK_SHIFT, InputEvent.SHIFT_MASK));
        instance.keyPressed(makeKeyEvent(comp, key, InputEvent.SHIFT_MASK));
        instance.keyReleased(makeKeyEvent(comp, KeyEvent.VK_SHIFT, InputEvent.SHIFT_MASK));
    }


    public static void simulateCtrlKey(Component comp, int key) {
        instance.keyPressed(makeKeyEvent(comp, KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK));
        instance.keyPressed(makeKeyEvent(comp, key, InputEvent.CTRL_MASK));
        instance.keyReleased(makeKeyEvent(comp, KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK));
    }


    public static GlobalKeyManager instance() {
        return instance;
    }


    /**
     *  Make GlobalKeyManager instance. Supports unit tests
     */
    public static GlobalKeyManager makeInstance(ScreenManager screenManager) {
        instance = new GlobalKeyManager(screenManager);
        return instance;
    }


    /**
     *  Register a test instance. Supports unit tests
     */
    public static void registerInstance(GlobalKeyManager testInstance) {
        instance = testInstance;
    }


    /**
     *  Remove any test instance. Supports unit tests
     */
    public static void deregisterTestInstance() {
        instance = null;
    }


    protected GlobalKeyManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
        leftMenu = screenManager.getLeftMenuPanel();
        rightMenu = screenManager.getRightMenuPanel();
    }


    public void keyPressed(KeyEvent keyEvent) {
        long whenPress = System.currentTimeMillis();

        startKeyPressProcessing(keyEvent);

        if ( logger.isDebugEnabled() ) {
        	logger.debug( "keyEvent=" + keyEvent + ", keys in process=" + keyPressInProcessCount );
        }

        if (keyEvent.getKeyCode() != keyEvent.getKeyCode() && logger.isDebugEnabled()) {
            logger.debug("invalid key released. expected: " + toString(keyEvent) + " got: " + toString(keyEvent));
        }

        if (keyEvent.getModifiers() != keyEvent.getModifiers()) {
            if ( logger.isDebugEnabled() ) {
            	logger.debug("invalid modifier released. expected: " + toString(keyEvent) + " got: " + toString(keyEvent));
            }
            decrementKeyPressInProcessCount();
            return;
        }

        keyEvent = preprocessKeyEvent(keyEvent);

        if (isModifierKey(keyEvent)) {
            lastKeyUndefinedStartMillis = whenPress;
        }
        processKeyPress(keyEvent);
        completeKeyPressProcessing(keyEvent, whenPress);
    }


    protected void processKeyPress(KeyEvent keyEvent) {
        if (processSoftkeyPress(keyEvent)) {
        } else {

            int thekey = keyEvent.getKeyCode();

            if (thekey == KeyEvent.VK_H) {
                handleHelpKeyPress();
            } else if (isPresetKey(keyEvent)) {
                handlePresetKeyPress();
            } else if (isBacklightPress(keyEvent)) {
                handleBackLightKeyPress();
            } else if (isSaveDataKeyPress(keyEvent)) {
                handleSaveDataKeyPress();
            } else if (isEscapeLocalKey(keyEvent)) {
                handleEscapeLocalKeyPress();
            } else if (isModeKeyPress(thekey, keyEvent)) {
                handleModeKeyPress();
            } else if (isSaveStateKey(keyEvent)) {
                handleSaveStateKeyPress();
            } else if (isPresetKey(keyEvent)) {
                handlePresetKeyPress();
            } else if (isSystemKeyPress(keyEvent)) {
                handleSystemKeyPress();
            } else if (isRecallStateKey(keyEvent)) {
                handleRecallStateKeyPress();
            } else if (isPrintScreenKey(keyEvent)) {
                handlePrintScreenKeyPress();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_UP) {
                handleUpArrowKeyPress(keyEvent);
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
                handleDownArrowKeyPress(keyEvent);
            } else if (isBackSpace(keyEvent)) {
                handleBackSpaceKeyPress(keyEvent);
            } else {
                handleUnhandledKeyPress(keyEvent);
            }
        }
    }


    protected void startKeyPressProcessing(KeyEvent keyEvent) {
        if (!Platform.hasKeyEventFilter() || keyPressInProcessCount == 0) {
            incrementKeyPressInProcessCount(keyEvent);
        }
    }


    protected void completeKeyPressProcessing(KeyEvent keyEvent, long keyPressStartMillis) {
        if (isModifierKey(keyEvent)) {
            decrementKeyPressInProcessCount();
            if (doDebugKeyTiming()) {
                logger.keyPress("mod done: keys in process=" + keyPressInProcessCount + ", modifier=" + KeyEvent.getKeyModifiersText(keyEvent.getModifiers()));
            }
        } else {
            if (doDebugKeyTiming() && logger.isDebugEnabled()) {
                logger.keyPress("   queue: keys in process=" + keyPressInProcessCount + ", key=" + KeyEvent.getKeyText(keyEvent.getKeyCode()));
            }
            EventDispatchThread.invokeLater(
                    new KeyPressCompleteRunnable(lastKeyUndefinedStartMillis, keyPressStartMillis, keyEvent),
                    "GlobalKeyManager.keyPressed");
            lastKeyUndefinedStartMillis = 0;
        }
    }


    private boolean isModeKeyPress(int thekey, KeyEvent keyEvent) {

        return (thekey == KeyEvent.VK_F1 && keyEvent.isControlDown())
                || thekey == KeyEvent.VK_BACK_SLASH;
    }


    private boolean isSaveDataKeyPress(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F2 && keyEvent.isControlDown();
    }


    /**
     *  Maps shifted keypad 8 / 2 and the arrow keys to plain up / down arrow events.
     */
    protected KeyEvent preprocessKeyEvent(KeyEvent keyEvent) {

        if (keyEvent.getKeyCode() == UP_ARROW && keyEvent.isShiftDown()
                 || keyEvent.getKeyCode() == KeyEvent.VK_UP) {
        	
            return new KeyEvent((Component) keyEvent.getSource(), keyEvent.getID(), keyEvent.getWhen(), 0, KeyEvent.VK_UP, GlobalKeyManager.NO_KEY);
        } else if (keyEvent.getKeyCode() == DOWN_ARROW && keyEvent.isShiftDown()
                 || keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {

            return new KeyEvent((Component) keyEvent.getSource(), keyEvent.getID(), keyEvent.getWhen(), 0, KeyEvent.VK_DOWN, GlobalKeyManager.NO_KEY);
        }

        return keyEvent;
    }


    public static boolean isEscapeLocalKey(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_L;
    }


    protected void handleBackSpaceKeyPress(KeyEvent keyEvent) {
        handleUnhandledKeyPress(keyEvent);
    }


    private boolean isBackSpace(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE;
    }


    /**
     *  Steps to the next brightness level, wrapping back to the first.
     */
    protected void handleBackLightKeyPress() {
        int backlight = Platform.getDisplayBrightness();
        int i = 0;

        for (int index = 0; index < displayBrightnessLevels.length; index++) {

            if (displayBrightnessLevels[index] > backlight) {
                i = index;
                break;
            }
        }
        Platform.setDisplayBrightness(displayBrightnessLevels[i]);
    }


    protected boolean isBacklightPress(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F8;
    }


    protected void handleUpArrowKeyPress(KeyEvent keyEvent) {
        handleUnhandledKeyPress(keyEvent);
    }


    protected void handleDownArrowKeyPress(KeyEvent keyEvent) {
        handleUnhandledKeyPress(keyEvent);
    }


    protected void handlePrintScreenKeyPress() {
        screenManager.printScreen();
    }


    protected void handleSaveDataKeyPress() {
        try {
            Screen screen = screenManager.getCurrentScreen();

            if (screen instanceof MeasurementScreen) {
                SaveDataMessageScreen saveDataScreen = new SaveDataMessageScreen(
                        TextMessage.MEDIA_DATA_SAVE_PENDING, true, 4, (MeasurementScreen) screen);

                screenManager.pushScreen(saveDataScreen);
            } else {
                Vector stack = screenManager.getScreenStack();
                int size = stack.size();

                for (int i = 0; i < size; ++i) {
                    screen = (Screen) stack.elementAt(i);

                    if (screen instanceof MeasurementScreen) {
                        SaveDataMessageScreen saveDataScreen = new SaveDataMessageScreen(
                                TextMessage.MEDIA_DATA_SAVE_PENDING, true, 4, (MeasurementScreen) screen);

                        screenManager.pushScreen(saveDataScreen);
                        return;
                    }
                }

                MessageScreen saveDataScreen = new MessageScreen(
                        TextMessage.MEDIA_DATA_SAVE_NOT_SUPPORTED, true, 0, 10);

                screenManager.pushScreen(saveDataScreen);
            }
        } catch( Exception e ) {
        	logger.error( "can not create file/ save data:", e );
        }
    }


    private boolean isSystemKeyPress(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F4 && keyEvent.isControlDown()
                 || keyEvent.getKeyCode() == KeyEvent.VK_PERIOD && keyEvent.isControlDown();
    }


    private boolean isPrintScreenKey(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F5 && keyEvent.isControlDown()
                 || keyEvent.getKeyCode() == KeyEvent.VK_P;
    }


    protected void handleRecallStateKeyPress() {
        if (!StateRecaller.isActive) {
            if (StateSaver.isActive) {
                // Cancel the State Saver
                screenManager.popScreen();
            }
            showRecallScreen();
        }
    }


    protected void showRecallScreen() {
        StateRecaller.showRecallScreen(screenManager);
    }


    private boolean isPresetKey(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F9;
    }


    protected void handleSaveStateKeyPress() {
        if (!StateSaver.isActive) {
            if (StateRecaller.isActive) {
                // Cancel the State Recall
                screenManager.popScreen();
            }
            showSaveStateScreen();
        }
    }


    protected void showSaveStateScreen() {
        new StateSaver(screenManager);
    }


    private boolean isRecallStateKey(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F6 && keyEvent.isControlDown();
    }


    protected boolean isSaveStateKey(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.VK_F3 && keyEvent.isControlDown();
    }


    protected boolean isModifierKey(KeyEvent keyEvent) {

        return keyEvent.getKeyCode() == KeyEvent.VK_UNDEFINED
                 || keyEvent.getKeyCode() == KeyEvent.VK_ALT
                 || keyEvent.getKeyCode() == KeyEvent.VK_SHIFT
                 || keyEvent.getKeyCode() == KeyEvent.VK_CONTROL;
    }


    public boolean processSoftkeyPress(KeyEvent keyEvent) {

        char kchar = Character.toLowerCase(keyEvent.getKeyChar());

        if (kchar >= 'a' && kchar <= 'g') {
            handleAlphaKeyPress(keyEvent, kchar);
        } else {
            if (isSoftkeyFunctionKey(keyEvent)) {
                invokeFunctionKey(keyEvent);
            } else {
                return false;
            }
        }
        return true;
    }


    protected void handleUnhandledKeyPress(KeyEvent keyEvent) {
        screenManager.keyPressed(keyEvent);
    }


    protected void handleModeKeyPress() {
        HTMLManager.resetCacheSession();

        if (screenManager.isLocal()) {
            screenManager.loadScreen(new ModeScreen());
        }
    }


    protected void handleEscapeLocalKeyPress() {
        MeasurementFactory.instance().getCommandProcessor()
                .send("local");
    }


    protected void handleSystemKeyPress() {
        if (!SystemScreen.isActive()) {
            screenManager.pushScreen(new SystemScreen());
        }
    }


    protected void handlePresetKeyPress() {
        Command recall = createCommand("recall");
        MeasurementFactory.instance().getCommandProcessor()
                .send(recall);
        screenManager.loadScreen(new ModeScreen());
    }


    Command createCommand(String commandName) {
        return new Command(commandName);
    }


    protected void handleHelpKeyPress() {
        if (logger.isDebugEnabled()) {
            logger.debug("handleHelpKeyPress()" + " active=" + HTMLHelpScreen.isHelpActive() + " enabled=" + HTMLHelpScreen.isHelpEnabled());
        }

        if (!HTMLHelpScreen.isHelpActive() && HTMLHelpScreen.isHelpEnabled()) {
            screenManager.pushScreen(new HTMLHelpScreen(screenManager));
        }
    }


    /**
     *  Upper case letters select the right menu, lower case the left.
     */
    private void handleAlphaKeyPress(KeyEvent keyEvent, char kchar) {
        if (keyEvent.getKeyChar() < 'a') {
            handleSoftkeyPress(true, kchar - 'a');
        } else {
            handleSoftkeyPress(false, kchar - 'a');
        }
    }


    protected void handleSoftkeyPress(boolean isRight, int index) {
        MenuPanel menu = isRight ? rightMenu : leftMenu;

        menu.invokeButton(index);
    }


    private void invokeFunctionKey(KeyEvent keyEvent) {
        int index = keyEvent.getKeyCode() - KeyEvent.VK_F1;

        handleSoftkeyPress(keyEvent.isShiftDown(), index);
    }


    /**
     *  F1 to F7, either plain or with only shift held, act as softkeys.
     */
    public boolean isSoftkeyFunctionKey(KeyEvent keyEvent) {

        int key = keyEvent.getKeyCode();
        int mask = KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;
        boolean modifier = (keyEvent.getModifiers() & mask) == 1
                 || (keyEvent.getModifiers() & mask) == 0;

        return (key >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F7) && modifier;
    }


    void setLocalEnabled(boolean flag) {
        localEnabled = flag;
    }


    protected ScreenManager getScreenManager() {
        return screenManager;
    }


    private String toString(KeyEvent keyEvent) {
        return "keyChar: " + keyEvent.getKeyChar() +
                " keyCode: " + keyEvent.getKeyCode() +
                " modifiers: " + KeyEvent.getKeyModifiersText(keyEvent.getModifiers());
    }


    public static boolean doDebugKeyTiming() {
        return debugKeyTiming;
    }


    /**
     *  <p>Call this method only before a key press is "released"</p>
     */
    public synchronized static void incrementKeyPressInProcessCount(KeyEvent keyEvent) {

        if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
            ++keyPressInProcessCount;
            if ( logger.isDebugEnabled() ) {
            	logger.debug( "GlobalKeyManager.incrementKeyPressInProcessCount() c=" + keyPressInProcessCount);
            }

            if (debugKeyTiming) {
                String modifier = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());
                String prefix = modifier!=null && modifier.length()>=1 ? modifier + "-" : "";
                logger.keyPress("   press: keys in process=" + keyPressInProcessCount + ", key=" + prefix + KeyEvent.getKeyText(keyEvent.getKeyCode()) + ", " + Thread.currentThread().toString());
            }
        }
    }


    private static synchronized void decrementKeyPressInProcessCount() {
        --keyPressInProcessCount;
        if ( logger.isDebugEnabled() ) {
        	logger.debug( "GlobalKeyManager.decrementKeyPressInProcessCount() c=" + keyPressInProcessCount);
        }
        if (keyPressInProcessCount < 0) {
            keyPressInProcessCount = 0;
        }
    }


    public static boolean isKeyPressInProcess() {
        return keyPressInProcessCount > 0 ||
                ScrollWheelManager.isWheelMoveInProcess();
    }


    /**
     *  Runs on the event dispatch thread once a key press has been handled.
     */
    private static class KeyPressCompleteRunnable implements Runnable {
        private final long keyPressStartMillis;
        private final long keyModifierStartMillis;
        private String keyText;
        private String keyModifierText;


        public KeyPressCompleteRunnable(
                long keyModifierStartMillis,
                long keyPressStartMillis,
                KeyEvent keyEvent) {

            this.keyModifierStartMillis = keyModifierStartMillis;
            this.keyPressStartMillis = keyPressStartMillis;
            this.keyText = KeyEvent.getKeyText(keyEvent.getKeyCode());
            this.keyModifierText = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());
        }


        public void run() {
            decrementKeyPressInProcessCount();

            if (doDebugKeyTiming()) {
                long now = System.currentTimeMillis();
                long modElapsed = now - keyModifierStartMillis;
                long elapsed = now - keyPressStartMillis;
                String keyName;

                if (keyModifierText != null && keyModifierText.length() != 0
                        && !keyModifierText.equals(keyText)
                        && !keyText.equals("Control")) {

                    keyName = keyModifierText + "-" + keyText;
                } else {
                    keyName = keyText;
                }

                String modElapsedString = keyModifierStartMillis == 0 ? ""
                        : ", elapsed from modifier=" + modElapsed;

                logger.keyPress("complete: keys in process=" + keyPressInProcessCount +
                        ", elapsed=" + elapsed + modElapsedString + ", key=" + keyName);
            }
        }
    }
}
