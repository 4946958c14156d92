/*
 * Runs a power meter zero (pmMode 3) or calibrate (pmMode 2) as a modal screen. installScreen
 * registers a ModalKeyManager with escape popping turned off, then shows an instruction panel
 * picked by pmMode, an empty left menu, and a right menu with Continue and Cancel. Continue swaps
 * in a progress indicator, clears both menu panels and sends a "pwrMeter" set command that carries
 * pmMode, on a new thread. When the call returns or fails, that thread queues work on the event
 * thread to stop the indicator and pop the screen. A timeout or interrupt also pushes an error
 * MessageScreen. uninstallScreen replaces the modal key manager through
 * GlobalKeyManager.makeInstance.
 */
package britevan.gui.power;

import britevan.gui.BorderedProgressIndicator;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.FixedPanel;
import britevan.gui.GlobalKeyManager;
import britevan.gui.MessageScreen;
import britevan.gui.ModalKeyManager;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.calibration.AbstractCalibrateScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * All four fields are set only by the constructor; the inner button reads pmMode,
 * inProgressMessage and buttonText when it runs.
 */
class PowerMeterModeScreen extends Screen
{
  /**
   * Only 3 (zero) and 2 (calibrate) are accepted; any other value makes makeScreen throw during
   * install.
   */
  private int pmMode;
  private String buttonText;
  private String inProgressMessage;
  private String contextId;
  /**
   * Holds the button most recently built by createCommandButton; it is reassigned each time the
   * right menu is built.
   */
  PowerMeterModeButton commandButton;

  /**
   * Constructor.
   *
   * @param pmMode PowerMeter Mode
   */
  public PowerMeterModeScreen(int pmMode, String buttonText, String inProgressMessage, String contextId){
    this.pmMode = pmMode;
    this.buttonText = buttonText;
    this.inProgressMessage = inProgressMessage;
    this.contextId = contextId;
  }

  /**
   * @see britevan.gui.Screen#installScreen(ScreenManager)
   */

  public void installScreen( ScreenManager manager )
  {
    super.installScreen( manager );

    // A fresh modal key manager is made on each install, and escape popping is switched off before
    // it is registered globally.
    ModalKeyManager modalKeyManager = new ModalKeyManager( manager );
    modalKeyManager.setEscapePopsScreen( false );
    GlobalKeyManager.registerInstance( modalKeyManager );
    // makeScreen is called first, so an invalid pmMode throws before either menu is installed.
    manager.installDisplay( makeScreen() );
    manager.installLeftMenu( createLeftMenu() );
    manager.installRightMenu( createRightMenu() );
  }

  /**
   * @see britevan.gui.Screen#uninstallScreen(ScreenManager)
   */

  public void uninstallScreen( ScreenManager manager )
  {
    // Replaces the modal key manager registered in installScreen before the base teardown runs.
    GlobalKeyManager.makeInstance( manager );
    super.uninstallScreen( manager );
  }

  private Component makeScreen()
  {
    String heading;
    String [] instructions =  new String[3];
    String imageFilename;

    switch( pmMode )
    {
      // Case 3 and case 2 differ only in their text constants and image file.
      case 3: // zero
        heading = Text.POWER_METER_ZERO_HEADING;
        instructions[0] = Text.POWER_METER_ZERO_INSTRUCTIONS_1;
        instructions[1] = Text.POWER_METER_ZERO_INSTRUCTIONS_2;
        instructions[2] = Text.POWER_METER_ZERO_INSTRUCTIONS_3;
        imageFilename = "images/power_meter_zero.png";
        break;
      case 2: // calibrate
        heading = Text.POWER_METER_CALIBRATE_HEADING;
        instructions[0] = Text.POWER_METER_CALIBRATE_INSTRUCTIONS_1;
        instructions[1] = Text.POWER_METER_CALIBRATE_INSTRUCTIONS_2;
        instructions[2] = Text.POWER_METER_CALIBRATE_INSTRUCTIONS_3;
        imageFilename = "images/power_meter_cal.png";
        break;
      default:
        // Hit for any pmMode other than 2 or 3.
        throw new IllegalStateException( "Invalid pmMode for cal/zero: " + pmMode );
    }

    FixedPanel panel = new FixedPanel( imageFilename );

    // The heading is centered at 25; the three instruction lines share offset 50 and sit 30 apart,
    // at 240, 270 and 300.
    panel.addCenteredLabel( 25, heading );
    panel.addLabel( 50, 240, instructions[ 0 ] );
    panel.addLabel( 50, 270, instructions[ 1 ] );
    panel.addLabel( 50, 300, instructions[ 2 ] );

    return AbstractCalibrateScreen.wrapWithCalibrateBorder(
      panel );
  }


