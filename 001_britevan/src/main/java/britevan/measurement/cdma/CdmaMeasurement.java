/*
 * Holds one CDMA measurement as Reading objects, reachable both through typed getters and through
 * a single index-ordered array built once per instance. unpack() takes an instance from a shared
 * pool via create(), lets CdmaUnpacker fill it, and can bounds-check it. recycle() returns it to
 * the pool for reuse. The per-bar arrays of types, widths, numbers and levels serve as the plotted
 * trace and drive helpers that convert between x values, bar indices and a linear position.
 */
package britevan.measurement.cdma;

import britevan.measurement.BooleanReading;
import britevan.measurement.DiscretePeakFinder;
import britevan.measurement.IntegerArrayReading;
import britevan.measurement.IntegerReading;
import britevan.measurement.LongReading;
import britevan.measurement.PeakFinder;
import britevan.measurement.Reading;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.UnsignedByteArrayReading;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/** 
 * Holds a CDMA measurement.
 */
public class CdmaMeasurement extends TraceMeasurement {
   //---------- MEMBER VARIABLES
   protected IntegerReading pnOffset = new IntegerReading();
   protected IntegerReading freqError = new IntegerReading();
   protected IntegerReading channelPower = new IntegerReading();
   protected IntegerReading pilotDelay = new IntegerReading();
   protected IntegerReading estimatedRho = new IntegerReading();
   protected IntegerReading carrierFeedthrough = new IntegerReading();
   protected IntegerReading noiseFloor = new IntegerReading();
   protected IntegerReading pilotPower = new IntegerReading();
   protected IntegerReading diffSyncPower = new IntegerReading();
   protected IntegerReading diffPagePower = new IntegerReading();
   protected IntegerReading diffQuickPagePower = new IntegerReading();
   protected IntegerReading cdpTraceThreshold = new IntegerReading();
   protected LongReading centerFreq = new LongReading();
   protected IntegerReading pnIncrement = new IntegerReading();
   protected IntegerReading pnOffsetActuator = new IntegerReading();
   protected BooleanReading autoPnOffset = new BooleanReading();
   protected IntegerReading thresholdOffset = new IntegerReading();
   protected IntegerReading thresholdSetting = new IntegerReading();
   protected BooleanReading autoThreshold = new BooleanReading();
   protected IntegerReading measurementLoss = new IntegerReading();
   protected IntegerReading radioConfig = new IntegerReading();
   protected IntegerReading measurementTime = new IntegerReading();
   protected BooleanReading averagingState = new BooleanReading();
   protected IntegerReading numAverages = new IntegerReading();
   protected IntegerReading pagingChannels = new IntegerReading();
   protected IntegerReading quickPagingChannels = new IntegerReading();
   protected IntegerReading numBars = new IntegerReading();
   /**
    * Per-bar arrays are sized for MAX_CHANNELS; only the first getNumBars() entries are read by
    * verify() and by the bar lookups below.
    */
   protected UnsignedByteArrayReading channelTypes = new UnsignedByteArrayReading(MAX_CHANNELS);
   protected UnsignedByteArrayReading channelWidths = new UnsignedByteArrayReading(MAX_CHANNELS);
   protected UnsignedByteArrayReading channelNumbers = new UnsignedByteArrayReading(MAX_CHANNELS);
   protected IntegerArrayReading channelLevels = new IntegerArrayReading(MAX_CHANNELS);
   //---------- MEMBER VARIABLES
   
   //---------- CONSTANTS
   /**The maximum number of channels displayed*/
   public final static int MAX_CHANNELS = 128;
   /**  Channel Types */
   public final static int CHANNEL_TYPE_UNKNOWN = 0;
   public final static int CHANNEL_TYPE_IS95 = 1;
   /**
    * Only this type may be wider than one unit; verify() flags a bar of any other type whose width
    * is not 1.
    */
   public final static int CHANNEL_TYPE_CDMA2K = 2;
   public final static int CHANNEL_TYPE_PILOT = 3;
   public final static int CHANNEL_TYPE_PAGE = 4;
   public final static int CHANNEL_TYPE_SYNC = 5;
   public final static int CHANNEL_TYPE_QPAGE = 6;
   public final static int CHANNEL_TYPE_NOISE = 7;
   //----------CONSTANTS
   
