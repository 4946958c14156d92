/*
 * Builds the power meter measurement screen. Its left menu has Zero/Calibrate, Relative/Loss and
 * Setup submenus, with the buttons bound to actuators from the PowerMeterMeasurementSettings
 * singleton. The Zero and Calibrate buttons each push a PowerMeterModeScreen made with mode 3 or
 * 2. At startup it supplies two get commands: one for the "display.pwrMeter" topic and one for its
 * own measurement topic. setupAnalyzer creates the PowerMeter that serves as the analyzer panel,
 * and uninstall drops it. The measurement class is loaded by name on first use and cached in a
 * static field.
 */
package britevan.gui.power;

import britevan.gui.ActuatorEditor;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.measurement.Command;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.PowerMeterMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PowerMeterScreen extends MeasurementScreen
{
  // ----- final static -------------------
  private static final String DISPLAY_TOPIC =
    "display.pwrMeter";

  // ----- static -------------------
  static Class measurementClass;

  // ----- instance ----------------
  private PowerMeter meter;

  /**
   * The base teardown runs first; afterwards getPowerMeter returns null until setupAnalyzer runs
   * again.
   */
  public void uninstallScreen( ScreenManager screenManager )
  {
    super.uninstallScreen( screenManager );
    this.meter = null;
  }

  //----- package -------------------------------
  MenuItem createLimitsEnabledButton()
  {
    // Uses the same help context, "powerMeterSetup.limits", as the low and high limit editors.
    return new MultiStateActuatorButton(
      PowerMeterMeasurementSettings.instance().getRangeLimitEnabled(),
      getContextString( "powerMeterSetup.limits" ) );
  }

  /**
   * Each call makes one PowerMeterModeScreen and hands it to the pushing button. contextId is
   * passed in raw, and the mode screen resolves it itself.
   */
  private MenuItem makeModeButton( int mode,
                                   String buttonText,
                                   String contextId,
                                   String progressText )
  {
    return ScreenButton.newPushingButton(
      buttonText, 
      new PowerMeterModeScreen(mode,
                               buttonText,
                               progressText,
                               contextId ) );
  }

  public MenuItem makeZeroButton()
  {
    // Mode 3 selects the zero case in PowerMeterModeScreen.makeScreen.
    return makeModeButton( 3,
                           Text.Zero,
                           "powerMeterCalibrate.zero",
                           Text.The_Test_Set_is_zeroing_the_power_meter );
  }

  public MenuItem makeCalibrateButton()
  {
    // Mode 2 selects the calibrate case in PowerMeterModeScreen.makeScreen.
    return makeModeButton( 2,
                           Text.Calibrate,
                           "powerMeterCalibrate.calibrate",
                           Text.The_Test_Set_is_calibrating_the_power_meter );

  }

  MenuItem createPowerMeterLossButton( String contextId )
  {
    PowerMeterMeasurementSettings settings =
      PowerMeterMeasurementSettings.instance();

    // Combines the stashed loss, power offset and loss toggle actuators into one loss button
    // through the base createLossButton.
    return createLossButton
      ( settings.getStashedLoss(),
        settings.getPwrOffset(),
        settings.getLossToggle(),
        getContextString( "pm.loss" ) );
  }

  MenuItem createRelativeOnOffButton()
  {
    ListActuator act = PowerMeterMeasurementSettings.instance().getRelMode();
    return new MultiStateActuatorButton(
      act, getContextString ( "powerMeterRelativeOffset.multiStateRelative" ) );
  }

  MenuItem createPowerRefButton()
  {
    return new MultiStateActuatorButton(
      PowerMeterMeasurementSettings.instance().getPmRef(),
      getContextString ( "powerMeterCalibrate.powerRef" ) );
  }

  MenuItem makeRelButton( String contextId )
  {
    // Sends setRefPwr=1 on the "pwrMeter" topic with send. Unlike the mode screen's call, it
    // neither waits nor shows progress.
    return new PushButton( Text.Set_n_Relative,
                          contextId,
                          new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        Command cmd = Command.makeSetCommand( "pwrMeter" );
        cmd.addProperty( "setRefPwr", "1" );
        MeasurementFactory.instance().getCommandProcessor().send( cmd );
      }
    } )
    ;
  }

  MultiStateActuatorButton makeResolutionButton( String contextId )
  {
    return new MultiStateActuatorButton(
      PowerMeterMeasurementSettings.instance().getResolution(),
      getContextString( "powerMeterResolution" ) );
  }

  protected Menu buildLeftMenu()
  {
    // Left menu slots: 0 Zero/Calibrate, 1 Relative/Loss, 2 to 4 empty, 5 Setup. In the
    // Zero/Calibrate submenu, index 0 is empty and the power reference button is at index 6.
    Menu result = new Menu (
      Text.Power_Meter,
      new MenuItem[] {

        new SimpleMenuButton(
          Text.Zero_slash_n_Calibrate,
          getContextString( "powerMeterCalibrate" ),
          new Menu(
            Text.Zero_slash_Calibrate, new MenuItem[] {
              null,
              makeZeroButton(),
              createrefCFButton(),
              makeCalibrateButton(),
              createCalFactorButton(),
              null,
              createPowerRefButton() } ) ) ,

        new SimpleMenuButton(
          Text.Relatve_slash_n_Loss,
          getContextString( "powerMeterRelativeOffset" ),
          new Menu(
            Text.Relative_slash_Loss,
            new MenuItem[] { createRelativeOnOffButton(),
                             makeRelButton( getContextString( "powerMeterRelativeOffset.relative" ) ),
                             null,
                             null,
                             null,
                             null,
                             createPowerMeterLossButton( getContextString( "powerMeterRelativeOffset.offsetLoss" ) ) } ) ),
        null,
        null,
        null,
        new SimpleMenuButton(
          Text.Setup,
          getContextString( "powerMeterSetup" ),
          new Menu(
            Text.Setup, new MenuItem[] {
              makeResolutionButton( getContextString( "powerMeterSetup.resolution" ) ),
              createLoEndButton(),
              createHiEndButton(),
              createLimitsEnabledButton(),
              createLoLimitButton(),
              createHiLimitButton() } ) ) } );
    return result;
  }

  ActuatorEditor createHiLimitButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getHiLimit(),
      getContextString( "powerMeterSetup.limits" ) );
  }

  ActuatorEditor createLoLimitButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getLoLimit(),
      getContextString( "powerMeterSetup.limits" ) );
  }

  ActuatorEditor createHiEndButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getHiEnd(),
      getContextString( "powerMeterSetup.ends" ) );
  }

  ActuatorEditor createLoEndButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getLoEnd(),
      getContextString( "powerMeterSetup.ends" ) );
  }

  MenuItem createCalFactorButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getCalFactor(),
      getContextString( "powerMeterCalibrate.calFactor" ) );
  }

  MenuItem createrefCFButton()
  {
    return new ActuatorEditor(
      PowerMeterMeasurementSettings.instance().getRefCF(),
      getContextString( "powerMeterCalibrate.pmRefCf" ) );
  }

  /**
   * The display get command comes first, then the local one.
   */
  protected Command [] getInitialGetCommands()
  {
    Command[] commands = new Command[] {
      createDisplayGetCommand(),
      createLocalGetCommand() };

    return commands;
  }

  Command createDisplayGetCommand()
  {
    // Asks for the display topic with pwrOffsetEnabled and rangeEnabled both set to 0.
    Command command = Command.makeGetCommand( DISPLAY_TOPIC );
    command.addProperty( "pwrOffsetEnabled", 0L );
    command.addProperty( "rangeEnabled", 0L );

    return command;
  }

  Command createLocalGetCommand()
  {
    // Uses the base class topic and requests res 2 and pmRef 1.
    Command command = Command.makeGetCommand( getTopic() );
    command.addProperty( "res", 2L );
    command.addProperty( "pmRef", 1L );

    return command;
  }

  /**
   * Matches the "pwrMeter" topic used by the set commands here and in PowerMeterModeScreen.
   */
  protected String getMeasurementName()
  { return "pwrMeter"; }

  /**
   * Makes a new PowerMeter on every setup; getAnalyzerPanel returns that same object.
   */
  protected void setupAnalyzer()
  { this.meter = new PowerMeter(); }

  public PowerMeter getPowerMeter()
  { return this.meter; }

  protected Component getAnalyzerPanel()
  { return this.meter; }

  protected Class getMeasurementClass()
  {
    // The first call loads the class and stores it in the static field; later calls return the
    // cached value for every instance.
    return PowerMeterScreen.measurementClass == null
      ? PowerMeterScreen.measurementClass =
        PowerMeterScreen.loadClass("britevan.measurement.PowerMeterMeasurement")
      : PowerMeterScreen.measurementClass;
  }

  /**
   * Refreshes the shared settings singleton that all the menu actuators read from.
   */
  protected void refreshMeasurementSettings()
  { PowerMeterMeasurementSettings.instance().refresh(); }

  static Class loadClass(final String name)
  {
    try {
      return Class.forName(name);
    }
    catch( ClassNotFoundException e ) {
      // Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same
      // message, so callers need no try block.
      throw new java.lang.NoClassDefFoundError( e.getMessage() );
    }
  }
}
