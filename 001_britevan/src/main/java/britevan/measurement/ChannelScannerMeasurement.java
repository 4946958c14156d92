/*
 * Holds one decoded channel-scanner result as a fixed list of readings, filled in order from a
 * DataInput by unpack() and read back through typed getters or index constants. Instances are
 * reused: create() takes one from a shared pool or allocates a new one, unpack() overwrites every
 * reading, and recycle() returns it to the pool, so a caller must stop using an instance once it
 * is recycled. Channel frequencies come either from start frequency and step size or from the
 * frequency list, depending on the scan type.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

public class ChannelScannerMeasurement extends TraceMeasurement {
   private static final long serialVersionUID = -8610619437180698168L;
   /**
    * Shared by all instances; holds recycled measurements for create() to hand out again instead
    * of allocating.
    */
   private static final Queue pool = new Queue(3);

   public static final int SCANTYPE_RANGE = 0;
   public static final int SCANTYPE_LIST  = 1;

   private IntegerReading numChannels = new IntegerReading();
   /**
    * The power and frequency-error traces and the frequency list are sized for 40 entries;
    * numChannels says how many are in use.
    */
   private final IntegerArrayReading channelPowerTrace         = new IntegerArrayReading(40);
   private final IntegerArrayReading channelFreqErrorTrace      = new IntegerArrayReading(40);
   private IntegerReading scanType = new IntegerReading();
   private IntegerReading attenuation = new IntegerReading();
   private IntegerReading channelWidth = new IntegerReading();
   private IntegerReading measurementTime = new IntegerReading();
   private IntegerReading startCenterFreq = new IntegerReading();
   private IntegerReading stepSize = new IntegerReading();
   private IntegerReading rangeChannelCount = new IntegerReading();
   private final IntegerArrayReading frequencyList = new IntegerArrayReading(40);
   private IntegerReading averageType = new IntegerReading();
   private IntegerReading numAverages = new IntegerReading();
   private IntegerReading sensitivity = new IntegerReading();
   private IntegerReading peakPower = new IntegerReading();
   private IntegerReading rangeHold = new IntegerReading();
   private IntegerReading chanCfOffset = new IntegerReading();
   private IntegerReading noiseCorrection  = new IntegerReading();

   /**
    * Static initializers run in source order, so this counter is 0 before the constants below take
    * 0, 1, 2 and so on; it must stay above them.
    */
   private static int readingCount = 0;
   /**
    * Each index names a position in the readings array, so the constants and the array must list
    * readings in the same order; reordering one without the other makes index-based getters return
    * the wrong reading.
    */
   public static final int NUM_CHANNELS                         = readingCount++;
   public static final int CHANNEL_POWER_TRACE                  = readingCount++;
   public static final int CHANNEL_FREQ_ERROR_TRACE             = readingCount++;
   public static final int SCAN_TYPE                            = readingCount++;
   public static final int ATTENUATION                          = readingCount++;
   public static final int CHANNELWIDTH                         = readingCount++;
   public static final int MEASUREMENT_TIME                     = readingCount++;
   public static final int START_CENTER_FREQ                    = readingCount++;
   public static final int STEP_SIZE                            = readingCount++;
   public static final int RANGE_CHANNEL_COUNT                  = readingCount++;
   public static final int FREQUENCY_LIST                       = readingCount++;
   public static final int AVERAGE_TYPE                         = readingCount++;
   public static final int NUM_AVERAGES                         = readingCount++;
   public static final int SENSITIVITY                          = readingCount++;
   public static final int PEAK_POWER                           = readingCount++;
   public static final int RANGE_HOLD                           = readingCount++;
   public static final int CHAN_CF_OFFSET                       = readingCount++;
   public static final int NOISE_CORRECTION                     = readingCount++;

   /**
    * This order is also the order unpack() reads fields from the stream, so it must match the
    * order the sender writes them.
    */
   private Reading[] readings = new Reading[] {
      numChannels,
      channelPowerTrace, channelFreqErrorTrace,
      scanType,
      attenuation,
      channelWidth, measurementTime,
      startCenterFreq,
      stepSize,
      rangeChannelCount,
      frequencyList,
      averageType, numAverages,
      sensitivity, peakPower, rangeHold,
      chanCfOffset, noiseCorrection
   };

   protected ChannelScannerMeasurement() {
   }

   public Reading[] getReadings() {
      return readings;
   }

   public static ChannelScannerMeasurement unpack(DataInput in) throws IOException {
      // A pooled instance keeps its old values until each reading's unpack overwrites them.
      ChannelScannerMeasurement measurement = create();
      Reading data[] = measurement.getReadings();
      for (int i = 0; i < data.length; ++i) {
         data[i].unpack(in);
      }
      return measurement;
   }

   private static ChannelScannerMeasurement create() {
      ChannelScannerMeasurement measurement =
         (ChannelScannerMeasurement) pool.dequeue();
      // An empty pool yields null, so a fresh instance is built.
      if (measurement == null) {
         measurement = new ChannelScannerMeasurement();
      }
      return measurement;
   }

   public void recycle() {
      // A later create() may hand this same instance out again, so references kept after this call
      // can see new data.
      pool.enqueue(this);
   }

   public int[] getTrace()   {
      return channelPowerTrace.getTrace();
   }

   /**
    * The trace length is the channel count, not the 40-entry capacity of the array.
    */
   public int getTraceLength() {
      return numChannels.intValue();
   }

   public int getNumChannels() {
      return numChannels.intValue();
   }

   public int[] getChannelPowerTrace() {
      return channelPowerTrace.getTrace();
   }

   public int[] getChannelFreqErrorTrace() {
      return channelFreqErrorTrace.getTrace();
   }

   public int getScanType() {
      return scanType.intValue();
   }

   public int getAttenuation() {
      return attenuation.intValue();
   }

   public int getChannelWidth() {
      return channelWidth.intValue();
   }

   public int getMeasurementTime() {
      return measurementTime.intValue();
   }

   public int getStartCenterFreq() {
      return startCenterFreq.intValue();
   }

   public int getStepSize() {
      return stepSize.intValue();
   }

   public int getRangeChannelCount() {
      return rangeChannelCount.intValue();
   }

   public int[] getFrequencyList() {
      return frequencyList.getTrace();
   }

   public int getAverageType() {
      return averageType.intValue();
   }

   public int getNumAverages() {
      return numAverages.intValue();
   }

   public IntegerArrayReading getChannelPowerTraceReading() {
      return channelPowerTrace;
   }

   public IntegerArrayReading getChannelFreqErrorTraceReading() {
      return channelFreqErrorTrace;
   }

   public IntegerArrayReading getFrequencyListReading() {
      return frequencyList;
   }

   public long getFrequencyForChannel(int channel) {
      long freq;

      // Range scan: frequency is 100 times (start + step * channel) plus the offset; with start
      // 8500, step 300 and channel 2 this gives 100 * 9100 = 910000 plus chanCfOffset. Channels
      // outside 0 to numChannels-1 are rejected.
      if (getScanType() == SCANTYPE_RANGE) {
         if ( channel < 0 || channel >= getNumChannels()) {
            throw new IndexOutOfBoundsException( "illegal channel " + channel + ", numChannels=" + numChannels);
         }
         freq = (100L * (getStartCenterFreq() + getStepSize() * channel)) + chanCfOffset.longValue();
      } else if (getScanType() == SCANTYPE_LIST) {
         freq = (100L * getFrequencyList()[channel]) + chanCfOffset.longValue();
      } else {
         // Any other scan type value means the reading holds no known mode.
         throw new IllegalStateException("Invalid scanType: " + scanType);
      }

      return freq;
   }

   public long getTraceStartValue() {
      throw new RuntimeException("Not yet implemented");
   }

   public long getTraceStopValue() {
      throw new RuntimeException("Not yet implemented");
   }

   public int getIntegerReadingValue(int idx) {
      return getReadings()[idx].intValue();
   }

   public double getDoubleReadingValue(int idx) {
      throw new RuntimeException("method not implemented yet");
   }

   public float getFloatReadingValue(int idx) {
      throw new RuntimeException("method not implemented yet");
   }

   public int getIntegerArrayReadingValue(int idx, int rel_idx) {
      // idx must name an array reading (power trace, frequency-error trace or frequency list); any
      // other index fails the cast.
      return ((IntegerArrayReading)getReadings()[idx]).getTrace()[rel_idx];
   }

   public long getLongReadingValue(int idx) {
      throw new RuntimeException("method not implemented yet");
   }

   public String getMeasurementTitle() {
      return Text.Channel_Scanner;
   }
   
   public int getSensitivity()   {
      return sensitivity.intValue();
   }
      
   public int getPeakPower()   {
      return peakPower.intValue();
   }
      
   public int getRangeHold()   {
      return rangeHold.intValue();
   }
      
   public int getChanCfOffset()   {
      return chanCfOffset.intValue();
   }
      
   public int getNoiseCorrection()  {
      return noiseCorrection.intValue();
   }
      
}
