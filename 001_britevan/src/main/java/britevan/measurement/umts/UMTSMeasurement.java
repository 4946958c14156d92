package britevan.measurement.umts;

import britevan.measurement.BooleanReading;
import britevan.measurement.DiscretePeakFinder;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.LongReading;
import britevan.measurement.PeakFinder;
import britevan.measurement.Reading;
import britevan.measurement.ShortArrayReading;
import britevan.measurement.TraceMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

public class UMTSMeasurement extends TraceMeasurement {

    static final long serialVersionUID = 3981275933654440537L;

    private static final Logger logger = LogManager.getLogger(UMTSMeasurement.class);
    
    /**
     * Pool of recycled instances, so a steady stream of measurements avoids allocating the
     * 512-entry arrays each time.
     */
    private static final Queue pool = new Queue(3);

    public static final int NUM_CHANNELS = 512;

    /**
     * Read once at class load; the check only runs when the system property is exactly "true".
     */
    private static boolean VERIFY = "true".equals(System.getProperty("UMTSMeasurement.verify"));
    
    /**
     * These constants are indexes into readings and must match its order, which is also the wire
     * order used by doUnpack and the generator.
     */
    public static final int
        SCRAMBLING_CODE                   =     0,
        FREQUENCY_ERROR                   =     1,
        CHANNEL_POWER                     =     2,
        CDP_VALID                         =     3,
        EVM                               =     4,
        PCDE                              =     5,
        CARRIER_FEEDTHROUGH               =     6,
        NOISE_FLOOR                       =     7,
        CPICH                             =     8,
        DIFF_PICH_POWER                   =     9,
        DIFF_PSCH_POWER                   =    10,
        DIFF_SSCH_POWER                   =    11,
        DIFF_PCCPCH_POWER                 =    12,
        DIFF_SCCPCH_POWER                 =    13,
        CDP_TRACE_THRESHOLD               =    14,
        NUM_BARS                          =    15,
        CDP_TRACE                         =    16,
        CDP_SPREAD_FACTORS                =    17,
        CDP_CHANNEL_NUMBERS               =    18,
        FREQUENCY                         =    19,
        MANUAL_SCRAMBLING_CODE            =    20,
        AUTO_SCRAMBLING_CODE_SEARCH       =    21,
        SPEED_OF_THE_MEASUREMENT          =    22,
        THRESHOLD_OFFSET                  =    23,
        THRESHOLD_OFFSET_LEVEL            =    24,
        AUTO_THRESHOLD                    =    25,
        ATTENUATION                       =    26,
        AVERAGING_STATE                   =    27,
        NUM_AVERAGES                      =    28,
        
        SCCPCH_CH                         =    29, 
        PICH_CH                           =    30, 
        SCCPCH_SF                         =    31, 
        
        SCCPCH_ENABLED                    =    32,
        PICH_ENABLED                      =    33;
        


    private final IntegerReading        scramblingCode                     = new IntegerReading();
    private final IntegerReading        frequencyError                     = new IntegerReading();
    private final IntegerReading        channelPower                       = new IntegerReading();
    private final BooleanReading        cdpValid                           = new BooleanReading();
    private final IntegerReading        evm                                = new IntegerReading();
    private final IntegerReading        pcde                               = new IntegerReading();
    private final IntegerReading        carrierFeedthrough                 = new IntegerReading();
    private final IntegerReading        noiseFloor                         = new IntegerReading();
    private final IntegerReading        cpich                              = new IntegerReading();
    private final IntegerReading        diffPICHPower                      = new IntegerReading();
    private final IntegerReading        diffPSCHPower                      = new IntegerReading();
    private final IntegerReading        diffSSCHPower                      = new IntegerReading();
    private final IntegerReading        diffPCCPCHPower                    = new IntegerReading();
    private final IntegerReading        diffSCCPCHPower                    = new IntegerReading();
    private final IntegerReading        cdpTraceThreshold                  = new IntegerReading();
    private final IntegerReading        numBars                            = new IntegerReading();
    
    private final IntegerArrayReading   cdpTrace                           = new IntegerArrayReading(NUM_CHANNELS);
    private final ShortArrayReading     cdpSpreadFactors                   = new ShortArrayReading(NUM_CHANNELS);
    private final ShortArrayReading     cdpChannelNumbers                  = new ShortArrayReading(NUM_CHANNELS);
    
