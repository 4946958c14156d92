package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * Receives and holds the data for a return loss measurement
 */
public class ReturnLossMeasurement extends TraceMeasurement
{
    private static final Logger logger = LogManager.getLogger(ReturnLossMeasurement.class);
    private static final long serialVersionUID = -608139708113629961L;
    private static final Queue pool = new Queue(3);

    /**
     * @return a trace containing the return loss values
     */
    public static final int TRACE = 0;

    /**
     * @return a trace containing the swr values
     */
    public static final int SWR_TRACE = 1;

    /**
     * @return the frequency of the point with the minimum return loss
     */
    public static final int MINIMUM_PT_FREQ = 2;

    /**
     * @return the return loss of the point with the minimum return loss
     */
    public static final int MINIMUM_PT_LOSS = 3;

    /**
     * @return the swr of the point with the minimum return loss
     */
    public static final int MINIMUM_PT_SWR = 4;

    /**
     * @return the frequency of the point with the maximum return loss
     */
    public static final int MAX_PT_FREQ = 5;

    /**
     * @return the return loss of the point with the maximum return loss
     */
    public static final int MAX_PT_LOSS = 6;

    /**
     * @return the swr of the point with the maximum return loss
     */
    public static final int MAX_PT_SWR = 7;

    /**
     * @return a boolean indicating if the calibration is valid
     */
    public static final int VALID_CALIBRATION = 8;


    /**
     * @return the cal measurement mode
     */
    public static final int CAL_MEASUREMENT_MODE = 9;

    /**
     * @return the start frequency in kHz
     */
    public static final int START_FREQUENCY = 10;

    /**
     * @return the stop frequency in kHz
     */
    public static final int STOP_FREQUENCY = 11;

    /**
     * @return the average type
     */
    public static final int AVERAGE_TYPE = 12;

    /**
     * @return the number of averages
     */
    public static final int NUM_AVERAGES = 13;


    /**
     * Both traces hold 256 points, which matches the 256 values per trace the generator writes.
     */
    protected IntegerArrayReading trace = new IntegerArrayReading(256);
    protected IntegerArrayReading swrTrace = new IntegerArrayReading(256);
    protected IntegerReading minimumPtFreq = new IntegerReading();
    protected IntegerReading minimumPtLoss = new IntegerReading();
    protected IntegerReading minimumPtSwr = new IntegerReading();
    protected IntegerReading maximumPtFreq = new IntegerReading();
    protected IntegerReading maximumPtLoss = new IntegerReading();
    protected IntegerReading maximumPtSwr = new IntegerReading();
    protected BooleanReading validCalibration = new BooleanReading();
    protected IntegerReading calMeasurementMode = new IntegerReading();
    protected IntegerReading startFrequency = new IntegerReading();
    protected IntegerReading stopFrequency = new IntegerReading();
    protected IntegerReading averageType = new IntegerReading();
    protected IntegerReading numAverages = new IntegerReading();
    /**
     * This slot has no index constant, but unpack still reads it last, so the stream carries 15
     * readings.
     */
    protected IntegerReading interferenceMode = new IntegerReading();
    /**
     * These counters are static and shared by all instances. readCount stops at Integer.MAX_VALUE,
     * so it never wraps back to zero.
     */
    private static int readCount = 0; //number of measurements of this type unpacked so far
    private static int mismatchCount = 0; //number or times we received settings and result mismatch

    private Reading[] readings = new Reading[] {
        trace,
        swrTrace,
        minimumPtFreq,
        minimumPtLoss,
        minimumPtSwr,
        maximumPtFreq,
        maximumPtLoss,
        maximumPtSwr,
        validCalibration,
        calMeasurementMode,
        startFrequency,
        stopFrequency,
        averageType,
        numAverages,
        interferenceMode,
    };

    public ReturnLossMeasurement()
    {
        // Pooled instances keep this setting, since create reuses objects without running this
        // constructor again.
        setTraceInverted(true);
    }

    public Reading[] getReadings()
    {
        return readings;
    }

