/*
 * Represents one decoded one-port insertion loss result: a 256-point trace followed by eight
 * scalar readings, read from a DataInput in a fixed order. Instances are pooled. create reuses a
 * queued instance or makes a new one, unpack overwrites every reading, and recycle puts the
 * instance back. Two static counters shared by all instances record whether anything has been read
 * and how many mismatches have occurred in a row. actuatorsMatchCurrentSettings uses them to
 * tolerate up to three consecutive start or stop frequency mismatches before forcing the settings
 * to refresh.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class OnePortInsertionLossMeasurement extends TraceMeasurement {
    private static final Logger logger = LogManager.getLogger(OnePortInsertionLossMeasurement.class);
    private static final long serialVersionUID = -608139708113629961L;
    /**
     * create takes instances from this pool and recycle returns them to it.
     */
    private static final Queue pool = new Queue(3);
    /**
     * These IDs are positions in the readings array; TRACE is 0 and INTFR_MODE is 8.
     * getIntegerReadingValue and getDoubleReadingValue index the array with them.
     */
    public static final int TRACE = 0;
    public static final int AVERAGE_INSERTION_LOSS = 1;
    public static final int VALID_CALIBRATION = 2;
    public static final int CAL_MEASUREMENT_MODE = 3;
    public static final int START_FREQUENCY = 4;
    public static final int STOP_FREQUENCY = 5;
    public static final int AVERAGE_TYPE = 6;
    public static final int NUM_AVERAGES = 7;
    public static final int INTFR_MODE = 8;
    /**
     * Sized for the 256 trace values that the generator writes before the scalars.
     */
    protected IntegerArrayReading trace = new IntegerArrayReading(256);
    protected IntegerReading averageInsertionLoss = new IntegerReading();
    protected BooleanReading validCalibration = new BooleanReading();
    protected IntegerReading calMeasurementMode = new IntegerReading();
    protected IntegerReading startFrequency = new IntegerReading();
    protected IntegerReading stopFrequency = new IntegerReading();
    protected IntegerReading averageType = new IntegerReading();
    protected IntegerReading numAverages = new IntegerReading();
    protected IntegerReading interferenceMode = new IntegerReading();
    /**
     * Shared by all instances. The increment stops at Integer.MAX_VALUE so the count cannot wrap
     * back to zero, and the count is only ever tested against zero.
     */
    private static int readCount = 0;
    private static int mismatchCount = 0;
    /**
     * The array order is the wire order that unpack reads, and it matches the order writePayload
     * emits. Reordering it would assign the decoded values to the wrong readings.
     */
    private Reading[] readings = {
        trace, averageInsertionLoss, validCalibration, calMeasurementMode, startFrequency, stopFrequency, averageType,
            numAverages, interferenceMode
    };

    public OnePortInsertionLossMeasurement() {
        super();
        setTraceInverted(true);
    }

    public Reading[] getReadings() {
        return readings;
    }

    /**
     * The counter is bumped before any bytes are read, so an IOException part-way through still
     * counts as a read. Every reading is unpacked, so a reused pooled instance keeps nothing from
     * its last use.
     */
    public static OnePortInsertionLossMeasurement unpack(DataInput input) throws IOException {
        OnePortInsertionLossMeasurement m = create();
        Reading[] readings = m.getReadings();

        if (readCount < Integer.MAX_VALUE) {
            readCount++;
        }

        for (int i = 0; i < readings.length; ++i) {
            readings[i].unpack(input);
        }

        return m;
    }

    public static OnePortInsertionLossMeasurement create() {
        // A null from dequeue means the pool is empty, so a new instance is built.
        OnePortInsertionLossMeasurement mes = (OnePortInsertionLossMeasurement)pool.dequeue();
        if (mes == null) {
            return new OnePortInsertionLossMeasurement();
        }
        return mes;
    }

    /**
     * After recycling, the next create may return this same object and unpack may overwrite it, so
     * the caller must stop using it.
     */
    public void recycle() {
        pool.enqueue(this);
    }

    public int[] getTrace() {
        return trace.getTrace();
    }

    /**
     * The stored start value is multiplied by 1000, so a reading of 12000 gives 12000000.
     */
    public long getTraceStartValue() {
        return getStartFrequency() * 1000L;
    }

    public long getTraceStopValue() {
        return getStopFrequency() * 1000L;
    }

    public int getAverageType() {
        return averageType.intValue();
    }

    public int getCalMeasurementMode() {
        return calMeasurementMode.intValue();
    }

    public int getNumAverages() {
        return numAverages.intValue();
    }

    public long getStartFrequency() {
        return startFrequency.intValue();
    }

    public long getStopFrequency() {
        return stopFrequency.intValue();
    }

    public boolean isValidCalibration() {
        return validCalibration.booleanValue();
    }

    public int getAverageInsertionLoss() {
        return averageInsertionLoss.intValue();
    }

    public int getInterferenceMode() {
        return interferenceMode.intValue();
    }

    /**
     * ID must be one of the index constants; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIntegerReadingValue(int ID) {
        return getReadings()[ID].intValue();
    }

    public double getDoubleReadingValue(int ID) {
        return getReadings()[ID].doubleValue();
    }

    public long getLongReadingValue(int ID) {
        throw new RuntimeException("method not implemented yet");
    }

    public float getFloatReadingValue(int ID) {
        throw new RuntimeException("method not implemented yet");
    }

    public int getIntegerArrayReadingValue(int ID, int index) {
        throw new RuntimeException("method not implemented yet");
    }

    public String getMeasurementTitle() {
        return Text.One_Port_Insertion_Loss;
    }

    /**
     * Start frequency is checked first and stop frequency only when start matches; any match
     * resets the shared mismatch count to 0. Example: four results in a row with a wrong start
     * give counts of 1, 2 and 3, returning false each time. The fourth raises the count to 4, logs
     * a warning, resets it, returns true and asks the settings to invalidate and refresh.
     */
    protected boolean actuatorsMatchCurrentSettings() {
        OnePortLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();
        // assume we won't have a mismatch, prove otherwise
        boolean outcome = true;

        // Before any unpack the count is not touched.
        if (readCount == 0) {
            // nothing read yet, so treat as matching
            return true;
        }

        // The result is scaled by 1000 here, as in getTraceStartValue, so both sides of the
        // comparison use the same scale.
        if (!resultEqualsSetting(logger, settings.getStartFrequency(), startFrequency.longValue() * 1000L)) {
            outcome = false;
        } else if (!resultEqualsSetting(logger, settings.getStopFrequency(), stopFrequency.longValue() * 1000L)) {
            {
                outcome = false;
            }
        }

        // errors need to be sustained over more than 3 results
        if (outcome) {
            mismatchCount = 0;
        } else {
            mismatchCount++;
        }

        if (mismatchCount > 3) {
            logger.warn((("Result/Setting mismatch #" + mismatchCount) +
                ", resetting and continuing as") + " if matched");
            mismatchCount = 0;
            // log, reset and request the settings again
            outcome = true;
            settings.invalidate();
            settings.refresh();
        }

        return outcome;
    }
}
