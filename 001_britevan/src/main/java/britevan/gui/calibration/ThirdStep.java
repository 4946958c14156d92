package britevan.gui.calibration;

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

/**
 * User is at last step of calibration sequence.  They have been told to disconnect
 * from the short and the calibrate sequence is at step 3.  If the
 * user hits back arrow, then step 2 should run presenting the short info screen
 * again.  executing step three results in the creation of a measurement
 * listener that waits for the first measurement.  After this measurement is 
 * received, a load request is made.  When the load is complete, a notify
 * command listener is set for completion of compute.
 */
class ThirdStep extends CalibrateCommand 
{
	/**
	 * Creates ThirdStep.
	 */
	public ThirdStep( String topic ) 
	{
		super( topic );
	}
	/**
	 * @see CalibrateCommand#execute(ScreenManager)
	 */
	public void execute( ScreenManager screenManager )
	{
		logger.debug( "registering measurement listener" );
		measurementListener = createMeasurementListener( screenManager );
		// The listener is registered before the single command is sent so the resulting
		// measurement cannot be missed.
		MeasurementFactory.instance().getMeasurementReader().addMeasurementListener( measurementListener, getMeasurementClass() );
		screenManager.clearRightMenu();
		screenManager.installDisplay( createWaitPanel(Text.Load) );
		logger.debug( "sending single command" );
		MeasurementFactory.instance().getCommandProcessor().sendSingleCommand();
	}
	
	public void back( ScreenManager screenManager )
	{
		// clear the notify listener once the next notification after the
		// switch to mode 2 arrives.
		CommandListener eventListener = new CommandListener()
		{
			public void commandReceived( Command command )
			{
				logger.debug( "command received: " + command.getName() );
				MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
				
			}
		};		
		// The one-shot listener absorbs the notification caused by switching to mode 2, then
		// clears itself so that notification does not reach a later step.
		MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( eventListener );
		MeasurementFactory.instance().getCommandProcessor().set( _topic, "mode", 2L );

		AntennaCalibrateScreen calibrateScreen = ( AntennaCalibrateScreen )screenManager.getCurrentScreen();
		// The right menu is restored before the step two instructions are shown, matching the
		// state SecondStep leaves when it installs this step.
		calibrateScreen.installNextRightMenu( screenManager );	
		calibrateScreen.installSecondInstructionScreen( screenManager ); 

		// Registering SecondStep lets the next execute redo the short measurement.
		CalibrateCommand.register( new SecondStep( _topic ) );

	}
	
	/**
	 * Create the measurement listener that registers the load complete and 
	 * load error listeners.  After this, it requests mode 4.
	 */
	MeasurementListener createMeasurementListener( final ScreenManager screenManager )
	{
		return new MeasurementListener() 
		{
			public void measurementReceived( Measurement measurement ) 
			{
				logger.debug( "measurementReceived " + measurement.getClass().getName() );
				// Removed first so only the first measurement after the single command moves the
				// sequence on to mode 4.
				MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener( measurementListener, getMeasurementClass() );
				// The load listeners are installed before mode 4 is set so its completion or error
				// event is not lost.
				MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( createLoadCalibrationCompleteCommandListener( screenManager ) );
				MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( createLoadCalibrationErrorCommandListener( screenManager ) );
				logger.debug( "sending compute calibration" );
				MeasurementFactory.instance().getCommandProcessor().set( _topic, "mode", 4L );
			}
		};				
	}
	
	CommandListener createLoadCalibrationCompleteCommandListener( final ScreenManager screenManager )
	{
		return new CommandListener() 
		{
			public void commandReceived( Command command ) 
			{
				logger.debug( "command received: " + command.getName() );
				// Other events are ignored silently, leaving this listener in place until the load
				// completes.
				if ( "rlCalLoadComplete".equals( command.getProperty( "event" ) ) )
				{
					// The compute listeners replace the load listeners before the single command
					// is sent, so the compute result reaches them.
					MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( createComputeCalibrationCompleteListener( screenManager ) );
					MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( createComputeCalibrationCompleteErrorListener( screenManager ) );				
					MeasurementFactory.instance().getCommandProcessor().sendSingleCommand();
				}
			}
		};
	}
	
	CommandListener createLoadCalibrationErrorCommandListener( final ScreenManager screenManager )
	{
		return new CommandListener() 
		{
			public void commandReceived( Command command ) 
			{
				logger.debug( "command received: " + command.getName() );
				// Only errors whose errCmd matches this topic end the sequence; other errors leave
				// the listeners installed.
				if ( _topic.equals( command.getProperty( "errCmd" ) ) )
				{
					dispose();
					MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
					MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( null );					
					popScreenAndShowCalibrateErrorMessage( screenManager );					
				}
			}
		};
	}	
	
		
	CommandListener createComputeCalibrationCompleteListener( final ScreenManager screenManager )
	{
		return new CommandListener() 
		{
			public void commandReceived( Command command ) 
			{
				logger.debug( "command received: " + command.getClass().getName() );				
				if ( "rlCalComputeComplete".equals( command.getProperty( "event" ) ) )
				{
					// Both listeners are cleared, as the other steps do, so later events and errors
					// no longer reach this finished calibration.
					MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
					MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( null );
					dispose();
					// Resume is sent before the calibrate screen is popped so measurements restart
					// whatever the screen does.
					MeasurementFactory.instance().getCommandProcessor().sendResumeCommand();
					EventDispatchThread.invokeLater( new Runnable() {
						public void run()
						{
							// The pop is posted to the event dispatch thread because this runs on
							// the command processor's thread.
							screenManager.popScreen();
						}
					}, "ThirdStep.createComputeCalibrationCompleteListener.commandReceived" );
				}
				else 
					logUnexpectedCommand( logger, command, "event", "rlCalComputeComplete" );					
			}
		};
	}	
	
	
	CommandListener createComputeCalibrationCompleteErrorListener( final ScreenManager screenManager )
	{
		return new CommandListener() 
		{
			public void commandReceived( Command command ) 
			{
				logger.debug( "command received: " + command.getName() );
				// The compute phase starts with sendSingleCommand, so its errors name "single"
				// rather than the topic.
				if ( "single".equals( command.getProperty( "errCmd" ) ) )
				{
					MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener( null );
					MeasurementFactory.instance().getCommandProcessor().setErrorEventListener( null );
					// Normal measurement is resumed even after an error, so the instrument is not
					// left stopped.
					MeasurementFactory.instance().getCommandProcessor().sendResumeCommand();
					popScreenAndShowCalibrateErrorMessage( screenManager );
					dispose();
				}
				else
					logUnexpectedCommand( logger, command, "errCmd", "single" );	
			}
		};
	}	
	
	private MeasurementListener 				measurementListener;
	private Logger 												logger = LogManager.getLogger( ThirdStep.class );
}
