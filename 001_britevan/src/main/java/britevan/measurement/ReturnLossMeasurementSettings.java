/*
 * Lazily creates one return loss settings object on topic antRetLoss. clearInstance drops it, so
 * the next instance() call builds and refreshes a new one.
 */
package britevan.measurement;

public class ReturnLossMeasurementSettings extends CommonLossMeasurementSettings
{
    private static ReturnLossMeasurementSettings instance = null;
    public static final String TOPIC_RETURNLOSS = "antRetLoss";
    public static final String TOPIC_RETURNLOSS_DISPLAY = "display.antRetLoss";

    protected ReturnLossMeasurementSettings()
    {
        super(TOPIC_RETURNLOSS);
        refresh();
        // Registers a hardware feature listener for refLevel and scaleDiv on antRetLoss once the
        // first refresh() has run.
        createHardwareFeatureListener(this.refLevel, this.scaleDiv, "antRetLoss");
    }

    public static ReturnLossMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new ReturnLossMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

}
