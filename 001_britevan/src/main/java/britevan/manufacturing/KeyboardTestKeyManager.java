/*
 * Takes over key handling during a keyboard test. Most recognised keys only bump a counter in the
 * shared KeyboardTestModel instead of acting on the UI, and the model then tells its listeners.
 * The GlobalKeyManager base decides which handler a key reaches; this class overrides those
 * handlers. The local escape key is not counted and pops the current screen instead.
 */
package britevan.manufacturing;

import britevan.gui.GlobalKeyManager;
import britevan.gui.ScreenManager;

import java.awt.event.KeyEvent;

class KeyboardTestKeyManager extends GlobalKeyManager
{
    /**
     * Supplied by the creator and shared with whatever shows the counts; this class only
     * increments it.
     */
    private final KeyboardTestModel model;

    KeyboardTestKeyManager(ScreenManager screenManager, KeyboardTestModel model)
    {
        super(screenManager);
        this.model = model;
    }

    //-------------------------------------------------
    // GlobalKeyManager methods
    //-------------------------------------------------
	protected void handleSystemKeyPress() {
        model.incrementSystemKeyCount();
    }

    /**
     * Matched by character: digits 0 to 9 bump the number-count slot of the same index, so '7'
     * bumps slot 7, and '.' bumps the dot count. Any other character is ignored and no listener is
     * told.
     */
    protected void handleUnhandledKeyPress(KeyEvent keyEvent) {
        if (keyEvent.getKeyChar() == '0')
            model.incrementNumberKeyCount(0);
        else if (keyEvent.getKeyChar() == '1')
            model.incrementNumberKeyCount(1);
        else if (keyEvent.getKeyChar() == '2')
            model.incrementNumberKeyCount(2);
        else if (keyEvent.getKeyChar() == '3')
            model.incrementNumberKeyCount(3);
        else if (keyEvent.getKeyChar() == '4')
            model.incrementNumberKeyCount(4);
        else if (keyEvent.getKeyChar() == '5')
            model.incrementNumberKeyCount(5);
        else if (keyEvent.getKeyChar() == '6')
            model.incrementNumberKeyCount(6);
        else if (keyEvent.getKeyChar() == '7')
            model.incrementNumberKeyCount(7);
        else if (keyEvent.getKeyChar() == '8')
            model.incrementNumberKeyCount(8);
        else if (keyEvent.getKeyChar() == '9')
            model.incrementNumberKeyCount(9);
        else if (keyEvent.getKeyChar() == '.')
            model.incrementDotCount();
    }

    protected void handlePrintScreenKeyPress() {
        model.incrementPrintScreenCount();
    }

    protected void handleModeKeyPress() {
	    model.incrementModeCount();
    }

	/**
	 * The only handler here that counts nothing; it pops the current screen instead.
	 */
	protected void handleEscapeLocalKeyPress() {
        getScreenManager().popScreen();
    }

	protected void handlePresetKeyPress() {
        model.incrementPresetCount();
    }

	protected void handleHelpKeyPress() {
        model.incrementHelpCount();
    }

	/**
	 * The event argument is unused; only the count changes.
	 */
	protected void handleBackSpaceKeyPress(KeyEvent e) {
        model.incrementBackSpaceCount();
    }

	protected void handleBackLightKeyPress() {
        model.incrementBacklightCount();
    }

	protected void handleSaveDataKeyPress() {
        model.incrementSaveDataCount();
    }

    /**
     * Declared public, unlike the protected handlers around it, yet it likewise only bumps its
     * counter.
     */
    public void handleUpArrowKeyPress(KeyEvent e) {
        model.incrementUpArrowCount();
    }

    public void handleDownArrowKeyPress(KeyEvent e) {
        model.incrementDownArrowCount();
    }

    protected void handleSaveStateKeyPress() {
        model.incrementSaveStateCount();
    }

    protected void handleRecallStateKeyPress() {
        model.incrementRecallStateCount();
    }


}
