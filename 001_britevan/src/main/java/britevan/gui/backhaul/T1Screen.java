/*
 * Drives the T1 analyzer screen: it builds a left menu of test-mode, setup, display and control
 * buttons, plus submenus whose mode buttons carry numeric mode codes. There are three display menu
 * variants, and createMap picks one from the current emulate or delay mode. A control-mode
 * listener is registered in addValueListeners and removed in removeValueListeners. It enables or
 * disables the status, alarms, control and auto-config buttons whenever the mode changes. Settings
 * come from the shared T1MeasurementSettings instance, and Escape on listed right-hand submenus
 * presses that panel's seventh item.
 */
package britevan.gui.backhaul;

import britevan.gui.ListActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.analyzer.Analyzer;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.DynamicMenuButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.Text;

import java.awt.event.KeyEvent;

public class T1Screen extends CommonBackhaulScreen
{
  /**
   * Held so removeValueListeners can unregister the same instance that addValueListeners
   * registered.
   */
  private ValueListener controlModeListener;
  private MenuItem displayButton;
  public ValueListener setupModeListener;
  /**
   * Created in installScreen after the superclass installs; getSetupScreen returns null until
   * then.
   */
  private T1SetupScreen t1SetupScreen;

  public T1Screen()
  {
    super( T1MeasurementSettings.instance(), Text.T1_Analyzer );
  }

  public void installScreen( ScreenManager screenManager )
  {
    super.installScreen( screenManager );
    t1SetupScreen = new T1SetupScreen();
  }

  // -- Menu Code -------------------------

  protected Menu buildLeftMenu()
  {
    // The factory must be assigned before createControlMenuButton is called on it, and
    // uninstallScreen later casts and disposes this same object.
    menuFactory = new T1ControlMenuAbstractFactory( this );
    // Kept in a field so getDisplayButton can hand it out.
    displayButton = createDisplayButton();
    controlMenuButton = menuFactory.createControlMenuButton();
    return new Menu(
      leftMenuName,
      new MenuItem[]
      {
        createTestModeMenuButton(),
        getAutoConfigButton(),
        createSetupButton(),
        displayButton,
        controlMenuButton,
        createTestsButton(),
        createRestartButton()
      } );
  }

  // -- Overriden from CommonBackhaulScreen --------------

  protected Command[] getInitialGetCommands()
  {
    // No get requests are queued when the screen starts.
    return new Command[0];
  }

  protected String getMeasurementName()
  {
    return "t1Analyzer";
  }

  public String getTopic()
  {
    return "t1Analyzer";
  }

  protected void setupAnalyzer()
  {
    // Assigned before the superclass setup runs, so that setup works on a T1Analyzer; the cast in
    // getT1Analyzer depends on this.
    analyzer = new T1Analyzer();
    super.setupAnalyzer();
  }

  protected Analyzer getAnalyzer()
  {
    return this.analyzer;
  }

  /**
   * Cache for the resolved measurement class, filled on the first call to getMeasurementClass.
   */
  static Class t1MeasurementClass;

  protected Class getMeasurementClass()
  {
    // Resolves the class once and reuses it afterwards; a missing class surfaces as
    // NoClassDefFoundError from classForName.
    return (t1MeasurementClass == null)
      ? t1MeasurementClass = classForName( "britevan.measurement.T1Measurement" )
      : t1MeasurementClass;
  }

  // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
  static Class classForName( final String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      // NoClassDefFoundError is unchecked, so callers need no throws clause; only the message of
      // the original exception is carried over.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  // -- DS1 Specific Menu Methods -------------------------

  protected Menu[] createDisplayMenus()
  {
    // Indexed as createMap returns them: 0 for ordinary modes, 1 (empty) for delay mode, 2 for
    // emulate mode, where the emulation results button replaces the ordinary one. The two nulls
    // keep sound and volume at indexes 5 and 6.
    Menu[] menus =
    {
      new Menu( Text.Display, new MenuItem[]
      {
        this.statusButton,
        this.alarmsButton,
        createResultsButton(),
        null,
        null,
        this.soundButton,
        this.volumeButton,
      } ),
      new Menu( Text.Display, new MenuItem[]{} ),
      new Menu( Text.Display, new MenuItem[]
      {
        this.statusButton,
        this.alarmsButton,
        createEmulationResultsButton(),
        null,
        null,
        this.soundButton,
        this.volumeButton,
      } )
    };
    return menus;
  }

  protected boolean autoConfigValid()
  {
    // Auto-config is allowed only in end-to-end or monitor mode.
    return (getT1Settings().isEndToEndMode()) ||
      (getT1Settings().isMonitorMode());
  }

  public MenuItem createResultsButton()
  {
    return super.createResultsButton();
  }

  public MenuItem createEmulationResultsButton()
  {
    // Shows the emulation panel from the T1 settings under the backhaul.results help context.
    return new ListActuatorButton(
      getT1Settings().getEmulationPanel(), getContextString( "backhaul.results" ) );
  }

  public MenuItem createTestModeMenuButton()
  {
    ActionButton button = new SimpleMenuButton(
      Text.Get_Started_slash_n_Test_Mode,
      getContextString( "test.mode" ),
      new Menu( Text.Test_Mode, new MenuItem[]
      {
        createGetStartedButton( "T1ModeDisplayMain.html" ),
        createEndToEndManLoopModeButton(),
        createLoopbackModeButton(),
        createMonitorModeButton(),
        createEmulateModeButton(),
        createDelayModeButton(),
      } ) );
    // Pressing the test-mode button also fires the listener that loads the backhaul analyzer.
    button.addActionListener( createLoadBackhaulAnalyzerActionListener() );
    return button;
  }

  protected SubMenuButton createEndToEndManLoopModeButton()
  {
    // The last argument to each mode action button is a numeric mode code; across the five mode
    // menus the codes 0, 1, 3, 4, 6, 7, 9, 10, 14, 15 and 16 are all distinct.
    return new SubMenuButtonWithDisplay(
      this,
      Text.Hard_Loop_n_End_End,
      getContextString( "test.mode" ),
      "T1ModeEndToEndManLoop.html",
      new Menu( Text.Hard_Loop, new MenuItem[]
      {
        createModeActionButton(
          Text.Full_T1_n_BERT, "full.backhaul.bert", 0 ),
        createModeActionButton(
          Text.Channel_n_Bert, "channel.bert", 1 ),
        null,
        null,
        null,
        null,
        null
      } ) );
  }

  protected SubMenuButton createLoopbackModeButton()
  {
    return new SubMenuButtonWithDisplay(
      this,
      Text.Loopback_n_CSU_slash_NIU,
      getContextString( "test.mode" ),
      "T1ModeLoopback.html",
      new Menu( Text.Loopback, new MenuItem[]
      {
        createModeActionButton(
          Text.CSU_n_Full_T1_BERT, "csu.full.backhaul.bert", 3 ),
        createModeActionButton(
          Text.CSU_n_Chan_BERT, "csu.channel.bert", 4 ),
        null,
        createModeActionButton(
          Text.NIU_n_Full_T1_BERT, "niu.full.backhaul.bert", 6 ),
        createModeActionButton(
          Text.NIU_n_Chan_BERT, "niu.channel.bert", 7 ),
        null,
        null
      } ) );
  }

  protected SubMenuButton createMonitorModeButton()
  {
    // Monitor entries use createT1MonitorModeActionButton rather than createModeActionButton.
    return new SubMenuButtonWithDisplay(
      this,
      Text.Monitor,
      getContextString( "test.mode" ),
      "T1ModeMonitor.html",
      new Menu( Text.Monitor, new MenuItem[]
      {
        createT1MonitorModeActionButton(
          Text.Monitor_n_Full_T1, "monitor.full.backhaul.bert", 9 ),
        createT1MonitorModeActionButton(
          Text.Monitor_n_Channel, "monitor.channel.bert", 10 ),
        null,
        null,
        null,
        null,
        null
      } ) );
  }

  protected SubMenuButton createEmulateModeButton()
  {
    return new SubMenuButtonWithDisplay(
      this,
      Text.Emulate_n_CSU_slash_NIU,
      getContextString( "test.mode" ),
      "T1ModeEmulate.html",
      new Menu( Text.Emulate, new MenuItem[]
      {
        createModeActionButton(
          Text.Emulate_n_CSU, "emulate.csu", 14 ),
        createModeActionButton(
          Text.Emulate_n_NIU, "emulate.niu", 15 ),
        null,
        null,
        null,
        null,
        null
      } ) );
  }

  public T1MeasurementSettings getT1Settings()
  {
    return T1MeasurementSettings.instance();
  }

  protected SubMenuButton createDelayModeButton()
  {
    return new SubMenuButtonWithDisplay(
      this,
      Text.Delay,
      getContextString( "test.mode" ),
      "T1ModeDelay.html",
      new Menu( Text.Delay, new MenuItem[]
      {
        createModeActionButton( Text.Full_T1, "delay.full", 16 ),
        null,
        null,
        null,
        null,
        null,
        null
      } ) );
  }

  /**
   * Builds a set command for the t1Analyzer topic carrying the argument as its mode property, e.g.
   * 9 gives a set command with mode 9.
   */
  Command makeT1ModeSetCommand( int mode )
  {
    Command command = Command.makeSetCommand( "t1Analyzer" );
    command.addProperty( "mode", mode );
    return command;
  }

  private ValueListener createControlModeListener()
  {
    return new ValueListener()
    {
      // The incoming value is never read; every check queries the current settings, so any
      // notification simply re-syncs the buttons.
      public void valueChanged( final ValueInterface newValue )
      {
        // In emulate mode status and alarms are reset to state 0 and disabled; leaving emulate
        // mode re-enables them but does not restore their earlier state.
        if ( getT1Settings().isEmulateMode() )
        {
          alarmsButton.setCurrentState( 0 );
          statusButton.setCurrentState( 0 );
          statusButton.setEnabled( false );
          alarmsButton.setEnabled( false );
        }
        else
        {
          statusButton.setEnabled( true );
          alarmsButton.setEnabled( true );
        }


        // The control menu is unavailable only in delay mode.
        if ( getT1Settings().isDelayMode() )
        {
            controlMenuButton.setEnabled( false );
        }
        else
        {
            controlMenuButton.setEnabled( true );
        }
        // Auto-config enablement is re-evaluated on every mode change as well.
        enableOrDisableAutoConfigButton( autoConfigButton );

      }
    };
  }

  protected void addValueListeners()
  {
    super.addValueListeners();
    controlModeListener = createControlModeListener();
    getT1Settings().getControlMode().addValueListener( controlModeListener );
    // Fires the listener once by hand with the current control mode, so the buttons match the mode
    // at once instead of after the first change.
    controlModeListener.valueChanged(
      Value.createValue(
        getT1Settings().getControlMode().getLabel(),
        getT1Settings().getControlMode().intValue() ) );
  }

  public void removeValueListeners()
  {
    super.removeValueListeners();
    // Only the control-mode listener is detached here; the superclass handles its own.
    getT1Settings().getControlMode().removeValueListener( controlModeListener );
  }

  /**
   * Disposes the T1 control menu factory, which buildLeftMenu must have created, before the
   * superclass tears the screen down.
   */
  public void uninstallScreen( ScreenManager screenManager )
  {
    (( T1ControlMenuAbstractFactory )menuFactory).dispose();
    super.uninstallScreen( screenManager );
  }

  MenuItem getDisplayButton()
  {
    return displayButton;
  }

  MenuItem getControlMenuButton()
  {
    return controlMenuButton;
  }

  public T1Analyzer getT1Analyzer()
  {
    // The cast holds because setupAnalyzer stores a T1Analyzer.
    return ( T1Analyzer )getAnalyzer();
  }

  /**
   * This is for handling the escape key press
   */
  public void keyPressed( final KeyEvent e )
  {
    // Escape is consumed here and never reaches the superclass, even when no escapable menu is
    // showing.
    if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
    {
      final ScreenManager screenManager =
        MeasurementFactory.instance().getScreenManager();
      if ( screenManager != null )
      {
        final MenuPanel rightMenuPanel = screenManager.getRightMenuPanel();
        // For an escapable submenu, slot 6 of the right panel, its seventh item, is pressed.
        if ( rightMenuPanel != null &&
          showingEscapableRightMenu( rightMenuPanel.getMenu() ) )
          ( rightMenuPanel.getMenuItems() )[6].press();
      }
    }
    else
      super.keyPressed( e );
  }

  private boolean showingEscapableRightMenu( final Menu menu )
  {
    // Matching is by title text, so any right menu whose title equals one of these strings counts,
    // including the mode submenus built in this class.
    return menu.getTitle().equals( Text.Hard_Loop ) ||
      menu.getTitle().equals( Text.Loopback ) ||
      menu.getTitle().equals( Text.Monitor ) ||
      menu.getTitle().equals( Text.Emulate ) ||
      menu.getTitle().equals( Text.Delay ) ||
      menu.getTitle().equals( Text.TX_LBO ) ||
      menu.getTitle().equals( Text.Framing ) ||
      menu.getTitle().equals( Text.Fill_Data ) ||
      menu.getTitle().equals( Text.RX_Input ) ||
      menu.getTitle().equals( Text.Line_Code ) ||
      menu.getTitle().equals( Text.TX_Clock ) ||
      menu.getTitle().equals( Text.Loop_Code ) ||
      menu.getTitle().equals( Text.Slip_Ref ) ||
      menu.getTitle().equals( Text.Second_TX );
  }

  protected void refreshMeasurementSettings()
  {
    T1MeasurementSettings.instance().refresh();
  }

  protected SetupScreen getSetupScreen()
  {
    return t1SetupScreen;
  }

  protected DynamicMenuButton.MenuSelector createMap()
  {
    return new DynamicMenuButton.MenuSelector()
    {
      public int getCurrentMenuIndex()
      {
        // Emulate is tested before delay, so if both report true the emulation menu (index 2)
        // wins; every other mode yields index 0.
        if ( settings.isEmulateMode() )
          return 2;
        else if ( settings.isDelayMode() )
          return 1;
        else
          return 0;
      }
    };
  }
}
