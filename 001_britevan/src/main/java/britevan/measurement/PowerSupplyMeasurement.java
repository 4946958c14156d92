package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Holds one power supply report as a fixed array of readings addressed by the index constants
 * below. Instances are pooled, so callers should call recycle once they are done with one.
 */
public class PowerSupplyMeasurement implements Measurement
{
    private static final long serialVersionUID = 2136061728970097936L;
    private static final Logger logger = LogManager.getLogger(PowerSupplyMeasurement.class);
    /**
     * Pool of spare instances shared by all threads of use. create takes from it and recycle
     * returns to it.
     */
    private static final Queue pool = new Queue(3);
    /**
     * These two cache the firmware check for the whole class, not per instance. Whichever
     * measurement is checked first decides the answer for the rest of the run.
     */
    private static boolean powerFirmwareInstalled = false;
    private static boolean firmwareChecked = false;

    /**
     * @return an boolean reading indicating if external power is being applied to the power supply
     */
    public static final int AC_POWER = 0;

    /**
     * @return the temperature as an integral number scaled by 100
     */
    public static final int TEMPERATURE = 1;

    /**
     * @return the voltage as an integral number scaled by 1000
     */
    public static final int VOLTAGE = 2;

    /**
     * @return the estimated remaining battery life in seconds as an integral number
     */
    public static final int ESTIMATED_RUN_TIME = 3;

    /**
     * @return the maximum error in the estimated run time, in seconds, as an integral number
     */
    public static final int MAXIMUM_ERROR = 4;

    /**
     * @return the percent charge of the battery as an integral number
     */
    public static final int PERCENT_CHARGE = 5;

    /**
     * @return a bit mask indicating the status of the two batteries
     */
    public static final int BATTERY_STATUS = 6;

    /**
     * @return an integer indicating which battery power is being drawn from.  If 0 is returned, then no
     * battery is being discharged.  Values 1 and 2 indicate that the first or second battery is being discharged.
     */
    public static final int BATTERY = 7;

    /**
     * @return a boolean reading indicating if the DC Bias Tee output is on or off
     */
    public static final int DC_BIAS_TEE = 8;

    /**
     * @return the current in milliamps as an integral number scaled by 1000
     */
    public static final int CURRENT = 9;

    /**
     * @return the cycle count of the battery
     */
    public static final int CYCLE_COUNT = 10;

    /**
     * @return the serial number of the battery
     */
    public static final int SERIAL_NUMBER = 11;

    /**
     * @return the manufacture date of the battery
     */
    public static final int MANUFACTURE_DATE = 12;

    /**
     * @return what state the DC power in is on rear panel
     */
    public static final int DC_POWER_IN_STATE = 13;


    /**
     * The order must match the index constants and the order of values on the wire. The AC_POWER
     * and DC_BIAS_TEE slots are boolean and every other slot is an integer.
     */
    private Reading[] readings = new Reading[] {
        new BooleanReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new BooleanReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading(),
        new IntegerReading()
    };

    /**
     * Reads one reading per slot in array order, so the stream must carry exactly that many values
     * in that order. A pooled instance is overwritten in place.
     */
    public static PowerSupplyMeasurement unpack(DataInput dataInput) throws IOException
    {
        PowerSupplyMeasurement result = PowerSupplyMeasurement.create();
        Reading[] readings = result.getReadings();

        if (logger.isDebugEnabled()) {logger.debug("Received power supply measurement ");}
        for (int i = 0; i < readings.length; i++)
        {
            readings[i].unpack(dataInput);
            if (logger.isDebugEnabled()) {logger.debug(" * Reading " + i + ": " + readings[i]);}
        }

        return result;
    }

    /**
     *
     * @return true if the power supply controller reports AC power or any nonzero reading among readings 1 to 6
     */
    public boolean isPowerFirmwareInstalled()
    {
        // The first call sets firmwareChecked in finally, even after an exception. Later calls
        // return the cached result without looking at this instance's readings.
        if (firmwareChecked)
        {
            return powerFirmwareInstalled; //cached does not change during run
        }
        else
        {
            try
            {
                if (readings[AC_POWER].booleanValue())
                { //on AC power
                    powerFirmwareInstalled = true;
                    return powerFirmwareInstalled;
                }
                else
                {
                    //not on AC power, so check readings 1 to 6 until one returns something nonzero
                    for (int battery = 1; battery <= 6; battery++)
                    {
                        // Indexes 1 to 6 run from TEMPERATURE to BATTERY_STATUS. Any nonzero value
                        // among them counts as the firmware being present.
                        if (readings[battery].intValue() != 0)
                        {//reading is valid
                            powerFirmwareInstalled = true;
                            return powerFirmwareInstalled;
                        }
                    }
                }
                //no AC power and no nonzero reading, so the firmware can't be installed
                powerFirmwareInstalled = false;
                return powerFirmwareInstalled;
            }
            catch (Exception e)
            {
                powerFirmwareInstalled = false;
                return powerFirmwareInstalled;  //something bad was just detected
            }
            finally
            {
                //no matter what, we checked at least once, so don't do it again
                firmwareChecked = true;
            }
        }

    }

