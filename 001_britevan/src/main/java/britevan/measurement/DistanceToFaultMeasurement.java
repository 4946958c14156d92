/*
 * Represents one distance-to-fault result: a 256-point trace followed by fifteen boolean and
 * integer readings, which unpack() fills in wire order from a DataInput. Instances come from a
 * small static pool. create() reuses a recycled object or builds a new one, unpack() refills every
 * reading, and recycle() returns the object for reuse. The horizontal axis runs from 0 to the
 * active distance, chosen by the distance/frequency mode, and createFaultFinder() runs peak
 * finding over the inverted trace up to that point. actuatorsMatchCurrentSettings() compares
 * echoed settings with DtfMeasurementSettings, using static counters shared by all instances.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * A Distance to Fault Measurement.
 */

public
class DistanceToFaultMeasurement
extends TraceMeasurement
{

   private static final long serialVersionUID = 345514086632396617L;

   private static final Logger
      logger = LogManager.getLogger(DistanceToFaultMeasurement.class);

   // Pool of recycled measurements
   private static final Queue pool = new Queue(3);

   /**
    * Number of trace points unpacked for each measurement; the generator writes the same count.
    */
   static final int TRACE_LENGTH = 256;
   private IntegerArrayReading trace = new IntegerArrayReading(TRACE_LENGTH);
   private BooleanReading validCalibration = new BooleanReading();
   private IntegerReading mode = new IntegerReading();
   private IntegerReading distance = new IntegerReading();
   private IntegerReading attenuation = new IntegerReading();
   private IntegerReading propVelocity = new IntegerReading();
   private IntegerReading averageType = new IntegerReading();
   private IntegerReading numAverages = new IntegerReading();
   private IntegerReading interferenceMode = new IntegerReading();
   private IntegerReading startFrequency = new IntegerReading();
   private IntegerReading stopFrequency = new IntegerReading();
   private IntegerReading distFreqMode = new IntegerReading();
   private IntegerReading calcDistance = new IntegerReading();
   private IntegerReading calcStartFreq = new IntegerReading();
   private IntegerReading calcStopFreq = new IntegerReading();
   private IntegerReading displayDistance = new IntegerReading();
   /**
    * Static, so every instance shares them: readCount counts unpack() calls and mismatchCount
    * counts consecutive failed setting checks.
    */
   private static int readCount = 0;
   private static int mismatchCount = 0;

   /**
    * Each constant is the position of its reading in the readings array, for use with the indexed
    * getters below.
    */
   public static final int TRACE = 0;
   public static final int VALID_CALIBRATION = 1;
   public static final int MODE = 2;
   public static final int DISTANCE = 3;
   public static final int ATTENUATION = 4;
   public static final int PROP_VELOCITY = 5;
   public static final int AVERAGE_TYPE = 6;
   public static final int NUM_AVERAGES = 7;
   public static final int INTERFERENCE_MODE = 8;
   public static final int START_FREQUENCY = 9;
   public static final int STOP_FREQUENCY = 10;
   public static final int DIST_FREQ_MOD = 11;
   public static final int CALC_DISTANCE = 12;
   public static final int CALC_START_FREQ = 13;
   public static final int CALC_STOP_FREQ = 14;
   public static final int DISPLAY_DISTANCE = 15;


   /**
    * The order here is the wire order used by unpack(); moving an entry shifts every later field
    * read and breaks the index constants above.
    */
   private Reading readings[] = {
      trace,
      validCalibration,
      mode,
      distance,
      attenuation,
      propVelocity,
      averageType,
      numAverages,
      interferenceMode,
      startFrequency,
      stopFrequency,
      distFreqMode,
      calcDistance,
      calcStartFreq,
      calcStopFreq,
      displayDistance
   };

   /** Prefer the static create() method, which reuses pooled instances. */
   public
   DistanceToFaultMeasurement ()
   {
      // Set once in the constructor, so a pooled instance still has it when it is reused.
      setTraceInverted(true);
   }


   /**
    * Obtains a DistanceToFaultMeasurement and fills its readings
    * from the given DataInput.
    */
   public static
   DistanceToFaultMeasurement unpack (DataInput data)
   throws IOException
   {
      // May return a recycled instance; the loop below overwrites every reading in turn.
      DistanceToFaultMeasurement measurement = create();

      Reading[] readings = measurement.getReadings();

      // Saturates at Integer.MAX_VALUE so the counter never wraps to a negative value.
      if (readCount < Integer.MAX_VALUE) {
         readCount++;
      }

      for (int i = 0;  i < readings.length;  i++) {
         readings[i].unpack(data);
      }

      return measurement;
   }


   public static
   DistanceToFaultMeasurement create ()
   {
      DistanceToFaultMeasurement dtf =
         (DistanceToFaultMeasurement) pool.dequeue();

      // An empty pool yields null, so a new instance is built.
      if (dtf == null) {
         dtf = new DistanceToFaultMeasurement();
      }

      return dtf;
   }


   public boolean isCalibrated(){
      return this.validCalibration.booleanValue();
   }

   public int getCalibrationMeasurementMode(){
      return this.mode.intValue();
   }

   public int getDistance(){
      return this.distance.intValue();
   }
   public int getCableAttenuation(){
      return this.attenuation.intValue();
   }
   public int getCablePropogationVelocity(){
      return this.propVelocity.intValue();
   }
   public int getAverageType(){
      return this.averageType.intValue();
   }
   public int getNumAverages(){
      return this.numAverages.intValue();
   }

   public void recycle()
   {
      // The caller must stop using this object afterwards, since create() may hand it out again
      // and unpack() will overwrite it.
      pool.enqueue(this);
   }

   public long getTraceStartValue () {
      return 0L;
   }

   public
   int[] getTrace()
   { 
      return trace.getTrace();
   }

   public int getActiveDistance() {
      // Mode 0 uses the display distance and mode 1 the set distance; any other value is logged
      // and falls back to the set distance.
      switch (distFreqMode.intValue()) {
         case 0:
            return displayDistance.intValue();
         case 1:
            return distance.intValue();
      }
      logger.warn("unknown dist/freq mode: " + distFreqMode.intValue());
      return distance.intValue();
   }

   /**
    * With the start fixed at 0, the x-axis spans 0 to the active distance.
    */
   public long getTraceStopValue () {
      return getActiveDistance();
   }

   public Reading[] getReadings () {
      return readings;
   }

   public int getIntegerReadingValue (int which) {
      return getReadings()[which].intValue();
   }

   public double getDoubleReadingValue (int which) {
      throw new RuntimeException("method not implemented yet");
   }

   public float getFloatReadingValue(int which) {
      throw new RuntimeException("method not implemented yet");
   }

   public int getIntegerArrayReadingValue (int which, int offset) {
      // Only TRACE holds an IntegerArrayReading; any other index fails the cast.
      return ((IntegerArrayReading)(getReadings()[which])).getTrace()[offset];
   }

   public long getLongReadingValue (int which) {
      throw new RuntimeException("method not implemented yet");
   }

   public String getMeasurementTitle () {
      return Text.Distance_To_Fault;
   }

   public int getInterferenceMode() {
      return interferenceMode.intValue();
   }

   public long getStartFrequency() {
      return startFrequency.intValue();
   }

   public long getStopFrequency() {
      return stopFrequency.intValue();
   }

   public int getDistFreqMode() {
      return distFreqMode.intValue();
   }

   public int getCalcDistance() {
      return calcDistance.intValue();
   }

   public int getCalcStartFreq() {
      return calcStartFreq.intValue();
   }

   public int getCalcStopFreq() {
      return calcStopFreq.intValue();
   }

   public int getDisplayDist() {
      return displayDistance.intValue();
   }

   public
   PeakFinder createFaultFinder ()
   {
      // The peak search stops one index before the x position of the active distance.
      int endX =
         getIndexForXValue(getActiveDistance()) - 1;
      PeakFinder peakFinder = createPeakFinder();
      // Searches the inverted copy of the trace from index 0 through endX.
      peakFinder.processTrace(
         TraceMeasurement.inverted(getTrace()), 0, endX, this);
      return peakFinder;
   }


   protected
   boolean actuatorsMatchCurrentSettings()
   {
      DtfMeasurementSettings settings = DtfMeasurementSettings.instance();

      boolean result = true;

      // Until the first unpack() runs, nothing is compared and the check passes.
      if (readCount == 0) {
         return true;
      }

      // Checks run in this order and stop at the first mismatch: calculated distance, distance,
      // dist/freq mode, then display distance against the distance window length.
      if (result) {
         if (!resultEqualsSetting(logger, settings.getCalcDist(),
               calcDistance.longValue()))
         {
            result = false;
         }
      }

      if (result) {
         if (!resultEqualsSetting(logger, settings.getDistance(),
               distance.longValue()))
         {
            result = false;
         }
      }

      if (result) {
         if (!resultEqualsSetting(logger, settings.getDistFreqMode(),
               distFreqMode.longValue()))
         {
            result = false;
         }
      }

      if (result) {
         if (!resultEqualsSetting(logger, settings.getDistanceWindowLength(),
               displayDistance.longValue()))
         {
            result = false;
         }
      }

      // The count is of consecutive mismatches, so one matching result resets it.
      if (result) {
         mismatchCount = 0;
      }
      else {
         mismatchCount++;
      }

      // On the fourth mismatch in a row (count 4 > 3) the check gives up: the counter resets, the
      // result is forced to true, and the settings are invalidated and refreshed. E.g. three calls
      // return false, and the fourth mismatching call returns true.
      if (mismatchCount > 3) {

         logger.warn("Result/Setting mismatch #"
               + mismatchCount
               + ", resetting and continuing as if matched");

         mismatchCount = 0;
         result = true;
         settings.invalidate();
         settings.refresh();
      }

      return result;
   }
}
