/*
 * Holds one E1 backhaul measurement as an ordered set of typed readings, filled from a binary
 * stream. The readings array built in the constructor lists every reading in stream order. That
 * lets unpack loop over it, calling each reading's own unpack, and then derive the one computed
 * reading, a kilometre delay from the mile delay. Instances come from a small static pool through
 * create and go back through recycle, so an object is reused rather than freed. The int constants
 * give positions in the readings array and bit positions inside the four indicator bit fields.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class E1Measurement extends BackhaulMeasurement
   {
   
    /**
     * Shared by every E1Measurement: create takes objects from it and recycle puts them back, so a
     * recycled object can be handed out again by a later unpack.
     */
    private static final Queue pool = new Queue(3);

    // indexes into the readings array
    public static final int CURRENT_ALARM_INDICATORS = 0;
    /**
     * Each constant must equal the position of its reading in the array the constructor builds.
     * For example, readings[RECEIVED_FREQUENCY] is readings[6], which is receivedFrequency.
     * Reordering either the constants or the array breaks lookups by index.
     */
    public static final int CURRENT_STATUS_INDICATORS = 1;
    public static final int CURRENT_ERROR_INDICATORS = 2;
    public static final int CURRENT_MISC_INDICATORS = 3;
    public static final int RECEIVED_LEVEL_VPP = 4;
    public static final int RECEIVED_LEVEL_DBDSX = 5;
    public static final int RECEIVED_FREQUENCY = 6;
    public static final int ELAPSED_TIME = 7;
    /**
     * Error cells come in threes (count, rate, seconds), primary before secondary, so each error
     * type takes six cells: BPV 8 to 13, FAS 14 to 19, MFAS 20 to 25, CRC4 26 to 31, EBIT 32 to
     * 37.
     */
    public static final int PRIMARY_BPV_ERROR_COUNT = 8;
    public static final int PRIMARY_BPV_ERROR_RATE = 9;
    public static final int PRIMARY_BPV_ERROR_SECONDS = 10;
    public static final int SECONDARY_BPV_ERROR_COUNT = 11;
    public static final int SECONDARY_BPV_ERROR_RATE = 12;
    public static final int SECONDARY_BPV_ERROR_SECONDS = 13;
    public static final int PRIMARY_FAS_ERROR_COUNT = 14;
    public static final int PRIMARY_FAS_ERROR_RATE = 15;
    public static final int PRIMARY_FAS_ERROR_SECONDS = 16;
    public static final int SECONDARY_FAS_ERROR_COUNT = 17;
    public static final int SECONDARY_FAS_ERROR_RATE = 18;
    public static final int SECONDARY_FAS_ERROR_SECONDS = 19;
    public static final int PRIMARY_MFAS_ERROR_COUNT = 20;
    public static final int PRIMARY_MFAS_ERROR_RATE = 21;
    /**
     * Six per-line event cells, primary then secondary, so each SECONDARY_ index here is its
     * PRIMARY_ index plus 6; for example, PRIMARY_AIS is 40 and SECONDARY_AIS is 46.
     */
    public static final int PRIMARY_MFAS_ERROR_SECONDS = 22;
    public static final int SECONDARY_MFAS_ERROR_COUNT = 23;
    public static final int SECONDARY_MFAS_ERROR_RATE = 24;
    public static final int SECONDARY_MFAS_ERROR_SECONDS = 25;
    public static final int PRIMARY_CRC4_ERROR_COUNT = 26;
    public static final int PRIMARY_CRC4_ERROR_RATE = 27;
    public static final int PRIMARY_CRC4_ERROR_SECONDS = 28;
    public static final int SECONDARY_CRC4_ERROR_COUNT = 29;
    public static final int SECONDARY_CRC4_ERROR_RATE = 30;
    public static final int SECONDARY_CRC4_ERROR_SECONDS = 31;
    public static final int PRIMARY_EBIT_ERROR_COUNT = 32;
    public static final int PRIMARY_EBIT_ERROR_RATE = 33;
    /**
     * Same plus-6 layout as the block above: PRIMARY_AVAILABLE 53 pairs with SECONDARY_AVAILABLE
     * 59.
     */
    public static final int PRIMARY_EBIT_ERROR_SECONDS = 34;
    public static final int SECONDARY_EBIT_ERROR_COUNT = 35;
    public static final int SECONDARY_EBIT_ERROR_RATE = 36;
    public static final int SECONDARY_EBIT_ERROR_SECONDS = 37;
    public static final int PRIMARY_SIGNAL_LOSS = 38;
    public static final int PRIMARY_FRAME_SYNC_LOSS = 39;
    public static final int PRIMARY_AIS = 40;
    public static final int PRIMARY_FAS = 41;
    public static final int PRIMARY_MFAS = 42;
    public static final int PRIMARY_TS16AIS = 43;
    public static final int SECONDARY_SIGNAL_LOSS = 44;
    public static final int SECONDARY_FRAME_SYNC_LOSS = 45;
    /**
     * Cells 62 to 73 are single values with no primary and secondary split.
     */
    public static final int SECONDARY_AIS = 46;
    public static final int SECONDARY_FAS = 47;
    public static final int SECONDARY_MFAS = 48;
    public static final int SECONDARY_TS16AIS = 49;
    public static final int PRIMARY_ERROR_FREE = 50;
    public static final int PRIMARY_ERRORED = 51;
    public static final int PRIMARY_SEVERELY_ERRORED = 52;
    public static final int PRIMARY_AVAILABLE = 53;
    public static final int PRIMARY_UNAVAILABLE = 54;
    public static final int PRIMARY_DEGRADED_MINIMUM = 55;
    public static final int SECONDARY_ERROR_FREE = 56;
    public static final int SECONDARY_ERRORED = 57;
    /**
     * Percentage cells, again with each SECONDARY_ index equal to its PRIMARY_ index plus 6, e.g.
     * 77 and 83 for available seconds.
     */
    public static final int SECONDARY_SEVERELY_ERRORED = 58;
    public static final int SECONDARY_AVAILABLE = 59;
    public static final int SECONDARY_UNAVAILABLE = 60;
    public static final int SECONDARY_DEGRADED_MINIMUM = 61;
    public static final int CLOCK_SLIPS = 62;
    public static final int CLOCK_SLIP_RATE = 63;
    public static final int PEAK_POSITIVE_WANDER = 64;
    public static final int PEAK_NEGATIVE_WANDER = 65;
    public static final int POSITIVE_FRAME_SLIPS = 66;
    public static final int NEGATIVE_FRAME_SLIPS = 67;
    public static final int BIT_ERRORS = 68;
    public static final int BIT_ERROR_RATE = 69;
    /**
     * Four delay cells in different units, all read from the input; kilometres is not among them
     * and is derived afterwards from DELAY_MILES.
     */
    public static final int BIT_ERRORED_SECONDS = 70;
    public static final int PATTERN_SYNC_LOSS = 71;
    public static final int TEST_PATTERN = 72;
    public static final int TEST_DATA_RATE = 73;
    public static final int PRIMARY_PERCENT_ERROR_FREE_SECONDS = 74;
    public static final int PRIMARY_PERCENT_ERRORED_SECONDS = 75;
    public static final int PRIMARY_PERCENT_SEVERELY_ERRORED_SECONDS = 76;
    public static final int PRIMARY_PERCENT_AVAILABLE_SECONDS = 77;
    public static final int PRIMARY_PERCENT_UNAVAILABLE_SECONDS = 78;
    public static final int PRIMARY_PERCENT_DEGRADED_MINUTES = 79;
    public static final int SECONDARY_PERCENT_ERROR_FREE_SECONDS = 80;
    public static final int SECONDARY_PERCENT_ERRORED_SECONDS = 81;
    public static final int SECONDARY_PERCENT_SEVERELY_ERRORED_SECONDS = 82;
    public static final int SECONDARY_PERCENT_AVAILABLE_SECONDS = 83;
    public static final int SECONDARY_PERCENT_UNAVAILABLE_SECONDS = 84;
    public static final int SECONDARY_PERCENT_DEGRADED_MINUTES = 85;
    public static final int DELAY_UNIT_INTERVALS = 86;
    public static final int DELAY_MICRO_SECONDS = 87;
    public static final int DELAY_KILO_FEET = 88;
    public static final int DELAY_MILES = 89;
    /**
     * The signalling bit-field readings occupy cells SIG_BITS_START to SIG_BITS_START +
     * SIG_BITS_COUNT - 1, that is 90 to 119; sigBits is private, so they are reached only through
     * the readings array.
     */
    public static final int SIG_BITS_START = 90;
    public static final int SIG_BITS_COUNT = 30;
    /**
     * The one computed reading: 90 + 30 = 120, the last index of the 121-entry readings array and
     * one past the last cell read from the input.
     */
    public static final int DELAY_KILOMETERS = 120;

    // readings
    public BitFieldReading currentAlarmIndicators = new BitFieldReading();
    /**
     * Field initializers run before the constructor body, so each of these public readings already
     * exists when the constructor places it in the readings array; callers can reach them by name
     * as well as by index.
     */
    public BitFieldReading currentStatusIndicators = new BitFieldReading();
    public BitFieldReading currentErrorIndicators = new BitFieldReading();
    public BitFieldReading currentMiscellaneousIndicators = new BitFieldReading();
    public IntegerReading receivedLevelPeakToPeak = new IntegerReading();
    public IntegerReading receivedLevelDbdsx = new IntegerReading();
    public IntegerReading receivedFrequency = new IntegerReading();
    public IntegerReading elapsedTime = new IntegerReading();
    public IntegerReading primaryBpvErrorCount = new IntegerReading();
    /**
     * Rate cells are DoubleReading while counts and seconds are IntegerReading; the field's type
     * selects which unpack implementation reads that cell.
     */
    public DoubleReading primaryBpvErrorRate = new DoubleReading();
    public IntegerReading primaryBpvErrorSeconds = new IntegerReading();
    public IntegerReading secondaryBpvErrorCount = new IntegerReading();
    public DoubleReading secondaryBpvErrorRate = new DoubleReading();
    public IntegerReading secondaryBpvErrorSeconds = new IntegerReading();
    public IntegerReading primaryFasErrorCount = new IntegerReading();
    /**
     * Holds the cell that PRIMARY_FAS_ERROR_RATE indexes; the FAS, MFAS, CRC4 and EBIT rate fields
     * drop the Rate suffix from their names.
     */
    public DoubleReading primaryFasError = new DoubleReading();
    public IntegerReading primaryFasErrorSeconds = new IntegerReading();
    public IntegerReading secondaryFasErrorCount = new IntegerReading();
    public DoubleReading secondaryFasError = new DoubleReading();
    public IntegerReading secondaryFasErrorSeconds = new IntegerReading();
    public IntegerReading primaryMfasErrorCount = new IntegerReading();
    public DoubleReading primaryMfasError = new DoubleReading();
    public IntegerReading primaryMfasErrorSeconds = new IntegerReading();
    public IntegerReading secondaryMfasErrorCount = new IntegerReading();
    public DoubleReading secondaryMfasError = new DoubleReading();
    public IntegerReading secondaryMfasErrorSeconds = new IntegerReading();
    public IntegerReading primaryCrc4ErrorCount = new IntegerReading();
    public DoubleReading primaryCrc4Error = new DoubleReading();
    public IntegerReading primaryCrc4ErrorSeconds = new IntegerReading();
    public IntegerReading secondaryCrc4ErrorCount = new IntegerReading();
    public DoubleReading secondaryCrc4Error = new DoubleReading();
    public IntegerReading secondaryCrc4ErrorSeconds = new IntegerReading();
    public IntegerReading primaryEbitErrorCount = new IntegerReading();
    public DoubleReading primaryEbitError = new DoubleReading();
    public IntegerReading primaryEbitErrorSeconds = new IntegerReading();
    public IntegerReading secondaryEbitErrorCount = new IntegerReading();
    public DoubleReading secondaryEbitError = new DoubleReading();
    public IntegerReading secondaryEbitErrorSeconds = new IntegerReading();
    public IntegerReading primarySignalLoss = new IntegerReading();
    public IntegerReading primaryFrameSyncLoss = new IntegerReading();
    public IntegerReading primaryAIS = new IntegerReading();
    public IntegerReading primaryFas = new IntegerReading();
    public IntegerReading primaryMfas = new IntegerReading();
    public IntegerReading primaryTs16Ais = new IntegerReading();
    public IntegerReading secondarySignalLoss = new IntegerReading();
    public IntegerReading secondaryFrameSyncLoss = new IntegerReading();
    public IntegerReading secondaryAIS = new IntegerReading();
    public IntegerReading secondaryFas = new IntegerReading();
    public IntegerReading secondaryMfas = new IntegerReading();
    public IntegerReading secondaryTs16Ais = new IntegerReading();
    public IntegerReading primaryErrorFree = new IntegerReading();
    public IntegerReading primaryErrored = new IntegerReading();
    public IntegerReading primarySeverelyErrored = new IntegerReading();
    public IntegerReading primaryAvailable = new IntegerReading();
    public IntegerReading primaryUnavailable = new IntegerReading();
    public IntegerReading primaryDegradedMinimum = new IntegerReading();
    public IntegerReading secondaryErrorFree = new IntegerReading();
    public IntegerReading secondaryErrored = new IntegerReading();
    public IntegerReading secondarySeverelyErrored = new IntegerReading();
    public IntegerReading secondaryAvailable = new IntegerReading();
    public IntegerReading secondaryUnavailable = new IntegerReading();
    public IntegerReading secondaryDegradedMinimum = new IntegerReading();
    public IntegerReading clockSlips = new IntegerReading();
    public DoubleReading clockSlipRate = new DoubleReading();
    public IntegerReading peakPositiveWander = new IntegerReading();
    public IntegerReading peakNegativeWander = new IntegerReading();
    public IntegerReading positiveFrameSlips = new IntegerReading();
    public IntegerReading negativeFrameSlips = new IntegerReading();
    public IntegerReading bitErrors = new IntegerReading();
    public DoubleReading bitError = new DoubleReading();
    public IntegerReading bitErroredSeconds = new IntegerReading();
    public IntegerReading patternSyncLoss = new IntegerReading();
    public IntegerReading testPattern = new IntegerReading();
    public IntegerReading testDataRate = new IntegerReading();
    /**
     * Percentage cells are FloatReading, unlike the DoubleReading rate cells.
     */
    public FloatReading primaryPercentErrorFreeSeconds = new FloatReading();
    public FloatReading primaryPercentErroredSeconds = new FloatReading();
    public FloatReading primaryPercentSeverelyErroredSeconds = new FloatReading();
    public FloatReading primaryPercentAvailableSeconds = new FloatReading();
    public FloatReading primaryPercentUnavailableSeconds = new FloatReading();
    public FloatReading primaryPercentDegradedMinutes = new FloatReading();
    public FloatReading secondaryPercentErrorFreeSeconds = new FloatReading();
    public FloatReading secondaryPercentErroredSeconds = new FloatReading();
    public FloatReading secondaryPercentSeverelyErroredSeconds = new FloatReading();
    public FloatReading secondaryPercentAvailableSeconds = new FloatReading();
    public FloatReading secondaryPercentUnavailableSeconds = new FloatReading();
    public FloatReading secondaryPercentDegradedMinutes = new FloatReading();
    public IntegerReading delayUnitIntervals = new IntegerReading();
    public IntegerReading delayMicroseconds = new IntegerReading();
    /**
     * Last public delay field; delayMiles, the sigBits and delayKilometers follow as private
     * fields and are reachable from outside only through getReadings.
     */
    public IntegerReading delayKiloFeet = new IntegerReading();
    
    /**
     * Bit position 18, the same value as MISC_ROM_TEST_FAIL in the miscellaneous bit layout below.
     */
    protected int getRomTestBit() 
      {
      return 18;
      }

    /**
     * Bit position 19, the same value as MISC_RAM_TEST_FAIL.
     */
    protected int getRamTestBit()
      {
      return 19;
      }

    /**
     * Bit position 20, the same value as MISC_SELF_TEST_FAIL.
     */
    protected int getSelfTestBit()
      {
      return 20;
      }

    /**
     * Cell 89; setDelayKilometers derives delayKilometers from it and treats -1.0 as the no-value
     * marker.
     */
    private FloatReading delayMiles = new FloatReading();
    /**
     * Only the array is allocated here, with 30 null slots matching SIG_BITS_COUNT; the
     * constructor fills every slot before building readings.
     */
    private BitFieldReading[] sigBits = new BitFieldReading[30];
    /**
     * Not read from the input; it is set only by setDelayKilometers, after all the input cells are
     * read.
     */
    private DoubleReading delayKilometers;

    /**
     * Every reading in stream order, 121 entries: 120 input cells followed by
     * NUM_COMPUTED_READINGS computed ones.
     */
    private Reading[] readings;
    
    /**
     * Number of trailing readings that unpack skips when reading input; it must match how many
     * computed readings sit at the end of readings, here only delayKilometers.
     */
    private static int NUM_COMPUTED_READINGS = 1;

    
    // ----------------------------------------------------------------------  
    public E1Measurement() 
      {
      // Must run before the readings array is built, because the array literal copies the current
      // sigBits slots. Otherwise it would store 30 nulls, and the unpack loop would fail on them
      // with a NullPointerException.
      for (int i = 0; i < sigBits.length; i++)
        sigBits[i] = new BitFieldReading();
          
      // Also assigned before the array literal, since the field has no initializer and would
      // otherwise be stored as null.
      delayKilometers = new DoubleReading();
   
      // The readings must go in the same order as the
      // measurement reading block they are unpacked from;
      // computed readings go at the end.
      readings = new Reading[] {

                               currentAlarmIndicators,
                               currentStatusIndicators,
                               currentErrorIndicators,
                               currentMiscellaneousIndicators,
                               receivedLevelPeakToPeak,
                               receivedLevelDbdsx,
                               receivedFrequency,
                               elapsedTime,
                               primaryBpvErrorCount,       // cell 8
                               primaryBpvErrorRate,        // cell 9  
                               primaryBpvErrorSeconds,     // cell 10
                               secondaryBpvErrorCount,     // cell 11
                               secondaryBpvErrorRate,      // cell 12
                               secondaryBpvErrorSeconds,   // cell 13
                               primaryFasErrorCount, // cell 14
                               primaryFasError, 
                               primaryFasErrorSeconds,
                               secondaryFasErrorCount,
                               secondaryFasError, 
                               secondaryFasErrorSeconds,
                               primaryMfasErrorCount,
                               primaryMfasError, 
                               primaryMfasErrorSeconds,
                               secondaryMfasErrorCount,
                               secondaryMfasError, 
                               secondaryMfasErrorSeconds,
                               primaryCrc4ErrorCount,      // cell 26
                               primaryCrc4Error,           // cell 27
                               primaryCrc4ErrorSeconds,    // cell 28
                               secondaryCrc4ErrorCount,    // cell 29
                               secondaryCrc4Error,         // cell 30
                               secondaryCrc4ErrorSeconds,  // cell 31
                               primaryEbitErrorCount,
                               primaryEbitError, 
                               primaryEbitErrorSeconds,
                               secondaryEbitErrorCount,
                               secondaryEbitError, 
                               secondaryEbitErrorSeconds,
                               primarySignalLoss,          // cell 38
                               primaryFrameSyncLoss,       // cell 39
                               primaryAIS,                 // cell 40
                               primaryFas,                 // cell 41
                               primaryMfas,                // cell 42
                               primaryTs16Ais,             // cell 43
                               secondarySignalLoss,        // cell 44
                               secondaryFrameSyncLoss,     // cell 45
                               secondaryAIS,               // cell 46
                               secondaryFas,               // cell 47
                               secondaryMfas,              // cell 48
                               secondaryTs16Ais,           // cell 49

                               primaryErrorFree,           // cell 50
                               primaryErrored,             // cell 51
                               primarySeverelyErrored,     // cell 52
                               primaryAvailable,           // cell 53
                               primaryUnavailable,         // cell 54
                               primaryDegradedMinimum,     // cell 55
                               secondaryErrorFree,         // cell 56
                               secondaryErrored,           // cell 57
                               secondarySeverelyErrored,   // cell 58
                               secondaryAvailable,         // cell 59
                               secondaryUnavailable,       // cell 60
                               secondaryDegradedMinimum,   // cell 61

                               clockSlips,                 // cell 62
                               clockSlipRate,              // cell 63
                               peakPositiveWander,         // cell 64
                               peakNegativeWander,         // cell 65
                               positiveFrameSlips,         // cell 66
                               negativeFrameSlips,         // cell 67
                               
                               bitErrors,                  // cell 68
                               bitError,                   // cell 69
                               bitErroredSeconds,          // cell 70
                               patternSyncLoss,            // cell 71
                               testPattern,                // cell 72                              
                               testDataRate,               // cell 73

                               primaryPercentErrorFreeSeconds,           // cell 74
                               primaryPercentErroredSeconds,             // cell 75
                               primaryPercentSeverelyErroredSeconds,     // cell 76
                               primaryPercentAvailableSeconds,           // cell 77
                               primaryPercentUnavailableSeconds,         // cell 78
                               primaryPercentDegradedMinutes,     // cell 79
                               secondaryPercentErrorFreeSeconds,         // cell 80
                               secondaryPercentErroredSeconds,           // cell 81
                               secondaryPercentSeverelyErroredSeconds,   // cell 82
                               secondaryPercentAvailableSeconds,         // cell 83
                               secondaryPercentUnavailableSeconds,       // cell 84
                               secondaryPercentDegradedMinutes,   // cell 85

                               delayUnitIntervals,         // cell 86
                               delayMicroseconds,          // cell 87
                               delayKiloFeet,              // cell 88
                               delayMiles,                 // cell 89

                               // cells 90 to 119
                               sigBits[0],
                               sigBits[1],
                               sigBits[2],
                               sigBits[3],
                               sigBits[4],
                               sigBits[5],
                               sigBits[6],
                               sigBits[7],
                               sigBits[8],
                               sigBits[9],
                               sigBits[10],
                               sigBits[11],
                               sigBits[12],
                               sigBits[13],
                               sigBits[14],
                               sigBits[15],
                               sigBits[16],
                               sigBits[17],
                               sigBits[18],
                               sigBits[19],
                               sigBits[20],
                               sigBits[21],
                               sigBits[22],
                               sigBits[23],
                               sigBits[24],
                               sigBits[25],
                               sigBits[26],
                               sigBits[27],
                               sigBits[28],
                               sigBits[29],
                               
                               delayKilometers
                               
                  };                          
      }
  
    /**
     * Returns the array itself, not a copy, so unpack fills the readings through it and callers
     * see live values; replacing an entry would detach it from its named field.
     */
    public Reading[] getReadings() 
      {
      return readings;
      }


    // ---------------------------------------------------------------------- 
    public static E1Measurement unpack(DataInput input) throws IOException 
      {
      // May return a pooled instance that was recycled earlier; create does not reset it, so it
      // keeps its earlier values until the loop below unpacks over them.
      E1Measurement measurement   = create();
      Reading  []   readings      = measurement.getReadings();
        
      // computed readings at the end are not part of the input
      for(int i = 0; i < readings.length - NUM_COMPUTED_READINGS; i++)  
        {
        // Reads cells 0 to 119 in array order, each reading consuming its own part of the stream.
        // An IOException from any cell propagates, leaving this instance partly filled, unreturned
        // and not put back in the pool.
        readings[i].unpack(input);
        }
        
      // Must follow the loop, because it reads delayMiles (cell 89), which the loop has just
      // filled.
      measurement.setDelayKilometers();

      return measurement;
      }

    // ---------------------------------------------------------------------- 
    void setDelayKilometers()
      {
      // The mile value is a float, so the check treats anything within 0.00001 of -1.0 as the
      // no-value marker instead of testing exact equality.
      final double TOLERANCE = 0.00001;
      final double NO_VALUE = -1.0;
           
      // Starts at the marker, so an absent mile delay carries through as -1.0 kilometres rather
      // than being converted to -1.61.
      double value = NO_VALUE;
           
      // For example, delayMiles 10.0 differs from -1.0 by 11.0, so value becomes about 16.1;
      // delayMiles -1.0 differs by 0.0, so value stays -1.0. Other negative mile values are still
      // converted.
      if(Math.abs(delayMiles.floatValue() - NO_VALUE) > TOLERANCE)
        value = convertMilesToKilometers(delayMiles.floatValue());
      
      delayKilometers.setValue(value);    
      }

    // ---------------------------------------------------------------------- 
    private static double convertMilesToKilometers(float miles)
      {
      // The float is widened to double before multiplying by the 1.61 factor; for example, 2.0
      // miles gives about 3.22.
      return miles * 1.61; 
      }
      
    // ---------------------------------------------------------------------- 
    static E1Measurement create()
      {
      // The cast relies on the pool holding only E1Measurement objects; the pool is private and
      // recycle, the only method here that enqueues, adds only this.
      E1Measurement measurement = (E1Measurement)pool.dequeue();
       
      // create treats a null result from dequeue as an empty pool and builds a fresh instance
      // whose readings are all newly constructed.
      if(measurement == null)
        return new E1Measurement();
       
      else       
        return measurement;
      }
                                                         
    // ---------------------------------------------------------------------- 
    public String getMeasurementTitle()
      {
      // The title comes from the shared Text constants rather than a literal.
      return Text.E1;
      }

    // ---------------------------------------------------------------------- 
    public void recycle()
      {
      // Readings are left as they are, and a later create may hand this object out again, where
      // unpack overwrites it; the caller must not keep using the instance after recycling.
      pool.enqueue(this);
      }

    public static final int ALARM_LINE1_LOSS_OF_SIGNAL = 0;
    public static final int ALARM_LINE1_LOSS_OF_FRAME = 1;
    public static final int ALARM_LINE1_FAS_DISTANT = 2;
    public static final int ALARM_LINE1_MFAS_DISTANT = 3;
    public static final int ALARM_LINE1_AIS = 4;
    public static final int ALARM_LINE1_TS16_AIS = 5;                           
        
    public static final int ALARM_LINE2_LOSS_OF_SIGNAL = 8;
    public static final int ALARM_LINE2_LOSS_OF_FRAME = 9;
    public static final int ALARM_LINE2_FAS_DISTANT = 10;
    public static final int ALARM_LINE2_MFAS_DISTANT = 11;
    public static final int ALARM_LINE2_AIS = 12;
    public static final int ALARM_LINE2_TS16_AIS = 13;
    
    public static final int ALARM_LINE1_LOSS_OF_SIGNAL_HISTORY = 16;
    public static final int ALARM_LINE1_LOSS_OF_FRAME_HISTORY = 17;
    public static final int ALARM_LINE1_FAS_DISTANT_HISTORY = 18;
    public static final int ALARM_LINE1_MFAS_DISTANT_HISTORY = 19;
    public static final int ALARM_LINE1_AIS_HISTORY = 20;
    public static final int ALARM_LINE1_TS16_AIS_HISTORY = 21;
                    
    public static final int ALARM_LINE2_LOSS_OF_SIGNAL_HISTORY = 24;
    public static final int ALARM_LINE2_LOSS_OF_FRAME_HISTORY = 25;
    public static final int ALARM_LINE2_FAS_DISTANT_HISTORY = 26;
    public static final int ALARM_LINE2_MFAS_DISTANT_HISTORY = 27;
    public static final int ALARM_LINE2_AIS_HISTORY = 28;
    public static final int ALARM_LINE2_TS16_AIS_HISTORY = 29;
    
    /**
     * Bit positions for the status bit field, read through getCurrentStatusIndicator. All 32
     * positions from 0 to 31 are named, each line taking eight bits with the same plus-8 and
     * plus-16 spacing as the alarm bits.
     */
    public static final int STATUS_LINE1_PULSES = 0;
    public static final int STATUS_LINE1_HDB3 = 1;
    public static final int STATUS_LINE1_FAS_SYNC = 2;
    public static final int STATUS_LINE1_MFAS_SYNC = 3;
    public static final int STATUS_LINE1_CRC4_SYNC = 4;
    public static final int STATUS_LINE1_ALARMS = 5;
    public static final int STATUS_LINE1_ERRORS = 6;
    public static final int STATUS_LINE1_AIS = 7;
    
    public static final int STATUS_LINE2_PULSES = 8;
    public static final int STATUS_LINE2_HDB3 = 9;
    public static final int STATUS_LINE2_FAS_SYNC = 10;
    public static final int STATUS_LINE2_MFAS_SYNC = 11;
    public static final int STATUS_LINE2_CRC4_SYNC = 12;
    public static final int STATUS_LINE2_ALARMS = 13;
    public static final int STATUS_LINE2_ERRORS = 14;
    public static final int STATUS_LINE2_AIS = 15;
    
    public static final int STATUS_LINE1_PULSES_HISTORY = 16;
    public static final int STATUS_LINE1_HDB3_HISTORY = 17;
    public static final int STATUS_LINE1_FAS_SYNC_HISTORY = 18;
    public static final int STATUS_LINE1_MFAS_SYNC_HISTORY = 19;
    public static final int STATUS_LINE1_CRC4_SYNC_HISTORY = 20;
    public static final int STATUS_LINE1_ALARMS_HISTORY = 21;
    public static final int STATUS_LINE1_ERRORS_HISTORY = 22;
    public static final int STATUS_LINE1_AIS_HISTORY = 23;
    
    public static final int STATUS_LINE2_PULSES_HISTORY = 24;
    public static final int STATUS_LINE2_HDB3_HISTORY = 25;
    public static final int STATUS_LINE2_FAS_SYNC_HISTORY = 26;
    public static final int STATUS_LINE2_MFAS_SYNC_HISTORY = 27;
    public static final int STATUS_LINE2_CRC4_SYNC_HISTORY = 28;
    public static final int STATUS_LINE2_ALARMS_HISTORY = 29;
    public static final int STATUS_LINE2_ERRORS_HISTORY = 30;
    public static final int STATUS_LINE2_AIS_HISTORY = 31; 
    
    /**
     * Bit positions for the error bit field, laid out like the alarm bits with six bits per line,
     * e.g. ERROR_LINE1_CRC4 3, ERROR_LINE2_CRC4 11 and ERROR_LINE1_CRC4_HISTORY 19.
     */
    public static final int ERROR_LINE1_BPV = 0;
    public static final int ERROR_LINE1_FAS = 1;
    public static final int ERROR_LINE1_MFAS = 2;
    public static final int ERROR_LINE1_CRC4 = 3;
    public static final int ERROR_LINE1_EBIT = 4;
    public static final int ERROR_LINE1_PATTERN_ERRORS = 5;
    
    public static final int ERROR_LINE2_BPV = 8;
    public static final int ERROR_LINE2_FAS = 9;
    public static final int ERROR_LINE2_MFAS = 10;
    public static final int ERROR_LINE2_CRC4 = 11;
    public static final int ERROR_LINE2_EBIT = 12;
    public static final int ERROR_LINE2_PATTERN_ERRORS = 13;
    
    public static final int ERROR_LINE1_BPV_HISTORY = 16;
    public static final int ERROR_LINE1_FAS_HISTORY = 17;
    public static final int ERROR_LINE1_MFAS_HISTORY = 18;
    public static final int ERROR_LINE1_CRC4_HISTORY = 19;
    public static final int ERROR_LINE1_EBIT_HISTORY = 20;
    public static final int ERROR_LINE1_PATTERN_ERRORS_HISTORY = 21;
    
    public static final int ERROR_LINE2_BPV_HISTORY = 24;       
    public static final int ERROR_LINE2_FAS_HISTORY = 25; 
    public static final int ERROR_LINE2_MFAS_HISTORY = 26;
    public static final int ERROR_LINE2_CRC4_HISTORY = 27;
    public static final int ERROR_LINE2_EBIT_HISTORY = 28;
    public static final int ERROR_LINE2_PATTERN_ERRORS_HISTORY = 29;
    
    /**
     * Bit positions for the miscellaneous bit field, numbered 0 to 20 without the per-line
     * spacing; the history flags here sit among the current ones rather than 16 above them.
     */
    public static final int MISC_PATTERN_SYNC = 0;
    public static final int MISC_PATTERN_ERRORS_LED_BASED = 1;
    public static final int MISC_ALARM_ERROR_INJECTION = 2;
    public static final int MISC_PATTERN_INVERTED = 3;
    public static final int MISC_RUNNING = 4;
    public static final int MISC_PATTERN_SYNC_HISTORY = 5;
    public static final int MISC_PATTERN_ERRORS_HISTORY = 6;
    public static final int MISC_PATTERN_INVERTED_HISTORY = 7;
    public static final int MISC_HISTORY_MEMORY_FULL = 8;
    public static final int MISC_LOOPBACK_INDICATOR = 9;
    public static final int MISC_PATTERN_ERRORS = 10;
    public static final int MISC_CLOCK_FRAME_SLIPS = 11;
    public static final int MISC_LINE_ONE_ERRORS = 12;
    public static final int MISC_LINE_ONE_ALARMS = 13;
    public static final int MISC_LINE_TWO_ERRORS = 14;
    public static final int MISC_LINE_TWO_ALARMS = 15;
    public static final int MISC_LINE_COMMAND_ERROR = 16;
    public static final int MISC_POWER_UP_SELF_TEST_FAILED = 17;
    /**
     * These three share their values with getRomTestBit, getRamTestBit and getSelfTestBit.
     */
    public static final int MISC_ROM_TEST_FAIL = 18;
    public static final int MISC_RAM_TEST_FAIL = 19;
    public static final int MISC_SELF_TEST_FAIL = 20;
   
    /**
     * These package-level accessors read or replace a whole indicator bit field as one int, while
     * the single-bit methods work on one position chosen by the constants above.
     */
    int getCurrentAlarmIndicators() {  return currentAlarmIndicators.intValue(); }   
    /**
     * Sets bit i through setBitValue, with i taken from the ALARM_ constants, e.g. 0 for
     * ALARM_LINE1_LOSS_OF_SIGNAL; setCurrentAlarmIndicators instead passes a whole int to
     * setValue.
     */
    public void setCurrentAlarmIndicator(int i, boolean pValue)
      {
      currentAlarmIndicators.setBitValue(i, pValue);    
      }
    void setCurrentAlarmIndicators(int pValue) { currentAlarmIndicators.setValue(pValue);   }
    
    int getCurrentStatusIndicators() {  return currentStatusIndicators.intValue(); }   
    void setCurrentStatusIndicators(int pValue) { currentStatusIndicators.setValue(pValue);  }
    
    int getCurrentErrorIndicators() {  return currentErrorIndicators.intValue(); }   
    void setCurrentErrorIndicators(int pValue) { currentErrorIndicators.setValue(pValue); }
    
    // Misc Indicators
    int getMiscellaneousIndicatorsAsInteger() {  return currentMiscellaneousIndicators.intValue(); }  
    /**
     * Returns the reading object itself rather than its value, so changes made through it affect
     * this measurement.
     */
    BitFieldReading getMiscellaneousIndicators() { return currentMiscellaneousIndicators; }
    void setMiscellaneousIndicators(int pValue) { currentMiscellaneousIndicators.setValue(pValue); } 

    /**
     * Cell 72, returned as the raw int with no mapping in this class.
     */
    public int getTestPattern()
      {
      return testPattern.intValue();  
      }
    
    /**
     * index is a bit position from the STATUS_ constants, such as STATUS_LINE1_HDB3 (1) or
     * STATUS_LINE2_AIS_HISTORY (31).
     */
    public boolean getCurrentStatusIndicator(int index)
        {
        return currentStatusIndicators.bitValue(index);
        }
    
    }
