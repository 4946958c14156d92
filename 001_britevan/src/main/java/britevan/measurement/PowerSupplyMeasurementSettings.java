/*
 * Keeps one shared settings object for the power supply topic, created on first use. Its dcOut
 * actuator offers On (1) and Off (0).
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.Text;

public class PowerSupplyMeasurementSettings extends MeasurementSettings
{
    private static final String TOPIC = "pwrSupply";
    private static PowerSupplyMeasurementSettings instance = null;

    private ListActuator dcOut;

    private PowerSupplyMeasurementSettings(String topic)
    {
        super(topic);

        this.dcOut = new ListActuator(TOPIC,
                                      "dcOut",
                                      Text._12_volt_DC_n_Bias_Out,
                                      new Value[] {
                                          Value.createValue(Text.On, 1),
                                          Value.createValue(Text.Off, 0)});
        add(dcOut);
        // Starts Off and is added before refresh() runs.
        this.dcOut.setValue(0);

        refresh();
    }

    public static PowerSupplyMeasurementSettings instance()
    {
        // Only the first call builds the object; later calls return the same one.
        if (instance == null)
        {
            instance = new PowerSupplyMeasurementSettings(TOPIC);
        }

        return instance;
    }

    public ListActuator getDcOut()
    {
        return this.dcOut;
    }
}
