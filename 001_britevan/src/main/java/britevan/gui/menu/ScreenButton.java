/*
 * Menu buttons that, when pressed, get a Screen and either push it onto the ScreenManager or load
 * it in place of the current one. The private constructor makes each button its own action
 * listener, so firing the action runs actionPerformed, which asks the subclass for the screen
 * through getScreen. The measurement subclass looks its screen up by measurement type each time.
 * While it sits on a panel, it listens for hardware failures and sets its enabled state to match.
 * The other subclass holds a fixed screen and ignores failure events.
 */
package britevan.gui.menu;

import britevan.gui.MenuSymbol;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.measurement.HardwareEventListener;
import britevan.measurement.MeasurementFactory;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ScreenButton extends PushButton implements ActionListener, HardwareEventListener
{
  private final boolean push;

  /* ---------------------------------------------------------------------------*/

  private ScreenButton(String text, boolean push)
  {
    super(text, "");
    this.push = push;
    // Registering itself means a press, through fireActionPerformed, reaches actionPerformed
    // below.
    addActionListener(this);
  }

  // -----------------------------------------------------------------------------
  //  public factory methods
  // -----------------------------------------------------------------------------

  public static ScreenButton newLoadingButton(String text, String measurementType) {
    // An unrecognised measurement type yields null instead of a button, so callers must check the
    // result.
    if (!MeasurementFactory.instance().validMeasurementType(measurementType))
      return null;

    // push is false, so pressing calls loadScreen rather than pushScreen; the enabled state is not
    // set here but in addNotify.
    MeasurementScreenButton button = new MeasurementScreenButton(text, false, measurementType);
    return button;
  }

  /**
   * The button is enabled exactly when the factory reports the type available. It is used both on
   * attach and on each hardware failure.
   */
  private static void enabledBasedOnAvailability(ScreenButton button, String measurementType) {
    MeasurementFactory factory = MeasurementFactory.instance();
    boolean available = factory.measurementAvailable(measurementType);
    button.setEnabled(available);
  }

  public static ScreenButton newPushingButton(String text, Screen screen) {
    return new NonMeasurementScreenButton(text, true, screen);
  }

  /**
   * For screens with sub-screens.  This does not have a MeasurementType
   */
  public static ScreenButton newPushingButtonWithArrow(String text, final Screen screen) {
    // Anonymous subclass that draws the menu symbol on top of whatever the normal extras draw.
    return new NonMeasurementScreenButton(text, true, screen) {
      protected void drawExtras(Graphics g, int x, int y, int width, int height) {
        super.drawExtras(g, x, y, width, height);
        MenuSymbol.draw(g, x, y, width, height);
      }
    };
  }




  /* ---------------------------------------------------------------------------*/


  public void actionPerformed(ActionEvent ae) {
    // A null screen makes the press do nothing.
    Screen screen = getScreen();
    if (screen != null) {
      // The manager comes from the panel the button is currently on.
      ScreenManager manager = getMenuPanel().getScreenManager();
      if (push) {
        manager.pushScreen(screen);
      } else {
        manager.loadScreen(screen);
      }
    }
  }

  protected abstract Screen getScreen();

  public abstract void hardwareFailed();

  // -----------------------------------------------------------------------------
  // class MeasurementScreenButton
  // -----------------------------------------------------------------------------

  private static class MeasurementScreenButton extends ScreenButton
  {
    private final String measurementType;

    public MeasurementScreenButton(String text, boolean push, String measurementType) {
      super(text, push);
      this.measurementType = measurementType;
    }

    /**
     * Availability is re-checked at each attach, and the failure listener is added here and
     * removed in removeNotify, so only attached buttons react to failures.
     */
    public void addNotify(MenuPanel menuPanel) {
      super.addNotify(menuPanel);
      enabledBasedOnAvailability(this, measurementType);
      MeasurementFactory.instance().getCommandProcessor().addHardwareFailureListener(this);
    }

    public void removeNotify() {
      super.removeNotify();
      MeasurementFactory.instance().getCommandProcessor().removeHardwareFailureListener(this);
    }


    /**
     * Looked up on every press, not cached.
     */
    protected Screen getScreen() {
      MeasurementFactory factory = MeasurementFactory.instance();
      Screen screen = factory.getScreenForMeasurementType(measurementType);
      return screen;
    }

    /** Causes re-assessment of whether this button should be enabled. */
    public void hardwareFailed() {
      enabledBasedOnAvailability(this, measurementType);
      // The repaint shows the new enabled or disabled look.
      repaint();
    }
  }

  // -----------------------------------------------------------------------------
  // class NonMeasurementScreenButton
  // -----------------------------------------------------------------------------

  private static class NonMeasurementScreenButton extends ScreenButton
  {
    private final Screen screen;

    public NonMeasurementScreenButton(String text, boolean push, Screen screen) {
      super(text, push);
      this.screen = screen;
    }

    protected Screen getScreen() {
      return screen;
    }

    // ignore failure events
    public void hardwareFailed() {}
  }

}
