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

/**
 * Second step of the calibrate sequence.  At this step, the user has been
 * told to disconnect from the previous dut and connect to the short.
 * <p>When the execute command runs, it creates a measurement listener to
 * wait for the next measurement.  When the next measurement is received, the
 * errCmd and notifyCmd events are changed.  If an error is received, the semantic
 * is that an error occurred in processing the short so that the error screen will be
 * installed and the calibrate sequence stops here.  Otherwise, the notifyCmd will
 * result in the instruction of step three to be installed/executed.
 */
class SecondStep extends CalibrateCommand 
{
	/**
	 * Creates SecondStep.
	 */
	public SecondStep( String topic ) 
	{
		super( topic );
	}
	/**
	 * @see CalibrateCommand#execute(ScreenManager)
	 */
	public void execute( ScreenManager screenManager )
	{
		screenManager.clearRightMenu();
		logger.debug( "creating measurement listener" );
		measurementListener = createMeasurementListener( screenManager );
		// Register before sending the single command so the measurement it triggers cannot arrive
		// before a listener is in place to receive it.
		MeasurementFactory.instance().getMeasurementReader().addMeasurementListener( measurementListener, getMeasurementClass() );
		MeasurementFactory.instance().getCommandProcessor().sendSingleCommand();
		logger.debug( "sending single command" );		
		screenManager.installDisplay( createWaitPanel(Text.Short) );	
	}

	public void back( ScreenManager screenManager )
	{
		// clear the notify listener once the next notification after the
		// switch to mode 1 arrives.
		CommandListener commandListener = new CommandListener()
		{
			public void commandReceived( Command command )
			{
				MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
			}
		};
		
		// The one-shot listener swallows the notification caused by the mode 1 switch and then
		// removes itself, so no step listener reacts to it.
		MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( commandListener );
		MeasurementFactory.instance().getCommandProcessor().set( _topic, "mode", 1L );	

		// Assumes the current screen is an AntennaCalibrateScreen; any other screen fails the cast
		// with a ClassCastException.
		AntennaCalibrateScreen calibrateScreen = ( AntennaCalibrateScreen )screenManager.getCurrentScreen();
		calibrateScreen.installFirstInstructionScreen( screenManager );	
		// Registering FirstStep makes the next execute run step one again rather than this step.
		CalibrateCommand.register( new FirstStep( _topic ) );
	}
	
	/*
	 * Create a measurement listener.  When the measurement arrives, it takes the following action:
	 *  1.  removes the measurement listener
	 *  2.  sets the notify command listener
	 *  3.  sets the error command listener
	 *  4.  requests the mode 3 measurement ( third step of calibration )
	 */
	MeasurementListener createMeasurementListener( ScreenManager screenManager )
	{
		return new SecondStepMeasurementListener( screenManager );
	}
	
	/**
	 * Not called within this class; the measurement listener builds its command listeners
	 * directly.
	 */
	CommandListener createCommandListener( ScreenManager screenManager )
	{
		return new SecondStepCommandListener( screenManager );
	}
	
	CommandListener createErrorListener( ScreenManager screenManager )
	{
		return new SecondStepErrorListener( screenManager );	
	}
	
	
	/**
	 * Static so the command listener can build the step three screen on the event dispatch thread
	 * without touching step state.
	 */
	static Component getThirdStepInstructions() 
	{
		FixedPanel panel = new FixedPanel( "images/returnloss_3d.png" );
		panel.addCenteredLabel( 30, 
									 Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT1 );
		// Coordinates are pixels on the fixed panel: the RF out and SWR labels sit 20 pixels apart
		// at x 340, and the three text lines go down at 20-pixel steps from y 290.
		panel.addLabel( 340, 120, Text.RF_OUT );
		panel.addLabel( 340, 140, Text.slash_SWR );						
		panel.addLabel( 110, 
						210, 
						Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT2 );		
		panel.addLabel( 20, 
						290, 
						Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT1 );
		panel.addLabel( 20, 
						310,
						Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT2 );
		panel.addLabel( 20, 
						330,
						Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT3 );
		return AbstractCalibrateScreen.wrapWithCalibrateBorder( panel );
	}
	
	private class SecondStepMeasurementListener implements MeasurementListener 
	{
		private final ScreenManager _screenManager;
		
		public SecondStepMeasurementListener( ScreenManager screenManager )
		{
			_screenManager = screenManager;
		}
		public void measurementReceived( Measurement measurement ) 
		{
			// Remove this listener first so later measurements do not re-run the mode 3 request
			// and replace the step three listeners.
			MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener( measurementListener, getMeasurementClass() );
			// The notify and error listeners must be in place before mode 3 is set, since the
			// completion or error for mode 3 may arrive right after the set call.
			MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( new SecondStepCommandListener( _screenManager ) );
			MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( new SecondStepErrorListener( _screenManager ) );
			MeasurementFactory.instance().getCommandProcessor().set( _topic, "mode", 3L );				
		}		
	}
	
	private class SecondStepCommandListener implements CommandListener 
	{
		private final ScreenManager _screenManager;
		public SecondStepCommandListener( ScreenManager screenManager )
		{
			_screenManager = screenManager;
		}
		public void commandReceived( Command command ) 
		{
			logger.debug( "command received: " + command.getName() + ":" + command.getProperty( "event" ) );		
			// Any other notify event is only logged; this listener stays installed until the short
			// completes or the error listener clears it.
			if ( "rlCalShortComplete".equals( command.getProperty( "event" ) )) 
			{
				logger.debug( "installing third step screen" ); 
				// Screen changes are posted to the event dispatch thread because this callback
				// runs on the command processor's thread.
				EventDispatchThread.invokeLater( new Runnable() {
					public void run()
					{
						_screenManager.installDisplay( SecondStep.getThirdStepInstructions() );
						( ( AntennaCalibrateScreen )
								_screenManager.getCurrentScreen() ).installNextRightMenu( _screenManager );
					}
				}, "SecondStep.SecondStepCommandListener.commandReceived" );
				// Both listeners are cleared together so a late error for this topic cannot pop
				// the screen after step three has been registered.
				MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
				MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( null );
				CalibrateCommand.register( new ThirdStep( _topic ) );
				dispose();
			} 
			else 
				logUnexpectedCommand( logger, command, "event", "rlCalShortComplete" );
		}
	}
	
	private class SecondStepErrorListener implements CommandListener
	{
		private final ScreenManager _screenManager;
		public SecondStepErrorListener( ScreenManager screenManager )
		{
			_screenManager = screenManager;
		}
		
		public void commandReceived( Command command ) 
		{			
			// Errors for other commands are ignored, and this listener stays installed until an
			// error for this topic arrives.
			if ( _topic.equals( command.getProperty( "errCmd" ) ) )
			{
				MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
				MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( null );
				CalibrateCommand.popScreenAndShowCalibrateErrorMessage( _screenManager );
				dispose();	
			}
		}
	}	
	
	private MeasurementListener 								measurementListener;
	private Logger 												logger = LogManager.getLogger( SecondStep.class );
}
