/*
 * Static helpers that build the signal-generator menu controls. Each binds an editor or button to
 * one setting from SigGenMeasurementSettings and to a help context string taken from the given
 * screen under a fixed key. The title variants override the control's displayed text after
 * construction.
 */
package britevan.gui.menu;

import britevan.gui.ActuatorEditor;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.Screen;
import britevan.measurement.SigGenMeasurementSettings;

public class SigGenButtonFactory
{
  /**
   * Captured once when the class is initialised. createRfButton and createLossButton read settings
   * through this field, while the others call instance() each time.
   */
  private static SigGenMeasurementSettings sigGenMeasurementSettings = SigGenMeasurementSettings.instance();

  public static ActuatorEditor createFrequencyButton(Screen screen) {
    // Edits the centre frequency setting under the context key "frequency".
    ActuatorEditor frequency = new ActuatorEditor(
                    SigGenMeasurementSettings.instance().getCenterFrequency(),
                    screen.getContextString("frequency"));

    return frequency;
  }

  public static ActuatorEditor createAmplitudeButton(Screen screen) {
    ActuatorEditor amplitude = new ActuatorEditor(
                    SigGenMeasurementSettings.instance().getAmplitude(),
                    screen.getContextString("amplitude"));
    return amplitude;
  }

  public static MultiStateActuatorButton createRfButton(Screen screen) {
    MultiStateActuatorButton rf = new MultiStateActuatorButton(
                    sigGenMeasurementSettings.getRFOnOff(),
                    screen.getContextString("rf"));
    return rf;
  }

  public static MenuItem createLossButton(Screen screen) {
    // Delegates to MeasurementScreen with the stashed loss, the RF output loss and the loss toggle
    // settings, in that order.
    return MeasurementScreen.createLossButton(
                    sigGenMeasurementSettings.getStashedLoss(),
                    sigGenMeasurementSettings.getRfOutLoss(),
                    sigGenMeasurementSettings.getLossToggle(),
                    screen.getContextString("rf.out.loss"));
  }

  public static MultiStateActuatorButton createPersistButton(Screen screen, String title) {
    MultiStateActuatorButton persist = new MultiStateActuatorButton(
                    SigGenMeasurementSettings.instance().getBackgroundMode(),
                    screen.getContextString("backGroundMode"));
    // The given title replaces the button's default text.
    persist.setText(title);
    return persist;
  }

  public static ListActuatorButton createModulationFormatButton(Screen screen, String title) {
    ListActuatorButton button = new ListActuatorButton(
                    SigGenMeasurementSettings.instance().getModulationFormat(),
                    screen.getContextString("format"));
    button.setText(title);
    return button;
  }

}
