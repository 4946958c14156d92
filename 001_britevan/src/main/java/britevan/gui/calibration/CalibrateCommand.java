/*
 * Holds the step currently in charge of a calibration sequence in one static slot. The calibrate
 * screen's buttons read that slot when pressed, and each step puts its successor there through
 * register. Subclasses implement execute and back and share helpers for the wait panel, the
 * failure screens and resolving the measurement class from the topic string.
 */
package britevan.gui.calibration;

import britevan.gui.BorderedProgressIndicator;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.MessageScreen;
import britevan.gui.ScreenManager;
import britevan.measurement.Command;
import britevan.util.EventDispatchThread;
import britevan.util.Logger;
import britevan.util.Text;

/** An abstraction of a calibration sequence.
 *
 *  A calibration sequence is a set of commands and measurements that go
 *  back and forth to the instrument.
 */
abstract class CalibrateCommand {

    /**
     * Mode values sent with set(topic, "mode", value) for each calibration stage.
     */
    protected static final int CALIBRATE_OPEN=1, CALIBRATE_SHORT=2, CALIBRATE_LOAD=3, COMPUTE_CALIBRATION=4;

    /**
     * Only one step is current at a time; instance() returns null until the first register call.
     */
    private static CalibrateCommand _instance;
    final String _topic;
    /**
     * Set by createWaitPanel; dispose stops it and throws NullPointerException if no wait panel
     * was created first.
     */
    protected BorderedProgressIndicator progressIndicator;
    static Class returnLossMeasurementClass, distanceToFaultMeasurementClass,
	onePortInsertionLossMeasurementClass;

    CalibrateCommand(String aTopic) {
	_topic=aTopic;
    }

    public abstract void execute(ScreenManager screenManager);
    public abstract void back(ScreenManager screenManager);


    /**
     * Loads the class on first use and caches it in a static field; for example "antDtf" yields
     * DistanceToFaultMeasurement. Any other topic, including one that differs only in case, throws
     * IllegalStateException, and a null topic throws NullPointerException.
     */
    public static Class getMeasurementClass(String topic) {
	if(topic.equals("antRetLoss"))
	    return (returnLossMeasurementClass != null ? returnLossMeasurementClass :
		    (returnLossMeasurementClass = loadClass("britevan.measurement.ReturnLossMeasurement")));
	
	else if(topic.equals("antDtf"))
	    return (distanceToFaultMeasurementClass != null ? distanceToFaultMeasurementClass :
		    (distanceToFaultMeasurementClass = loadClass("britevan.measurement.DistanceToFaultMeasurement")));
	
	else if(topic.equals("antSpInsLoss"))
	    return (onePortInsertionLossMeasurementClass != null ? onePortInsertionLossMeasurementClass :
		    (onePortInsertionLossMeasurementClass = loadClass("britevan.measurement.OnePortInsertionLossMeasurement")));
	
	throw new IllegalStateException("topic " + topic + " is not valid");
    }

    public Class getMeasurementClass() {
	return getMeasurementClass(_topic);
    }
    
    static void register(CalibrateCommand calibrateCommand) {
	_instance=calibrateCommand;
    }

    static CalibrateCommand instance() {
	return _instance;
    }

    /** Create a waiting screen.
     */
    BorderedProgressIndicator createWaitPanel(String stepName) {
	// The title and the first body line both end with the step name, for example Text.Open for the
	// open step; the blank strings pad the message lines.
	return createAndStartProgressIndicator(new String[] { 
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY_TITLE+" "+stepName,
	    " ",
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY1+" "+stepName,
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY2,
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY3,
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY4,
	    Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY5,
	    " " });
    }


    /**
     * Kept in the field as well as returned, so dispose stops the same indicator that is on
     * display.
     */
    private BorderedProgressIndicator createAndStartProgressIndicator(String[] message) {
	progressIndicator=new BorderedProgressIndicator(new DefaultProgressIndicator(message));
	return progressIndicator;
    }

    public static void popScreenAndShowCalibrateErrorMessage(ScreenManager screenManager) {
	popScreenAndShowErrorMessage(screenManager, Text.SCREEN_CALIBRATION_FAILURE);
    }
    
    public static void popScreenAndShowNormalizeErrorMessage(ScreenManager screenManager) {
	popScreenAndShowErrorMessage(screenManager, Text.SCREEN_NORMALIZATION_FAILURE);
    }

    /**
     * The message screen is built on the calling thread, but the pop and push run later on the
     * event dispatch thread in that order, so the message replaces the calibrate screen.
     */
    private static void popScreenAndShowErrorMessage(final ScreenManager screenManager, String message) {
	String messageAsHTML="<html><body>"+message+"</body></html>";
	final MessageScreen messageScreen=new MessageScreen(messageAsHTML,true,0);
	EventDispatchThread.invokeLater(new Runnable() {
		public void run() {
		    screenManager.popScreen();
		    screenManager.pushScreen(messageScreen);
		}
	    }, "CalibrateCommand.popScreenAndShowErrorMessage");
    }

    protected void logUnexpectedCommand(Logger logger,Command command,String parameterName,
					     String expectedValue) {
	// Produces, for example, "wrong command, expected event: rlCalOpenComplete, received: "
	// followed by the command's string form.
	logger.error("wrong command, expected "+parameterName+": " + expectedValue + ", received: "+command);
    }

    // Forces a stop of the progress indicator.
    public void dispose() {
	progressIndicator.stop();
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
