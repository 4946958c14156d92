/*
 * Test double for Platform. Drawing and setup calls do nothing, while brightness is stored in a
 * public field, and each set and get is counted so tests can check how often they ran.
 */
package britevan.util;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Mock platform for unit tests.  Emulates some of the real capabilities, e.g.
 * display brightness, of the real platform.
 */
public class MockPlatform extends Platform {

	public int displayBrightness;
    public int setDisplayBrightness_calls;
    public int getDisplayBrightness_calls;

	protected void do_initializeScrollWheelManager(final Component component) {
        
	}
    
    protected void do_setAntialias(final Graphics g, final boolean on) {
    }
    
    protected void do_setTextAntialias(final Graphics g, final boolean on) {
    }
    
    /**
     * Stores the value for do_getDisplayBrightness to return and increments the set counter.
     */
    protected void do_setDisplayBrightness(final int brightness) {
    	this.displayBrightness = brightness;
    	setDisplayBrightness_calls++;
    }
    
    protected int do_getDisplayBrightness() {
    	getDisplayBrightness_calls++;
    	return this.displayBrightness;
    }
    
    protected void do_setDisplayBacklightEnabled(final boolean enabled) {
    }
    
    protected boolean do_isDisplayBacklightEnabled() {
        return true;
    }

    protected boolean do_initializeKeyEventFilter() {
        return false;
    }

}
