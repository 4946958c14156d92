/*
 * Models one T1 measurement as a fixed, ordered array of typed Reading objects, one per instrument
 * value, and decodes it from a DataInput stream. The public index constants name positions in that
 * array. The bit-position constants name flags inside the four BitFieldReading indicator words and
 * inside each signaling-bits reading. unpack takes an instance from a small static pool through
 * create, fills every reading except the trailing computed one in array order, and then derives
 * the kilometre delay from the miles delay. Callers hand a finished instance back with recycle so
 * a later create can reuse it; a reused instance keeps its old values until unpack or the setters
 * overwrite them.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/** Holds a T1 measurements. 
 * The fields correspond directly to the values read from the instrument.
 *
 * These values are specific to the T1 instrument - not BackhaulInstruments in general.
 */
public class T1Measurement extends BackhaulMeasurement {
	
 /**
  * Shared store of instances handed back through recycle. create takes from it first and builds a
  * new object only when dequeue yields null. Because it is static, every caller in the process
  * draws from the same store.
  */
 private static final Queue pool = new Queue(3);
 /**
  * Number of entries at the end of readings that unpack skips because they are derived rather than
  * read. With the value 1, only delayKilometers, the last entry, is left out of the stream, and
  * setDelayKilometers fills it. Adding another computed reading means placing it at the end of the
  * array and raising this count; otherwise unpack will try to read it from the input.
  */
 private static int NUM_COMPUTED_READINGS = 1;
 
 /**
  * Each index constant is the position of its reading in the readings array built by the
  * constructor, and so also its place in the unpacked stream. The array order and these numbers
  * must change together.
  */
 public static final int CURRENT_ALARM_INDICATORS = 0;
 public static final int CURRENT_STATUS_INDICATORS = 1;
 public static final int CURRENT_ERROR_INDICATORS = 2;
 // Miscellaneous Indicators
 public static final int CURRENT_MISC_INDICATORS = 3;

 /**
  * Indices 4 to 7 are integer readings for received level, received frequency and elapsed time.
  */
 public static final int RECEIVED_LEVEL_VPP         = 4;
 public static final int RECEIVED_LEVEL_DBDSX       = 5;
 public static final int RECEIVED_FREQUENCY         = 6;
 public static final int ELAPSED_TIME               = 7;
 
 /**
  * Each error family takes three consecutive slots: count, rate and errored seconds, first for the
  * primary line and then for the secondary. The rate slots are DoubleReading objects and the
  * others are IntegerReading.
  */
 public static final int BPV_ERRORS_PRIMARY       = 8;
 public static final int BPV_ERROR_RATE_PRIMARY   = 9;
 public static final int BPV_ERRD_SECS_PRIMARY    = 10;
 
 public static final int BPV_ERRORS_SECONDARY     = 11;
 public static final int BPV_ERROR_RATE_SECONDARY = 12;
 public static final int BPV_ERRD_SECS_SECONDARY  = 13;
 
 public static final int FRAME_ERRORS_PRIMARY = 14;
 public static final int FRAME_ERROR_RATE_PRIMARY = 15;
 public static final int FRAME_ERRD_SECS_PRIMARY = 16;
 
 public static final int FRAME_ERRORS_SECONDARY = 17;
 public static final int FRAME_ERROR_RATE_SECONDARY = 18;
 public static final int FRAME_ERRD_SECS_SECONDARY = 19;
 
 public static final int CRC_ERRORS_PRIMARY = 20;
 public static final int CRC_ERROR_RATE_PRIMARY = 21;
 public static final int CRC_ERRD_SECS_PRIMARY = 22;
 
 public static final int CRC_ERRORS_SECONDARY = 23;
 public static final int CRC_ERROR_RATE_SECONDARY = 24;
 public static final int CRC_ERRD_SECS_SECONDARY = 25;
 
 public static final int SIGNAL_LOSS_PRIMARY = 26;
 public static final int FRAME_SYNC_LOSS_PRIMARY = 27;
 /**
  * This slot still has an index and unpack still reads it, so the stream layout and every index
  * after it stay in place.
  */
 public static final int PATTERN_LOSS_PRIMARY_REALLY_DOESNT_EXIST = 28; // There is no pattern loss on T1
 
 public static final int ALL_ONES_PRIMARY = 29;
 public static final int EXCESS_ZEROS_PRIMARY = 30;
 public static final int YELLOW_ALARM_PRIMARY = 31;
 
 public static final int SIGNAL_LOSS_SECONDARY = 32;
 public static final int FRAME_SYNC_LOSS_SECONDARY = 33;
 public static final int PATTERN_LOSS_SECONDARY_REALLY_DOESNT_EXIST = 34; // There is no pattern loss on T1
 
 public static final int ALL_ONES_SECONDARY = 35;
 public static final int EXCESS_ZEROS_SECONDARY = 36;
 public static final int YELLOW_ALARM_SECONDARY = 37;
 
 /**
  * Indices 38 to 49 are integer counts of error-free, errored, severely errored, available and
  * unavailable seconds and of degraded minutes, six per line.
  */
 public static final int ERR_FREE_PRIMARY  = 38;
 public static final int ERRORED_PRIMARY  = 39;
 public static final int SEVERELY_ERRORRED_PRIMARY  = 40;
 public static final int AVAILABLE_PRIMARY  = 41;
 public static final int UNAVAILABLE_PRIMARY  = 42;
 public static final int DEGRADED_MIN_PRIMARY  = 43;
 
 public static final int ERR_FREE_SECONDARY = 44;
 public static final int ERRORED_SECONDARY = 45;
 public static final int SEVERELY_ERRORRED_SECONDARY = 46;
 public static final int AVAILABLE_SECONDARY = 47;
 public static final int UNAVAILABLE_SECONDARY = 48;
 public static final int DEGRADED_MIN_SECONDARY = 49;
 
