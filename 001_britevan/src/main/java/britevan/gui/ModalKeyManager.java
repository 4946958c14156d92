package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.event.KeyEvent;

/**
 * Manages key presses while a modal dialog (like a <code>MessageScreen</code>
 * or an <code>AlertScreen</code>) is being displayed.
 */
public class ModalKeyManager extends GlobalKeyManager{

    private static final Logger logger = 
        LogManager.getLogger(ModalKeyManager.class);

    /** Whether to pop the current screen if Escape is pressed */
    private boolean escapePopsScreen = true;

    public ModalKeyManager(ScreenManager sm){
        super(sm);
    }

    /**
     * @param e Key press to look at
     */
    protected void processKeyPress(KeyEvent e){
        // Softkeys take precedence; Escape pops only when enabled, and all other keys are
        // swallowed except the backlight key.
        if (processSoftkeyPress(e)) {
            return;
        }
        if (escapePopsScreen && isEscapeLocalKey(e)){
            // The pop goes straight to the screen manager, so the exit listeners are not notified.
            getScreenManager().popScreen();
        } else if (isBacklightPress(e)){
            handleBackLightKeyPress();
        }
    }

    public void setEscapePopsScreen(boolean value){
        escapePopsScreen = value;
    }
    
}