    public static ReturnLossMeasurement unpack(DataInput dataInput) throws IOException
    {
        ReturnLossMeasurement result = ReturnLossMeasurement.create();
        Reading[] readings = result.getReadings();
        if (readCount < Integer.MAX_VALUE) {readCount++;}

        for (int i = 0; i < readings.length; i++)
        {
            readings[i].unpack(dataInput);
        }

        return result;
    }
    public static ReturnLossMeasurement create()
    {
        ReturnLossMeasurement result = (ReturnLossMeasurement)pool.dequeue();
        if (result == null)
            return new ReturnLossMeasurement();

        return result;
    }

    public void recycle()
    {
        pool.enqueue(this);
    }

    /**
     * @return the trace
     */
    public int[] getTrace()
    {
        return trace.getTrace();
    }
    /**
     * @return the trace starting value
     */
    public long getTraceStartValue()
    {
        // Frequencies arrive in kHz and are scaled to Hz. The long multiply avoids int overflow
        // above about 2.1 GHz.
        return 1000L * getStartFrequency();
    }
    /**
     * @return the trace stop value
     */
    public long getTraceStopValue()
    {
        return 1000L * getStopFrequency();
    }
    /**
     * @return the swr trace
     */
    public int[] getSwrTrace()
    {
        return swrTrace.getTrace();
    }
    /**
     * @return the minimumPtFreq
     */
    public int getMinimumPtFreq()
    {
        return minimumPtFreq.intValue();
    }

    public int getAverageType()
    {
        return averageType.intValue();
    }

    public int getCalMeasurementMode()
    {
        return calMeasurementMode.intValue();
    }

    public int getNumAverages()
    {
        return numAverages.intValue();
    }
    public long getStartFrequency()
    {
        return startFrequency.intValue();
    }
    public long getStopFrequency()
    {
        return stopFrequency.intValue();
    }

    /**
     * @return the validCalibration
     */
    public boolean isValidCalibration()
    {
        return validCalibration.booleanValue();
    }

    /**
     * @return the maximumPtFreq
     */
    public int getMaximumPtFreq()
    {
        return maximumPtFreq.intValue();
    }

    /**
     * @return the maximumPtLoss
     */
    public int getMaximumPtLoss()
    {
        return maximumPtLoss.intValue();
    }

    /**
     * @return the maximumPtSwr
     */
    public int getMaximumPtSwr()
    {
        return maximumPtSwr.intValue();
    }


    /**
     * @return the minimumPtLoss
     */
    public int getMinimumPtLoss()
    {
        return minimumPtLoss.intValue();
    }
    /**
     * @return the minimumPtSwr
     */
    public int getMinimumPtSwr()
    {
        return minimumPtSwr.intValue();
    }

    /**
     * @return the interferenceMode
     */
    public int getInterferenceMode()
    {
        return interferenceMode.intValue();
    }

    public int getIntegerReadingValue(int readingIndex)
    {
        return getReadings()[readingIndex].intValue();
    }

    public double getDoubleReadingValue(int readingIndex)
    {
        return getReadings()[readingIndex].doubleValue();
    }

    public long getLongReadingValue(int readingIndex)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public float getFloatReadingValue(int readingIndex)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public int getIntegerArrayReadingValue(int readingIndex, int index)
    {
        throw new RuntimeException("method not implemented yet");
    }

    public String getMeasurementTitle(){
        return Text.Return_Loss;
    }

    protected boolean actuatorsMatchCurrentSettings(){

        ReturnLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();
        boolean result = true;
        // Before any result has been unpacked, everything counts as matching.
        if(readCount == 0){
            return true;
        }
        if(!resultEqualsSetting(logger, settings.getStartFrequency(), 1000L * startFrequency.longValue())){
            result = false;
        } else if(!resultEqualsSetting(logger, settings.getStopFrequency(), 1000L * stopFrequency.longValue())){
            result = false;
        }
        if(result){
            mismatchCount = 0;
        } else {
            mismatchCount++;
        }
        // After four mismatches in a row, the settings are refreshed from the source and the
        // result is accepted. This keeps a stale result from blocking display forever.
        if(mismatchCount > 3){
            logger.warn("Result/Setting mismatch #" + mismatchCount + ", resetting and continuing as if matched");
            mismatchCount = 0;
            result = true;
            settings.invalidate();
            settings.refresh();
        }
        return result;
    }
}