    private final LongReading           freq                               = new LongReading();
    private final IntegerReading        manualScrambingCode                = new IntegerReading();
    private final IntegerReading        autoScramblingCodeSearch           = new IntegerReading();
    private final IntegerReading        speedOfTheMeasurement              = new IntegerReading();
    private final IntegerReading        thresholdOffset                    = new IntegerReading();
    private final IntegerReading        thresholdOffsetLevel               = new IntegerReading();
    private final IntegerReading        autoThreshold                      = new IntegerReading();
    private final IntegerReading        attenuation                        = new IntegerReading();
    private final IntegerReading        averagingState                     = new IntegerReading();
    private final IntegerReading        numAverages                        = new IntegerReading();
    
    private final IntegerReading        sccpchCh                           = new IntegerReading();
    private final IntegerReading        pichCh                             = new IntegerReading();
    private final IntegerReading        sccpchSf                           = new IntegerReading();
    
    private final BooleanReading        sccpchEnabled                      = new BooleanReading();
    private final BooleanReading        pichEnabled                        = new BooleanReading();
    

    /**
     * Order here is the unpack order and must match the type constants: readings[CDP_TRACE] must
     * be cdpTrace, and so on.
     */
    private final Reading[] readings = {
        scramblingCode,
        frequencyError,
        channelPower,
        cdpValid,
        evm,
        pcde,
        carrierFeedthrough,
        noiseFloor,
        cpich,
        diffPICHPower,
        diffPSCHPower,
        diffSSCHPower,
        diffPCCPCHPower,
        diffSCCPCHPower,
        cdpTraceThreshold,
        numBars, 
        cdpTrace,
        cdpSpreadFactors,
        cdpChannelNumbers,
        freq,
        manualScrambingCode,
        autoScramblingCodeSearch,
        speedOfTheMeasurement,
        thresholdOffset,
        thresholdOffsetLevel,
        autoThreshold,
        attenuation,
        averagingState,
        numAverages,
        
        sccpchCh, 
        pichCh,   
        sccpchSf,
        
        sccpchEnabled,
        pichEnabled
        
    };

    // --- Constructors -----------------------------------------

    UMTSMeasurement() {

    }

    // --- Factory methods --------------------------------------

    public static UMTSMeasurement unpack(DataInput in) throws IOException {

        // A pooled instance may hold old values; doUnpack overwrites every reading, so nothing
        // from its earlier use survives.
        UMTSMeasurement m = create();

        m.doUnpack(in);
        
        if (VERIFY) {
            m.verify();
        }
        
        return m;
    }

    private static UMTSMeasurement create() {
        UMTSMeasurement m = (UMTSMeasurement) pool.dequeue();
        if (m == null) {
            m = new UMTSMeasurement();
        }
        return m;
    }

    /**
     * Reads every reading in array order; an IOException partway leaves the instance partly
     * filled.
     */
    private void doUnpack(DataInput in) throws IOException {
        for (int i = 0; i < this.readings.length; i++) {
            this.readings[ i ].unpack(in);
        }
    }

    // --- Operations -------------------------------------------

    public void recycle() {
        // After this call the caller must not use the instance, since a later unpack may refill
        // it.
        pool.enqueue(this);
    }

    public int getTotalNumberOfChannels() {
        return UMTSMeasurement.NUM_CHANNELS;
    }

    /**
     * Gets the number of bars in the current code domain
     * power trace.  Each bar is represented
     * on the display.
     * See {@link #isBarActive(int)}.
     *
     * @return The number of valid bars in the trace.
     */
    public int getNumBars() {
        return this.numBars.intValue();
    }