   //---------- CONSTRUCTORS
   /** Constructor */
   protected CdmaMeasurement(){}
   //----------CONSTRUCTORS
   
   
   //----------PUBLIC STATIC METHODS
   /** 
    * Factory method. Creates and unpacks a CDMA measurement.
    * @return the unpacked CdmaMeasurement
    * @exception IOException if thrown while reading
    */
   public static CdmaMeasurement unpack(DataInput in) throws IOException {
      // A pooled instance is reused when one is available, and the unpacker's return value
      // replaces m, so the caller gets whatever instance it hands back.
      CdmaMeasurement m = CdmaMeasurement.create();
      m = CdmaUnpacker.instance().unpackMeasurement(m, in);
    
      // Bounds check the incoming data.
      if (VERIFY) {
         // verify() only logs what it finds; m is returned either way.
         m.verify();
      }
      return m;
   }// CdmaMeasurement.unpack
   
   //----------PUBLIC STATIC METHODS 
   
   //----------PACKAGE STATIC METHODS
   /**
    * Takes a CdmaMeasurement instance from the pool, or creates a new one
    * if the pool is empty. Instances are returned to the pool by recycle().
    * @return a CdmaMeasurement instance
    */
   static CdmaMeasurement create() {
      // dequeue gives null when the pool is empty, and then a fresh instance is built. A pooled
      // instance is not cleared here, so its readings still hold the previous measurement's values
      // until they are set again.
      CdmaMeasurement m = (CdmaMeasurement)pool.dequeue();
      if (m == null) {
         m = new CdmaMeasurement();
      }
      return m;
   }// CdmaMeasurement.create
   
   //----------PACKAGE STATIC METHODS
   
   //----------PUBLIC INSTANCE METHODS  
   public void recycle() {
      // After recycle() the caller must drop its reference, because create() can hand this same
      // object to the next unpack(), which refills its readings.
      pool.enqueue(this);
   }// CdmaMeasurement.recycle
      
   public int getPnOffset() {
      return pnOffset.intValue();
   }

   public int getFreqError() {
      return freqError.intValue();
   }

   public int getChannelPower() {
      return channelPower.intValue();
   }

   public int getPilotDelay() {
      return pilotDelay.intValue();
   }
   
   public int getEstimatedRho() {
      return estimatedRho.intValue();
   }

   public int getCarrierFeedthrough() {
      return carrierFeedthrough.intValue();
   }

   public int getNoiseFloor() {
      return noiseFloor.intValue();
   }

   public int getPilotPower() {
      return pilotPower.intValue();
   }

   public int getDiffSyncPower() {
      return diffSyncPower.intValue();
   }

   public int getDiffPagePower() {
      return diffPagePower.intValue();
   }

   public int getDiffQuickPagePower() {
      return diffQuickPagePower.intValue();
   }

   public int getCdpTraceThreshold() {
      return cdpTraceThreshold.intValue();
   }

   public long getCenterFreq() {
      return centerFreq.longValue();
   }

   public int getPnIncrement() {
      return pnIncrement.intValue();
   }

   public int getPnOffsetActuator() {
      return pnOffsetActuator.intValue();
   }

   /** Automatically adjust the PN offset for each measurement */
   public boolean isAutoPnOffset() {
      return autoPnOffset.booleanValue();
   }

   /** Offset of the threshold from the noise floor */
   public int getThresholdOffset() {
      return thresholdOffset.intValue();
   }

   public int getThresholdSetting() {
      return thresholdSetting.intValue();
   }

   public int getMeasurementLoss() {
      return measurementLoss.intValue();
   }

   public int getRadioConfig() {
      return radioConfig.intValue();
   }

   /** Measurement time */
   public int getMeasurementTime() {
      return measurementTime.intValue();
   }

   public boolean isAveragingState() {
      return averagingState.booleanValue();
   }

   /** The number of measurements averaged */
   public int getNumAverages() {
      return numAverages.intValue();
   }

   public int getPagingChannels() {
      return pagingChannels.intValue();
   }

   public int getQuickPagingChannels() {
      return quickPagingChannels.intValue();
   }

   /** The total number of valid bars in bar chart */
   public int getNumBars() {
      return numBars.intValue();
   }

