/*
 * Drives the first, open-circuit stage of an antenna calibration for return loss, distance to
 * fault or one port loss. Each factory picks a topic string, a measurement class and the mode to
 * restore afterwards. installScreen pauses measuring, sets the topic's mode to open calibration
 * and registers a FirstStep as the current CalibrateCommand. It then waits for the instrument's
 * rlCalStarted event before showing instructions. The Continue and Back buttons forward to
 * whatever CalibrateCommand is registered when pressed, so the sequence advances by swapping that
 * shared instance. The first right menu offers Continue and Cancel; the second, installed by
 * FirstStep once the open step completes, adds Back.
 */
package britevan.gui.calibration;

import britevan.gui.FixedPanel;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Screen that calibrates return loss, distance to fault and one port loss
 *  measurements.
 */
public class AntennaCalibrateScreen extends AbstractCalibrateScreen {
    /**
     * Instance logger that shadows the inherited static one; the class lookup is cached in a
     * static field so later instances skip Class.forName.
     */
    Logger logger = LogManager.getLogger(antennaCalibrateScreenClass != null ? antennaCalibrateScreenClass :
	(antennaCalibrateScreenClass = loadClass("britevan.gui.calibration.AntennaCalibrateScreen")));

    /**
     * Normal modes restored by uninstallScreen; return loss and one port loss both use 5, so both
     * screens put their topic back into mode 5.
     */
    final static int MEASURE_RETURN_LOSS=5, MEASURE_ONE_PORT_LOSS=5, MEASURE_DTF=6;
    /**
     * Mode value sent for the open-circuit step; it matches CalibrateCommand.CALIBRATE_OPEN.
     */
    private static final int CALIBRATE_OPEN=1;

    /** The name shown in the left menu. */
    private final String _measurementName;

    private MenuItem continueButton;
    private MenuItem cancelButton;
    private Menu firstRightMenu;
    private Menu otherRightMenu;

    static Class antennaCalibrateScreenClass, distanceToFaultMeasurementClass, returnLossMeasurementClass,
	onePortInsertionLossMeasurementClass;

    AntennaCalibrateScreen(String measurementName, String topic,Class measurementClass, 
			   int normalMeasurementMode, MeasurementListener savedMeasurementListener) {
	super(topic,measurementClass,normalMeasurementMode,savedMeasurementListener);
	_measurementName=measurementName;
    }
    
    /** Create and answer a screen to calibrate Distance to fault measurements
     */
    public static AbstractCalibrateScreen createDTF(MeasurementListener savedMeasurementListener) {
	// The topic must stay one of antDtf, antRetLoss or antSpInsLoss, because the steps resolve
	// their measurement class with CalibrateCommand.getMeasurementClass, which throws for any
	// other topic.
	return new AntennaCalibrateScreen(Text.Dist_n_Fault,"antDtf",
					  distanceToFaultMeasurementClass != null ? distanceToFaultMeasurementClass :
					  (distanceToFaultMeasurementClass = loadClass("britevan.measurement.DistanceToFaultMeasurement")), 
					  MEASURE_DTF, savedMeasurementListener);
    }
    
    /** Create and answer a screen to calibrate Return Loss measurements
     */
    public static AbstractCalibrateScreen createReturnLoss(MeasurementListener savedMeasurementListener) {
	return new AntennaCalibrateScreen(Text.Return_Loss,"antRetLoss",
					  returnLossMeasurementClass != null ? returnLossMeasurementClass :
					  (returnLossMeasurementClass = loadClass("britevan.measurement.ReturnLossMeasurement")), 
					  MEASURE_RETURN_LOSS, savedMeasurementListener);
    }
    
    /** Create and answer a screen to calibrate One Port Insertion Loss measurements
     */
    public static AbstractCalibrateScreen createOnePortLoss(MeasurementListener savedMeasurementListener) {
	return new AntennaCalibrateScreen(Text.One_Port_Loss,"antSpInsLoss",
					  onePortInsertionLossMeasurementClass != null ? onePortInsertionLossMeasurementClass :
					  (onePortInsertionLossMeasurementClass = loadClass("britevan.measurement.OnePortInsertionLossMeasurement")), 
					  MEASURE_ONE_PORT_LOSS, savedMeasurementListener);
    }