    /**
     * Returns the power of the CDP trace bar at the given index,
     * <i>relative</i> to the composite power in all channels.  
     * For the absolute 
     * power of the bar, use {@link #getAbsBarPower(int)}.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return The power of the bar index in dBm/100.
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public int getRelBarPower(int bar) {
        return this.cdpTrace.getTrace()[ bar ];
    }

    /**
     * Returns the power of the CDP trace bar at the given index,
     * in absolute terms.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return The power of the bar index in dBm/100.
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public int getAbsBarPower(int bar) {
	return convertToAbsolutePower(getRelBarPower(bar));
    }

    /**
     * Gets the number of code channels spanned by the CDP trace bar at
     * the given index.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return The number of channels spanned by the bar at the given index.
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public int getBarWidth(int bar) {
        // Worked example: spread factor 256 gives width 2, and 512 gives width 1. A spread factor
        // of 0 makes this throw ArithmeticException.
        return NUM_CHANNELS / this.getSpreadFactor(bar);
    }

    /**
     * Gets the spread factor associated with the CDP trace bar at
     * the given index.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return The spread factor associated with the bar at the given index
     * (the low 12 bits of the stored value).
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public int getSpreadFactor(int bar) {
        // Strips the active flag in bit 12, so a stored 0x1100 reads as 256.
        return this.cdpSpreadFactors.getTrace()[ bar ] & 0x0FFF;
    }

    /**
     * Tells whether or not this CDP trace bar was actually measured,
     * as flagged by bit 12 of the stored spread factor.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return True iff this bar was actually measured.
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public boolean isBarActive(int bar) {
        return (this.cdpSpreadFactors.getTrace()[ bar ] & 0x1000) != 0;
    }

    /**
     * Gets the channel number of the channel represented by the CDP
     * trace bar with the given index.
     * Channel numbers are 
     * expected to be nonnegative and <i>smaller</i> than the spread factor
     * associated with them.
     * See {@link #getSpreadFactor(int)}.
     *
     * @param bar The index of a CDP trace bar, in the range [0,getNumBars()).
     * @return The channel number of the bar at the given index.
     * Call {@link #getNumBars()} to see
     * the valid range of inputs for this parameter.
     */
    public int getChannelNumberForBar(int bar) {
        return this.cdpChannelNumbers.getTrace()[ bar ];
    }

