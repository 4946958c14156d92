/*
 * Holds the time and frequency reference settings as a lazily built singleton with four actuators:
 * timeRef and freqRef under getTopic(), and the timeFreqRef selection list and PPS state list
 * under the display topic. The one display list mixes two time-reference choices (GPS, even
 * second) with frequency-reference choices, and its listener turns each selection into values sent
 * on freqRef and, for the time choices, timeRef. The list starts with three entries, and
 * setValidHardwareFeatures widens it with the external references that MeasurementFactory reports
 * as available. The generic getInt, getString and set methods look actuators up by key and
 * dispatch on actuator type.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.util.Vector;

public class TimeFreqRefMeasurementSettings extends MeasurementSettings
{
    static final String TOPIC = "timeFreqRef";
    /**
     * Display-only actuators are kept under this separate topic, while freqRef and timeRef use
     * getTopic().
     */
    private final String DISPLAY_TOPIC = "display." + TOPIC;
    
    /**
     * Resolves the Class object once through class$, caches it in the static field declared at the
     * end of the class, and then takes a logger for it.
     */
    private static Logger logger = LogManager.getLogger(TimeFreqRefMeasurementSettings.class$britevan$measurement$TimeFreqRefMeasurementSettings == null 
                                            ? (TimeFreqRefMeasurementSettings.class$britevan$measurement$TimeFreqRefMeasurementSettings = class$("britevan.measurement.TimeFreqRefMeasurementSettings")) 
                                                    : TimeFreqRefMeasurementSettings.class$britevan$measurement$TimeFreqRefMeasurementSettings);
    /**
     * Built on the first instance() call and cleared by clearInstance; the next call after
     * clearing constructs fresh actuators and a new listener.
     */
    private static TimeFreqRefMeasurementSettings instance;
    
    // create actuators
    private final ListActuator timeFreqRef  = new ListActuator(DISPLAY_TOPIC, "timeFreqRefKeyForDisplay", Text.Fr_slash_Time_Ref, getValidValues(false));
    /**
     * Receives frequency reference codes from the selection listener: either an external or
     * internal code taken from the list, or VALUE_FREQ_REF_USE_TIME_REF when a time reference is
     * chosen.
     */
    private final LongActuator freqRef      = new LongActuator(getTopic(), "freqRef", Text.Fr_slash_Time_Ref, 0L);
    /**
     * Carries 0 for GPS or 1 for even second, and is set and sent only when a time-reference entry
     * is selected.
     */
    private LongActuator timeRef            = new LongActuator(getTopic(), "timeRef", Text.Fr_slash_Time_Ref);
    /**
     * Lists the three PPS states, using the values TimeFreqRefMeasurement defines so that the
     * reported state matches an entry.
     */
    private final ListActuator ppsState     = new ListActuator(DISPLAY_TOPIC, "ppsState", "", getPpsValues());
    
    /* Frequency reference values sent through the freqRef actuator.
     */
    private static final int VALUE_FREQ_REF_INT_REF         = 0;        // Internal reference
    private static final int VALUE_FREQ_REF_EXT_10_MHZ      = 1;        // External 10 MHz reference
    private static final int VALUE_FREQ_REF_EXT_1966_MHZ    = 2;        // External 19.66 MHz reference
    private static final int VALUE_FREQ_REF_USE_TIME_REF    = 3;        // Uses the time reference
    private static final int VALUE_FREQ_REF_EXT_1_MHZ       = 4;        // External 1MHz reference
    private static final int VALUE_FREQ_REF_EXT_495_MHZ     = 5;        // External 4.95 MHz reference
    private static final int VALUE_FREQ_REF_EXT_13_MHZ      = 6;        // External 13 MHz reference
    private static final int VALUE_FREQ_REF_EXT_15_MHZ      = 7;        // External 15 MHz reference
    private static final int VALUE_FREQ_REF_EXT_2048_MHZ    = 8;        // External 2.048 MHz reference

    // these are custom internal values (needn't correspond to bitfield)
    public static final int VALUE_FREQ_REF_3_TIME_REF_0 = 30;   
    /**
     * These two selection values sit outside the 0..8 frequency code range, so the listener can
     * tell a time-reference choice from a frequency code.
     */
    public static final int VALUE_FREQ_REF_3_TIME_REF_1 = 31;   
    
    /**
     * The timeRef values sent for the GPS and even-second choices.
     */
    private int VALUE_TIME_REF_GPS = 0;
    private int VALUE_TIME_REF_EVEN_SEC = 1;
    
    private ValueInterface[] getPpsValues()
    {
        final Vector vec = new Vector();
        vec.addElement(Value.createValue("ppsNot",          TimeFreqRefMeasurement.VALUE_PPS_NOT_PRESENT));
        vec.addElement(Value.createValue("ppsPresLocked",   TimeFreqRefMeasurement.VALUE_PPS_PRESENT_AND_LOCKED));
        vec.addElement(Value.createValue("ppsAcquiring",    TimeFreqRefMeasurement.VALUE_PPS_ACQUIRING));

        // Vector.copyInto fills the array in insertion order, so the entries appear in the order
        // they were added.
        final Value vals[] = new Value[vec.size()];
        vec.copyInto(vals);

        return vals;
    }

    /**
     * With checkbox false the list holds only GPS, even second and internal reference. With true,
     * each external reference is appended only if MeasurementFactory reports its hardware feature.
     * For example, with only "10MHz" available, the list holds four entries, the last with code 1.
     */
    private ValueInterface[] getValidValues(final boolean checkbox)
    {
        final Vector vec = new Vector();
        vec.addElement(Value.createValue(Text.GPS,                                                      VALUE_FREQ_REF_3_TIME_REF_0));
        vec.addElement(Value.createValue(Text.Even_Sec,             Text.External_Even_Second,          VALUE_FREQ_REF_3_TIME_REF_1));
        vec.addElement(Value.createValue(Text.Int_Ref,              Text.Internal_Reference,            VALUE_FREQ_REF_INT_REF));

        final MeasurementFactory mf = MeasurementFactory.instance();

        if (checkbox && mf.isHardwareFeatureAvailable("1MHz"))
            vec.addElement(Value.createValue(Text.Ext_1_point_0MHz,  Text.External_1_point_0_MHz,      VALUE_FREQ_REF_EXT_1_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("2048MHz"))
            vec.addElement(Value.createValue(Text.Ext_2_point_048_MHz,Text.External_2_point_048_MHz,    VALUE_FREQ_REF_EXT_2048_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("495MHz"))
            vec.addElement(Value.createValue(Text.Ext_4_point_95MHz, Text.External_4_point_95_MHz,      VALUE_FREQ_REF_EXT_495_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("10MHz"))
            vec.addElement(Value.createValue(Text.Ext_10MHz,         Text.External_10_MHz,               VALUE_FREQ_REF_EXT_10_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("13MHz"))
            vec.addElement(Value.createValue(Text.Ext_13MHz,         Text.External_13_MHz,               VALUE_FREQ_REF_EXT_13_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("15MHz"))
            vec.addElement(Value.createValue(Text.Ext_15MHz,         Text.External_15_MHz,               VALUE_FREQ_REF_EXT_15_MHZ));
        if (checkbox && mf.isHardwareFeatureAvailable("1966MHz"))
            vec.addElement(Value.createValue(Text.Ext_1966_MHz,      Text.External_1966_MHz,             VALUE_FREQ_REF_EXT_1966_MHZ));

        final Value vals[] = new Value[vec.size()];
        vec.copyInto(vals);

        return vals;
    }

    private TimeFreqRefMeasurementSettings()
    {
        // The actuators are already built when this runs, because field initialisers run after
        // super() and before the rest of the constructor body.
        super(TOPIC);

        add(timeRef);
        add(freqRef);
        add(timeFreqRef);
        add(ppsState);
        
        // forward the selection to the frequency and time reference actuators
        timeFreqRef.addValueListener(new ValueListener()
                {
            public void valueChanged(final ValueInterface value)
            {
                // Selecting GPS (30) sends 3 on freqRef, then sets timeRef to 0 and sends it.
                // Selecting even second (31) sends 3 and then timeRef 1. Any other entry, e.g.
                // internal reference 0, goes straight to freqRef and leaves timeRef alone.
                if (value.intValue() == VALUE_FREQ_REF_3_TIME_REF_0 || value.intValue() == VALUE_FREQ_REF_3_TIME_REF_1)
                {
                    freqRef.send(VALUE_FREQ_REF_USE_TIME_REF);

                    if (value.intValue() == VALUE_FREQ_REF_3_TIME_REF_0){
                        timeRef.setValue(VALUE_TIME_REF_GPS);
                        timeRef.send();
                    }
                    else if(value.intValue() ==VALUE_FREQ_REF_3_TIME_REF_1){
                        timeRef.setValue(VALUE_TIME_REF_EVEN_SEC);
                        timeRef.send();
                    }
                }
                else
                    freqRef.send(value.intValue());
            }
                });
       
        // Called once every actuator is added and the listener attached.
        refresh();
    }
    
    public static TimeFreqRefMeasurementSettings instance()
    {
        if (instance == null)
            instance = new TimeFreqRefMeasurementSettings();

        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    /* (non-Javadoc)
     * @see MeasurementSettings#getInt(java.lang.String)
     */
    public int getInt(final String key)
    {
        // Returns 0 in three cases: no actuator for the key, an actuator that is neither a
        // LongActuator nor a ListActuator, or any exception during lookup, which is also logged.
        try
        {
            Actuator a = get(key);

            if(a == null) return 0;

            if(a instanceof LongActuator)
                return ((LongActuator) a).intValue();

            if(!(a instanceof ListActuator)) 
                return 0;

            return ((ListActuator) a).intValue();
        }
        catch (Exception e)
        {
            logger.error("Unable to find actuator for key " + key);
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see MeasurementSettings#getString(java.lang.String)
     */
    public String getString(final String key)
    {
        try
        {
            Actuator a = get(key);

            // A missing key yields the empty string; otherwise the actuator's own toString
            // supplies the text.
            if(a == null) return "";

            return a.toString();
        }
        catch (Exception e)
        {
            logger.error("Unable to get actuator for key " + key);
            return "";
        }
    }
    
    /* (non-Javadoc)
     * @see MeasurementSettings#set(java.lang.String, int)
     */
    public void set(final String key, final int value)
    {
        set(key, String.valueOf(value));
    }

    /* (non-Javadoc)
     * @see MeasurementSettings#set(java.lang.String, long)
     */
    public void set(final String key, final long value)
    {
        set(key, String.valueOf(value));
    }

    /* (non-Javadoc)
     * @see MeasurementSettings#set(java.lang.String, boolean)
     */
    public void set(final String key, final boolean value)
    {
        set(key, value ? "1" : "0");
    }
    
    /* (non-Javadoc)
     * @see MeasurementSettings#set(java.lang.String, java.lang.String)
     */
    public void set(final String key, final String value)
    {
        // All the typed set overloads end here as strings, with booleans sent as "1" or "0".
        Actuator a = get(key);

        if(a == null)
        {
            logger.warn("set: No actuator");
            return;
        }
        
        // The type tests are independent, and an actuator that matches none of the three is
        // ignored without a warning.
        if(a instanceof LongActuator)
            ((LongActuator) a).setValue(value);
        if(a instanceof ListActuator)
            ((ListActuator) a).setValue(value);
        if(a instanceof StringActuator)
            ((StringActuator) a).setValue(value);

    }
    
    public LongActuator getTimeRef()
    {
        return timeRef;
    }
    
    protected LongActuator getFreqRef()
    {
        return freqRef;
    }
    
    public ListActuator getTimeFreqRef()
    {
        return timeFreqRef;
    }
     
    public ListActuator getPpsState()
    {
        return ppsState;
    }
    
    /**
     * Rebuilds the selection list with the hardware-dependent external references included.
     */
    public void setValidHardwareFeatures()
    {
        timeFreqRef.setValueList(getValidValues(true));
    }
    
    /**
     * True only while the GPS entry (30) is selected; even second and all frequency references
     * give false.
     */
    public boolean isInternalGps()
    {
        return timeFreqRef.intValue() == VALUE_FREQ_REF_3_TIME_REF_0;
    }
    
    /**
     * Loads a class by name and reports a ClassNotFoundException as a NoClassDefFoundError.
     */
    static Class class$(java.lang.String x0)
    {
        try
        {
            return java.lang.Class.forName(x0);
        }
        catch (java.lang.ClassNotFoundException x1)
        {
            throw new java.lang.NoClassDefFoundError(x1.getMessage());
        }
    } // class$

    static java.lang.Class class$britevan$measurement$TimeFreqRefMeasurementSettings;
}