   /** The channel types found */
   public int[] getChannelTypes() {
      return channelTypes.getTrace();
   }

   /** The channel widths found */
   public int[] getChannelWidths() {
      return channelWidths.getTrace();
   }

   /** The channel numbers found */
   public int[] getChannelNumbers() {
      return channelNumbers.getTrace();
   }

   public int[] getChannelLevels() {
      return channelLevels.getTrace();
   }

   /** 
    * Tests whether the measurement is within expected bounds, logging a
    * warning for each problem found.
    * @return true if the measurement is valid
    */
   boolean verify() {
      // Checks in turn that the bar count is within [1, MAX_CHANNELS], that every bar is at least
      // 1 wide, that only CDMA2K bars are wider than 1, and that widths add up to exactly
      // MAX_CHANNELS. For example, 65 bars where one CDMA2K bar is 64 wide and the rest are 1 wide
      // pass, since 64 + 64 = 128.
      boolean ok = true;
      final int nc = getNumBars();
      if (nc < 1 || nc > MAX_CHANNELS) {
         ok = false;
         logger.warn("verify: bad numBars: "+nc);
      }

      int w = 0;
      for (int i = 0; i < nc; ++i) {
         // The width is added before it is tested, so a zero or negative width still counts toward
         // the total checked after the loop.
         w+=getChannelWidths()[i];
         if(getChannelWidths()[i] < 1){
            ok = false;
            logger.warn("verify: bad channel width for index "+i
                        +" width="+getChannelWidths()[i] );
         }
         else if(getChannelTypes()[i] != CdmaMeasurement.CHANNEL_TYPE_CDMA2K &&
                 getChannelWidths()[i] != 1 ) {
            ok = false;
            logger.warn("verify: bad channel width for index "+i
                        +" type="+getChannelTypes()[i]
                        +" width="+getChannelWidths()[i]);
         }
      }// for
      if (w != MAX_CHANNELS) {
         ok = false;
         logger.warn("verify: invalid sum of channel widths: "+w);
      }

      return ok;
   }// CDMAMeasurement.verify
   
   //----------PUBLIC INSTANCE METHODS
     
   //----------PROTECTED INSTANCE METHODS   
   protected void setPnOffset(int v) {
      pnOffset.setValue(v);
   }
   protected void setFreqError(int v) {
      freqError.setValue(v);
   }
   protected void setChannelPower(int v) {
      channelPower.setValue(v);
   }
   protected void setPilotDelay(int v) {
      pilotDelay.setValue(v);
   }
   protected void setEstimatedRho(int v) {
      estimatedRho.setValue(v);
   }
   protected void setCarrierFeedthrough(int v) {
      carrierFeedthrough.setValue(v);
   }
   protected void setNoiseFloor(int v) {
      noiseFloor.setValue(v);
   }
   protected void setPilotPower(int v) {
      pilotPower.setValue(v);
   }
   protected void setDiffSyncPower(int v) {
      diffSyncPower.setValue(v);
   }
   protected void setDiffPagePower(int v) {
      diffPagePower.setValue(v);
   }
   protected void setDiffQuickPagePower(int v) {
      diffQuickPagePower.setValue(v);
   }
   protected void setCenterFreq(long v) {
      centerFreq.setValue(v);
   }
   
   /** This will be true if the cdp is valid */
   public boolean isValidForMetricDisplay() {
      // Display validity is the same test as isCdpValid(), an estimated rho of at least 100.
      return isCdpValid();
   }
   /**
     * @param sensorCode
     * @return the integer value for the reading.
     */
   public int getIntegerReadingValue(int sensorCode) {   
      // sensorCode indexes the array built by createReadings(), so it should be one of the index
      // constants at the end of the class; ESTIMATED_RHO (4), for instance, reads estimatedRho.
      return getReadings()[sensorCode].intValue();
   }// CdmaMeasurement.getIntegerReadingValue

   public double getDoubleReadingValue(int sensorCode) {   
      return getReadings()[sensorCode].doubleValue();
   }// CdmaMeasurement.getDoubleReadingValue
   
   public float getFloatReadingValue(int sensorCode) {
      throw new RuntimeException("Not yet implemented");
   }// CdmaMeasurement.getFloatReadingValue

   public long getLongReadingValue(int sensorCode) {
      return getReadings()[sensorCode].longValue();
   }
   