 public static final int CLOCK_SLIPS = 50;
 public static final int SLIP_RATE = 51;
 public static final int PEAK_POS_WANDER = 52;
 public static final int PEAK_NEG_WANDER = 53;
 
 public static final int POS_FRAME_SLIP = 54;
 public static final int NEG_FRAME_SLIP = 55;
 
 public static final int BIT_ERRORS = 56;
 public static final int BIT_ERROR_RATE = 57;
 public static final int BIT_ERROR_SECS = 58;
 
 public static final int PATTERN_SYNC_LOSS = 59;
 public static final int TEST_PATTERN = 60;
 public static final int TEST_DATA_RATE = 61;
 
  /**
   * Indices 62 to 73 are FloatReading percentages, six per line, in the same order as the counts
   * at 38 to 49.
   */
  public static final int PERCENT_ERROR_FREE_SECONDS_PRIMARY = 62;
  public static final int PERCENT_ERRORED_SECONDS_PRIMARY = 63;
  public static final int PERCENT_SEVERELY_ERRORED_SECONDS_PRIMARY = 64;
  public static final int PERCENT_AVAILABLE_SECONDS_PRIMARY = 65;
  public static final int PERCENT_UNAVAILABLE_SECONDS_PRIMARY = 66;
  public static final int PERCENT_DEGRADED_MINUTES_PRIMARY = 67;
  
  public static final int PERCENT_ERROR_FREE_SECONDS_SECONDARY = 68;
  public static final int PERCENT_ERRORED_SECONDS_SECONDARY = 69;
  public static final int PERCENT_SEVERELY_ERRORED_SECONDS_SECONDARY = 70;
  public static final int PERCENT_AVAILABLE_SECONDS_SECONDARY = 71;
  public static final int PERCENT_UNAVAILABLE_SECONDS_SECONDARY = 72;
  public static final int PERCENT_DEGRADED_MINUTES_SECONDARY = 73;
 
 /**
  * Delay slots 74 to 77: the unit-interval value is an IntegerReading and the other three are
  * FloatReading. The kilometre delay is not among them because it is computed and sits at the very
  * end.
  */
 public static final int DELAY_UNIT_INTERVAL = 74;
 public static final int DELAY_MICROSECONDS = 75;
 public static final int DELAY_KILO_FETT = 76;
 public static final int DELAY_MILES = 77;
 
 /**
  * The 24 signaling-bit readings occupy indices 78 to 101, so sigBits entry n is at SIG_BITS_START
  * plus n; for example, sigBits[23] is at 101.
  */
 public static final int SIG_BITS_START = 78;
 public static final int SIG_BITS_COUNT = 24;
 
 /**
  * Derived from the signaling block: 78 plus 24 gives 102, the slot right after the last signaling
  * reading. The literal 78 here must stay equal to SIG_BITS_START.
  */
 public static final int LOOP_STATE = (78 + SIG_BITS_COUNT); // 102;
 /**
  * Index 103, the final slot and the one that NUM_COMPUTED_READINGS keeps unpack from reading.
  */
 public static final int DELAY_KILOMETERS = (LOOP_STATE + 1); // 103;
  
 /**
  * The four indicator words are BitFieldReading objects, and the ALARM_, STATUS_, ERROR_ and MISC_
  * constants below name their individual bits.
  */
 private BitFieldReading currentAlarmIndicators = new BitFieldReading();
 private BitFieldReading currentStatusIndicators = new BitFieldReading();
 private BitFieldReading currentErrorIndicators = new BitFieldReading();
 private BitFieldReading miscellaneousIndicators = new BitFieldReading();

 private IntegerReading receivedLevelPeaktoPeak = new IntegerReading();
 private IntegerReading receivedLeveldBdsx = new IntegerReading();
 private IntegerReading receivedFrequencyInHx = new IntegerReading();

 private IntegerReading elapsedTime = new IntegerReading();

 private IntegerReading bPVErrCount1 = new IntegerReading();
 private DoubleReading bPVErrRate1 = new DoubleReading();
 private IntegerReading bPVErrSeconds1 = new IntegerReading();

 private IntegerReading bPVErrCount2 = new IntegerReading();
 private DoubleReading bPVErrRate2 = new DoubleReading();
 private IntegerReading bPVErrSeconds2 = new IntegerReading();
 
 private IntegerReading frameErrCount1 = new IntegerReading();
 private DoubleReading frameErr1 = new DoubleReading();
 private IntegerReading frameErrSec1 = new IntegerReading();
 
 private IntegerReading frameErrCount2 = new IntegerReading();
 private DoubleReading frameErr2 = new DoubleReading();
 private IntegerReading frameErrSec2 = new IntegerReading();
 
 private IntegerReading cRCErrCount1 = new IntegerReading();
 private DoubleReading cRCErr1 = new DoubleReading();
 private IntegerReading cRCErrSeconds1 = new IntegerReading();
 
 private IntegerReading cRCErrCount2 = new IntegerReading();
 private DoubleReading cRCErr2 = new DoubleReading();
 private IntegerReading cRCErrSeconds2 = new IntegerReading();

 private IntegerReading signalLoss1 = new IntegerReading();
 private IntegerReading frameSyncLoss1 = new IntegerReading();
 /**
  * Still a real reading with its own array slot; its getter and setter read and write it like any
  * other.
  */
 private IntegerReading patternLoss1IsAlways0 = new IntegerReading();
 private IntegerReading allOnes1 = new IntegerReading();
 private IntegerReading excessZeros1 = new IntegerReading();
 private IntegerReading yellow1 = new IntegerReading();

 private IntegerReading signalLoss2 = new IntegerReading();
 private IntegerReading frameSyncLoss2 = new IntegerReading();
 private IntegerReading patternLoss2IsAlways0 = new IntegerReading();
 private IntegerReading allOnes2 = new IntegerReading();
 private IntegerReading excessZeros2 = new IntegerReading();
 private IntegerReading yellow2 = new IntegerReading();
 
