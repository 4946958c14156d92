/*
 * Lazily built singleton holding the one-port insertion loss settings. Construction refreshes the
 * values, then links the inherited refLevel and scaleDiv actuators to hardware feature changes for
 * the same topic.
 */
package britevan.measurement;

public class OnePortLossMeasurementSettings extends CommonLossMeasurementSettings
{

  protected OnePortLossMeasurementSettings()
  {
    super(TOPIC_ONE_PORT_INSERTIONLOSS);

    refresh();

    createHardwareFeatureListener(refLevel, scaleDiv, TOPIC_ONE_PORT_INSERTIONLOSS);
  }

  private static OnePortLossMeasurementSettings instance = null;

  public static OnePortLossMeasurementSettings instance()
  {
    if (instance == null)
    {
      instance = new OnePortLossMeasurementSettings();
    }
    return instance;
  }

  public static void clearInstance()
  {
    // The next instance() call then constructs and refreshes a new object.
    instance = null;
  }

  public static final String TOPIC_ONE_PORT_INSERTIONLOSS = "antSpInsLoss";
}