   public int getIntegerArrayReadingValue(int sensorCode, int index) {
      // The reading is cast to IntegerArrayReading, so sensorCode must name an integer-array
      // reading; CHANNEL_LEVELS (30) is the only one declared with that type.
      return((IntegerArrayReading)getReadings()[sensorCode]).getTrace()[index];
   }
   //----------PROTECTED INSTANCE METHODS

   protected Reading[] getFirstSensorReadings(){
      // Each call builds a new array, and the order here fixes indices 0 to 11 of the readings
      // array, PN_OffSET through CDP_TRACE_THRESHOLD.
      return new Reading[] {pnOffset,freqError,channelPower,
                            pilotDelay,estimatedRho,carrierFeedthrough,
                            noiseFloor,pilotPower,diffSyncPower,
                            diffPagePower,diffQuickPagePower, 
                            cdpTraceThreshold};
   }
 
   protected Reading[] getActuatorReadings(){
      // Actuator readings take indices 12 to 25, CENTER_FREQ through QUICK_PAGING_CHANNELS;
      // reordering this list puts those constants out of step.
      return new Reading[] {centerFreq, pnIncrement, pnOffsetActuator,
                            autoPnOffset, thresholdOffset, thresholdSetting, 
                            autoThreshold, measurementLoss, radioConfig,
                            measurementTime, averagingState, numAverages,
                            pagingChannels,quickPagingChannels};
   }
   protected Reading[] getSecondSensorReadings(){
      // Indices 26 to 30, NUM_BARS through CHANNEL_LEVELS.
      return new Reading[] {numBars, channelTypes,channelWidths, channelNumbers, 
                            channelLevels};
   }
   
   public Reading[] createReadings() {
      // Concatenates the three lists into 12 + 14 + 5 = 31 slots, with actuators starting at 12
      // and second-sensor readings at 26. Each getter is called twice, but both calls return the
      // same field objects, so sizes and contents agree.
      final int s1 = getFirstSensorReadings().length;
      final int a = getActuatorReadings().length;
      final int s2 = getSecondSensorReadings().length;
      Reading[] ret = new Reading[s1+a+s2];
      System.arraycopy(getFirstSensorReadings(), 0, ret, 0, s1);
      System.arraycopy(getActuatorReadings(), 0, ret, s1, a);
      System.arraycopy(getSecondSensorReadings(), 0, ret, s1+a, s2);
      return(ret);
   }
   
   protected Reading[] getReadings(){
      // readings is set by a field initializer placed after all the Reading fields, so Java's
      // textual initialization order has them built before createReadings() copies them into the
      // array.
      return readings;
   }
   
   public String getMeasurementTitle() {
      return Text.CDMA;
   }
   
   /**
     * Useful for getting an index for s line coded bar value.
     * @param value the linear bar index to convert
     * @return the index of the bar representing the linear value passed in,
     *         or -1 if there is none
     */
   public int getIndexForXValue(long value) {
   
      // Tries widths 1, 2, 4 up to 128. For width 2^i the mask clears the i highest of the seven
      // low bits and keeps every bit above them, then looks for a bar with that channel number and
      // exactly that width. For 0x45, width 1 looks for 0x45, widths 2 to 16 look for 0x05, widths
      // 32 and 64 look for 0x01, and width 128 looks for 0. The narrowest matching width wins, and
      // within a width the lowest bar index wins.
      final int xVal = (int)value; 
      final int[] channelNumbers = this.channelNumbers.getTrace();
      final int[] channelWidths = this.channelWidths.getTrace();
      
      final int numBars = this.numBars.intValue();
      for(int i = 0; i <= 7; i++){
         final int chanStart = xVal & (0xFFFFFF80 | (0x0000007F >>> i)); 
         final int chanWidth = 0x00000001 << i; 
         for(int j = 0; j < numBars; j++){
            if(channelNumbers[j] == chanStart &&
                channelWidths[j] == chanWidth){
               return j;
            }
         }
      }
      
      return -1;
   }