 private IntegerReading errFree1 = new IntegerReading();
 private IntegerReading errored1 = new IntegerReading();
 private IntegerReading severelyErrored1 = new IntegerReading();
 private IntegerReading available1 = new IntegerReading();
 private IntegerReading unavailable1 = new IntegerReading();
 private IntegerReading degradedMin1 = new IntegerReading();

 private IntegerReading errFree2 = new IntegerReading();
 private IntegerReading errored2 = new IntegerReading();
 private IntegerReading severelyErrored2 = new IntegerReading();
 private IntegerReading available2 = new IntegerReading();
 private IntegerReading unavailable2 = new IntegerReading();
 private IntegerReading degradedMin2 = new IntegerReading();

 private IntegerReading clockSlips = new IntegerReading();
 private DoubleReading clockSlipRate = new DoubleReading();
 private IntegerReading peakPosWander = new IntegerReading();
 private IntegerReading peakNegWander = new IntegerReading();
 private IntegerReading plusFrameSlips = new IntegerReading();
 private IntegerReading minusFrameSlips = new IntegerReading();

 private IntegerReading bitErrors = new IntegerReading();
 private DoubleReading bitErrorRate = new DoubleReading();
 private IntegerReading bitErroredSec = new IntegerReading();
 private IntegerReading patternSyncLoss = new IntegerReading();
 private IntegerReading testPattern = new IntegerReading();
 private IntegerReading testDataRate = new IntegerReading();
 
 private FloatReading percentErrorFreeSecondsPrimary = new FloatReading();
 private FloatReading percentErroredSecondsPrimary = new FloatReading();
 private FloatReading percentSeverelyErroredFreeSecondsPrimary = new FloatReading();
 private FloatReading percentAvailableSecondsPrimary = new FloatReading();
 private FloatReading percentUnAvailableSeconds = new FloatReading();
 private FloatReading percentDegradedMinutesPrimary = new FloatReading();
 
 private FloatReading percentErrorFreeSecondsSecondary = new FloatReading();
 private FloatReading percentErroredSecondsSecondary = new FloatReading();
 private FloatReading percentSeverelyErroredFreeSecondsSecondary = new FloatReading();
 private FloatReading percentAvailableSecondsSecondary = new FloatReading();
 private FloatReading percentUnAvailableSecondsSecondary = new FloatReading();
 private FloatReading percentDegradedMinutesSecondary = new FloatReading();
 
 private IntegerReading delayUnitInterval = new IntegerReading();
 private FloatReading delayMicroseconds = new FloatReading();
 private FloatReading delayKiloFeet = new FloatReading();
 private FloatReading delayMiles = new FloatReading();
 
 /**
  * Filled only by setDelayKilometers, called from unpack or from setDelayMiles, and never read
  * from the stream.
  */
 private DoubleReading delayKilometers = new DoubleReading();

 /**
  * Holds 24 nulls until the constructor fills it. The readings array copies the element
  * references, so the elements must exist before that array is built.
  */
 private BitFieldReading sigBits[] = new BitFieldReading[SIG_BITS_COUNT];
 /**
  * Created in the constructor rather than here, after the field initializers run and before
  * readings is assembled.
  */
 private IntegerReading loopState;
  
 /**
  * The ordered list that unpack walks. Its positions are the index constants above, and it has 104
  * entries, 0 through 103.
  */
 private Reading[] readings;

 // Bit positions within the current alarm indicators
 public static final int ALARM_LINE1_LOSS_OF_SIGNAL = 0;
 /**
  * Alarm bits are grouped by line and by current versus history. LINE2 bits sit 8 above their
  * LINE1 counterparts, and each history bit sits 16 above its current bit. Positions 6, 7, 14, 15,
  * 22 and 23 are not named.
  */
 public static final int ALARM_LINE1_LOSS_OF_FRAME = 1;
 public static final int ALARM_LINE1_EXCESS_ZEROS = 2;
 public static final int ALARM_LINE1_ALL_ONES = 3;
 public static final int ALARM_LINE1_YELLOW_ALARM = 4;
 public static final int ALARM_LINE1_IDLE = 5;
 public static final int ALARM_LINE2_LOSS_OF_SIGNAL = 8;
 public static final int ALARM_LINE2_LOSS_OF_FRAME = 9;
 public static final int ALARM_LINE2_EXCESS_ZEROS = 10;
 public static final int ALARM_LINE2_ALL_ONES = 11;
 public static final int ALARM_LINE2_YELLOW_ALARM = 12;
 public static final int ALARM_LINE2_IDLE = 13;
 public static final int ALARM_LINE1_LOSS_OF_SIGNAL_HISTORY = 16;
 public static final int ALARM_LINE1_LOSS_OF_FRAME_HISTORY = 17;
 public static final int ALARM_LINE1_EXCESS_ZEROS_HISTORY = 18;
 public static final int ALARM_LINE1_ALL_ONES_HISTORY = 19;
 public static final int ALARM_LINE1_YELLOW_ALARM_HISTORY = 20;
 public static final int ALARM_LINE1_IDLE_HISTORY = 21;
 public static final int ALARM_LINE2_LOSS_OF_SIGNAL_HISTORY = 24;
 public static final int ALARM_LINE2_LOSS_OF_FRAME_HISTORY = 25;
 public static final int ALARM_LINE2_EXCESS_ZEROS_HISTORY = 26;
 public static final int ALARM_LINE2_ALL_ONES_HISTORY = 27;
 public static final int ALARM_LINE2_YELLOW_ALARM_HISTORY = 28;
 public static final int ALARM_LINE2_IDLE_HISTORY = 29;

