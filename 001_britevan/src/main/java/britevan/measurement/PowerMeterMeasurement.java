/*
 * Power meter measurement made of seventeen typed readings, decoded from a DataInput in the order
 * of the readings array, whose positions equal the public index constants. Instances come from a
 * small static pool: unpack takes a pooled object or builds one and overwrites every reading, and
 * recycle hands it back, so a caller must drop its reference after recycling. Setting the system
 * property PowerMeterMeasurement.verify to true makes unpack check the linear power exponent. Only
 * integer and double readings are offered; the long, float and array accessors throw
 * IllegalStateException.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A serializable power meter measurement.
 */
public class PowerMeterMeasurement implements Measurement
{
  private static final long serialVersionUID = -8610619437180698168L;
  /**
   * Read once when the class loads, so changing the property later has no effect.
   */
  private static final boolean VERIFY
      = "true".equals(System.getProperty("PowerMeterMeasurement.verify"));

  public int getIntegerReadingValue(int readingId)
  {
    // Valid ids run from 0 to 16 (LOG_POWER to UPPER_LIMIT); any other id raises
    // ArrayIndexOutOfBoundsException.
    return getReadings()[readingId].intValue();
  }

  public double getDoubleReadingValue(int readingId)
  {
    return getReadings()[readingId].doubleValue();
  }

  public long getLongReadingValue(int readingId)
  {
    throw new IllegalStateException("Power Meter measurement does not have LongReadings");
  }

  public float getFloatReadingValue(int readingId)
  {
    throw new IllegalStateException("Power Meter measurement does not have FloatReadings");
  }

  public int getIntegerArrayReadingValue(int readingId, int index)
  {
    throw new IllegalStateException("Power Meter measurement does not have IntegerArrayReadings");
  }

  public String getMeasurementTitle()
  {
    return Text.Power_Meter;
  }

  protected PowerMeterMeasurement()
  {
  }

  public static PowerMeterMeasurement unpack(DataInput in)
      throws IOException
  {
    PowerMeterMeasurement m = create();
    Reading[] rs = m.getReadings();
    // Each reading consumes its own fields in array order, so the stream must be laid out in the
    // order of the index constants.
    for (int i = 0; i < rs.length; i++)
    {
      rs[i].unpack(in);
    }
    if (PowerMeterMeasurement.VERIFY)
    {
      // Verification only logs a warning; the measurement is returned either way.
      m.verify();
    }
    return m;
  }

  public Reading[] getReadings()
  {
    return readings;
  }

  private static PowerMeterMeasurement create()
  {
    // A null from the pool is treated as an empty pool and replaced by a new object.
    PowerMeterMeasurement m = (PowerMeterMeasurement) pool.dequeue();
    if (m == null)
    {
      m = new PowerMeterMeasurement();
    }
    return m;
  }

  public void recycle()
  {
    // The object goes back to the pool and a later unpack will overwrite it.
    pool.enqueue(this);
  }

  // -----------------------------------------------------------
  // getters
  // -----------------------------------------------------------

  public int getLogPower()
  {
    return logPower.intValue();
  }

  public int getLinearPower()
  {
    // Power is held as a mantissa and a power-of-ten exponent (see getLinearPowerExp); mantissa
    // 250 with exponent -3 stands for 0.25.
    return power.getMantissa();
  }

  public int getUpperLimit()
  {
    return upperLimit.intValue();
  }

  public int getLinearPowerExp()
  {
    return power.getExponent();
  }

  public boolean isValidCal()
  {
    return validCal.booleanValue();
  }

  public boolean isValidZero()
  {
    return validZero.booleanValue();
  }

  public int getStatusCode()
  {
    return statusCode.intValue();
  }

  public boolean hasEePromSensor()
  {
    return eePromSensor.booleanValue();
  }

  public int getPowerMeterMode()
  {
    return powerMeterMode.intValue();
  }

  public boolean getReferenceSource()
  {
    return referenceSource.booleanValue();
  }

  public int getReferenceCalFactor()
  {
    return referenceCalFactor.intValue();
  }

  public boolean isRelativeMode()
  {
    return relativeMode.booleanValue();
  }

