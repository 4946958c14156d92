/*
 * Tracks four list settings (line code, framing, test pattern and auto config) and keeps a display
 * string for each. startAutoConfig subscribes to set commands for the settings' topic and then
 * sends the enable value. When a command carrying any of these properties arrives, the update runs
 * on the event dispatch thread. Matching settings take the new values, the subscription is
 * dropped, the strings are rebuilt, a T1 adjustment may apply, and the single listener is
 * notified.
 */
package britevan.gui.backhaul;

import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.KeyValuePair;
import britevan.util.UIHelper;

public class AutoConfSettingsModel implements CommandListener
{
    /**
     * Placeholder stored for every setting while settings.pulses() is false.
     */
    static String NOT_CHANGED = "--------";

    private ListActuator codingFormat;
    private ListActuator framingFormat;
    private ListActuator testPattern;
    protected ListActuator autoConfig;

    private ListActuator [] actuators;
    /**
     * Indexed in the same order as actuators: 0 coding, 1 framing, 2 test pattern, 3 auto config;
     * the getters below read these positions.
     */
    private String [] values = new String[4];

    private ModelChangeListener listener;
	private CommonBackhaulMeasurementSettings settings;

    public AutoConfSettingsModel(CommonBackhaulMeasurementSettings settings)
    {
        codingFormat = settings.getLineCode();
        framingFormat = settings.getFraming();
        testPattern = settings.getTestPattern();
        autoConfig = settings.getAutoConfig();
        this.settings = settings;

        actuators = new ListActuator [] {codingFormat, framingFormat, testPattern, autoConfig};

        copySettingsToValuesArray();
    }

    public void startAutoConfig()
    {
        // Subscribing before the send means a reply that arrives right after it is still delivered
        // to commandReceived.
        MeasurementFactory.instance().getCommandProcessor().addSetCommandListener(settings.getTopic(), this);
        // index 1 enables auto configuration
        autoConfig.send(1);
    }

    public String [] getStringValues()
    {
        return values;
    }

    public void commandReceived(final Command command)
    {
        // Setting values and notifying the Swing panel are deferred to the event dispatch thread,
        // whatever thread delivered the command.
        EventDispatchThread.invokeLater(new Runnable()
        {
            public void run()
            {
                boolean modelUpdated = false;
                KeyValuePair [] properties = command.getProperties();
                for (int i = 0; i < properties.length; i++)
                {
					KeyValuePair property = properties[i];
                    if (isPropertyForModel(property))
                    {
                        // Integer.parseInt throws NumberFormatException on a non-numeric value,
                        // which ends this update before any listener is notified.
                        getSetting(property.getKey()).setValue(Integer.parseInt(property.getValue()));
                        modelUpdated = true;
                    }
                }
                // The subscription is removed only after a command with at least one relevant
                // property, so commands about other properties leave it active and each
                // startAutoConfig gets one result.
                if (modelUpdated)
                {
                    MeasurementFactory.instance().getCommandProcessor().removeSetCommandListener(settings.getTopic(), AutoConfSettingsModel.this);
                    copySettingsToValuesArray();
                    // The T1-specific correction applies only when the command's topic property is
                    // t1Analyzer, and it runs after the strings are rebuilt so it can overwrite
                    // one of them.
                    if (command.getProperty("topic").equals("t1Analyzer"))
                    {
                        handleT1quirks();
                    }
                    fireModelChangedEvent();
                }
            }
		}, getClass().getName());
    }

    private void handleT1quirks()
    {
        // When the test pattern's value is 12 and the coding format's value is not 1, only the
        // coding display string changes to the label of the third entry in its value list; the
        // actuator keeps its value.
        if (testPattern.intValue() == 12)
        {
            if (codingFormat.intValue() != 1)
            {
                values[0] = codingFormat.getValueList()[2].getLabel();
            }
        }
    }

    private void copySettingsToValuesArray()
    {
        for (int i = 0; i < actuators.length; i++)
        {
			ListActuator actuator = actuators[i];
            // When pulses() is false, every entry becomes NOT_CHANGED whatever the actuators hold.
            values[i] = settings.pulses() ? UIHelper.stripNewlines(actuator.toString()) : NOT_CHANGED;
        }
    }

    private boolean isPropertyForModel(KeyValuePair property)
    {
		return property.getKey().equals(codingFormat.getPropertyName()) ||
			   property.getKey().equals(framingFormat.getPropertyName()) ||
			   property.getKey().equals(testPattern.getPropertyName()) ||
			   property.getKey().equals(this.autoConfig.getPropertyName());
    }

    /**
     * Linear search by property name that throws IllegalStateException when nothing matches;
     * commandReceived avoids this by checking isPropertyForModel first.
     */
    private ListActuator getSetting(String propertyname)
    {
        for (int i = 0; i < actuators.length; i++)
		{
			ListActuator actuator = actuators[i];
			if (actuator.getPropertyName().equals(propertyname))
			{
				return actuator;
			}
		}
        throw new IllegalStateException("setting not found for key: " + propertyname);
    }

    /**
     * Only one listener is kept, and adding one replaces the previous one.
     */
    public void addListener(ModelChangeListener listener)
    {
        this.listener = listener;
    }
    public void removeListener()
    {
        this.listener = null;
    }
    private void fireModelChangedEvent()
    {
        if (null != listener)
        {
            listener.modelChanged(this);
        }
    }

    public String getCodingFormat()
    {
        return this.values[0];
    }
    public String getFramingFormat()
    {
        return this.values[1];
    }
    public String getTestPattern()
    {
        return this.values[2];
    }

    public static interface ModelChangeListener
    {
        public void modelChanged(AutoConfSettingsModel model);
    }

	/**
	 * Returns only the first three settings and leaves out auto config, so the panel shows three
	 * rows while the values array holds four entries.
	 */
	public ListActuator[] getSettings()
	{
		return new ListActuator[] { codingFormat, framingFormat, testPattern };
	}
}
