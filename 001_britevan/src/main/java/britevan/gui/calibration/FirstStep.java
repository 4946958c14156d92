/*
 * Runs the open-circuit step of an antenna calibration and hands over to SecondStep. execute
 * registers a one-shot measurement listener, shows a wait panel and asks for a single measurement.
 * When that measurement arrives, the listener removes itself, installs notify and error listeners
 * and sends the short-calibration mode. An rlCalOpenComplete event then clears both listeners,
 * shows the short-circuit instructions with the Back-capable menu, stops the wait indicator and
 * registers SecondStep. An error naming this topic instead pops the screen and shows the
 * calibration failure message.
 */
package britevan.gui.calibration;

import britevan.gui.FixedPanel;
import britevan.gui.ScreenManager;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;

class FirstStep extends CalibrateCommand {   
    private Logger logger=LogManager.getLogger(firstStepClass != null ? firstStepClass :
			     (firstStepClass = loadClass("britevan.gui.calibration.FirstStep")));

    /**
     * Kept so the listener can remove exactly the instance that was registered.
     */
    public MeasurementListener _measurementListener;
    static Class firstStepClass;
    
    public FirstStep(String aTopic) { super(aTopic); }

    /**
     * Static so the short-circuit instructions can be built without a FirstStep instance, as
     * AntennaCalibrateScreen.installSecondInstructionScreen does.
     */
    static Component createCalibrateShortScreen() {
	FixedPanel panel=new FixedPanel("images/returnloss_1d.png");
    
	panel.addCenteredLabel(30,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT1);

	panel.addLabel(340,120,Text.RF_OUT);
	panel.addLabel(340,140,Text.slash_SWR);

	panel.addLabel(100,210,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT2);
    
	panel.addLabel(20,290,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT1);
	panel.addLabel(20,310,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT2);
	panel.addLabel(20,330,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT3);

	return AbstractCalibrateScreen.wrapWithCalibrateBorder(panel);
    }
    
    /**
     * The first step has no predecessor, which is why the first right menu carries no Back button.
     */
    public void back(ScreenManager screenManager) {
	throw new IllegalStateException("back() not possible from first screen");
    }

    /** Register a measurement listener with the measurement reader, show the
     * wait panel and request a single measurement.
     */
    public void execute(ScreenManager screenManager) {
	logger.debug("registering measurement listener");
	_measurementListener=createMeasurementListener(screenManager);
	// The listener is registered before sendSingleCommand, so the requested measurement cannot
	// arrive with nobody listening.
	MeasurementFactory.instance().getMeasurementReader()
	    .addMeasurementListener(_measurementListener,getMeasurementClass());
	screenManager.clearRightMenu();
	// createWaitPanel also stores the indicator that dispose stops later.
	screenManager.installDisplay(createWaitPanel(Text.Open));
		
	logger.debug("sending single command");
	MeasurementFactory.instance().getCommandProcessor().sendSingleCommand();
    }


    MeasurementListener createMeasurementListener(final ScreenManager screenManager) {
	return new FirstStepMeasurementListener(screenManager);
    }

    CommandListener createCommandListener(final ScreenManager screenManager) {
	return new FirstStepCommandListener(screenManager);
    }

    CommandListener createErrorListener(ScreenManager screenManager) {
	return new FirstStepErrorListener(screenManager);
    }

    private class FirstStepMeasurementListener implements MeasurementListener {
	private ScreenManager screenManager;

	public FirstStepMeasurementListener(ScreenManager screenManager) {
	    this.screenManager=screenManager;
	}

	public void measurementReceived(Measurement measurement) {
	    // Removing itself first keeps any further measurement of this class from sending the short
	    // mode again.
	    MeasurementFactory.instance().getMeasurementReader()
		.removeMeasurementListener(_measurementListener,getMeasurementClass());
	    logger.debug("measurement receaved: "+measurement.getClass().getName());
	    // Both listeners are installed before the mode change is sent, so the completion event or
	    // an error for this topic is caught.
	    MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(new FirstStepCommandListener(screenManager));
	    MeasurementFactory.instance().getCommandProcessor().setErrorEventListener(createErrorListener(screenManager));
	    logger.debug("sending calibrate short");
	    MeasurementFactory.instance().getCommandProcessor().set(_topic,"mode",CALIBRATE_SHORT);
	}
    }

    private class FirstStepCommandListener implements CommandListener {
	private ScreenManager screenManager;

	public FirstStepCommandListener(ScreenManager screenManager) {
	    this.screenManager=screenManager;
	}

	public void commandReceived(Command command) {
	    logger.debug("Command received: " + command.getName() + ":" + command.getProperty("event"));
	    // Any other event is only logged, and this listener stays installed waiting for the
	    // completion event.
	    if("rlCalOpenComplete".equals(command.getProperty("event"))) {
	      MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(null);
	      MeasurementFactory.instance().getCommandProcessor().setErrorEventListener(null);
	      // The cast requires the current screen to still be the AntennaCalibrateScreen; the
	      // display update is queued on the event dispatch thread, while the dispose and step swap
	      // below run right away on this thread.
	      EventDispatchThread.invokeLater(new Runnable() { public void run() {
		  screenManager.installDisplay(createCalibrateShortScreen());
		  
		  ((AntennaCalibrateScreen)screenManager.getCurrentScreen()).installNextRightMenu(screenManager);
		  
	      } }, "FirstStep.FirstStepCommandListener.commandReceived");
	      
	      // Dispose this step
	      FirstStep.this.dispose();
	      // From here the Continue and Back buttons drive SecondStep.
	      CalibrateCommand.register(new SecondStep(_topic));
	    }
	    else
		logUnexpectedCommand(logger,command,"event","rlCalOpenComplete");
	}
    }

    private class FirstStepErrorListener implements CommandListener {
	private ScreenManager _screenManager;

	public FirstStepErrorListener(ScreenManager screenManager) {
	    _screenManager=screenManager;
	}

	public void commandReceived(Command command) {
	    // Errors naming another topic are ignored, and both listeners stay installed.
	    if(_topic.equals(command.getProperty("errCmd"))) {
		MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(null);
		MeasurementFactory.instance().getCommandProcessor().setErrorEventListener(null);
		// Queues the pop of the calibrate screen and the push of the failure message on the event
		// dispatch thread.
		popScreenAndShowCalibrateErrorMessage(_screenManager);
		FirstStep.this.dispose();
	    }
	}
    }

    /**
     * Same conversion as the other loadClass helpers, used for this class's logger lookup.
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