 // Bit positions within the current status indicators
 public static final int STATUS_LINE1_PULSES = 0;
 /**
  * Status bits are packed without gaps: six per line for the current state at 0 to 11, then the
  * same twelve as history at 12 to 23. A history bit is therefore its current bit plus 12.
  */
 public static final int STATUS_LINE1_B8ZS = 1;
 public static final int STATUS_LINE1_FRAME_SYNC = 2;
 public static final int STATUS_LINE1_ALARMS = 3;
 public static final int STATUS_LINE1_ERRORS = 4;
 public static final int STATUS_LINE1_AIS = 5;
 public static final int STATUS_LINE2_PULSES = 6;
 public static final int STATUS_LINE2_B8ZS = 7;
 public static final int STATUS_LINE2_FRAME_SYNC = 8;
 public static final int STATUS_LINE2_ALARMS = 9;
 public static final int STATUS_LINE2_ERRORS = 10;
 public static final int STATUS_LINE2_AIS = 11;
 public static final int STATUS_LINE1_PULSES_HISTORY = 12;
 public static final int STATUS_LINE1_B8ZS_HISTORY = 13;
 public static final int STATUS_LINE1_FRAME_SYNC_HISTORY = 14;
 public static final int STATUS_LINE1_ALARMS_HISTORY = 15;
 public static final int STATUS_LINE1_ERRORS_HISTORY = 16;
 public static final int STATUS_LINE1_AIS_HISTORY = 17;
 public static final int STATUS_LINE2_PULSES_HISTORY = 18;
 public static final int STATUS_LINE2_B8ZS_HISTORY = 19;
 public static final int STATUS_LINE2_FRAME_SYNC_HISTORY = 20;
 public static final int STATUS_LINE2_ALARMS_HISTORY = 21;
 public static final int STATUS_LINE2_ERRORS_HISTORY = 22;
 public static final int STATUS_LINE2_AIS_HISTORY = 23;

 // Bit positions within the current error indicators
 public static final int ERROR_LINE1_BPV = 0;
 /**
  * Error bits use four per line: current LINE1 at 0 to 3, current LINE2 at 4 to 7, and history
  * copies 8 higher. For example, ERROR_LINE2_CRC is 6 and its history bit is 14.
  */
 public static final int ERROR_LINE1_FRAME = 1;
 public static final int ERROR_LINE1_CRC = 2;
 public static final int ERROR_LINE1_PATTERN_ERRORS = 3;
 public static final int ERROR_LINE2_BPV = 4;
 public static final int ERROR_LINE2_FRAME = 5;
 public static final int ERROR_LINE2_CRC = 6;
 public static final int ERROR_LINE2_PATTERN_ERRORS = 7;
 public static final int ERROR_LINE1_BPV_HISTORY = 8;
 public static final int ERROR_LINE1_FRAME_HISTORY = 9;
 public static final int ERROR_LINE1_CRC_HISTORY = 10;
 public static final int ERROR_LINE1_PATTERN_ERRORS_HISTORY = 11;
 public static final int ERROR_LINE2_BPV_HISTORY = 12;
 public static final int ERROR_LINE2_FRAME_HISTORY = 13;
 public static final int ERROR_LINE2_CRC_HISTORY = 14;
 public static final int ERROR_LINE2_PATTERN_ERRORS_HISTORY = 15;

 // Bit positions within the miscellaneous indicators
 public static final int MISC_RUNNING = 0;
 /**
  * Miscellaneous bits 0 to 15 are all named. Bits 13 to 15 are the ones returned by getRomTestBit,
  * getRamTestBit and getSelfTestBit.
  */
 public static final int MISC_ALARM_ERROR_INJECTION = 1;
 public static final int MISC_ALARM_PATTERN_SYNC = 2;
 public static final int MISC_ALARM_PATTERN_ERRORS = 3;
 public static final int MISC_ALARM_LOOPBACK_INDICATOR = 4;
 public static final int MISC_PATTERN_ERRORS = 5;
 public static final int MISC_CLOCK_FRAME_SLIPS = 6;
 public static final int MISC_LINE1_ERRORS = 7;
 public static final int MISC_LINE1_ALARMS = 8;
 public static final int MISC_LINE2_ERRORS = 9;
 public static final int MISC_LINE2_ALARMS = 10;
 public static final int MISC_COMMAND_ERROR = 11;
 public static final int MISC_POWER_UP_TESET = 12;
 public static final int MISC_ROM_TEST_FAIL = 13;
 public static final int MISC_RAM_TEST_FAIL = 14;
 public static final int MISC_SELF_TEST_FAIL = 15;

 // Bit positions within each signaling bits reading
 public static final int SIG_BIT_A = 3;
 /**
  * A takes the highest of the four positions, 3, and D the lowest, 0; each sigBits entry is tested
  * with these through its own BitFieldReading.
  */
 public static final int SIG_BIT_B = 2;
 public static final int SIG_BIT_C = 1;
 public static final int SIG_BIT_D = 0;
 
