/*
 * Holds one adjacent channel power measurement decoded from a binary stream as twenty readings,
 * each in its own field. unpack takes an instance from a shared static pool or makes a new one,
 * then has each entry of the readings array read itself from the stream in array order. That order
 * is the wire format, and the index constants name positions in it. recycle returns an instance to
 * the pool, and getTrace merges primary and adjacent powers into one array.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class ACPMeasurement extends TraceMeasurement {

	private static final long serialVersionUID = -8610219437680691168L;
	// object pool
	private static final Queue pool = new Queue(3);

	// The number of low and high adjacent channels to calculate/display.
	private static final int MAXADJCHANS = 5;

	// member variables
	// measurements
	private IntegerReading primaryChannelPower = new IntegerReading();

	private IntegerReading primaryChannelFrequencyError = new IntegerReading();

	private final IntegerArrayReading lowAdjacentChannelPowers =
		new IntegerArrayReading(MAXADJCHANS);

	private final IntegerArrayReading highAdjacentChannelPowers =
		new IntegerArrayReading(MAXADJCHANS);

	private IntegerReading primaryChannelCenterFrequency = new IntegerReading();

	private IntegerReading primaryChannelCenterFrequencyFineTuningOffset =
		new IntegerReading();

	private IntegerReading primaryChannelWidth = new IntegerReading();

	private IntegerReading primaryChannelMeasurementTime = new IntegerReading();

	private IntegerReading adjacentChannelWidth = new IntegerReading();

	private IntegerReading adjacentChannelOffset = new IntegerReading();

	private IntegerReading adjacentChannelStepSize = new IntegerReading();

	private IntegerReading adjacentChannelCount = new IntegerReading();

	private IntegerReading adjacentChannelMeasurementTime = new IntegerReading();

	private IntegerReading attenuation = new IntegerReading();

	private IntegerReading averageType = new IntegerReading();

	private IntegerReading numAverages = new IntegerReading();

	private IntegerReading sensitivity = new IntegerReading();

	private IntegerReading peakPowerMode = new IntegerReading();

	private IntegerReading rangeHold = new IntegerReading();

	private IntegerReading noiseCorrection = new IntegerReading();

	/**
	 * Each constant below takes the current value and bumps it, giving indices 0 to 19 in
	 * declaration order.
	 */
	private static int readingCount = 0;

	/*
	 * Reading indices, in the order of the readings array
	 */

	public static final int PRIMARY_CHANNEL_POWER=readingCount++;
	public static final int PRIMARY_CHANNEL_FREQUENCY_ERROR = readingCount++;
	public static final int LOW_ADJACENT_CHANNEL_POWERS = readingCount++;
	public static final int HIGH_ADJACENT_CHANNEL_POWERS = readingCount++;
	public static final int PRIMARY_CHANNEL_CENTER_FREQUENCY = readingCount++;
	public static final int PRIMARY_CHANNEL_CENTER_FREQUENCY_FINE_TUNING_OFFSET =
		readingCount++;
	public static final int PRIMARY_CHANNEL_WIDTH = readingCount++;
	public static final int PRIMARY_CHANNEL_MEASUREMENT_TIME = readingCount++;
	public static final int ADJACENT_CHANNEL_WIDTH = readingCount++;
	public static final int ADJACENT_CHANNEL_OFFSET = readingCount++;
	public static final int ADJACENT_CHANNEL_STEP_SIZE = readingCount++;
	public static final int ADJACENT_CHANNEL_COUNT = readingCount++;
	public static final int ADJACENT_CHANNEL_MEASUREMENT_TIME = readingCount++;
	public static final int ATTENUATION = readingCount++;
	public static final int AVERAGE_TYPE = readingCount++;
	public static final int NUM_AVERAGES = readingCount++;
	public static final int SENSITIVITY = readingCount++;
	public static final int PEAK_POWER_MODE = readingCount++;
	public static final int RANGE_HOLD = readingCount++;
	public static final int NOISE_CORRECTION = readingCount++;

	///////////////////////////////////////////////////////////////////
	/*
	 * All readings, in wire order
	 */
	private Reading[] readings;

	{
		// Instance initializers run after the field initializers above them, so every element here
		// already exists. Reordering this list changes the wire format and breaks the index
		// constants.
		readings =
			new Reading[] {
				primaryChannelPower,
				primaryChannelFrequencyError,
				lowAdjacentChannelPowers,
				highAdjacentChannelPowers,
				primaryChannelCenterFrequency,
				primaryChannelCenterFrequencyFineTuningOffset,
				primaryChannelWidth,
				primaryChannelMeasurementTime,
				adjacentChannelWidth,
				adjacentChannelOffset,
				adjacentChannelStepSize,
				adjacentChannelCount,
				adjacentChannelMeasurementTime,
				attenuation,
				averageType,
				numAverages,
				sensitivity,
				peakPowerMode,
				rangeHold,
				noiseCorrection };
	}

	/**
	 * The stream must carry the readings exactly in array order, as ACPMeasurementGenerator writes
	 * them. Every reading of a pooled instance is unpacked again before it is returned.
	 */
	public static ACPMeasurement unpack(DataInput in) throws IOException {
		ACPMeasurement m = create();
		Reading[] readings = m.getReadings();
		for (int i = 0; i < readings.length; i++) {
			readings[i].unpack(in);
		}
		return m;
	}

	private Reading[] getReadings() {
		return readings;
	}

	// use the pool
	private static ACPMeasurement create() {
		ACPMeasurement m = (ACPMeasurement) pool.dequeue();
		if (m == null) {
			return new ACPMeasurement();
		} else {
			return m;
		}
	}

	// add to the pool for re-use
	public void recycle() {
		// Stop using this object afterwards, since a later unpack may return it with new values.
		pool.enqueue(this);
	}

	/* Provide a single array of trace values for convenience.
	 * This consists of the adjacent low values here
	 * and the primary power at the middle point,
	 * and the adjacent high values after the primary.
	 * Using the relative powers measured is not convenient.
	 * The other adjacent channels data is still available
	 * through accessor functions.
	 */
	public int[] getTrace() {
		int l[] = lowAdjacentChannelPowers.getTrace();
		int h[] = highAdjacentChannelPowers.getTrace();
		int nch = adjacentChannelCount.intValue();
		// Limits the count to MAXADJCHANS and both array lengths, and the next line to at least
		// zero, so a bad count cannot index past the arrays or give a negative size.
		nch = Math.min(nch, Math.min(MAXADJCHANS, Math.min(l.length, h.length)));
		nch = Math.max(nch, 0);
		// Example: count 2, primary -100, low [-30, -50, ...], high [-20, -40, ...] gives -150,
		// -130, -100, -120, -140, since each adjacent value is added to primary.
		int trace[] = new int[2 * nch + 1];
		int j = 0;
		int primary = primaryChannelPower.intValue();
		//Show lowest first to highest (ends on primary)
		for (int i = nch - 1; i >= 0; i--) {
			trace[j++] = primary + l[i];
		}
		//primary
		trace[j++] = primary;
		for (int i = 0; i < nch; i++) {
			trace[j++] = primary + h[i];
		}
		return trace;

	}

	public long getTraceStartValue() {
		return 0;
	}

	public long getTraceStopValue() {
		return 0;
	}

	/**
	 * An index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
	 */
	public int getIntegerReadingValue(int i) {
		return (readings[i]).intValue();
	}

	public int getIntegerArrayReadingValue(int i, int j) {
		// Only the two adjacent power readings are created as IntegerArrayReading, so i should be
		// LOW_ADJACENT_CHANNEL_POWERS or HIGH_ADJACENT_CHANNEL_POWERS; j indexes that reading's
		// trace.
		return (((IntegerArrayReading) getReadings()[i]).getTrace())[j];
	}

	public long getLongReadingValue(int i) {
		return (readings[i]).longValue();
	}

	//Dummy methods below here.
	public double getDoubleReadingValue(int i) {
		return 0.0;
	}

	public float getFloatReadingValue(int i) {

		return 0.0f;
	}

	public String getMeasurementTitle() {

		return Text.Chan_Pwr_slash_ACP;
	}

	// end class

}
