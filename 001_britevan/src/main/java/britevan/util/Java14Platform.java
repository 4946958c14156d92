/*
 * Platform implementation that registers a MouseWheelManager for scroll-wheel handling and sets
 * antialiasing hints through Graphics2D. Display brightness and backlight calls do nothing and
 * report 0 and enabled, and no key event filter is installed.
 */
package britevan.util;

import britevan.gui.wheel.MouseWheelManager;
import britevan.gui.wheel.ScrollWheelManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

final class Java14Platform extends Platform {
    protected void do_initializeScrollWheelManager(final Component component) {
        ScrollWheelManager.registerInstance(new MouseWheelManager(component));
    }

    /**
     * Casts to Graphics2D, so the Graphics passed in must be one.
     */
    protected void do_setAntialias(final Graphics g, final boolean on) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    protected void do_setTextAntialias(final Graphics g, final boolean on) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    
    /**
     * The brightness is not kept, so the getter below keeps returning 0.
     */
    protected void do_setDisplayBrightness(final int brightness) {
    }
    
    protected int do_getDisplayBrightness() {
        return 0;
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