 /**
  * Builds the sigBits elements and loopState before assembling readings, because the array
  * initializer stores whatever references those variables hold at that moment. A null captured
  * here would make unpack fail on that slot. Every other reading already exists, since field
  * initializers run before the constructor body.
  */
 public T1Measurement() {
	for (int i = 0; i < sigBits.length; i++) {
		sigBits [i] = new BitFieldReading();
	}
	
	this.loopState = new IntegerReading();

	// The order of this list is the wire order for unpack and must match the index constants. For
	// example, receivedLevelPeaktoPeak is entry 4, and delayKilometers, the only computed entry,
	// must stay last.
	this.readings = new Reading[] { currentAlarmIndicators,
					currentStatusIndicators,
					currentErrorIndicators,
					miscellaneousIndicators,
					receivedLevelPeaktoPeak,
					receivedLeveldBdsx,
					receivedFrequencyInHx,
					elapsedTime,
					bPVErrCount1,
					bPVErrRate1,
					bPVErrSeconds1,
					 
					bPVErrCount2,
					bPVErrRate2,
					bPVErrSeconds2,
					 
					frameErrCount1,
					frameErr1,
					frameErrSec1,
					 
					frameErrCount2,
					frameErr2,
					frameErrSec2,
					 
					cRCErrCount1,
					cRCErr1,
					cRCErrSeconds1,
					 
					cRCErrCount2,
					cRCErr2,
					cRCErrSeconds2,

					signalLoss1,
					frameSyncLoss1,
					patternLoss1IsAlways0,
					allOnes1,
					excessZeros1,
					yellow1,
					 
					signalLoss2,
					frameSyncLoss2,
					patternLoss2IsAlways0,
					allOnes2,
					excessZeros2,
					yellow2,

					errFree1,
					 errored1,
					 severelyErrored1,
					 available1,
					 unavailable1,
					 degradedMin1,

					errFree2,
					 errored2,
					 severelyErrored2,
					 available2,
					 unavailable2,
					 degradedMin2,

 					clockSlips,
 					clockSlipRate,
 					peakPosWander,
 					peakNegWander,
 					plusFrameSlips,
 					minusFrameSlips,
 					 
 					bitErrors,
 					bitErrorRate,
 					bitErroredSec,
 					patternSyncLoss,
 					testPattern,
 					testDataRate,
 					 
 					percentErrorFreeSecondsPrimary,
 					percentErroredSecondsPrimary,
 					percentSeverelyErroredFreeSecondsPrimary,
 					percentAvailableSecondsPrimary,
 					percentUnAvailableSeconds,
 					percentDegradedMinutesPrimary,

 					percentErrorFreeSecondsSecondary,
 					percentErroredSecondsSecondary,
 					percentSeverelyErroredFreeSecondsSecondary,
 					percentAvailableSecondsSecondary,
 					percentUnAvailableSecondsSecondary,
 					percentDegradedMinutesSecondary,
 					 
 					delayUnitInterval,
 					delayMicroseconds,
 					delayKiloFeet,
 					delayMiles, 
 					 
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
 					loopState, 
 					delayKilometers		};

 }
 
 /**
  * Returns the object's own array, not a copy. Changes to its elements change this measurement and
  * stay with it if it is recycled.
  */
 public Reading[] getReadings() { return readings; }

 /**
  * Decodes one measurement: each reading, in array order, consumes its own bytes from input, so
  * the stream must hold entries 0 to 102 in exactly that sequence. An IOException from any reading
  * propagates out, and the partly filled instance obtained from create is then neither returned
  * nor recycled.
  */
 public static T1Measurement unpack(DataInput input) throws IOException {
	 T1Measurement m = T1Measurement.create();
	 Reading[] r = m.getReadings();
	 // With 104 entries and one computed reading, this loop reads indices 0 through 102 and stops
	 // before delayKilometers.
	 for (int i = 0; i < r.length - T1Measurement.NUM_COMPUTED_READINGS; i++) {
		r[i].unpack(input);
	 }
	 // Runs after the loop because it needs delayMiles, index 77, to be decoded already.
	 m.setDelayKilometers();
	 
	 return m;
 }
 
 /**
  * Treats a miles value of -1 as meaning no delay and stores -1 kilometres for it; any other value
  * is scaled by convertMilesToKilometers. The float is compared within a tolerance of 0.00001
  * instead of by exact equality. Example: 10 miles gives 16.1 kilometres, while -1 stays -1.
  */
 void setDelayKilometers() {
	 double km = -1;
	 double EPSILON = 0.00001;
	 if (Math.abs(this.delayMiles.floatValue() - -1) > EPSILON) {
		 km = convertMilesToKilometers(this.delayMiles.floatValue());
	 }
	 // A value is stored on every call, so a recycled instance never keeps the previous
	 // measurement's kilometres.
	 this.delayKilometers.setValue(km);
 }
 
 /**
  * Multiplies by 1.61 in double arithmetic after the float argument is widened; 2.5 miles gives
  * about 4.025.
  */
 private static double convertMilesToKilometers(float miles) {
	 return 1.61 * miles;
 }

 /**
  * Reuses a pooled instance when dequeue returns one and otherwise constructs a new object. A
  * reused instance comes back with the values it held when recycled, and unpack then overwrites
  * them.
  */
 static T1Measurement create() {
  T1Measurement m = (T1Measurement)pool.dequeue();
  if (m == null)
   return new T1Measurement();
  return m;
 }

 /**
  * Puts this instance back in the shared pool. The caller must stop using it afterwards, because a
  * later create may hand the same object to another caller, whose unpack will overwrite its
  * readings.
  */
 public void recycle() { pool.enqueue(this); }

 /**
  * Returns the whole alarm word as an int; a single flag is read with getCurrentAlarmIndicator and
  * an ALARM_ constant.
  */
 int getCurrentAlarmIndicators() { return this.currentAlarmIndicators.intValue(); }
 /**
  * Changes only the named bit of the alarm word and leaves the other bits as they are.
  */
 public void setCurrentAlarmIndicator(int bit, boolean bitValue) {
	 this.currentAlarmIndicators.setBitValue(bit, bitValue);
 }
 
/**
 * Replaces every bit of the alarm word at once with val, unlike setCurrentAlarmIndicator, which
 * changes a single bit.
 */
void setCurrentAlarmIndicators(int val) {
   this.currentAlarmIndicators.setValue(val);		
}
 
 int getCurrentStatusIndicators() { return this.currentStatusIndicators.intValue(); }
 /**
  * Replaces the whole status word; use setCurrentStatusIndicator to change a single STATUS_ bit.
  */
 void setCurrentStatusIndicators(int val) {	
   this.currentStatusIndicators.setValue(val);
 }
 
 int getCurrentErrorIndicators() { return this.currentErrorIndicators.intValue(); }
void setCurrentErrorIndicators(int val) {
   this.currentErrorIndicators.setValue(val);
}

/**
 * Two views of the same reading: its int value, or the BitFieldReading object itself. The object
 * is shared, so changes made through it change this measurement.
 */
int getMiscellaneousIndicatorsIntValue() { return this.miscellaneousIndicators.intValue(); }

BitFieldReading getMiscellaneousIndicators() { return this.miscellaneousIndicators; }
void setMiscellaneousIndicators(int val) {
	this.miscellaneousIndicators.setValue(val);
}

