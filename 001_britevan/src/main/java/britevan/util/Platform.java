package britevan.util;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Defines methods that are specific to the platform on which the GUI
 * is running.  Provides a number of methods to perform platform-specific
 * actions.
 * 
 */
public abstract class Platform {
    ////////////////////////////
    // Class Fields
    ////////////////////////////
    
    static Class platformClass;

    /**
     * The logger must be initialised before the static block below, because that block logs
     * through it.
     */
    protected static final Logger logger = LogManager.getLogger(platformClass == null ? (platformClass = classForName("britevan.util.Platform")) : platformClass);
    
    /**
     * The instance of the concrete platform for the running JVM.
     */
    private static Platform instance;

    /**
     * Indicates that a key event filter exists.
     */
    private static boolean keyEventFilterExists = false;
    
    ////////////////////////////
    // Class-level init
    ////////////////////////////

    static {
        // Runs once at class load; if creating the platform fails, the Platform class is unusable
        // afterwards.
        instance = createPlatform();
        logger.debug("Instance installed: " + instance.getClass().getName());
    }
    
    ////////////////////////////
    // Platform Instantiation
    ////////////////////////////

    /**
     * Creates an instance of the proper platform instance according
     * to the runtime configuration.
     */
    static Platform createPlatform() {
        // Only version strings starting with "1.4" pick the 1.4 platform; every other version,
        // including later ones, gets CEEJPlatform.
        final String version = System.getProperty("java.version");
        // If JRE 1.4, use special 1.4 platform.
        if (version != null && version.startsWith("1.4")) {
            try {
                // Loaded reflectively so the 1.4-only class is not linked when running on other
                // VMs.
                return (Platform) Class.forName("britevan.util.Java14Platform").newInstance();
            } catch (Exception exc) {
                final String errMsg = "Couldn't instantiate platform class: " + exc.getMessage();
                logger.error(errMsg, exc);
                throw new RuntimeException(errMsg);
            }
        }
        // Otherwise, use the CEEJ platform.
        else {
            return new CEEJPlatform();
        }
    }
    
    ////////////////////////////
    // Public Static Methods
    ////////////////////////////
    
    /**
     * Initializes the scroll wheel event manager.
     */
    public static void initializeScrollWheelManager(Component control) {
        // All static entry points delegate to the single instance chosen at class load.
        instance.do_initializeScrollWheelManager(control);
    }
    
    public static void setAntialias(Graphics g, boolean frameworkResourcesUseAntialiasing) {
        instance.do_setAntialias(g, frameworkResourcesUseAntialiasing);
    }

    /** 
     * Sets text antialias effect for a graphics context.
     */
    public static void setTextAntialias(Graphics g, boolean frameworkResourcesUseAntialiasing) {
        instance.do_setTextAntialias(g, frameworkResourcesUseAntialiasing);
    }

    /**
     * Platform-specific display brightness controls.
     */
    public static void setDisplayBrightness(int brightness) { 
        if (logger.isDebugEnabled()) {
            logger.debug("Setting display brightness to " + brightness);
        }
        instance.do_setDisplayBrightness(brightness);
    }

    public static int getDisplayBrightness() { 
        return instance.do_getDisplayBrightness();
    }

    public static void setDisplayBacklightEnabled(boolean enable) {
        if (logger.isDebugEnabled()) {
            logger.debug("Turning display backlight " + (enable ? "on" : "off"));
        }
        instance.do_setDisplayBacklightEnabled(enable);
    }
    
    public static boolean isDisplayBacklightEnabled() {
        return instance.do_isDisplayBacklightEnabled();
    }
    
    public static void initializeKeyEventFilter() {
        // The result of the last initialisation call is recorded and then reported by
        // hasKeyEventFilter.
        keyEventFilterExists = instance.do_initializeKeyEventFilter();
    }
    
    public static boolean hasKeyEventFilter() {
        // Returns false until initializeKeyEventFilter has been called.
        return keyEventFilterExists;
    }

    ////////////////////////////
    // Protected Abstract Methods
    ////////////////////////////
    
    protected abstract void do_initializeScrollWheelManager(Component control);
    
    protected abstract void do_setAntialias(Graphics g, boolean frameworkResourcesUseAntialiasing);
    
    protected abstract void do_setTextAntialias(Graphics g, boolean frameworkResourcesUseAntialiasing);

    protected abstract void do_setDisplayBrightness(int brightness);
    
    protected abstract int do_getDisplayBrightness();
    
    protected abstract void do_setDisplayBacklightEnabled(boolean enable);
    
    protected abstract boolean do_isDisplayBacklightEnabled();
    
    protected abstract boolean do_initializeKeyEventFilter();

    ////////////////////////////
    // Helpers
    ////////////////////////////

    /**
     * Helper method.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
