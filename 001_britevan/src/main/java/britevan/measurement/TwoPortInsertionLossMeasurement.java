/*
 * Holds a two-port insertion loss result: a trace plus eleven integer readings, filled by unpack
 * in the order of the readings array and handed out from a pool of recycled instances. Start and
 * stop frequencies are multiplied by 1000 both to give the trace x range and to compare with the
 * settings values. actuatorsMatchCurrentSettings uses two static counters, shared by every
 * instance, to skip checks before the first unpack and to force a settings refresh after repeated
 * mismatches.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class TwoPortInsertionLossMeasurement extends TraceMeasurement
{
    private static final Logger logger = LogManager.getLogger(TwoPortInsertionLossMeasurement.class$britevan$measurement$TwoPortInsertionLossMeasurement == null 
                                            ? (TwoPortInsertionLossMeasurement.class$britevan$measurement$TwoPortInsertionLossMeasurement = class$("britevan.measurement.TwoPortInsertionLossMeasurement"))
                                                    : TwoPortInsertionLossMeasurement.class$britevan$measurement$TwoPortInsertionLossMeasurement);

    /**
     * Holds recycled instances for create; recycle puts an instance back, and each instance must
     * be recycled only once.
     */
    private final static Queue pool = new Queue(3);
    
    /**
     * These indices match positions in the readings array, which getIntegerReadingValue and
     * getDoubleReadingValue use directly; interferenceMode and optimizeMode sit at positions 10
     * and 11 and have no constant.
     */
    public final static int INSERTION_LOSS_TRACE  = 0; 				  // Insertion loss trace
    public final static int AVERAGE_INSERTION_LOSS = 1; 				  // Average insertion loss
    public final static int VALID_CALIBRATION      = 2; 				  // Valid calibration
	public final static int CAL_MEASUREMENT_MODE   = 3;               // The current calibration mode
    public final static int START_FREQUENCY        = 4;               // The start frequency
    public final static int STOP_FREQUENCY         = 5;               // The stop frequency
    public final static int AUTOMATIC_SOURCE_AMPLITUDE = 6;           // Automatic source amplitude
    public final static int SOURCE_AMPLITUDE      = 7;                // The source amplitude
    public final static int AVERAGE_TYPE          = 8;                // Type of averaging to be used
    public final static int NUM_AVERAGES          = 9;                // Number of averages
    
    //fields
    private IntegerArrayReading insertionLossTrace  = new IntegerArrayReading(256); 
    private IntegerReading averageInsertionLoss     = new IntegerReading();
    private IntegerReading validCalibration         = new IntegerReading();
    private IntegerReading calMeasurementMode       = new IntegerReading();
    private IntegerReading startFrequency           = new IntegerReading();
    private IntegerReading stopFrequency            = new IntegerReading();
    private IntegerReading automaticSourceAmplitude = new IntegerReading();
    private IntegerReading sourceAmplitude          = new IntegerReading();
    private IntegerReading averageType              = new IntegerReading();
    private IntegerReading numAverages              = new IntegerReading();
    private IntegerReading optimizeMode             = new IntegerReading();
    private IntegerReading interferenceMode         = new IntegerReading();

    /**
     * Counts unpack calls, stopping at Integer.MAX_VALUE so it cannot wrap back to 0 and re-enable
     * the startup skip.
     */
    private static int readCount = 0;
    /**
     * Counts consecutive failed setting checks across all instances, and resets on a match or
     * after the forced refresh.
     */
    private static int mismatchCount = 0;
    
    //reading list
    private Reading[] readings =
    {
        insertionLossTrace,
        averageInsertionLoss,
		validCalibration,
		calMeasurementMode,
		startFrequency,
		stopFrequency,
		automaticSourceAmplitude,
		sourceAmplitude,
		averageType,
		numAverages,
		interferenceMode,
		optimizeMode,
    };
    
    public Reading[] getReadings()
    {
        return readings;
    }
    
    public TwoPortInsertionLossMeasurement()
    {
        super();
        // Pooled instances keep this flag, because create reuses objects rather than constructing
        // them again.
        setTraceInverted(true);
    }
    
    /** 
      * Creates a measurement from the contents of DataInput in.  Note that the create method always uses
      * recycled measurements whenever possible. 
      */
    public static TwoPortInsertionLossMeasurement unpack(final DataInput in) throws IOException
    {
        // A recycled instance keeps its old reading objects, so each one is refilled from the
        // stream below.
        final TwoPortInsertionLossMeasurement m = TwoPortInsertionLossMeasurement.create();
        final Reading[] readings = m.getReadings();

        if (readCount < Integer.MAX_VALUE)
            readCount++;

        // The stream must supply readings in exactly the array order, including interferenceMode
        // before optimizeMode.
        for (int i = 0; i < readings.length; i++)
            readings[i].unpack(in);
        
        return m;
    }
    
    public static TwoPortInsertionLossMeasurement create()
    {
        final TwoPortInsertionLossMeasurement m = (TwoPortInsertionLossMeasurement)pool.dequeue();
        
        if (m == null)
            return new TwoPortInsertionLossMeasurement();

        return m;
    }
    
    public boolean isValidCalibration()
    {
        // Only the value 1 counts as valid; 0 and any other value give false.
        return validCalibration.intValue() == 1;
    }
    
    public int getAverageInsertionLoss()
    {
        return averageInsertionLoss.intValue();
    }
    
    public void setAverageInsertionLoss(final int avgLoss)
    {
        averageInsertionLoss.setValue(avgLoss);
    }

    public int getCalMeasurementMode()
    {
        return calMeasurementMode.intValue();
    }
    
    public long getStartFrequency()
    {
        return startFrequency.intValue();
    }
    
    public long getStopFrequency()
    {
        return stopFrequency.intValue();
    }
    
    public int getAutomaticSourceAmplitude()
    {
        return automaticSourceAmplitude.intValue();
    }
    
    public int getSourceAmplitude()
    {
        return sourceAmplitude.intValue();
    }
    
    public int getAverageType()
    {
        return averageType.intValue();
    }
    
    public int getNumAverages()
    {
        return numAverages.intValue();
    }
    
    /**
     * Puts this measurement back into the queue for recycling.  It is an error (which will 
     * corrupt the measurement queue causing this method and create to fail) to attempt to 
     * recycle more than one time.  Measurements are responsible for clearing out any 
     * potentially dangerous fields in readings before recycling.  
     */
    public void recycle()
    {
        pool.enqueue(this);
    }
    
    public int[] getTrace()
    {
        return insertionLossTrace.getTrace();
    }
	
    public long getTraceStartValue()
    {
        // Readings hold the frequency divided by 1000, so scaling here puts the trace x range in
        // the units the settings use.
        return getStartFrequency() * 1000L;
    }

    public long getTraceStopValue()
    {
        return getStopFrequency() * 1000L;
    }
    
    /** @inheritDoc **/
    public int getIntegerReadingValue(final int readingIndex)
    {
       // The index must be from 0 to 11, or an ArrayIndexOutOfBoundsException is thrown.
       return this.getReadings()[readingIndex].intValue();
    }
    
    /** @inheritDoc **/
    public double getDoubleReadingValue(final int readingIndex)
    {
       return this.getReadings()[readingIndex].doubleValue();
    }
    
    /** @inheritDoc **/
    public long getLongReadingValue(final int readingIndex)
    {
        throw new RuntimeException("method not implemented yet");
    }
    
    /** @inheritDoc **/
    public float getFloatReadingValue(final int readingIndex)
    {
        throw new RuntimeException("method not implemented yet");
    }
    
    /** @inheritDoc **/
    public int getIntegerArrayReadingValue(final int readingIndex, final int pos)
    {
        throw new RuntimeException("method not implemented yet");
    }
    
    public String getMeasurementTitle()
    {
        return  Text.Two_Port_Insertion_Loss;
    }
    
    /**
     * Returns the interferenceMode
     * 
     */
    public int getInterferenceMode()
    {
        return this.interferenceMode.intValue();
    }

    public int getOptimizeMode()
    {
        return this.optimizeMode.intValue();
    }

    
    /** @inheritDoc **/
    protected boolean actuatorsMatchCurrentSettings()
    {
        // Before the first unpack every check passes. After that the start frequency is checked
        // first, and the stop frequency only if the start matched. Each failure increases
        // mismatchCount, and each match resets it to 0. On the fourth consecutive failure the
        // counter is reset, the settings are invalidated and refreshed, and the call reports a
        // match, so callers carry on.
        final TwoPortInsertionLossMeasurementSettings settings = TwoPortInsertionLossMeasurementSettings.instance();
        boolean matched = true;

        // never warn before we've gotten something
        if (readCount == 0)
            return true;
        
        // Scaled by 1000 as in getTraceStartValue, so the reading and the setting are compared in
        // the same units.
        if (!resultEqualsSetting(logger, settings.getStartFrequency(), startFrequency.longValue() * 1000L))
            matched = false;
        else if (!resultEqualsSetting(logger, settings.getStopFrequency(), stopFrequency.longValue() * 1000L))
            matched = false;
        
        if (matched)
            mismatchCount = 0;
        else
            mismatchCount++;
        
        // Reached only when the count exceeds 3, so three mismatches in a row still return false.
        if (mismatchCount > 3)
        {
            logger.warn("Result/Setting mismatch #" + mismatchCount + ", resetting and continuing as if matched");
            mismatchCount = 0;
            matched = true;
            settings.invalidate();
            settings.refresh();
        }
    
        return matched;
    }
    
    
    static java.lang.Class class$britevan$measurement$TwoPortInsertionLossMeasurement;
    /**
     * Loads a class by name and reports a ClassNotFoundException as a NoClassDefFoundError, for
     * the logger lookup above.
     */
    static java.lang.Class class$(java.lang.String x0)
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
}