    Reading[] getReadings()
    {
        return readings;
    }

    private static PowerSupplyMeasurement create()
    {
        // Returns null when the pool is empty, and then a fresh instance is built.
        PowerSupplyMeasurement result = (PowerSupplyMeasurement)pool.dequeue();
        if (result == null)
            return new PowerSupplyMeasurement();

        return result;
    }

    /**
     * After this call the instance may be handed out again and overwritten by the next unpack, so
     * the caller must not keep using it.
     */
    public void recycle()
    {
        pool.enqueue(this);
    }

    public boolean getBooleanReadingValue(int readingIndex)
    {
        return readings[readingIndex].booleanValue();
    }

    public int getIntegerReadingValue(int readingIndex)
    {
        return readings[readingIndex].intValue();
    }

    public int getIntegerArrayReadingValue(int readingIndex, int index)
    {
        // Only boolean and integer readings exist here, so the array, double, float and long
        // accessors always throw.
        throw new RuntimeException("You don't exist. Go away");
    }

    public double getDoubleReadingValue(int readingIndex)
    {
        throw new RuntimeException("You don't exist. Go away");
    }

    public float getFloatReadingValue(int readingIndex)
    {
        throw new RuntimeException("Power Supply measurement does not have FloatReadings");
    }

    public long getLongReadingValue(int readingIndex)
    {
        throw new RuntimeException("You don't exist. Go away");
    }
    public String getMeasurementTitle()
    {
        return Text.Power_Supply;
    }

    public boolean hasCurrentSettings()
    {
        return true;
    }

    /**
     * Treats battery as a bit mask and is true only when every bit of it is set in BATTERY_STATUS.
     * A value of 0 is therefore always reported as present.
     */
    public boolean isBatteryPresent(int battery)
    {
        return ((readings[BATTERY_STATUS].intValue() & battery) == battery);
    }

    public BatteryStatus getBatteryStatus()
    {
        // Passes the index of the battery being discharged as the mask. Value 1 tests bit 0 and
        // value 2 tests bit 1. When no battery is being discharged, either bit counts.
        int battery = readings[BATTERY].intValue();
        if (battery == 0 ? (isBatteryPresent(1) || isBatteryPresent(2)) : isBatteryPresent(battery))
            return BatteryStatus.Present;
        else
            return BatteryStatus.Missing;
    }

    /**
     * @return the battery status value, reduced by one when it is greater than 1
     */
    public int getNewBatteryCount()
    {
        int value = readings[BATTERY_STATUS].intValue();
        // For example, 0 and 1 stay as they are, 2 becomes 1 and 6 becomes 5.
        switch(value) {
            case 0: case 1:
                break;
            default:
                value -= 1;
                break;

        }
        return value;
    }

    /**
     * Type-safe status values registered by their integer code. lookupValue maps any unregistered
     * code, -1 included once removed, to Missing.
     */
    public static class BatteryStatus
    {
        private static final Hashtable stati = new Hashtable();

        /**
         * Each create call adds to stati, so these constants must stay after the stati
         * declaration. Otherwise the table would still be null when they run.
         */
        public static final BatteryStatus Unknown = create(-1, "----");
        public static final BatteryStatus Missing = create(0,  Text.Missing);
        public static final BatteryStatus Present = create(6,  Text.Present);

        private final String name;

        private static BatteryStatus create(int value, String name)
        {
            BatteryStatus result = new BatteryStatus(name);
            stati.put(new Integer(value), result);

            return result;
        }

        public static BatteryStatus lookupValue(int value)
        {
            BatteryStatus result = (BatteryStatus)stati.get(new Integer(value));
            if (result == null)
                result = BatteryStatus.Missing;

            return result;
        }

        private BatteryStatus(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }
    }
}