  public int getSetReferencePower()
  {
    return setReferencePower.intValue();
  }

  public int getCalibrationFactor()
  {
    return calibrationFactor.intValue();
  }

  public int getFrequency()
  {
    return frequency.intValue();
  }

  public int getResolution()
  {
    return resolution.intValue();
  }

  public int getOffset()
  {
    return offset.intValue();
  }

  public int getLowerLimit()
  {
    return lowerLimit.intValue();
  }

  boolean verify()
  {
    boolean valid = true;
    // Exponents must be multiples of three: -6, -3 and 0 pass, while -4 logs a warning and makes
    // the result false.
    if (getLinearPowerExp() % 3 != 0)
    {
      valid = false;
      logger.warn("verify: invalid linear power exp: " + getLinearPowerExp());
    }
    return valid;
  }

  public boolean hasCurrentSettings()
  {
    // Always reports current settings; unlike PerishableMeasurement, no actuator is compared.
    return true;
  }

  // -----------------------------------------------------------
  // instance variables
  // -----------------------------------------------------------

  protected IntegerReading logPower = new IntegerReading();
  protected DoubleReading power = new DoubleReading();
  protected BooleanReading validCal = new BooleanReading();
  protected BooleanReading validZero = new BooleanReading();
  protected IntegerReading statusCode = new IntegerReading();
  protected BooleanReading eePromSensor = new BooleanReading();
  protected IntegerReading powerMeterMode = new IntegerReading();
  protected BooleanReading referenceSource = new BooleanReading();
  protected IntegerReading referenceCalFactor = new IntegerReading();
  protected BooleanReading relativeMode = new BooleanReading();
  protected IntegerReading setReferencePower = new IntegerReading();

  protected IntegerReading calibrationFactor = new IntegerReading();
  protected IntegerReading frequency = new IntegerReading();
  protected IntegerReading resolution = new IntegerReading();
  protected IntegerReading offset = new IntegerReading();
  protected IntegerReading lowerLimit = new IntegerReading();
  protected IntegerReading upperLimit = new IntegerReading();

  /**
   * Index constants for the get...ReadingValue methods; each must equal its reading's position in
   * the readings array.
   */
  public static final int LOG_POWER = 0;
  public static final int POWER = 1;
  public static final int VALID_CAL = 2;
  public static final int VALID_ZERO = 3;
  public static final int STATUS_CODE = 4;
  public static final int EE_PROM_SENSOR = 5;
  public static final int POWER_METER_MODE = 6;
  public static final int REFERENCE_SOURCE = 7;
  public static final int REFERENCE_CAL_FACTOR = 8;
  public static final int RELATIVE_MODE = 9;
  public static final int SET_REFERENCE_POWER = 10;
  public static final int CALIBRATION_FACTOR = 11;
  public static final int FREQUENCY = 12;
  public static final int RESOLUTION = 13;
  public static final int OFFSET = 14;
  public static final int LOWER_LIMIT = 15;
  public static final int UPPER_LIMIT = 16;


  /**
   * Values returned by getPowerMeterMode; calibrate is 2 and zero is 3, not in the order they are
   * declared.
   */
  public static final int MODE_OFF = 0;
  public static final int MODE_ON = 1;
  public static final int MODE_ZERO = 3;
  public static final int MODE_CALIBRATE = 2;


  public static final int STATUS_CODE_NO_SENSOR = 3;

  /**
   * Instance fields initialize in textual order, so every element here is already a non-null
   * reading. This array fixes both the stream order for unpack and the meaning of readingId.
   */
  private Reading[] readings = {
          logPower, //0
          power, //1
          validCal, //2
          validZero, //3
          statusCode, //4
          eePromSensor, //5
          powerMeterMode, //6
          referenceSource, //7
          referenceCalFactor, //8
          relativeMode, //9
          setReferencePower, //10
          calibrationFactor, //11
          frequency, //12
          resolution, //13
          offset, //14
          lowerLimit, //15
          upperLimit, //16
  };

  /**
   * Static pool, built with 3, shared by create and recycle across all instances.
   */
  private static final Queue pool = new Queue(3);
  private static final Logger logger
      = LogManager.getLogger(PowerMeterMeasurement.class);
}