 public int getReceivedLevelPeaktoPeak() { return this.receivedLevelPeaktoPeak.intValue(); }
 public int getReceivedLeveldBdsx() { return this.receivedLeveldBdsx.intValue(); }
 public int getReceivedFrequencyInHx() { return this.receivedFrequencyInHx.intValue(); };

 public int getElapsedTime() { return this.elapsedTime.intValue(); }

 public int getbPVErrCount1() { return this.bPVErrCount1.intValue(); }
 public double getbPVErrRate1() { return this.bPVErrRate1.doubleValue(); }
 public int getbPVErrSeconds1() { return this.bPVErrSeconds1.intValue(); }

 public int getbPVErrCount2() { return this.bPVErrCount2.intValue(); }
 public double getbPVErrRate2() { return this.bPVErrRate2.doubleValue(); }
 public int getbPVErrSeconds2() { return this.bPVErrSeconds2.intValue(); }
 
 public int getFrameErrCount1() { return this.frameErrCount1.intValue(); }
 public double getFrameErr1() { return this.frameErr1.doubleValue(); }
 public int getFrameErrSec1() { return this.frameErrSec1.intValue(); }
 
 public int getFrameErrCount2() { return this.frameErrCount2.intValue(); }
 public double getFrameErr2() { return this.frameErr2.doubleValue(); }
 public int getFrameErrSec2() { return this.frameErrSec2.intValue(); }
 
 public int getcRCErrCount1() { return this.cRCErrCount1.intValue(); }
 public double getcRCErr1() { return this.cRCErr1.doubleValue(); }
 public int getcRCErrSeconds1() { return this.cRCErrSeconds1.intValue(); }
 
 public int getcRCErrCount2() { return this.cRCErrCount2.intValue(); }
 public double getcRCErr2() { return this.cRCErr2.doubleValue(); }
 public int getcRCErrSeconds2() { return this.cRCErrSeconds2.intValue(); }

 public int getSignalLoss1() { return this.signalLoss1.intValue(); }
 public int getFrameSyncLoss1() { return this.frameSyncLoss1.intValue(); }
 /**
  * Returns whatever unpack or setPatternLoss1 last stored in the primary pattern-loss slot.
  */
 public int getPatternLoss1() { return this.patternLoss1IsAlways0.intValue(); }
 public int getAllOnes1() { return this.allOnes1.intValue(); }
 public int getExcessZeros1() { return this.excessZeros1.intValue(); }
 public int getYellow1() { return this.yellow1.intValue(); }

 public int getSignalLoss2() { return this.signalLoss2.intValue(); }
 public int getFrameSyncLoss2() { return this.frameSyncLoss2.intValue(); }
 public int getPatternLoss2() { return this.patternLoss2IsAlways0.intValue(); }
 public int getAllOnes2() { return this.allOnes2.intValue(); }
 public int getExcessZeros2() { return this.excessZeros2.intValue(); }
 public int getYellow2() { return this.yellow2.intValue(); }
 
 public int getErrFree1() { return this.errFree1.intValue(); }
 public int getErrored1() { return this.errored1.intValue(); }
 public int getSeverelyErrored1() { return this.severelyErrored1.intValue(); }
 public int getAvailable1() { return this.available1.intValue(); }
 public int getUnavailable1() { return this.unavailable1.intValue(); }
 public int getDegradedMin1() { return this.degradedMin1.intValue(); }
 
 public int getErrFree2() { return this.errFree2.intValue(); }
 public int getErrored2() { return this.errored2.intValue(); }
 public int getSeverelyErrored2() { return this.severelyErrored2.intValue(); }
 public int getAvailable2() { return this.available2.intValue(); }
 public int getUnavailable2() { return this.unavailable2.intValue(); }
 public int getDegradedMin2() { return this.degradedMin2.intValue(); }
  
 public int getClockSlips() { return this.clockSlips.intValue(); }
 public double getClockSlipRate() { return this.clockSlipRate.doubleValue(); }
 public int getPeakPosWander() { return this.peakPosWander.intValue(); }
 
 public int getPeakNegWander() { return this.peakNegWander.intValue(); }
 public int getPlusFrameSlips() { return this.plusFrameSlips.intValue(); }
 public int getMinusFrameSlips() { return this.minusFrameSlips.intValue(); }
  
 public int getBitErrors() { return this.bitErrors.intValue(); }
 public double getBitErrorRate() { return this.bitErrorRate.doubleValue(); }
 public int getBitErroredSec() { return this.bitErroredSec.intValue(); }
 public int getPatternSyncLoss() { return this.patternSyncLoss.intValue(); }
 public int getTestPattern() { return this.testPattern.intValue(); }
 public int getTestDataRate() { return this.testDataRate.intValue(); }
  
 
 public float getPercentErrorFreeSecondsPrimary() { return this.percentErrorFreeSecondsPrimary.floatValue(); }
 public float getPercentErroredSecondsPrimary() { return this.percentErroredSecondsPrimary.floatValue(); }
 public float getPercentSeverelyErroredFreeSecondsPrimary() {return this.percentSeverelyErroredFreeSecondsPrimary.floatValue(); }
 public float getPercentAvailableSecondsPrimary() { return this.percentAvailableSecondsPrimary.floatValue(); }
 /**
  * Pairs with setPercentUnAvailableSecondsPrimary; both use the primary unavailable-seconds field
  * at index 66.
  */
 public float getPercentUnAvailableSeconds() { return this.percentUnAvailableSeconds.floatValue(); }
 public float getPercentDegradedMinutesPrimary() { return this.percentDegradedMinutesPrimary.floatValue(); }
 