    public void installScreen(final ScreenManager screenManager) {
	// The superclass first detaches the saved listener and installs the modal key handler; that
	// handler calls getCancelButton only on a later key press, by which time firstRightMenu has
	// been built below.
	super.installScreen(screenManager);
	
	// Both buttons are created once and placed in both right menus, so either menu's copy triggers
	// the same action.
	continueButton = createContinueButton(screenManager);
	cancelButton = createCancelButton(screenManager);

	// The event listener is installed before setMode sends the open-calibration mode, so a prompt
	// rlCalStarted reply is not missed.
	registerCalibrateStartedEventListener(screenManager);

	screenManager.installLeftMenu(new Menu(_measurementName,new MenuItem[0]));
	initializeFirstRightMenu();
	initializeOtherRightMenu(screenManager);

	// Measurement is paused before the mode change; uninstallScreen later restores the normal mode
	// and sends the resume command.
	pauseMeasurement();
	
	logger.debug("setting calibrate open mode");
	setMode(CALIBRATE_OPEN);	

	//register the first step as the current calibrate command
	CalibrateCommand.register(new FirstStep(getTopic()));
    }

    /**
     * Cancel occupies index 6 in both right menus; reordering either array must keep it there or
     * the L key presses a different item.
     */
    MenuItem getCancelButton() {
	return firstRightMenu.getItems()[6];
    }

    private void registerCalibrateStartedEventListener(final ScreenManager screenManager) {
	logger.debug("registerCalibrateStartedEventListener:enter");
	// Replaces the command processor's notify listener; any event other than rlCalStarted is only
	// logged and the screen keeps waiting. FirstStep later installs its own notify listener.
	MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(new CommandListener() {
		public void commandReceived(Command command) {
		    logger.debug("command received: "+command.getName());
		    if("rlCalStarted".equals(command.getProperty("event")))
			displayCurrentPanel(screenManager);
		    else
			logger.error("expected 'rlCalStarted', received unexpected command: "+command);
		}
	    });
	logger.debug("registerCalibrateStartedEventListener:exit");
    }

    private void initializeOtherRightMenu(ScreenManager screenManager) {
	// Seven slots with Continue first, Back second and Cancel last; the null entries hold no item.
	otherRightMenu = new Menu(Text.Calibrate,new MenuItem[] { 
	    continueButton,
	    createBackButton(screenManager),
	    null, null, null, null, 
	    cancelButton });
    }

    private void initializeFirstRightMenu() {
	// No Back entry here, because FirstStep.back throws.
	firstRightMenu=new Menu(Text.Calibrate, new MenuItem[] { continueButton, 
								 null, null, null, null, null,
								 cancelButton });
    }
  
    /**
     * Runs on the event dispatch thread via displayCurrentPanel once the instrument reports that
     * calibration has started.
     */
    void installFirstInstructionScreen(ScreenManager screenManager) {
	screenManager.installDisplay(getInstructions());
	installFirstRightMenu(screenManager);
    }
	
    /** Set the right menu.
     */
    void installNextRightMenu(ScreenManager screenManager) {
	screenManager.installRightMenu(otherRightMenu);
    }	

    /** Set the right menu.
     */
    void installFirstRightMenu(ScreenManager screenManager) {
	screenManager.installRightMenu(firstRightMenu);
    }	

    void installSecondInstructionScreen(ScreenManager screenManager) {
	screenManager.installDisplay(FirstStep.createCalibrateShortScreen());	
    }

    private void displayCurrentPanel(final ScreenManager screenManager) {
	// The display change is handed to the event dispatch thread, since the command listener may be
	// called from another thread.
	EventDispatchThread.invokeLater(new Runnable() {
		public void run() {
		    installFirstInstructionScreen(screenManager);
		}

	    }, "AntennaCalibrateScreen.displayCurrentPanel");
    }

    private java.awt.Component getInstructions() {
	FixedPanel panel=new FixedPanel("images/returnloss_1d.png");
	
	panel.addCenteredLabel(30,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_CONNECT1);
	
	panel.addLabel(340,120,Text.RF_OUT);
	panel.addLabel(340,140,Text.slash_SWR);
	
	panel.addLabel(100,210,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_LABEL3);
	
	panel.addLabel(20,290,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT1);
	panel.addLabel(20,310,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT2);
	panel.addLabel(20,330,Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT3);
	
	return AbstractCalibrateScreen.wrapWithCalibrateBorder(panel);
    }

    MenuItem createContinueButton(final ScreenManager screenManager) {
	// The command is looked up at press time, so the same button runs FirstStep first and
	// SecondStep after the open step completes.
	return new PushButton(Text.Continue,getContextString("continue"),new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    CalibrateCommand.instance().execute(screenManager);
		}
	    });
    }

    private MenuItem createBackButton(final ScreenManager screenManager) {
	// Delegates to the current step; only reachable from otherRightMenu, which is installed after
	// FirstStep has been replaced.
	return new PushButton(Text.Back,getContextString("back"),new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    CalibrateCommand.instance().back(screenManager);
		}
	    });
    }
    
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can sit inside field initialisers and expressions.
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
