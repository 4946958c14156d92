package britevan.util;

import ceej.awt.CEEJGraphics;
import ceej.awt.KeyEventFilter;
import ceej.cwt.Attribute;

import britevan.gui.GlobalKeyManager;
import britevan.gui.wheel.NullScrollWheelManager;
import britevan.gui.wheel.RPGManager;
import britevan.gui.wheel.ScrollWheelManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

/**
 * final class CEEJPlatform<br>
 * Platform for CEEJ-specific items.
 */
final class CEEJPlatform extends Platform {

  /**
   * Loads the guiutil library for required native methods to handle various things on the CEEJ platform.
   */
  static {
    // Set through a local so the final field is assigned exactly once in finally, whether or not
    // loading throws.
    boolean libraryLoaded = false;
    try {
      System.loadLibrary("guiutil");
      libraryLoaded = true;
    } catch (Throwable t) {   
      // Catches Throwable because a missing library raises UnsatisfiedLinkError. The platform
      // keeps running and skips all native calls.
      logger.error("Unable to load guiutil library", t);
    }
    finally {
      nativeLibraryLoaded = libraryLoaded;
    }
  }
  
  /** If {@code true}, the native library was loaded successfully.  If this is {@code false}, then 
   *  the native calls are skipped.
   */
  private static final boolean nativeLibraryLoaded;

  /** The default brightness of the hardware display when the Platform class is created. */
  private static final int DEFAULT_DISPLAY_BRIGHTNESS = 128;

  /**
   * Simple constructor.
   */
  CEEJPlatform() {
    // Pushes the defaults to hardware at construction so the cached fields and the display agree
    // from the start.
    do_setDisplayBrightness(DEFAULT_DISPLAY_BRIGHTNESS);
    do_setDisplayBacklightEnabled(true);
  }

  /** 
   * Initialize the scroll wheel manager, using the RPG device if it is present.
   * @param c not used.
   */
  protected void do_initializeScrollWheelManager(Component c) {
      ScrollWheelManager swm;
      final File rpg = new File("/dev/rpg");
      // Falls back to a no-op manager when the device node is absent, so a ScrollWheelManager is
      // always registered.
      if (rpg.exists()) {
          swm = new RPGManager();
      } else {
          logger.warn("RPG device not accessible");
          swm = new NullScrollWheelManager();
      }
      ScrollWheelManager.registerInstance(swm);
  }

  /** {@link Platform#do_setAntialias(Graphics, boolean)} */
  protected void do_setAntialias(Graphics g, boolean on) {
    Attribute attr = CEEJGraphics.getExtendedGraphics(g).getAttribute();
    // Bit 1 of the extended graphics attribute flags controls shape antialiasing. Other flag bits
    // are preserved.
    attr.setFlags(setBit(attr.getFlags(), on, 1));
  }

  /** {@link Platform#do_setTextAntialias(Graphics, boolean)} */
  protected void do_setTextAntialias(Graphics g, boolean on) {
    Attribute attr = CEEJGraphics.getExtendedGraphics(g).getAttribute();
    // Bit 4096 controls text antialiasing.
    attr.setFlags(setBit(attr.getFlags(), on, 4096));
  }

  /**  
   * @param val the value to change
   * @param on  flag to set or clear bit field
   * @param mask bit mask to work on
   * @return  the changed bit value
   */
  private static int setBit(int val, boolean on, int mask) {
    // Clear, then conditionally set. Example: val 5, mask 1, on false gives 4.
    val &= ~mask;
    if (on) val |= mask;
    return val;
  }
  
  /** The brightness of the hardware display. */
  private int displayBrightness;
  
  /** {@link Platform#do_setDisplayBrightness(int)} 
   * Failures of the native call are logged.
   */
  protected void do_setDisplayBrightness(final int _displayBrightness) {
    // The value is cached even if the native call fails or the library is missing, so the getter
    // returns the requested value, not the hardware state.
    this.displayBrightness = _displayBrightness;
    if(nativeLibraryLoaded) {
      try {
        native_setDisplayBrightness(displayBrightness);
      }
      catch (IOException e) {logger.error("Unable to set display brightness",e);}
    }
  }

  /** {@link Platform#do_getDisplayBrightness()} */
  protected int do_getDisplayBrightness() { return this.displayBrightness; }
  
  /**  The backlight enabled state. */
  private boolean backlightEnabled;
  
  /** {@link Platform#do_setDisplayBacklightEnabled(boolean)}
   * Failures of the native call are logged.
   */
  protected void do_setDisplayBacklightEnabled(boolean _displayBacklightEnabled) {
    // Cached regardless of native success, the same as brightness.
    this.backlightEnabled = _displayBacklightEnabled;
    if(nativeLibraryLoaded) {
      try {
        native_setDisplayBacklightEnabled(backlightEnabled);
      }
      catch (IOException e) {
        logger.error("Unable to set display backlight enabled state",e);
      }
    }
  }
  
  /** {@link Platform#do_isDisplayBacklightEnabled()} */
  protected boolean do_isDisplayBacklightEnabled() { return this.backlightEnabled; }

  /** Registers a key event filter that reports each key event to the {@link GlobalKeyManager}. */
  protected boolean do_initializeKeyEventFilter() {
    KeyEventFilter.registerFilter(new KeyEventFilter() {
      public KeyEvent filterKey(KeyEvent ke) {
        // Returns the event unchanged. The filter only counts keys, it never consumes or alters
        // them.
        GlobalKeyManager.incrementKeyPressInProcessCount(ke);
        return ke;
      }
    });
    return true;
  }

  /**
   * Native method call for setting the brightness of the hardware display to the specified value.
   * 
   * @param brightness The brightness value to set the hardware display.
   * @throws IOException If there were problems setting the hardware display brightness.
   */
  private static native    void native_setDisplayBrightness(int brightness) throws IOException;
  
  /**
   * Native method call for setting the embedded display backlight's enabled state to the specified value.
   * @param state The state to set the embedded display backlight.  If this is {@code true}, 
   *          the backlight will be enabled.  Otherwise, it will be disabled.
   * @throws IOException If the operation could not be completed successfully.
   */
  private static native void native_setDisplayBacklightEnabled(boolean state) throws IOException;
}
