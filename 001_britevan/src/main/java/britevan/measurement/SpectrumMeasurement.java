/*
 * Decodes one spectrum result from a binary stream into reusable objects and checks it against the
 * current spectrum settings. unpack takes an instance from a shared static pool, or makes a new
 * one. It then reads a 256-point trace followed by the scalar fields in a fixed order, and recycle
 * puts the instance back. actuatorsMatchCurrentSettings compares center frequency and span with
 * SpectrumMeasurementSettings. After more than 10 consecutive mismatches it invalidates and
 * refreshes those settings and reports a match. The read and mismatch counters are static, shared
 * by every instance.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class SpectrumMeasurement extends TraceMeasurement
{
	private static final Logger logger = LogManager.getLogger(SpectrumMeasurement.class);
    static final long serialVersionUID = 6135684990514704195L;

    private static final Queue pool = new Queue(3);

    /**
     * Reading names accepted by getIntegerReadingValue.
     */
    public static final int AVERAGE_TYPE   = 0;
    public static final int NUM_AVERAGES = 1;        

    /**
     * readCount is only tested for zero; mismatchCount holds consecutive mismatches across all
     * instances.
     */
    private static int readCount=0;
    private static int mismatchCount=0;
    
    /**
     * Fixed at 256 points; unpack overwrites every entry, so a pooled instance carries no trace
     * data from its last use.
     */
    private int[] trace = new int[256];
    private int minPower;
    private int maxPower;
    private long centerFrequency;
    private long span;
    private int attenuation;
    private long resolutionBandwidth;
    private boolean autoResolutionBandwidth;
    private int averageType;
    private int numAverages;
    private boolean averageAsLogPower;

    private int sensitivity;
    private int rangeHold;

    public static SpectrumMeasurement unpack(DataInput dataInput) throws IOException
    {
        SpectrumMeasurement measurement = create();

        // Saturates at Integer.MAX_VALUE so the count never wraps negative.
        if(readCount < Integer.MAX_VALUE)
        readCount++;
        
        for(int i=0; i<256; i++)
        {
            measurement.trace[i] = dataInput.readInt();
        }
        measurement.minPower = dataInput.readInt();
        measurement.maxPower = dataInput.readInt();
        // Center frequency arrives as value/1000 and value%1000 and is rebuilt as high*1000+low;
        // 1960000 and 500 give 1960000500.
        measurement.centerFrequency = dataInput.readInt() * 1000L;
        measurement.centerFrequency += dataInput.readInt();
        // Span arrives in thousands, so 1500 becomes 1500000; any part below 1000 is not carried.
        measurement.span = dataInput.readInt() * 1000L;
        measurement.attenuation = dataInput.readInt();
        measurement.resolutionBandwidth = dataInput.readInt();
        // Boolean flags are sent as ints, and any nonzero value means true.
        measurement.autoResolutionBandwidth = dataInput.readInt() != 0;
        measurement.averageType = dataInput.readInt();
        measurement.numAverages = dataInput.readInt();
        measurement.averageAsLogPower = dataInput.readInt() != 0;

        measurement.sensitivity = dataInput.readInt();
        measurement.rangeHold = dataInput.readInt();

        
        return measurement;
    }

    /**
     * Returns a pooled measurement instance, if possible, or a new one.
     */
    public static SpectrumMeasurement create()
    {
        // When dequeue yields null a new instance is built; fields of a reused instance are not
        // cleared here because unpack overwrites them all.
        SpectrumMeasurement measurement = (SpectrumMeasurement) pool.dequeue();
        if (measurement == null) 
        {
            return(new SpectrumMeasurement());
        }        
        return(measurement);
    }

    /**
     * After recycling, the caller must stop using the instance, since create can hand it out again
     * and unpack will overwrite it.
     */
    public void recycle()
    {
        pool.enqueue(this);
    }

    public int getMinPower()
    {
        return(minPower);
    }

    public int getMaxPower()
    {
        return(maxPower);
    }

    public long getCenterFrequency()
    {
        return(centerFrequency);
    }

    public long getSpan()
    {
        return(span);
    }

    /**
     * Start and stop sit half a span either side of center, with integer division; center
     * 1960000000 and span 1500000 give 1959250000 to 1960750000.
     */
    public long getStartFrequency()
    {
        return(centerFrequency - (span / 2));
    }

    public long getStopFrequency()
    {
        return(centerFrequency + (span / 2));
    }

    public int getAttenuation()
    {
        return(attenuation);
    }

    public long getResolutionBandwidth()
    {
        return(resolutionBandwidth);
    }

    public boolean isAutoResolutionBandwidth()
    {
        return(autoResolutionBandwidth);
    }

    public int getAverageType()
    {
    	return(averageType);
    }

    public int getNumAverages()
    {
        return(numAverages);
    }

    public boolean isAverageAsLogPower()
    {
        return(averageAsLogPower);
    }

    public int[] getTrace()
    {
        return(trace);
    }
    public long getTraceStartValue()
    {
        return(getStartFrequency());
    }
    public long getTraceStopValue()
    {
        return(getStopFrequency());
    }
    
    /**
     * Only AVERAGE_TYPE and NUM_AVERAGES are supported; any other name throws.
     */
    public int getIntegerReadingValue(int readingName) {
    	switch(readingName) {
    	case AVERAGE_TYPE:
    		return(getAverageType());
    	case NUM_AVERAGES:
    		return(getNumAverages());
    	default: 
    		throw new RuntimeException("Hack to allow TraceAnalyzer.AveragingLabel to use this method until we change SpectrumMeasurement to use an array of Readings.");
    	}
	}
    
    public double getDoubleReadingValue(int readingName) {
    	throw new RuntimeException("method not implemented yet");
    }
    public float getFloatReadingValue(int readingName) {
    	throw new RuntimeException("method not implemented yet");
    }
    public long getLongReadingValue(int readingName) {
    	throw new RuntimeException("method not implemented yet");
    }
    public int getIntegerArrayReadingValue(int name, int index) {
    	throw new RuntimeException("method not implemented yet");
    }

	public String getMeasurementTitle() 
	{ 
		return Text.Spectrum_Analyzer; 
	}
	
    public int getSensitivity()
    {
        return this.sensitivity;
    }
    public int getRangeHold()
    {
        return this.rangeHold;
    }
    
    
    protected boolean actuatorsMatchCurrentSettings() {
    	boolean areActuatorValuesEqual = true;
		SpectrumMeasurementSettings spectrumMeasurementSettings = SpectrumMeasurementSettings.instance();

		// Before any measurement has been read, treat the result as matching.
		if(readCount == 0) {
			return true;
		}
		// Center frequency is checked first, and span is compared only when center frequency
		// matches.
		if (!resultEqualsSetting(logger,
				spectrumMeasurementSettings.getCenterFrequency(), this.centerFrequency)) {
			areActuatorValuesEqual = false;
		} else if (!resultEqualsSetting(logger,
				spectrumMeasurementSettings.getSpan(), this.span)) {
			areActuatorValuesEqual = false;
		}

		// Count consecutive mismatches between results and settings.
		if (areActuatorValuesEqual) {
			mismatchCount = 0;
		} else {
			mismatchCount++;
		}
		
		// On the 11th consecutive mismatch the counter resets to 0, the settings are refreshed and
		// true is returned.
		if( mismatchCount > 10) {
			logger.warn("Result/Setting mismatch #" + mismatchCount + ", resetting and continuing as if matched");
			mismatchCount = 0;
			areActuatorValuesEqual = true;
			// Resynchronize the settings by invalidating and refreshing them.
			spectrumMeasurementSettings.invalidate();
			spectrumMeasurementSettings.refresh();
		} 
		
    	return areActuatorValuesEqual;
    }

}
