package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * Measurement instances are pooled; up to three recycled objects are kept for reuse.
 */
public class SigGenMeasurement implements Measurement {
    // Keep the unused measurement objects up to this number.
    private static final Queue pool = new Queue(3);

    /** Unique identifier for this measurement. */
    public final static String NAME = "source";

    /** Various public constants used for accessing readings. */
    public static final int RF_POWER_ON_OFF = 0;
    public static final int CENTER_FREQUENCY = 1;
    public static final int CENTER_FREQUENCY_FINE_TUNING_OFFSET = 2;
    public static final int SOURCE_AMPLITUDE = 3;
    public static final int RF_OUT_LOSS = 4;
    public static final int MODULATION_FORMAT = 5;
    public static final int MODULATION_PILOT_IDENTIFIER = 6;

	/** The readings from the SigGen measurement. */
	private BooleanReading rfPowerOnOff =  new BooleanReading();
	private IntegerReading centerFrequency = new IntegerReading();
	private IntegerReading centerFrequencyFineTuningOffset = new IntegerReading();
	private IntegerReading sourceAmplitude = new IntegerReading();
	private IntegerReading rFOutLoss = new IntegerReading();
	private IntegerReading modulationFormat = new IntegerReading();
	private IntegerReading modulationPilotIdentifier = new IntegerReading();
	private IntegerReading reverseFundamentalChannelPower = new IntegerReading();
	private IntegerReading noiseCorrection = new IntegerReading();
   
    
    /** The readings contained in this measurement */
    private Reading readings[] = new Reading[] {
			                     rfPowerOnOff,
								 sourceAmplitude,
								 centerFrequency,
								 centerFrequencyFineTuningOffset,
								 rFOutLoss,
								 modulationFormat,
								 modulationPilotIdentifier,
								 reverseFundamentalChannelPower,
								 noiseCorrection
		                      };							 

    /** @return an array of Reading objects contained in this measurement */
    public Reading[] getReadings() {
        return readings;
    }
	
    /** Unpacks a SigGenMeasurement from an input stream 
     * @param input the datainput stream to unpack the measurement from.
     * @creates A new SigGenMeasurement that is unpacked from the input stream input.
     */
    public static SigGenMeasurement unpack(DataInput input) throws IOException {
        SigGenMeasurement measurement = SigGenMeasurement.create();
        Reading[] readings = measurement.getReadings();
        for (int i = 0; i < readings.length; i++) {
            readings[i].unpack(input);
        }
        return measurement;
    }
    
    /** This dequeues an unused SigGenMeasuremnt from the pool or creates
     * a new instance if the pool is empty. 
     */
    private static SigGenMeasurement create() {
        SigGenMeasurement measurement = (SigGenMeasurement) pool.dequeue();
        if (measurement == null) {
            return new SigGenMeasurement();
        } else {
            return measurement;
        } 
    }
    
    /** Unconditionally queue this measurement for reuse.  The client must be
     * sure to call this method only once per instantiation or much sadness
     * can ensue.
     */
    public void recycle() {
        // Recycling the same object twice could hand it to two users at once, since enqueue does
        // not check for duplicates.
        pool.enqueue(this);
    }


    /** @return the current measurement rfPowerOnOff value */
    public boolean getRfPowerOnOff() {
        return rfPowerOnOff.booleanValue();
    }


    /** @return the current measurement centerFrequency value */
    public int getCenterFrequency() {
        return centerFrequency.intValue();
    }


    /** @return the current measurement centerFrequencyFineTuningOffset value */
    public int getCenterFrequencyFineTuningOffset() {
        return centerFrequencyFineTuningOffset.intValue();
    }
   
    /** @return the current measurement sourceAmplitude value */
    public int getSourceAmplitude() {
        return sourceAmplitude.intValue();
    }


    /** @return the current measurement rFOutLoss value */
    public int getrFOutLoss() {
        return rFOutLoss.intValue();
    }


    /** @return the current measurement modulationFormat value */
    public int getModulationFormat() {
        return modulationFormat.intValue();
    }


    /** @return the current measurement modulationPilotIdentifier value */
    public int getModulationPilotIdentifier() {
        return modulationPilotIdentifier.intValue();
    }


    /** @return the current measurement reverseFundamentalChannelPower */
    public long getReverseFundamentalChannelPower() {
        // Widens an int reading, so the value never exceeds the int range.
        return reverseFundamentalChannelPower.intValue();
    }

    /**
     * Returns the reading for the given public index constant; other indices use the
     * readings array in its stored order, and an index of 9 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIntegerReadingValue(int index) {
		switch (index) {
		case CENTER_FREQUENCY:
			return centerFrequency.intValue();
		case CENTER_FREQUENCY_FINE_TUNING_OFFSET:
			return centerFrequencyFineTuningOffset.intValue();
		case SOURCE_AMPLITUDE:
			return sourceAmplitude.intValue();
		}
		return getReadings()[index].intValue();
	}
	
	public int getIntegerArrayReadingValue(int index, int moreIndex) {
		throw new RuntimeException("not implemented");
	}
	
	public double getDoubleReadingValue(int index) {
		throw new RuntimeException("not implemented");
	}

	 /** Implements Measurement.getFloatReadingValue(int index) */	
	public float getFloatReadingValue(int index) {		
        throw new IllegalStateException("Not Implemented");
	}

	 /** Implements Measurement.getLongReadingValue(int index) */	
	public long getLongReadingValue(int index) {
		throw new RuntimeException("not implemented");
	}

    public String getMeasurementTitle() {
        return Text.Sig_Gen;
    }

    public boolean hasCurrentSettings() {
        return true;
    }

	public int getNoiseCorrection()
	{
		return noiseCorrection.intValue();
	}
}
