/*
 * Lazily created singleton that builds and registers the power meter's actuators: display bounds
 * and range limits, a loss with a stashed copy and an on/off toggle, two calibration factors,
 * resolution, relative mode and a power reference. The constructor wires listeners so the
 * calibration factors step in ten-percent increments and relative mode relabels the four bound
 * actuators between dBm and dB. It then sets defaults and calls refresh last. The generator reads
 * relative mode, resolution, offset and limits through the getters.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

public class PowerMeterMeasurementSettings extends MeasurementSettings
{
  public static final String TOPIC_POWER = "pwrMeter";

  public static final String TOPIC_POWER_DISPLAY = "display.pwrMeter";
  public static final String KEY_POWER_REFCALFACTOR = "pmRefCf";
  public static final String KEY_POWER_CALFACTOR = "calFactor";
  public static final String KEY_POWER_PMMODE = "pmMode";
  public static final String KEY_POWER_REF_ENABLED = "pmRef";
  public static final String KEY_POWER_REL_MODE = "relMode";
  public static final String KEY_POWER_REL = "setRefPwr";
  public static final String KEY_POWER_PM_LOSS = "pwrOffset";
  public static final String KEY_POWER_PM_LOSS_ENABLED = "pwrOffsetEnabled";
  public static final String KEY_POWER_LIMIT_LO = "displayLPwrLim";
  public static final String KEY_POWER_LIMIT_HI = "displayUPwrLim";
  public static final String KEY_POWER_RANGE_ENABLED = "rangeEnabled";
  public static final String KEY_POWER_RANGE_LO = "rangeLo";
  public static final String KEY_POWER_RANGE_HI = "rangeHi";
  public static final String KEY_POWER_RESOLUTION = "res";

  public static PowerMeterMeasurementSettings instance()
  {
    if (instance == null)
    {
      instance = new PowerMeterMeasurementSettings();
    }
    return instance;
  }

  public static void clearInstance()
  {
    instance = null;
  }

  /**
   * Field initializers for resolution, relMode, pmRef and rangeLimitEnabled run after super and
   * before this body, so the add calls below see them non-null.
   */
  private PowerMeterMeasurementSettings()
  {
    super(TOPIC_POWER);

    // Power display dealing w/ dBm and dB units
    loEnd = LongActuator.createPower(TOPIC_POWER_DISPLAY, KEY_POWER_LIMIT_LO, Text.Low_End);

    hiEnd = LongActuator.createPower(TOPIC_POWER_DISPLAY, KEY_POWER_LIMIT_HI, Text.Hi_End);

    loLimit = LongActuator.createPower(TOPIC_POWER_DISPLAY, KEY_POWER_RANGE_LO, Text.Low_Limit);

    hiLimit = LongActuator.createPower(TOPIC_POWER_DISPLAY, KEY_POWER_RANGE_HI, Text.Hi_Limit);

    pwrLoss = LongActuator.createLoss(TOPIC_POWER, KEY_POWER_PM_LOSS, Text.PM_Loss, 0);

    // The stashed loss uses the same key as pwrLoss but lives under the display topic.
    stashedLoss = LongActuator.createStashingLoss(TOPIC_POWER_DISPLAY, KEY_POWER_PM_LOSS, 0);

    lossToggle = new ListActuator("display.global", "lossToggle",
        Text.PM_Loss, createOnOffValueSet());

    refCF = LongActuator.createPercentActuator(TOPIC_POWER, KEY_POWER_REFCALFACTOR, Text.Ref_CF, 150000, 1000);

    calFactor = LongActuator.createPercentActuator(TOPIC_POWER, KEY_POWER_CALFACTOR, Text.Cal_Factor, 150000, 1000);

    add(loEnd);
    add(hiEnd);
    add(loLimit);
    add(hiLimit);
    add(pwrLoss);
    add(relMode);
    add(pmRef);
    add(calFactor);
    add(refCF);
    add(resolution);
    add(rangeLimitEnabled);
    add(stashedLoss);
    add(lossToggle);

    // Runs after all three actuators are added, linking the toggle, the live loss and its stash
    // into one set.
    makeStashedLossActuatorSet(lossToggle, pwrLoss, stashedLoss);

    // Each listener sets its increment as soon as it is created, and again after every change of
    // its own actuator.
    calFactor.addValueListener(PercentValueListener.createTenPercentValueListener(calFactor));
    refCF.addValueListener(PercentValueListener.createTenPercentValueListener(refCF));

    // Set before the listener below is attached, so this default does not run the relabeling.
    relMode.setValue(REL_MODE_OFF);

    // Final local so the anonymous listener can capture it.
    final LongActuator[] actuatorsDependentOnRelativeMode = {loEnd, hiEnd, loLimit, hiLimit};

    relMode.addValueListener(new ValueListener()
    {
      public void valueChanged(ValueInterface value)
      {

        // Any value other than REL_MODE_OFF means relative mode, giving dB.
        String lbl = (value.intValue() == REL_MODE_OFF) ? "dBm" : "dB";
        for (int i = 0; i < actuatorsDependentOnRelativeMode.length; i++)
        {
          LongActuator lh = actuatorsDependentOnRelativeMode[i];
          ((UnitsConversion) lh.getConversion()).setLabel(lbl);
          // Refired so its listeners see the new label even though the stored number is unchanged.
          lh.fireValueChanged();

        }
      }
    });
    // Defaults are set here, and refresh runs only after every actuator is added and wired.
    pmRef.setValue(POWER_REF_OFF);
    rangeLimitEnabled.setValue(LIMIT_OFF);
    refresh();

  }

  public LongActuator getLoEnd()
  {
    return loEnd;
  }

  public LongActuator getHiEnd()
  {
    return hiEnd;
  }

  public LongActuator getLoLimit()
  {
    return loLimit;
  }

  public LongActuator getHiLimit()
  {
    return hiLimit;
  }

  public LongActuator getPwrOffset()
  {
    return pwrLoss;
  }

  public ListActuator getRelMode()
  {
    return relMode;
  }

  public ListActuator getPmRef()
  {
    return pmRef;
  }

  public ListActuator getRangeLimitEnabled()
  {
    return rangeLimitEnabled;
  }

  public LongActuator getCalFactor()
  {
    return calFactor;
  }

  public LongActuator getRefCF()
  {
    return refCF;
  }

  public ListActuator getResolution()
  {
    return resolution;
  }

  public ListActuator getLossToggle()
  {
    return lossToggle;
  }

  public LongActuator getStashedLoss()
  {
    return stashedLoss;
  }

  /**
   * Cleared by clearInstance, so the next instance() call rebuilds every actuator and listener.
   */
  private static PowerMeterMeasurementSettings instance = null;

  private LongActuator loEnd;
  private LongActuator hiEnd;
  private LongActuator loLimit;
  private LongActuator hiLimit;
  private LongActuator pwrLoss;
  private ListActuator lossToggle;
  private LongActuator stashedLoss;

  private LongActuator refCF;
  private LongActuator calFactor;

  /**
   * Four resolution choices whose numeric values equal their labels, 1 to 4.
   */
  private ListActuator resolution = new ListActuator(TOPIC_POWER,
          KEY_POWER_RESOLUTION, Text.Resolution,
          new Value[]{
            Value.createValue("1", 1),
            Value.createValue("2", 2),
            Value.createValue("3", 3),
            Value.createValue("4", 4),
          });

  /**
   * Public so other code can compare values from getRelMode; On is listed before Off.
   */
  public static final int REL_MODE_ON = 1;
  public static final int REL_MODE_OFF = 0;
  private ListActuator relMode = new ListActuator(TOPIC_POWER,
          KEY_POWER_REL_MODE, Text.Relative,
          new Value[]{
            Value.createValue(Text.On, REL_MODE_ON),
            Value.createValue(Text.Off, REL_MODE_OFF),
          });

  private static final int POWER_REF_ON = 1;
  private static final int POWER_REF_OFF = 0;
  private ListActuator pmRef = new ListActuator(TOPIC_POWER,
          KEY_POWER_REF_ENABLED, Text.Power_Ref,
          new Value[]{
            Value.createValue(Text.On, POWER_REF_ON),
            Value.createValue(Text.Off, POWER_REF_OFF),
          });

  private static final int LIMIT_ON = 1;
  private static final int LIMIT_OFF = 0;
  private ListActuator rangeLimitEnabled = new ListActuator(TOPIC_POWER_DISPLAY,
          KEY_POWER_RANGE_ENABLED, Text.Limits,
          new Value[]{
            Value.createValue(Text.On, LIMIT_ON),
            Value.createValue(Text.Off, LIMIT_OFF),
          });

}
