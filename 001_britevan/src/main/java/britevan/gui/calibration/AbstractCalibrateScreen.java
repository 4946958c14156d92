package britevan.gui.calibration;

import britevan.gui.BorderWrapper;
import britevan.gui.GlobalKeyManager;
import britevan.gui.ModalKeyManager;
import britevan.gui.ProgressIndicator;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.event.KeyEvent;

/**
 * The base class for all calibrate screens.
 */
public abstract class AbstractCalibrateScreen extends Screen {
    
    /**
     * Resolves the class through loadClass once and caches it in ownClass, so later lookups reuse
     * the same Class object.
     */
    protected static final Logger logger = 
	LogManager.getLogger(AbstractCalibrateScreen.ownClass != null ? AbstractCalibrateScreen.ownClass :
			     (AbstractCalibrateScreen.ownClass = loadClass("britevan.gui.calibration.AbstractCalibrateScreen")));
    

    /** A symbolic name indicating the kind of this calibrate screen.
     */
    private final String _topic;
    
    /** The kind of measurement expected normally. This is usually 
     *  the measurement that will generate the reference data.
     */
    final Class measurementClass;

    /** The mode to be assumed after calibration. */
    private int _normalMeasurementMode;

    /** The measurement listener to reinstall after calibration is completed. */
    MeasurementListener savedMeasurementListener;

    /** Cached Class object of this class, loaded on first use. */
    static Class ownClass;

    /** Create an instance of this class.
	@param measurementClass the kind of measurement expected normally. This is usually 
	the measurement that will generate the reference data.
	@param commandTopic a symbolic name indicating the kind of this calibrate screen.
     */
    public AbstractCalibrateScreen(String commandTopic,Class measurementClass, 
				   int normalMeasurementMode,
				   MeasurementListener savedMeasurementListener) {
	// Only stores the arguments; nothing is sent to the instrument until the screen is installed.
	_topic=commandTopic;
	this.measurementClass=measurementClass;
	_normalMeasurementMode=normalMeasurementMode;
	this.savedMeasurementListener=savedMeasurementListener;
    }

    /**
     * Takes the saved listener off the reader for the measurement class, so that normal display
     * updates stop while calibrating.
     */
    public void installScreen(final ScreenManager screenManager) {
	super.installScreen(screenManager);

	// The value returned by the reader replaces the saved listener, and uninstallScreen adds that
	// value back later.
	savedMeasurementListener=MeasurementFactory.instance().getMeasurementReader()
	    .removeMeasurementListener(savedMeasurementListener, measurementClass);
		
	// Installs a modal key handler for this screen's lifetime. The L key presses the cancel
	// button, and every other key goes to the softkeys.
	GlobalKeyManager.registerInstance(new ModalKeyManager(screenManager) {
		protected void processKeyPress(KeyEvent e) {
		    if(e.getKeyCode()==KeyEvent.VK_L)
			getCancelButton().press();
		    else
			processSoftkeyPress(e);
		}

	    });
	
	// Repaints at once so the calibrate screen shows before any instrument traffic starts.
	screenManager.repaintImmediately();
    }
    
    /**
     * Subclasses return the button that the L key presses. It must be ready by the time the first
     * key arrives after installScreen.
     */
    abstract MenuItem getCancelButton();
    
    /**
     * Undoes installScreen. It restores the normal key manager, sets the normal mode, resumes
     * measurement and reattaches the saved listener, then lets the base class finish.
     */
    public void uninstallScreen(ScreenManager screenManager) {
	registerGlobalKeyManagerAsKeyListener(screenManager);

	// The normal mode is sent before the resume, so measurement restarts in that mode.
	setMode(_normalMeasurementMode);
	MeasurementFactory.instance().getCommandProcessor().sendResumeCommand();
	
	MeasurementFactory.instance().getMeasurementReader()
	    .addMeasurementListener(savedMeasurementListener, measurementClass);
	super.uninstallScreen(screenManager);
    }
    
    /** Answer the symbolic name indicating the kind of this calibrate screen.
     */
    public String getTopic() {
	return _topic;
    }
    
    /** Create and answer the cancel button
     */
    MenuItem createCancelButton(ScreenManager screenManager) {
	return PushButton.createPopScreenCancelButton(screenManager);
    }


    void registerGlobalKeyManagerAsKeyListener(ScreenManager screenManager) {
	GlobalKeyManager.makeInstance(screenManager);
    }
    
    /** Set the mode of measurement for this calibrate screen.
     */
    protected void setMode(int mode) {
	// The command goes to this screen's topic, so the same call drives whichever measurement is
	// being calibrated.
	MeasurementFactory.instance().getCommandProcessor().set(getTopic(), "mode",mode);
    }
    
    void pauseMeasurement() {
	MeasurementFactory.instance().getCommandProcessor().sendPauseCommand();
    }

    /** Add the calibrate border to the given component.
     * @param component the component for which to build the bordered component
     * @return a BorderWrapper instance with the calibrate progress indicator's painted border around the component.
     */
    public static java.awt.Component wrapWithCalibrateBorder(java.awt.Component component) {
	return new BorderWrapper(component,ProgressIndicator.BORDER,true);
    }

    /**
     * Turns a missing class into an Error rather than a checked exception, so the cached-class
     * expressions can be used inside field initializers and arguments.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
