package britevan.gui.insertionloss;

import britevan.gui.ScreenManager;
import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.ReturnLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The ReturnLossScreen provides control over the ReturnLossAnalyzer  */
  public class ReturnLossScreen
extends CommonLossScreen {
  /**
   * Lazily filled cache of the measurement class, shared by all screens and filled on the first
   * call to getMeasurementClass.
   */
  static Class returnLossMeasurementClass;
  /**
   * Mode value passed to the clear-calibration button for the antRetLoss measurement.
   */
  static final int RETURN_LOSS_UNCALIBRATED_MODE = 0;

  private ReturnLossAnalyzer analyzer;

  public void uninstallScreen(ScreenManager sm) {
    super.uninstallScreen(sm);
    // Drops the analyzer reference so the uninstalled panel can be collected. setupAnalyzer must
    // run again before getAnalyzerPanel or the calibrate button is used.
    analyzer = null;
  }

  //overridden from MeasurementScreen
  protected Menu buildLeftMenu() {
    // Null entries leave those menu slots empty. markerButtonFactory is only set in setupAnalyzer,
    // so that must run before this menu is built.
    return new Menu(Text.Return_Loss,
        new MenuItem[] {
          createCalFreqChanButton(
            ReturnLossMeasurementSettings.instance(),
            Text.Freq_slash_n_Calibrate,
            Text.Freq_slash_Calibrate),
          createLevelButton(
            ReturnLossMeasurementSettings.instance()),
          null,
          null,
          createAverageSweepButton(
            ReturnLossMeasurementSettings.instance().getNumAverages(),
            ReturnLossMeasurementSettings.instance().getAveraging()),
          createSetupButton(
            ReturnLossMeasurementSettings.instance()),
          markerButtonFactory.getMenuButtonWithMinPeaks()});
  }

  // Overriden from CommonLossScreen because antenna clear calibration takes
  // a special key.
  protected ClearCalButton createClearCalButton() {
    // The key must match getMeasurementName so the clear acts on this measurement's calibration.
    return new ClearCalButton(
      Text.Clear_n_Calibration,
      getContextString("clear.calibration"),
      "antRetLoss",
      RETURN_LOSS_UNCALIBRATED_MODE);
  }


  protected MenuItem createSourceLevelButton() {
    // Return loss has no source level control, so no button is made for it.
    return null;
  }

  protected MenuItem createCalButton() {
    return new PushButton(
        Text.Calibrate,
        getContextString("returnLossCalibrate.calibrate"),
        new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            // Reads the analyzer field when the button is pressed, not when it is built, so it
            // uses whichever analyzer is current at that moment.
            getScreenManager().pushScreen(
                AntennaCalibrateScreen.createReturnLoss(analyzer));
          }
        }
    );
  }

  //overriden from CommonLossScreen
  protected String getMeasurementName() {
    return "antRetLoss";
  }

  //overridden from CommonLossScreen
  protected void setupAnalyzer() {
    // The marker factory is built after the analyzer and then handed to it, so both share the
    // start-frequency setting.
    analyzer = new ReturnLossAnalyzer();
    markerButtonFactory =
      new MarkerButtonFactory(
          this,
          null,
          null,
          ReturnLossMeasurementSettings.instance().getStartFrequency(),
          true);
    analyzer.setMarkerButtonFactory(markerButtonFactory);
  }

  //overridden from CommonLossScreen
  protected Component getAnalyzerPanel() {
    return analyzer;
  }

  //overridden from CommonLossScreen
  protected Class getMeasurementClass() {
    // Not synchronized; a race only repeats the same lookup.
    return ((returnLossMeasurementClass == null)?
             (returnLossMeasurementClass=
                loadClass("britevan.measurement.ReturnLossMeasurement")):
             returnLossMeasurementClass);
  }

  //overridden from CommonLossScreen
  protected void refreshMeasurementSettings() {
    ReturnLossMeasurementSettings.instance().refresh();
  }

  /* Looks up class of the given name and returns it.  If no class can be
   * found for the given name an instance of NoClassDefFoundError (a subclass
   * of Error) is thrown.
   *
   * @param className fully qualified class name
   * @return class that has the given fully qualified name.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Rethrown as an Error so callers need no checked exception handling; the message carries
      // the class name.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