 public float getPercentErrorFreeSecondsSecondary() { return this.percentErrorFreeSecondsSecondary.floatValue(); }
 public float getPercentErroredSecondsSecondary() { return this.percentErroredSecondsSecondary.floatValue(); }
 public float getPercentSeverelyErroredFreeSecondsSecondary() {return this.percentSeverelyErroredFreeSecondsSecondary.floatValue(); }
 public float getPercentAvailableSecondsSecondary() { return this.percentAvailableSecondsSecondary.floatValue(); }
 public float getPercentUnAvailableSecondsSecondary() { return this.percentUnAvailableSecondsSecondary.floatValue(); }
 public float getPercentDegradedMinutesSecondary() { return this.percentDegradedMinutesSecondary.floatValue(); }
 
 /**
  * Each takes a bit position from the matching constant group; for example,
  * getCurrentErrorIndicator(ERROR_LINE1_CRC) tests bit 2 of the error word.
  */
 public boolean getCurrentAlarmIndicator(int bit) { return this.currentAlarmIndicators.bitValue(bit); }
 public boolean getCurrentStatusIndicator(int bit) { return this.currentStatusIndicators.bitValue(bit); }
 public boolean getCurrentErrorIndicator(int bit) { return this.currentErrorIndicators.bitValue(bit); }
 /**
  * Reads the miscellaneous word, so it takes any MISC_ constant, not only failure bits.
  */
 public boolean getMiscErrorIndicator(int bit) { return this.miscellaneousIndicators.bitValue(bit); }
 
 public int getDelayUnitInterval() { return this.delayUnitInterval.intValue(); }
 public float getDelayMicroseconds() { return this.delayMicroseconds.floatValue(); }
 /**
  * Returns the same field as getDelayKiloFeet.
  */
 public float getKiloFeet() { return this.delayKiloFeet.floatValue(); }
 public float getDelayMiles() { return this.delayMiles.floatValue(); }
 
 /**
  * Holds -1 when the miles delay was -1 and otherwise 1.61 times the miles delay, as stored by
  * setDelayKilometers.
  */
 public double getDelayKilometers() { return this.delayKilometers.doubleValue(); }
 
 /**
  * Each setter writes only its own reading; setDelayMiles is the only one that also updates a
  * derived value.
  */
 public void setElapsedTime(int val) { this.elapsedTime.setValue(val); }

 public void setbPVErrCount1(int val) { this.bPVErrCount1.setValue(val); }
 public void setbPVErrRate1(double val) { this.bPVErrRate1.setValue(val); }
 public void setbPVErrSeconds1(int val) { this.bPVErrSeconds1.setValue(val); }

 public void setFrameErrCount1(int val) { this.frameErrCount1.setValue(val); }
 public void setFrameErr1(double val) { this.frameErr1.setValue(val); }
 public void setFrameErrSec1(int val) { this.frameErrSec1.setValue(val); }

 public void setReceivedLevelPeaktoPeak(int val) { this.receivedLevelPeaktoPeak.setValue(val); }
 public void setReceivedLeveldBdsx(int val) { this.receivedLeveldBdsx.setValue(val); }
 public void setReceivedFrequencyInHx(int val) { this.receivedFrequencyInHx.setValue(val); }
 
 public void setbPVErrCount2(int val) { this.bPVErrCount2.setValue(val); }
 public void setbPVErrRate2(double val) { this.bPVErrRate2.setValue(val); }
 public void setbPVErrSeconds2(int val) { this.bPVErrSeconds2.setValue(val); }
 
 public void setFrameErrCount2(int val) { this.frameErrCount2.setValue(val); }
 public void setFrameErr2(double val) { this.frameErr2.setValue(val); }
 public void setFrameErrSec2(int val) { this.frameErrSec2.setValue(val); }
 
 public void setcRCErrCount1(int val) { this.cRCErrCount1.setValue(val); }
 public void setcRCErr1(double val) { this.cRCErr1.setValue(val); }
 public void setcRCErrSeconds1(int val) { this.cRCErrSeconds1.setValue(val); }
 
 public void setcRCErrCount2(int val) { this.cRCErrCount2.setValue(val); }
 public void setcRCErr2(double val) { this.cRCErr2.setValue(val); }
 public void setcRCErrSeconds2(int val) { this.cRCErrSeconds2.setValue(val); }

 public void setSignalLoss1(int val) { this.signalLoss1.setValue(val); }
 public void setFrameSyncLoss1(int val) { this.frameSyncLoss1.setValue(val); }
 public void setPatternLoss1(int val) { this.patternLoss1IsAlways0.setValue(val); }
 public void setAllOnes1(int val) { this.allOnes1.setValue(val); }
 public void setExcessZeros1(int val) { this.excessZeros1.setValue(val); }
 public void setYellow1(int val) { this.yellow1.setValue(val); }

 public void setSignalLoss2(int val) { this.signalLoss2.setValue(val); }
 public void setFrameSyncLoss2(int val) { this.frameSyncLoss2.setValue(val); }
 public void setPatternLoss2(int val) { this.patternLoss2IsAlways0.setValue(val); }
 public void setAllOnes2(int val) { this.allOnes2.setValue(val); }
 public void setExcessZeros2(int val) { this.excessZeros2.setValue(val); }
 public void setYellow2(int val) { this.yellow2.setValue(val); }
 
 public void setErrFree1(int val) { this.errFree1.setValue(val); }
 public void setErrored1(int val) { this.errored1.setValue(val); }
 public void setSeverelyErrored1(int val) { this.severelyErrored1.setValue(val); }
 public void setAvailable1(int val) { this.available1.setValue(val); }
 public void setUnavailable1(int val) { this.unavailable1.setValue(val); }
 public void setDegradedMin1(int val) { this.degradedMin1.setValue(val); }
 
