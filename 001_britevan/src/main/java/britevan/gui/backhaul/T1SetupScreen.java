/*
 * Builds the two-page T1 setup menu from the shared T1MeasurementSettings and sets each button's
 * enabled state from the current test mode. Channel, ESF-code and TX LBO changes go to the
 * inherited value listener. Control-mode and framing changes re-run the ESF-code enablement check,
 * which needs esfCodeButton to have been created by createSecondSetupMenu.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.Text;

public class T1SetupScreen extends SetupScreen
{
  private T1MeasurementSettings t1Settings;
  /**
   * Re-evaluates the ESF-code button on control-mode or framing changes, since both feed
   * enableEsfButton.
   */
  private ValueListener esfButtonValueListener = new ValueListener(){
    public void valueChanged( ValueInterface vi )
    {
      enableEsfButton( esfCodeButton );
    }
  };

  private MenuItem esfCodeButton;

  public T1SetupScreen()
  {
    super( T1MeasurementSettings.instance() );
    t1Settings = T1MeasurementSettings.instance();
  }

  protected Menu createFirstSetupMenu()
  {
    return new Menu( Text.Setup, new MenuItem[]{
      createRxInputButton(),           // 1
      createLineCodeButton(),          // 2
      createFramingButton(),           // 3
      createPatternSetupButton(),      // 4
      createTxClockButton(),           // 5
      createTxLboButton(),             // 6
    } );
  }


  protected void addAdditionalValueListeners()
  {
    t1Settings.getChannel().addValueListener( valueListener );
    t1Settings.getEsfCode().addValueListener( valueListener );
    t1Settings.getTxLbo().addValueListener( valueListener );
    t1Settings.getControlMode().addValueListener(esfButtonValueListener);
    t1Settings.getFraming().addValueListener(esfButtonValueListener);
  }

  protected void removeAdditionalValueListeners()
  {
    t1Settings.getEsfCode().removeValueListener( valueListener );
    t1Settings.getTxLbo().removeValueListener( valueListener );
    t1Settings.getChannel().removeValueListener( valueListener );
    t1Settings.getControlMode().removeValueListener(esfButtonValueListener);
    t1Settings.getFraming().removeValueListener(esfButtonValueListener);
  }

  protected Menu createSecondSetupMenu()
  {
    // Enablement is set at creation so the button is correct before any listener fires.
    esfCodeButton = createSetupButton( t1Settings.getEsfCode(), getContextString( "esfcode" ) ); // 3
    enableEsfButton( esfCodeButton );
    // Slot 6 stays empty and the last button links back to the first page.
    return new Menu( Text.Setup, new MenuItem[]{
      createChannelButton(),           // 1
      createFillDataButton(),          // 2
      esfCodeButton,                   // 3
      createSlipRefButton(),           // 4
      createSecondTxButton(),          // 5
      null,                            // 6
      createMoreButton( firstSetupMenu, Text.More_n_2_of_2 ),
    } );
  }

  protected MenuItem createTxClockButton()
  {
    ActuatorSubMenuButton button = ( ActuatorSubMenuButton )createSetupButton(
      t1Settings.getTxClock(), getContextString( "txclock" ) );

    // TX clock is off in delay and emulate modes; the cast assumes createSetupButton returns an
    // ActuatorSubMenuButton for this setting.
    button.setEnabled( !t1Settings.isDelayMode() &&
      ( !t1Settings.isEmulateMode() ) );

    if ( t1Settings.isMonitorMode() )
    {
      // In monitor mode the first and third submenu choices are disabled and the rest stay usable.
      MenuItem[] items = button.getMenu().getItems();
      items[0].setEnabled( false );
      items[ 2 ].setEnabled( false );
    }
    return button;
  }

  private MenuItem createTxLboButton()
  {
    return createSetupButton(
      t1Settings.getTxLbo(), getContextString( "txlbo" ) );
  }

  private MenuItem createChannelButton()
  {
    MenuItem item = createSetupButton(
      t1Settings.getChannel(), getContextString( "channel" ) );
    // Checked once at creation; no listener here updates it later.
    item.setEnabled( t1Settings.isChannelMode() );
    return item;
  }

  private void enableEsfButton( final MenuItem menuItem )
  {
    // Enabled only with ESF framing in emulate or loopback mode; e.g. ESF framing in monitor mode
    // leaves it disabled.
    menuItem.setEnabled( t1Settings.isEsfFraming() &&
      ( t1Settings.isEmulateMode() || t1Settings.isLoopbackMode() ) );
  }

  protected void uninstallScreen()
  {
    removeValueListeners();
  }
}