  private Menu createLeftMenu()
  {
    // An empty title and a zero-length item array give a left menu with no buttons.
    return new Menu(
      "", new MenuItem[0] );
  }

  private Menu createRightMenu()
  {      
    // The right menu is titled with buttonText, for example Text.Zero. Continue is at index 0,
    // five nulls fill indexes 1 to 5, and Cancel is at index 6.
    return new Menu( buttonText, new MenuItem[]{
      createCommandButton( Text.Continue, contextId ),
      null,
      null,
      null,
      null,
      null,
      PushButton.createPopScreenCancelButton( getScreenManager() )  
    });    
   }   

  /**
   * Stores the new button in commandButton and returns it. The raw contextId is turned into a
   * context string here.
   */
  MenuItem createCommandButton( String name, final String contextId ){
    return commandButton =
      new PowerMeterModeButton( name, getContextString( contextId ) );
  }

  class PowerMeterModeButton extends PushButton implements ActionListener
  {
    /**
     * Passed as the timeout argument to the command processor's call in perform.
     */
    private final int COMMAND_TIMEOUT = 90000;    
    private BorderedProgressIndicator progressIndicator;
    
    PowerMeterModeButton( String text, String contextId )
    {
      super( text, contextId );      
      addActionListener( this );
    }

    public void actionPerformed( ActionEvent ae )
    {
      // A new indicator is made on each press, and perform's finally block stops this same
      // instance.
      progressIndicator = new BorderedProgressIndicator(new DefaultProgressIndicator( new String[]{ inProgressMessage, Text.One_moment_please }));
      getScreenManager().installDisplay( progressIndicator );
      // Clearing both panels removes Continue and Cancel while the command is in flight.
      getScreenManager().getLeftMenuPanel().clear();
      getScreenManager().getRightMenuPanel().clear();
      
      final Command command = Command.makeSetCommand( "pwrMeter" );
      // pmMode is sent as a decimal string, for example "3" for zero.
      command.addProperty( "pmMode", Integer.toString( pmMode ) );
      
      // The blocking call runs on its own thread so actionPerformed can return to the event thread
      // at once.
      new Thread( new Runnable(){
        public void run(){
          perform( command );
        }          
      }).start();
    }
    
    /**
     * Send the specified command to the measurement server and wait for a response
     * (or timeout). Runs on a worker thread; the progress display stays up
     * until the call completes, then the screen is popped.
     */
    private void perform( final Command cmd )
    {
      // The inner finally runs on success and on failure, so the indicator is always stopped and
      // the screen popped. The outer catches only add the error screen.
      try {
        try {
          // Blocks this worker thread until a "notifyEvent" reply arrives or COMMAND_TIMEOUT
          // passes.
          MeasurementFactory.instance().getCommandProcessor().call( cmd,
            "notifyEvent", COMMAND_TIMEOUT );
         }
        finally {
          // UI changes are posted to the event dispatch thread because perform runs on the worker
          // thread.
          EventDispatchThread.invokeLater( new Runnable() {
            public void run() {
              progressIndicator.stop();
              getScreenManager().popScreen();
            }
          } , "PowerMeterModeScreen.PowerMeterModeButton.perform");
        }
      }
      catch( CommandTimeoutException e ) {
        // The finally block has already queued the pop, so the error screen is pushed after this
        // screen leaves and appears above the one below it.
        showErrorMessage();
      }
      catch( InterruptedException e ) {
        showErrorMessage();
      }
    }

    // --------------- make the error screen to display on top level
    private void showErrorMessage()
    {
      // The HTML wrapper holds the failure text with buttonText between its two parts, for example
      // the zero button's label.
      final String message = 
        "<html><body>" +
        Text.Power_Meter_Zero_Cal_Failure_1 + " " +
        buttonText + " " +
        Text.Power_Meter_Zero_Cal_Failure_2 +
        "</body></html>";

      final MessageScreen messageScreen = new MessageScreen( message, true, 0 ); 

      EventDispatchThread.invokeLater( new Runnable() {
        public void run() {
          // The push goes through the MeasurementFactory's screen manager and runs after the pop
          // queued earlier.
          MeasurementFactory.instance().getScreenManager().
            pushScreen( messageScreen );
        }
      } , "PowerMeterModeScreen.PowerMeterModeButton.showErrorMessage");
    }      
  } 
}
