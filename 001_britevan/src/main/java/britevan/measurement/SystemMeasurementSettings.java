/*
 * Holds the system-wide settings under topic "system" as a lazily created singleton of named
 * actuators. These cover distance units, the amp cap display, screen and data filenames with their
 * naming modes, file-exists flags and locations, knob type, and backlight auto-dim delays. The
 * constructor passes the actuators to the base class's add so keyed lookups through get(key) can
 * find them, and forces amp cap off. It then hooks the units actuator so that each change
 * registers the feet or meters distance strategy, and fires it once so a strategy is in place from
 * the start. getInt, getString and set give keyed access that falls back to 0, "" or a log entry
 * when no actuator answers a key. The typed getters hand the actuator objects out directly, so
 * callers change settings through them.
 */
package britevan.measurement;

import britevan.gui.DistanceFeetStrategy;
import britevan.gui.DistanceMetersStrategy;
import britevan.gui.DistanceStrategy;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SystemMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC = "system";
    private static final Logger logger = LogManager.getLogger(SystemMeasurementSettings.class);

    public static final String KEY_SYSTEM_SCREEN_AUTONAME_FILE = "screenAutoNameFile";
    public static final String KEY_SYSTEM_SCREEN_FILE_LOCATION = "screenFileLocation";
    public static final String KEY_SYSTEM_SCREEN_FILE_EXISTS = "screenFileExists";
    public static final String KEY_SYSTEM_SCREEN_FILENAME = "screenFilename";
    public static final String KEY_SYSTEM_DATA_AUTONAME_FILE = "dataAutoNameFile";
    public static final String KEY_SYSTEM_DATA_FILE_LOCATION = "dataFileLocation";
    public static final String KEY_SYSTEM_DATA_FILE_EXISTS = "dataFileExists";
    public static final String KEY_SYSTEM_DATA_FILENAME = "dataFilename";

    /**
     * Created on first call to instance() with no synchronization, and dropped by clearInstance.
     */
    private static SystemMeasurementSettings instance;
    private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    static public int VALUE_METERS = 1;
    static public int VALUE_FEET = 0;
    /**
     * isFeetSelected tests index 0, so Feet must stay the first entry in this list.
     */
    private final ListActuator feetMeterUnits = new ListActuator(TOPIC, "units", Text.Units,
            new Value[]{Value.createValue(Text.Feet, VALUE_FEET),
                        Value.createValue(Text.Meters, VALUE_METERS)});

    public static final int AMP_CAP_OFF = 0;
    public static final int AMP_CAP_ON = 1;

    /**
     * On is listed before Off, so list order does not match the numeric values; compare with
     * AMP_CAP_ON or AMP_CAP_OFF, not with the index.
     */
    private final ListActuator ampCap = new ListActuator(TOPIC, "ampCapState", Text.Amp_Cap,
            new Value[]{Value.createValue(Text.On, AMP_CAP_ON),
                        Value.createValue(Text.Off, AMP_CAP_OFF)});

    private final StringActuator screenFilenameActuator = StringActuator.makeStringActuator(TOPIC, "screenFilename", "Screen Filename", Text.printScreen);
    private final StringActuator dataFilenameActuator = StringActuator.makeStringActuator(TOPIC, "dataFilename", "Data Filename", Text.saveData);
    /**
     * Both file-exists flags start at 0.
     */
    private final LongActuator screenFileExistsActuator = new LongActuator(TOPIC, "screenFileExists", "Screen File Exists", 0);
    private final LongActuator dataFileExistsActuator = new LongActuator(TOPIC, "dataFileExists", "Data File Exists", 0);


    /**
     * These location actuators reuse the same key constants as the location lists further down.
     * Only these two are passed to add, so keyed lookups for those keys reach these LongActuators.
     */
    private final LongActuator screenFileLocationActuator = new LongActuator(TOPIC, KEY_SYSTEM_SCREEN_FILE_LOCATION, "Screen File Location", 0);
    private final LongActuator dataFileLocationActuator = new LongActuator(TOPIC, KEY_SYSTEM_DATA_FILE_LOCATION, "Data File Location", 0);

    public static final int RPG_SMOOTH = 0;
    public static final int RPG_BUMPY= 1;

    private final ListActuator rpgType =  new ListActuator(TOPIC, "rpgType", Text.Installed_n_Knob_Type,
             new Value[]{   Value.createValue(Text.Smooth, RPG_SMOOTH),
                            Value.createValue(Text.Stepped, RPG_BUMPY)});

    // Filename modes: 1 = auto, 0 = user, 2 = ask
    private ListActuator screenAutoFileName =  new ListActuator (TOPIC, KEY_SYSTEM_SCREEN_AUTONAME_FILE, Text.Filename,
            new Value[]{Value.createValue(Text.Auto, 1),
                        Value.createValue(Text.User, 0),
                        Value.createValue(Text.Ask, 2)});

    private ListActuator dataAutoFileName =  new ListActuator (TOPIC, KEY_SYSTEM_DATA_AUTONAME_FILE, Text.Filename,
            new Value[]{Value.createValue(Text.Auto, 1),
                        Value.createValue(Text.User, 0),
                        Value.createValue(Text.Ask, 2)});


    /**
     * This list is not passed to add in the constructor. It is reachable only through
     * getScreenFileLocation, while keyed lookups for its key reach the LongActuator above; the
     * data list below is handled the same way.
     */
    private ListActuator screenFileLocation =  new ListActuator (TOPIC, KEY_SYSTEM_SCREEN_FILE_LOCATION, Text.File_n_Location,
            new Value[]{Value.createValue(Text.PCMCIA, 0),
                        Value.createValue(Text.CF, 1)});

    private ListActuator dataFileLocation =  new ListActuator (TOPIC, KEY_SYSTEM_DATA_FILE_LOCATION, Text.File_n_Location,
            new Value[]{Value.createValue(Text.PCMCIA, 0),
                        Value.createValue(Text.CF, 1)});

    // Screen saver delays in milliseconds.
    private ValueInterface[] autoDimValues = {
                       Value.createValue(Text.Disabled, 0),
                       Value.createValue("15 sec", 15 * 1000),
                       Value.createValue("30 sec", 30 * 1000),
                       Value.createValue("1 min",  1 * 60 * 1000),
                       Value.createValue("2 min",  2 * 60 * 1000),
                       Value.createValue("3 min",  3 * 60 * 1000),
                       Value.createValue("4 min",  4 * 60 * 1000),
                       Value.createValue("5 min",  5 * 60 * 1000),
                       Value.createValue("10 min", 10 * 60 * 1000),
                       Value.createValue("15 min", 15 * 60 * 1000),
                       Value.createValue("30 min", 30 * 60 * 1000),
                       Value.createValue("45 min", 45 * 60 * 1000),
                       Value.createValue("60 min", 60 * 60 * 1000)};

    private ListActuator backlightAutoDimBattery = new ListActuator(TOPIC, "blAutoDimBatt", Text.Scr_Save_n_leftBanana_Battery_rightBanana, autoDimValues);
    private ListActuator backlightAutoDimAC  = new ListActuator(TOPIC, "blAutoDimAC", Text.Scr_Save_n_leftBanana_Ext_DC_rightBanana, autoDimValues);

    private SystemMeasurementSettings()
    {
        super(TOPIC);
        add(feetMeterUnits);
        add(ampCap);

        add(screenFilenameActuator);
        add(dataFilenameActuator);
        add(screenFileExistsActuator);
        add(dataFileExistsActuator);

        add(screenAutoFileName);
        add(dataAutoFileName);

        add(screenFileLocationActuator);
        add(dataFileLocationActuator);

        add(rpgType);

        add(backlightAutoDimBattery);
        add(backlightAutoDimAC);

        // Set before the units listener is attached, so this assignment cannot trigger the
        // distance strategy code.
        this.ampCap.setValue(AMP_CAP_OFF);
        // From here on, each units change replaces the global distance strategy: value
        // VALUE_METERS selects meters and any other value selects feet.
        this.feetMeterUnits.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                if (vi.intValue() == VALUE_METERS)
                {
                    DistanceStrategy.registerInstance(DistanceMetersStrategy.INSTANCE);
                }
                else
                {
                    DistanceStrategy.registerInstance(DistanceFeetStrategy.INSTANCE);
                }
            }
        });

        // The listener was added after the units actuator received its initial value, so this fire
        // registers a strategy that matches the starting selection.
        this.feetMeterUnits.fireValueChanged();
        // Runs after every add above, so it covers the complete set of actuators.
        refresh();
    }

    public static SystemMeasurementSettings instance()
    {
        if(instance == null)
        {
            // Building the instance also registers a distance strategy through the constructor's
            // units listener; after clearInstance, the next call builds new actuators and
            // registers it again.
            instance = new SystemMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public ListActuator getDtfUnits()
    {
        return feetMeterUnits;
    }

    public ListActuator getAmpCap()
    {
        return ampCap;
    }

    public static boolean displayAmpCap()
    {
        // Creates the singleton if needed, so calling this alone also registers a distance
        // strategy.
        return instance().getAmpCap().intValue() == AMP_CAP_ON;
    }

    /**
     * Return the int value associated with the specified key.
     * @param key the key to lookup in the Measurement Settings.
     * @return the value or 0 if the value is not found.
     */
    public int getInt(String key)
    {
        try
        {
            ValueInterface vi = get(key);
            // Only LongActuator and ListActuator give an int. A StringActuator or any other type,
            // a missing key, or a thrown exception all yield 0.
            if(vi == null) return 0;
            if(vi instanceof LongActuator)
            {
                return vi.intValue();
            }
            else if(vi instanceof ListActuator)
            {
                return vi.intValue();
            }
        }
        catch(Exception e)
        {
            logger.error("Unable to find actuator for key " + key);
        }
        return 0;
    }

    public String getString(String key)
    {
        try
        {
            Actuator actuator = get(key);
            if(actuator == null) return "";
            // The actuator's toString serves as its string value; a missing key or an exception
            // gives "".
            return actuator.toString();
        }
        catch(Exception e)
        {
            logger.error("Unable to get actuator for key " + key);
        }
        return "";
    }

    /**
     * Set the value for a specific field.
     * @param key the field to set
     * @param value the value to set.
     */
    public void set(String key, int value)
    {
        set(key, String.valueOf(value));
    }

    /**
     * Set the value for a specific field.
     * @param key the field to set
     * @param value the value to set.
     */
    public void set(String key, long value)
    {
        set(key, String.valueOf(value));
    }

    /**
     * Set the value for a specific field.
     * @param key the field to set
     * @param value the value to set.
     */
    public void set(String key, boolean value)
    {
        set(key, (value ? "1" : "0"));
    }

    /**
     * Set the value for a specific field.
     * @param key the field to set
     * @param value String value to set.
     */
    public void set(String key, String value)
    {
        // Each of the three instanceof branches calls setValue with the string. Numbers arrive as
        // their decimal text and booleans as "1" or "0", and an actuator of any other type is left
        // unchanged without a log entry.
        ValueInterface vi = (ValueInterface) get(key);

        if(vi == null)
        {
            logger.warn("set: No actuator");
            return;
        }

        if(vi instanceof LongActuator)
        {
            vi.setValue(value);
        }

        if(vi instanceof ListActuator)
        {
            vi.setValue(value);
        }

        if(vi instanceof StringActuator)
        {
            vi.setValue(value);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Package-private so tests in this package can inspect the listeners registered through the
     * two methods above.
     */
    PropertyChangeSupport getPropertySupportForTesting()
    {
        return propertySupport;
    }

    public boolean isFeetSelected()
    {
        // Checks the list position, not the stored value, so it depends on Feet being entry 0.
        return feetMeterUnits.getSelectedValueIndex() == 0;
    }

    public void sendScreenFilename(String filename)
    {
        screenFilenameActuator.setValue(filename);
        // send follows setValue here, while setScreenFilename below only sets the value and never
        // calls send.
        screenFilenameActuator.send();
    }

    public void sendDataFilename(String filename)
    {
        dataFilenameActuator.setValue(filename);
        dataFilenameActuator.send();
    }

    public LongActuator getScreenFileExists()
    {
        return screenFileExistsActuator;
    }

    public LongActuator getDataFileExists()
    {
        return dataFileExistsActuator;
    }

     //Return the actuator for the knob type ( Smooth/Stepped )
    public ListActuator getRPGType()
    {
        return rpgType;
    }

    //Set the name of the screenfile
    public void setScreenFilename(String filename)
    {
        screenFilenameActuator.setValue(filename);
    }

    //Set the name of the datafile
    public void setDataFilename(String filename)
    {
        dataFilenameActuator.setValue(filename);
    }

    //get the file name (any actuator)
    public String getFilename(String key)
    {
        return getString(key);
    }

    //Return the name of the screen file.
    public String getScreenFilename()
    {
        return screenFilenameActuator.toString();
    }

    //Return the name of the data file.
    public String getDataFilename()
    {
        return dataFilenameActuator.toString();
    }

    //Return the storage device type for screen files, 0 = PCMCIA
    public int getScreenDeviceType()
    {
        // Reads the registered LongActuator, not the list returned by getScreenFileLocation;
        // getDataDeviceType below does the same for data files.
        return screenFileLocationActuator.intValue();
    }

    //Return the storage device type for data files, 0 = PCMCIA
    public int getDataDeviceType()
    {
        return dataFileLocationActuator.intValue();
    }

    public boolean isAutonameScreenFileUser()
    {
         // 0 is the User entry in the filename mode list, so this is true only for User, not for
         // Auto (1) or Ask (2).
         return screenAutoFileName.intValue() == 0;
    }

    public boolean isAutonameDataFileUser()
    {
         return dataAutoFileName.intValue() == 0;
    }

    /**
     * Return the actuator for Screen Filename automation.
     * @return the actuator for Screen Filename automation.
     */
    public ListActuator getScreenAutoNameFile()
    {
        return screenAutoFileName;
    }

     /**
     * Return the actuator for Data Filename automation.
     * @return the actuator for Data Filename automation.
     */
    public ListActuator getDataAutoNameFile()
    {
        return dataAutoFileName;
    }


    /**
     * Return the actuator for location to store Screen Filename.
     * @return the actuator for location to store Screen Filename.
     */
    public ListActuator getScreenFileLocation()
    {
        // Returns the list that was not passed to add, so changes made through it are not what
        // getScreenDeviceType or getInt read.
        return screenFileLocation;
    }

    /**
     * Return the actuator for Datafile location.
     * @return the actuator for Datafile location.
     */
    public ListActuator getDataFileLocation()
    {
        return dataFileLocation;
    }

    public ListActuator getBacklightAutoDimBattery()
    {
        return backlightAutoDimBattery;
    }

    public ListActuator getBacklightAutoDimAC()
    {
        return backlightAutoDimAC;
    }
}