 public void setErrFree2(int val) { this.errFree2.setValue(val); }
 public void setErrored2(int val) { this.errored2.setValue(val); }
 public void setSeverelyErrored2(int val) { this.severelyErrored2.setValue(val); }
 public void setAvailable2(int val) { this.available2.setValue(val); }
 public void setUnavailable2(int val) { this.unavailable2.setValue(val); }
 public void setDegradedMin2(int val) { this.degradedMin2.setValue(val); }

 public void setClockSlips(int val) { this.clockSlips.setValue(val); }
 public void setClockSlipRate(double val) { this.clockSlipRate.setValue(val); }
 public void setPeakPosWander(int val) { this.peakPosWander.setValue(val); }
 public void setPeakNegWander(int val) { this.peakNegWander.setValue(val); }
 public void setPlusFrameSlips(int val) { this.plusFrameSlips.setValue(val); }
 public void setMinusFrameSlips(int val) { this.minusFrameSlips.setValue(val); }

 public void setBitErrors(int val) { this.bitErrors.setValue(val); }
 public void setBitErrorRate(double val) { this.bitErrorRate.setValue(val); }
 public void setBitErroredSec(int val) { this.bitErroredSec.setValue(val); }
 public void setPatternSyncLoss(int val) { this.patternSyncLoss.setValue(val); }
 public void setTestPattern(int val) { this.testPattern.setValue(val); }
 public void setTestDataRate(int val) { this.testDataRate.setValue(val); }
 
 public void setPercentErrorFreeSecondsPrimary(float val) { this.percentErrorFreeSecondsPrimary.setValue(val); }
 public void setPercentErroredSecondsPrimary(float val) { this.percentErroredSecondsPrimary.setValue(val); }
 public void setPercentSeverelyErroredFreeSecondsPrimary(float val) {this.percentSeverelyErroredFreeSecondsPrimary.setValue(val); }
 public void setPercentAvailableSecondsPrimary(float val) { this.percentAvailableSecondsPrimary.setValue(val); }
 /**
  * Writes the field that getPercentUnAvailableSeconds reads.
  */
 public void setPercentUnAvailableSecondsPrimary(float val) { this.percentUnAvailableSeconds.setValue(val); }
 public void setPercentDegradedMinutesPrimary(float val) { this.percentDegradedMinutesPrimary.setValue(val); }
 
 public void setPercentErrorFreeSecondsSecondary(float val) { this.percentErrorFreeSecondsSecondary.setValue(val); }
 public void setPercentErroredSecondsSecondary(float val) { this.percentErroredSecondsSecondary.setValue(val); }
 public void setPercentSeverelyErroredFreeSecondsSecondary(float val) {this.percentSeverelyErroredFreeSecondsSecondary.setValue(val); }
 public void setPercentAvailableSecondsSecondary(float val) { this.percentAvailableSecondsSecondary.setValue(val); }
 public void setPercentUnAvailableSecondsSecondary(float val) { this.percentUnAvailableSecondsSecondary.setValue(val); }
 public void setPercentDegradedMinutesSecondary(float val) { this.percentDegradedMinutesSecondary.setValue(val); }
 
 public void setDelayUnitInterval(int val) { this.delayUnitInterval.setValue(val); }
 /**
  * Keeps the derived kilometre delay consistent by recomputing delayKilometers right after storing
  * the miles. Setting -1 therefore also resets the kilometres to -1.
  */
 public void setDelayMiles(float val) {
	 this.delayMiles.setValue(val); 
	 setDelayKilometers();
 }
 public void setDelayMicroseconds(float val) { this.delayMicroseconds.setValue(val); }
 public void setDelayKiloFeet(float val) { this.delayKiloFeet.setValue(val); }
 /**
  * Returns the same field as getKiloFeet.
  */
 public float getDelayKiloFeet() { return this.delayKiloFeet.floatValue(); }
 
 /**
  * Changes only the named ERROR_ bit; setCurrentErrorIndicators replaces the whole word.
  */
 public void setCurrentErrorIndicator(int bit, boolean bitValue) {
	 this.currentErrorIndicators.setBitValue(bit, bitValue);
 }
 public void setCurrentStatusIndicator(int bit, boolean bitValue) {
	 // This just sets the bit value.  It doesn't determine semantic meaning.
	 this.currentStatusIndicators.setBitValue(bit, bitValue);
}
 /**
  * Takes a MISC_ bit position and changes only that bit of the miscellaneous word.
  */
 public void setMiscIndicator(int bit, boolean bitValue) {
	 this.miscellaneousIndicators.setBitValue(bit, bitValue);
 }
/**
 * Returns the Text.T1 constant as this measurement's title.
 */
public String getMeasurementTitle() { return Text.T1; }
  
/**
 * The setters below store 0 for down and 1 for up, while unpack stores whatever integer the stream
 * holds at index 102.
 */
public int getLoopState() { return this.loopState.intValue(); }
/**
 * Values that setLoopDown and setLoopUp write into loopState.
 */
private static final int VALUE_LOOP_DOWN = 0;
private static final int VALUE_LOOP_UP	 = 1;
public void setLoopDown()		{ this.loopState.setValue(VALUE_LOOP_DOWN); }
public void setLoopUp()		{ this.loopState.setValue(VALUE_LOOP_UP); }
/**
 * The completed variants store the same values as setLoopDown and setLoopUp, so the reading alone
 * cannot tell a completed loop change from a plain one.
 */
public void setLoopDownCompleted() { setLoopDown(); }
public void setLoopUpCompleted()   { setLoopUp(); }
 
/**
 * Stores 12 in the test-pattern reading through setTestPattern.
 */
protected void setUnknownTestPatttern() { setTestPattern(12); }
/**
 * These return bit positions 13, 14 and 15 of the miscellaneous word, suitable for passing to
 * getMiscErrorIndicator.
 */
protected int getRomTestBit() { return MISC_ROM_TEST_FAIL; }
protected int getRamTestBit() { return MISC_RAM_TEST_FAIL; }
protected int getSelfTestBit() { return MISC_SELF_TEST_FAIL; }
}
