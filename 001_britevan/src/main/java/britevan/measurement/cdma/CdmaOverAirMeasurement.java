/*
 * Holds one over-air CDMA measurement as Reading objects that a binary stream fills in place, with
 * getters, setters and threshold checks over them. unpack takes an instance from a static pool, or
 * builds one when the pool is empty, and hands it to CdmaOverAirUnpacker. The unpacker reads five
 * groups in turn: first sensor, the eleven over-air sensor readings, actuator, the seven over-air
 * actuator readings, then second sensor. createReadings lays out the same groups in the same order
 * once, for getReadings, and recycle puts an instance back for a later unpack.
 */
package britevan.measurement.cdma;

import britevan.measurement.BooleanReading;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.Reading;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class CdmaOverAirMeasurement extends CdmaMeasurement {
	
	private static final long serialVersionUID = -3505941290581929945L;
    /**
     * Instances given back by recycle and handed out again by createOA; being static, it is shared
     * by every caller of unpack.
     */
    private static final Queue pool = new Queue(3);
    private IntegerReading currentPercentAmplifierCapacity = new IntegerReading();
    private IntegerReading peakPercentAmplifierCapacity = new IntegerReading();
    private IntegerReading averagePercentAmplifierCapacity = new IntegerReading();
    private IntegerReading currentPercentUtilization = new IntegerReading();
    private IntegerReading peakPercentUtilization = new IntegerReading();
    private IntegerReading averagePercentUtilization = new IntegerReading();
    private IntegerArrayReading topNPnOffsets = new IntegerArrayReading(3);
    private IntegerArrayReading topNPilots = new IntegerArrayReading(3);
    private BooleanReading cdpValid = new BooleanReading();
    private IntegerReading pilotDominance = new IntegerReading();
    private IntegerReading multipathPower = new IntegerReading();
    private BooleanReading resetMetrics = new BooleanReading();
    private IntegerReading pilotPowerActuator = new IntegerReading();
    private IntegerReading maxAmplifierCapacity = new IntegerReading();
    private IntegerReading pilotDominanceThreshold = new IntegerReading();
    private IntegerReading multipathPowerThreshold = new IntegerReading();
    private IntegerReading syncChannelPower = new IntegerReading();
    private IntegerReading pageChannelPower = new IntegerReading();
    
    /**
     * Built once by createReadings; it holds the same Reading objects as the fields, so it shows
     * every later unpack without being rebuilt.
     */
    private Reading[] readings;

    public CdmaOverAirMeasurement() {
        readings = createReadings();
    }

    /**
     * An instance gets back into the pool only through recycle.
     */
    public static CdmaMeasurement unpack(DataInput in) throws IOException {
        return CdmaOverAirUnpacker.instance().unpackMeasurement(createOA(), in);
    }
    
    /**
     * Each call builds a new array, but its elements are the field objects themselves, so
     * unpacking through it writes straight into this measurement; this order is the order the
     * stream is read in.
     */
    protected Reading[] getReadingsBetweenFirstSensorAndActuator() {
    	return new Reading[] {
    			currentPercentAmplifierCapacity,
    			peakPercentAmplifierCapacity,
    			averagePercentAmplifierCapacity,
    			currentPercentUtilization,
    			peakPercentUtilization,
    			averagePercentUtilization,
    			topNPnOffsets,
    			topNPilots,
    			cdpValid,
    			pilotDominance,
    			multipathPower,
    		};
    }
    
    protected Reading[] getReadingsBetweenActuatorAndSecondSensor() {
    	return new Reading[] {
    			resetMetrics,
    			pilotPowerActuator,
    			maxAmplifierCapacity,
    			pilotDominanceThreshold,
    			multipathPowerThreshold,
    			syncChannelPower,
    			pageChannelPower
    		};
    }

    // Concatenates all reading groups in the order they are unpacked
    public Reading[] createReadings() {
    	// Each group getter is called twice, once for the length and once for the copy; both calls
    	// give the same readings in the same order, so the lengths fit the copies.
    	int len1 = getFirstSensorReadings().length;
    	int len2 = getReadingsBetweenFirstSensorAndActuator().length;
    	int len3 = getActuatorReadings().length;
    	int len4 = getReadingsBetweenActuatorAndSecondSensor().length;
    	int len5 = getSecondSensorReadings().length;
    	
    	// With the eleven and seven over-air readings, the array is len1 + 11 + len3 + 7 + len5
    	// long; the actuator group starts at len1 + 11 and the second sensor group at len1 + 11 +
    	// len3 + 7.
    	Reading[] ret = new Reading[len1 + len2 + len3 + len4 + len5];
    	
    	System.arraycopy(getFirstSensorReadings(), 0, ret, 0, len1);
    	System.arraycopy(getReadingsBetweenFirstSensorAndActuator(), 0, ret, len1, len2);
    	System.arraycopy(getActuatorReadings(), 0, ret, len1 + len2, len3);
    	System.arraycopy(getReadingsBetweenActuatorAndSecondSensor(), 0, ret, len1 + len2 + len3, len4);
    	System.arraycopy(getSecondSensorReadings(), 0, ret, len1 + len2 + len3 + len4, len5);

        return ret;
    }

    /**
     * A reused instance keeps its old values until the unpacker reads over each of its groups.
     */
    static CdmaOverAirMeasurement createOA() {
        CdmaOverAirMeasurement cdma = (CdmaOverAirMeasurement) pool.dequeue();
        if (cdma == null)
            return new CdmaOverAirMeasurement();
        else
            return cdma;
    }

    /**
     * createOA may hand this instance to a later unpack that overwrites its readings, so the
     * caller must stop using it once recycled.
     */
    public void recycle() {
        pool.enqueue(this);
    }

    public int getCurrentPercentAmplifierCapacity() {
        return currentPercentAmplifierCapacity.intValue();
    }

    public int getPeakPercentAmplifierCapacity() {
        return peakPercentAmplifierCapacity.intValue();
    }
    
    public int getAveragePercentAmplifierCapacity() {
        return averagePercentAmplifierCapacity.intValue();
    }
    
    public int getCurrentPercentUtilization() {
        return currentPercentUtilization.intValue();
    }

    public int getPeakPercentUtilization() {
        return peakPercentUtilization.intValue();
    }
 
    public int getAveragePercentUtilization() {
        return averagePercentUtilization.intValue();
    }

    public int[] getTopNPilotsValues() {
        return topNPilots.getTrace();
    }

    public int getPilotDominance() {
        return pilotDominance.intValue();
    }

    public int getMultipathPower() {
        return multipathPower.intValue();
    }
    
    public boolean isResetMetrics() {
        return resetMetrics.booleanValue();
    }
    
    public int getPilotPowerActuator() {
        return pilotPowerActuator.intValue();
    }

   public int getMaxAmplifierCapacity() {
        return maxAmplifierCapacity.intValue();
    }

   public int getPilotDominanceThreshold() {
	   return pilotDominanceThreshold.intValue();
   }

   public int getMultipathPowerThreshold() {
	   return multipathPowerThreshold.intValue();
   }

    /**
     * Setters write into the same Reading objects held in the cached readings array, so a change
     * shows through both the getters and getReadings.
     */
    protected void setCurrentPercentAmplifierCapacity(int i) {
        currentPercentAmplifierCapacity.setValue(i);
    }

    protected void setPeakPercentAmplifierCapacity(int i) {
        peakPercentAmplifierCapacity.setValue(i);
    }
    
    protected void setAveragePercentAmplifierCapacity(int i) {
        averagePercentAmplifierCapacity.setValue(i);
    }
    
    protected void setCurrentPercentUtilization(int i) {
        currentPercentUtilization.setValue(i);
    }

    protected void setPeakPercentUtilization(int i) {
        peakPercentUtilization.setValue(i);
    }
    
    protected void setAveragePercentUtilization(int i) {
        averagePercentUtilization.setValue(i);
    }
    
    public void setTopNPilotValues(int [] values) {
        topNPilots.setTrace(values);
    }

    void setCdpValid(boolean b) {
        cdpValid.setValue(b);
    }
    
    void setPilotDominance(int d) {
        pilotDominance.setValue(d);
    }

    void setMultipathPower(int mp) {
    	multipathPower.setValue(mp);

    }
   
    void setResetMetrics(boolean b) {
        resetMetrics.setValue(b);
    }

    void setPilotPowerActuator(int ppa) {
    	pilotPowerActuator.setValue(ppa);
    }
    
    void setMaxAmplifierCapacity(int mac) {
    	maxAmplifierCapacity.setValue(mac);
    }
    
    void setPilotDominanceThreshold(int t) {
    	pilotDominanceThreshold.setValue(t);
    }
    
    void setMultipathPowerThreshold(int t) {
    	multipathPowerThreshold.setValue(t);
    }

    public int[] getTopPnOffsets() {
        return topNPnOffsets.getTrace();
    }

	public void setTopNPnOffsets(int[] topNPnOffsets) {
		this.topNPnOffsets.setTrace(topNPnOffsets);
	}

	// Compare pilot dominance and multipath power against their thresholds:
	public boolean isPilotDominanceAboveLimit() {
		// Strict comparison, so equal values give false; a dominance of 1100 against a threshold
		// of 2345 gives false, and after invalidatePilotDominance stores -1 it is false for any
		// threshold of -1 or more.
		return (pilotDominance.intValue() > pilotDominanceThreshold.intValue());
	}
	
	public boolean isMultipathPowerBelowLimit() {
		// Also strict: a multipath power of 2200 against a threshold of 6789 gives true, while
		// equal values give false.
		return (multipathPower.intValue() < multipathPowerThreshold.intValue());
	}
	
    public boolean isValidForMetricDisplay() {
        // Adds to the parent's check that the first top pilot exceeds -21000: -20999 passes,
        // -21000 fails; it reads element 0, so the trace needs at least one element.
        return super.isValidForMetricDisplay()
            && topNPilots.getTrace()[0] > -21000;
    }
    
    public Reading[] getReadings() {
        return readings;
    }

    public String getMeasurementTitle() {
    	return Text.CDMA_Over_Air;
    }
    
    public void invalidatePilotDominance() {
        // Stores -1 in place of a measured value; isPilotDominanceAboveLimit compares it like any
        // other.
        pilotDominance.setValue(-1);
    }
    
    /**
     * Numbers 12 to 22 name, in order, the eleven readings of
     * getReadingsBetweenFirstSensorAndActuator, and 37 to 43 the seven readings of
     * getReadingsBetweenActuatorAndSecondSensor.
     */
    public static final int PN_OFFSET = 0;
    public static final int FREQ_ERROR = 1;
    public static final int CHANNEL_POWER = 2;
    public static final int PILOT_DELAY = 3;
    public static final int ESTIMATED_RHO = 4;
    public static final int CARRIER_FEED_THROUGH = 5;
    public static final int NOISE_FLOOR = 6;
    public static final int PILOT_POWER = 7;
    public static final int DIFF_SYNC_POWER = 8;
    public static final int DIFF_PAGE_POWER = 9;
    public static final int DIFF_QUICK_PAGE_POWER = 10;
    public static final int CDP_TRACE_THRESHOLD = 11;
    public static final int CURRENT_PERCENT_AMPLIFIER_CAPACITY = 12;
    public static final int PEAKER_PERCENT_AMPLIFIER_CAPACITY = 13;
    
    public static final int AVERAGE_PERCENT_AMPLIFIER_CAPACITY = 14;
    public static final int CURRENT_PERCENT_UTILIZATION = 15;
    public static final int PEAKER_PERCENT_UTILIZATION = 16;
    
    public static final int AVERAGE_PERCENT_UTILIZATION = 17;
    public static final int TOP_N_PNOFFSET = 18;
    public static final int TOP_N_PILOTS = 19;

    public static final int CDP_VALID = 20;
    public static final int PILOT_DOMINANCE = 21;
    public static final int MULT_PATH_POWER = 22;

    public static final int CENTER_FREQ = 23;
    public static final int PN_INCREMENT = 24;
    public static final int PN_OFFSET_ACTUATOR = 25;
    public static final int AUTO_PN_OFFSET = 26;
    public static final int THRESHOLD_OFFSET = 27;
    public static final int THRESHOLD_SETTING = 28;
    public static final int AUTO_THRESHOLD = 29;
    public static final int MEASUREMENT_LOSS = 30;
    public static final int RADIO_CONFIG = 31;
    public static final int MEASUREMENT_TIME = 32;
    public static final int AVERAGING_STATE = 33;
    public static final int NUM_AVERAGES = 34;
    public static final int PAGING_CHANNELS = 35;
    public static final int QUICK_PAGING_CHANNELS = 36;
    public static final int RESET_METRICS = 37;
    public static final int PILOT_POWER_ACTUATOR = 38;
    public static final int MAX_AMPLIFIER_CAPACITY = 39;
    public static final int PILOT_DOMINANCE_THRESHOLD = 40;
    public static final int MULTI_PATH_POWER_THRESHOLD = 41;
    
    public static final int SYNC_CHANNEL_POWER = 42;
    public static final int PAGE_CHANNEL_POWER = 43;

    public static final int NUM_BARS = 44;

    public static final int CHANNEL_TYPES = 45;
    public static final int CHANNEL_WIDTHS = 46;
    public static final int CHANNEL_NUMBERS = 47;
    public static final int CHANNEL_LEVELS = 48;
}