   public int linearizeXValue(int value) {
      int linearXValue = 0;
      
      // A value of 0 or above MAX_CHANNELS falls back to the width of bar 0.
      if(value > MAX_CHANNELS || value == 0)
         linearXValue = this.getChannelWidths()[0];
      else{
         // Sums the widths of bars 0 to value-2, then adds half of bar value's width plus one.
         // With widths 1, 2, 4 and value 2 this gives 1 + (4/2 + 1) = 4.
         for(int index = 0; index < (value - 1) ; index++){
            linearXValue += this.getChannelWidths()[index];
         }
         
         linearXValue += (this.getChannelWidths()[value] / 2) + 1;      
      }
      
      return linearXValue;
   }// CdmaMeasurement.linearizeXValue
  
   public long getXValueForIndex(int index) {
      // Integer.MIN_VALUE, widened to long, is returned for any index outside [0, numBars).
      long xValue = -0x80000000L;
      final int numBars = this.numBars.intValue();
      if(index >=0 && index < numBars){         
         xValue = this.channelNumbers.getTrace()[index];
      }
      return xValue;
   }// CdmaMeasurement.getXValueForIndex
   
   public boolean isCdpValid () {
      // The generator sets rho to 200 or 0 to force each outcome of this test.
      return (estimatedRho.intValue() >= 100);
   }
   
   public int [] getTrace( ) { 
      // The plotted trace is the per-bar level array. Its reported length is always MAX_CHANNELS,
      // with x values 0 to 127, even when fewer bars are valid.
      return getChannelLevels (); 
   }
   public int    getTraceLength () { return MAX_CHANNELS;  }
   public long   getTraceStartValue () { return 0;  }
   public long   getTraceStopValue () { return MAX_CHANNELS -1;  }
   public PeakFinder createPeakFinder () {
      // The peak finder is sized to the same 128 trace points.
      return new DiscretePeakFinder (MAX_CHANNELS);
   }
   
   //---------- MEMBER VARIABLES
   
   private Reading [] readings = createReadings();
   private static final long serialVersionUID = -8610619437180698168L;   

   /**
    * Read once when the class loads; unpack() verifies only if the system property
    * CdmaMeasurement.verify is exactly "true".
    */
   private static boolean VERIFY = // instrumentation to prove things work
      "true".equals(System.getProperty("CdmaMeasurement.verify"));
      
   private static final Logger logger = LogManager.getLogger(
                  CdmaMeasurement.class);

   /**
    * Spare instances shared by the whole class, filled by recycle() and drained by create().
    */
   private static final Queue pool = new Queue(3);
      
   /**
    * Indices into getReadings(), in the order createReadings() builds: 0–11 sensors, 12–25
    * actuators, 26–30 per-bar data.
    */
   public final static int PN_OffSET = 0;
   public final static int FREQ_ERROR = 1;
   public final static int CHANNEL_POWER = 2;
   public final static int PILOT_DELAY = 3;
   public final static int ESTIMATED_RHO = 4;
   public final static int CARRIER_FEED_THROUGH = 5;
   public final static int NOISE_FLOOR = 6;
   public final static int PILOT_POWER = 7;
   public final static int DIFF_SYNC_POWER = 8;
   public final static int DIFF_PAGE_POWER = 9;
   public final static int DIFF_QUICK_PAGE_POWER = 10;
   public final static int CDP_TRACE_THRESHOLD = 11;
   public final static int CENTER_FREQ = 12;
   public final static int PN_INCREMENT = 13;
   public final static int PN_OFFSET_ACTUATOR = 14;
   public final static int AUTO_PN_OFFSET = 15;
   public final static int THRESHOLD_OFFSET = 16;
   public final static int THRESHOLD_SETTING = 17;
   public final static int AUTO_THRESHOLD = 18;
   public final static int MEASUREMENT_LOSS = 19;
   public final static int RADIO_CONFIG = 20;
   public final static int MEASUREMENT_TIME = 21;
   public final static int AVERAGING_STATE = 22;
   public final static int NUM_AVERAGES = 23;
   public final static int PAGING_CHANNELS = 24;
   public final static int QUICK_PAGING_CHANNELS = 25;
   public final static int NUM_BARS = 26;
   public final static int CHANNEL_TYPES = 27;
   public final static int CHANNEL_WIDTHS = 28;
   public final static int CHANNEL_NUMBERS = 29;
   public final static int CHANNEL_LEVELS = 30;
  //---------- MEMBER VARIABLES  
}// CdmaMeasurement
