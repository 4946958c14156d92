/*
 * Handles any key pressed while a fullscreen test component is shown. It removes that component,
 * then hands the same key to the regular global key manager's softkey processing, so one press
 * both leaves the fullscreen view and acts on the normal UI. The whole press sits between
 * startKeyPressProcessing and completeKeyPressProcessing, and both use the timestamp taken on
 * entry.
 */
package britevan.manufacturing;

import britevan.gui.GlobalKeyManager;
import britevan.gui.ScreenManager;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.event.KeyEvent;

class FullscreenTestKeyManager extends GlobalKeyManager
{
    /**
     * Cached Class used once to build the logger; classForName turns a ClassNotFoundException into
     * a NoClassDefFoundError, so a failed lookup stops class initialisation.
     */
    static Class fullscreenTestKeyManagerClass;
    private static final Logger logger = LogManager.getLogger( (fullscreenTestKeyManagerClass == null) ? (fullscreenTestKeyManagerClass = classForName("britevan.manufacturing.FullscreenTestKeyManager")) : fullscreenTestKeyManagerClass );

    protected FullscreenTestKeyManager(ScreenManager screenManager) {
        super(screenManager);
    }

    public void keyPressed(KeyEvent keyEvent) {
        long whenPressed = System.currentTimeMillis();
        startKeyPressProcessing(keyEvent);

        if (logger.isDebugEnabled()) {
            logger.debug("keyEvent=" + keyEvent + ", keys in process=" +
                         GlobalKeyManager.keyPressInProcessCount);
        }

        // Modifier keys store their press time in the static field shared through
        // GlobalKeyManager.
        if (isModifierKey(keyEvent)) {
            // don't know if two (or more) undefined keys were pressed.
            GlobalKeyManager.lastKeyUndefinedStartMillis = whenPressed;
        }

        // just kill the fullscreen component and revert back to
        // the regular UI
        getScreenManager().uninstallFullscreenComponent();

        // and then we be nice and process the softkey
        GlobalKeyManager.makeInstance(getScreenManager()).processSoftkeyPress(keyEvent);

        // Passes the time read before any work, so completion uses the moment the key arrived and
        // not a time taken after the screen change and the softkey handling.
        completeKeyPressProcessing(keyEvent, whenPressed);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