    /**
     * Searches this CDP trace for the index of the bar with the given spread factor
     * and channel number.  If no such bar is in this CDP trace, <code>-1</code> is
     * returned;
     *
     * @param sf The spread factor of the channel to look for.
     * @param chnum The channel number of the channel to look for.
     * @return The index of the bar representing that channel, or
     * <code>-1</code> if this CDP trace does not contain such a channel.
     */
    public int findChannel(int sf, int chnum) {
        int numBars = this.getNumBars();
        // Linear scan; returns the first match, so a duplicate channel yields the lowest bar
        // index.
        for (int i=0; i<numBars; i++) {
            if (this.getChannelNumberForBar(i) == chnum && this.getSpreadFactor(i) == sf) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the threshold used by the measuring equipment to determine
     * which channels to include in its code domain trace
     * measurement, in absolute terms (the measured relative
     * threshold added to the channel power).
     *
     * The power of this measurement is
     * in dBm/100.
     *
     * @return The measured threshold.  
     */
    public int getAbsCdpTraceThreshold() {
	return convertToAbsolutePower(this.cdpTraceThreshold.intValue());
    }

    private int convertToAbsolutePower(int relativePower) {
	// Relative powers are offsets from the channel power; for example channel power 1500 and
	// relative -2000 give -500, all in dBm/100.
	return this.channelPower.intValue() + relativePower;
    }

    // --- TraceReading overrides -------------------------------

    public int[] getTrace() {
        return this.cdpTrace.getTrace();
    }

    public long getTraceStartValue() {
        return 0;
    }

    public long getTraceStopValue() {
        return NUM_CHANNELS - 1;
    }

    // --- Measurement overrides --------------------------------

    public int getIntegerReadingValue(int type) {
        // type must be one of the constants above; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return this.readings[ type ].intValue();
    }

    public boolean getBooleanReadingValue(int type) {
        return this.readings[ type ].booleanValue();
    }

    public long getLongReadingValue(int type) {
        return this.readings[ type ].longValue();
    }

    public int getIntegerArrayReadingValue(int type, int index) {
        throw new RuntimeException("Not implemented");
    }

    public double getDoubleReadingValue(int type) {
        throw new RuntimeException("Not implemented");
    }

    public float getFloatReadingValue(int type) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Maps a code position in [0,512) to the bar covering it. Worked example: a bar with channel 3
     * and spread factor 256 has width 2, so it covers x = 6 and 7. Returns -1 when no bar covers
     * x.
     */
    public int getIndexForXValue(long xValue) {
        int x = (int) xValue;
        int numBars = this.numBars.intValue();
        int[] channelNumbers = this.cdpChannelNumbers.getTrace();
        for (int i = 0; i < numBars; i++) {
            int channelsPerBar = NUM_CHANNELS / this.getSpreadFactor(i);
            int startSpreadingSampleNumber = channelNumbers[ i ] * channelsPerBar;
            if (startSpreadingSampleNumber <= x && x < startSpreadingSampleNumber + channelsPerBar) {
                return i;
            }
        }
        return -1;
    }

    public long getXValueForIndex(int index) {
        int numBars = this.numBars.intValue();
        if (index < 0 || index >= numBars) {
            // Out-of-range indexes return Integer.MIN_VALUE, widened to long, as a sentinel rather
            // than throwing.
            return Integer.MIN_VALUE;
        }
        int channelsPerBar = NUM_CHANNELS / this.getSpreadFactor(index);
        int startSpreadingSampleNumber = this.cdpChannelNumbers.getTrace()[ index ] * channelsPerBar;
        return startSpreadingSampleNumber;
    }

    public PeakFinder createPeakFinder() {
        return new DiscretePeakFinder(512);
    }

    public String getMeasurementTitle() {
        return Text.W_dash_CDMA__leftBanana_UMTS_rightBanana_;
    }

    // --- Testing ----------------------------------------------
    
    boolean verify() {
        StringBuffer sb = new StringBuffer();
        boolean isValid = dumpify(sb);
        if (!isValid) {
            logger.error("Invalid measurement:\n" + sb);
        }
        return isValid;
    }
    
    public String dump() {
        StringBuffer sb = new StringBuffer();
        dumpify(sb);
        return sb.toString();
    }
    
    /**
     * Appends a readable dump to sb and returns false if any check fails: widths must sum to 512,
     * and each of the 512 positions must be covered exactly once by bars with 0 <= ch < sf and 1
     * <= sf <= 512.
     */
    private boolean dumpify(StringBuffer sb) {
        boolean isValid = true;
        sb.append("UMTS Measurement\n");
        
        int numBars = this.numBars.intValue();
        sb.append("numBars=" + numBars + "\n");
        
        int widthSum = 0;
        for (int i=0; i<this.getNumBars(); i++) {
            widthSum += this.getBarWidth(i);
        }
        if (widthSum != NUM_CHANNELS) {
            isValid = false;
            sb.append("ERR:sum(widths)=" + widthSum + "\n");
        }
        
        int[] barUsed = new int[NUM_CHANNELS];
        for (int i=0; i<barUsed.length; i++) {
            barUsed[i] = -1;
        }
        
        for (int i=0; i<numBars; i++) {
            int ch = this.getChannelNumberForBar(i);
            int sf = this.getSpreadFactor(i);
            int w = this.getBarWidth(i);
            int pwr = this.getRelBarPower(i);
            
            sb.append("bar "+i+":"+" ch="+ch+" sf="+sf+" w="+w+" pwr="+pwr+"  ");

            if (ch<0) {
                isValid = false;
                sb.append(" ERR:ch<0");
            }
            if (ch >= sf) {
                isValid = false;
                sb.append(" ERR:ch>=sf");
            }
            if (sf < 1) {
                isValid = false;
                sb.append(" ERR:sf<1");
            }
            if (sf > 512) {
                isValid = false;
                sb.append(" ERR:sf>512");
            }
            
            // Worked example: ch 3 with w 2 starts at position 6. An out-of-range ch or sf can
            // push j past 511 and throw, even though the error was already recorded above.
            int startPos = ch * w;
            Vector overlapping = new Vector();
            for (int j=startPos; j<startPos+w; j++) {
                if (barUsed[j] != -1) {
                    overlapping.addElement(new Integer(barUsed[j]));
                }
                else {
                    // The first bar to claim a position keeps it; later bars only record the
                    // overlap.
                    barUsed[j] = i;
                }
            }
            if (overlapping.size() != 0) {
                for (int j=0; j<overlapping.size(); j++) {
                    isValid = false;
                    Integer overlapIndex = (Integer)overlapping.elementAt(j);
                    sb.append(" ERR:overlap=" + overlapIndex);
                }
            }
            
            sb.append("\n");
        }
        
        // Any position still -1 was covered by no bar.
        for (int i=0; i<barUsed.length; i++) {
            if (barUsed[i] == -1) {
                isValid = false;
                sb.append("\nERR:unusedlocation="+i);
            }
        }
        
        return isValid;
    }
}
