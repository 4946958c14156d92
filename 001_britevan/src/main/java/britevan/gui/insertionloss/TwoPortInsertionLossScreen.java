/*
 * Builds the two-port insertion-loss screen: its left menu, normalize and clear buttons, a
 * source-level control and a Store As submenu that copies the current average insertion loss into
 * the loss settings of the spectrum input, the signal source or the power meter. setupAnalyzer
 * creates the analyzer and the marker button factory, and the menu builders read both fields, so
 * it has to run before buildLeftMenu. Store and loss buttons for the source and the power meter
 * appear only when MeasurementFactory reports those measurements available.
 */
package britevan.gui.insertionloss;

import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.calibration.TwoPortInsertionLossCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.PowerMeterMeasurementSettings;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TwoPortInsertionLossScreen extends CommonLossScreen {
  /**
   * Filled lazily by getMeasurementClass on first use and shared by all instances.
   */
  static Class twoPortInsertionLossMeasurementClass;
  static final int INSERTION_LOSS_UNCALIBRATED_MODE =
    9;

  private TwoPortInsertionLossAnalyzer analyzer;

  protected Menu buildLeftMenu() {
    // Seven slots in fixed order; the fourth is left null.
    return new Menu(Text.Two_Port_Loss,
      new MenuItem[] {
        createCalFreqChanButton(
          TwoPortInsertionLossMeasurementSettings.instance(),
          Text.Freq_slash_n_Normalize,
          Text.Freq_slash_Normalize),
        createLevelButton(
          TwoPortInsertionLossMeasurementSettings.instance()),
        createStoreAsButton(),
        null,
        createAverageSweepButton(
          TwoPortInsertionLossMeasurementSettings.instance()),
        createTwoPortSetupButton(),
        markerButtonFactory.getMenuButtonWithMinPeaks()});
  }

  protected SimpleMenuButton createTwoPortSetupButton() {
    SimpleMenuButton button =
      createSetupButton(TwoPortInsertionLossMeasurementSettings.instance());
    // Overwrites the fourth item of the setup menu's item array with a multi-state button bound to
    // the optimize mode; a setup menu with fewer than four items would throw
    // ArrayIndexOutOfBoundsException.
    button.getMenu().getItems()[3] =
      new MultiStateActuatorButton(
        TwoPortInsertionLossMeasurementSettings.instance().getOptMode(),
        getContextString("Optimize"));
    return button;
  }

  private SimpleMenuButton createStoreAsButton() {
    return new SimpleMenuButton(
      Text.Store_As,
      getContextString("storeSystemLoss"),
      new Menu(
        Text.Store_As,
        createStoreSystemLossButtons()));
  }

  /**
   * These three helpers differ only in the LongActuator that receives the stored loss.
   */
  MenuItem createStoreRfOutLossButton(TwoPortInsertionLossAnalyzer a) {
    return createStoreButton(a,
      SigGenMeasurementSettings.instance().getStashedLoss());
  }

  MenuItem createStoreRfInLossButton(TwoPortInsertionLossAnalyzer a) {
    return createStoreButton(a,
      DisplayGlobalMeasurementSettings.instance().getStashingInLoss());
  }

  MenuItem createStorePmLossButton(TwoPortInsertionLossAnalyzer a) {
    return createStoreButton(a,
      PowerMeterMeasurementSettings.instance().getStashedLoss());
  }

  private MenuItem createStoreButton(final TwoPortInsertionLossAnalyzer a,
                                     final LongActuator actuator) {
    return new PushButton(
      new StringBuffer()
        .append(Text.Store_As)
        .append("\n")
        .append(actuator.getLabel())
        .toString(),
      getContextId(),
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Reads the average insertion loss at click time, so the stored value comes from
          // whatever measurement the analyzer last received; before any measurement arrives
          // getMeasurement returns null and this call throws NullPointerException.
          int value = ((TwoPortInsertionLossMeasurement)a.getMeasurement()).
            getAverageInsertionLoss();
          actuator.setValue(value);
        }
      });
  }

  MenuItem[] createStoreSystemLossButtons() {
    MeasurementFactory factory = MeasurementFactory.instance();
    // The rf-in loss button is built unconditionally, unlike the rf-out and power-meter ones.
    MenuItem rfInLossButton =
      MeasurementScreen.createLossButton(
        DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
        SpectrumMeasurementSettings.instance().getRfInLoss(),
        DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
        "rf.in.loss");

    // Store buttons capture the analyzer field as it is now, so setupAnalyzer must already have
    // assigned it.
    MenuItem storeRfInLossButton = createStoreRfInLossButton(analyzer);

    MenuItem rfOutLossButton;
    MenuItem storeRfOutLossButton;
    // Without a source measurement both rf-out buttons stay null, leaving empty slots in the
    // returned menu.
    if(factory.measurementAvailable("source")) {
      rfOutLossButton =
        MeasurementScreen.createLossButton(
          SigGenMeasurementSettings.instance().getStashedLoss(),
          SigGenMeasurementSettings.instance().getRfOutLoss(),
          SigGenMeasurementSettings.instance().getLossToggle(),
          "rf.out.loss");
      storeRfOutLossButton = createStoreRfOutLossButton(analyzer);
    } else {
      rfOutLossButton = null;
      storeRfOutLossButton = null;
    }

    MenuItem pmLossButton;
    MenuItem storePmLossButton;
    if(factory.measurementAvailable("pwrMeter")) {
      pmLossButton =
        MeasurementScreen.createLossButton(
          PowerMeterMeasurementSettings.instance().getStashedLoss(),
          PowerMeterMeasurementSettings.instance().getPwrOffset(),
          PowerMeterMeasurementSettings.instance().getLossToggle(),
          "pm.loss");
      storePmLossButton = createStorePmLossButton(analyzer);
    } else {
      pmLossButton = null;
      storePmLossButton = null;
    }

    // Store buttons come first, then a null gap, then the matching loss buttons; with neither
    // source nor power meter, for example, slots 1, 2, 5 and 6 are null.
    return new MenuItem[] {
      storeRfInLossButton,
      storeRfOutLossButton,
      storePmLossButton,
      null,
      rfInLossButton,
      rfOutLossButton,
      pmLossButton,
    };
  }

  protected MenuItem createCalButton() {
    return new PushButton(
        Text.Normalize,
        getContextString("insertionLossCalibrate.calibrate"),
            new ActionListener() {
              public void actionPerformed(ActionEvent ev) {
                // The result of getAnalyzer is cast to TraceAnalyzer, which throws
                // ClassCastException if it is any other type.
                getScreenManager().pushScreen(
                new TwoPortInsertionLossCalibrateScreen(
                (TraceAnalyzer)getAnalyzer()));
              }
            }
          );
  }

  //overridden from CommonLossScreen
  protected void setupAnalyzer() {
    analyzer = new TwoPortInsertionLossAnalyzer();
    markerButtonFactory =
      new MarkerButtonFactory(
          this,
          null,
          null,
          TwoPortInsertionLossMeasurementSettings.instance().getStartFrequency(),
          true);
    analyzer.setMarkerButtonFactory(markerButtonFactory);
  }

  // Overriden from CommonLossScreen because insertion loss clear calibration takes
  // a special key.
  protected ClearCalButton createClearCalButton() {
    // The key matches getMeasurementName, and the uncalibrated mode constant is passed on
    // unchanged.
    return new ClearCalButton(
      Text.Clear_n_Normalize,
      getContextString("clear.calibration"),
      "antInsLoss",
      INSERTION_LOSS_UNCALIBRATED_MODE);
  }

  //overriden from CommonLossScreen
  protected String getMeasurementName() {
    return "antInsLoss";
  }

  //overriden from CommonLossScreen
  protected Component getAnalyzerPanel() {
    return analyzer;
  }

  //overriden from CommonLossScreen
  protected Class getMeasurementClass() {
    // Caches the Class loaded by name in a static field, so the reflective lookup runs only while
    // the field is still null.
    return ((twoPortInsertionLossMeasurementClass == null)?
            (twoPortInsertionLossMeasurementClass=
             loadClass("britevan.measurement.TwoPortInsertionLossMeasurement")):
            twoPortInsertionLossMeasurementClass);
  }

  //overridden from CommonLossScreen
  protected MenuItem createSourceLevelButton() {
    // Index 0 of the value array is the source level and index 1 the stashed manual value.
    TrimodeActuatorButton asaButton =
      new TrimodeActuatorButton(
        TwoPortInsertionLossMeasurementSettings.instance().getSourceLevelAutoManual(),
        getContextString("source.level"),
        new ValueInterface[] {
          TwoPortInsertionLossMeasurementSettings.instance().getSourceLevel(),
          TwoPortInsertionLossMeasurementSettings.instance().getStashedManualValue()} );

    // can only set the source level if the instrument is there
    if(!MeasurementFactory.instance().measurementAvailable("source")) {
      // The button is still returned, only disabled.
      asaButton.setEnabled(false);
    }
    // 0 is the position of getSourceLevel in the value array above.
    asaButton.setReadOnlyValueIndex(0);

    return asaButton;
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
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
