/*
 * Builds synthetic CDMA measurement payloads and writes them as a binary stream: twelve sensor
 * ints, the actuator ints, the bar count, then per-bar type, width and number bytes and int
 * levels. unpack() reads a stream back through CdmaMeasurement.unpack. Values, bar layouts and
 * occasional unmeasured markers are random unless fixedData is set. stretch, shuffle and
 * addToABarWidth adjust CDMA2K bar widths until they total 128, the sum CdmaMeasurement.verify()
 * checks.
 */
package britevan.measurement.cdma;

import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;
import britevan.util.BitTwiddler;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Timer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/** 
 * Generates faux Cdma measurements for testing purposes.
 */
public class CdmaMeasurementGenerator extends MeasurementGenerator {

   private static final Logger logger = LogManager.getLogger(
         CdmaMeasurementGenerator.class);

   //---------- CONSTANTS
   private final static int FALSE = 0;
   
   private final static int TRUE = 1;
   //---------- CONSTANTS
   
   public boolean fixedData;
   
   //---------- MEMBER VARIABLES
   
   Random rand;
   
   private Timer writePayload_timer;
   
   /**
    * Scratch permutation of bar indices reused by shuffle(); its MAX_CHANNELS size bounds the bar
    * count.
    */
   private int[] shuffled;
   //---------- MEMBER VARIABLES
   
   //---------- CONSTRUCTORS
   /** Constructor */
   public CdmaMeasurementGenerator() {
      super();
      rand = new Random();
      writePayload_timer = new Timer("writePayload");
      shuffled = new int[CdmaMeasurement.MAX_CHANNELS];
   }// CdmaMeasurementGenerator.<init>
   //----------CONSTRUCTORS

   protected Measurement unpack(DataInput in) throws IOException {
      return CdmaMeasurement.unpack(in);
   }
   
   protected int maybeUnmeasured (final int v) {
      return maybeUnmeasured(v, -333);   
   }

   private int maybeUnmeasured (final int v, final int unmeasured) {
      // (rand & 0xFF) is below 0x20 in 32 of 256 cases, so 12.5% of values become the unmeasured
      // marker.
      return fixedData || ((rand.nextInt() & 0xFF) >= 0x20) ? 
                v : unmeasured;   // 12.5% show unmeasured
   }

   protected void writePayload(DataOutput out) throws IOException {
      writePayload_timer.start();
      final int lowLevel = -40000;
      final int highLevel = 0;
      out.writeInt(maybeUnmeasured (0));                  // pnOffset
      // freqError uses Integer.MAX_VALUE rather than -333 as its unmeasured marker.
      out.writeInt(maybeUnmeasured (1, Integer.MAX_VALUE));// freqError
      out.writeInt(maybeUnmeasured (200));                // chPow
      out.writeInt(maybeUnmeasured (3));                  // pilotDelay
      out.writeInt(fixedData ?  4 
                  : maybeUnmeasured ( rand.nextInt() & 1023 ));       // estRho
      out.writeInt(maybeUnmeasured (5));                  // cft
      out.writeInt(maybeUnmeasured (6));                  // noiseFloor
      out.writeInt(maybeUnmeasured (7000));                  // pilotPower
      out.writeInt(maybeUnmeasured (8));                  // diffSyncPower
      out.writeInt(maybeUnmeasured (9));                  // diffPagePower
      out.writeInt(maybeUnmeasured (10));                  // diffQuickPPower
      out.writeInt(-32500);                  // cdpTraceThresh
      writeOverAirSensorChunk(out);
      // Clearing the sign bit keeps the remainder non-negative, giving centerFreq in [750000,
      // 1999999].
      out.writeInt(((rand.nextInt()&0x7FFFFFFF)%1250000)+750000); // centerFreq
      out.writeInt(((rand.nextInt()&0x7FFFFFFF)% 1000)); // pnIncrement
      out.writeInt(maybeUnmeasured (13));                  // pnOffsetActuator
      out.writeInt(maybeUnmeasured (14));                  // autoPnOffset
      out.writeInt(TRUE);                  // autoThreshold
      out.writeInt(maybeUnmeasured (15));                  // autoThrOffset
      out.writeInt(maybeUnmeasured (16));                  // thresholdOffset
      out.writeInt(FALSE);                  // autoThreshold
      out.writeInt(maybeUnmeasured (17));                  // thresholdSetting
      out.writeInt(maybeUnmeasured (18));                  // measurementLoss
      out.writeInt(maybeUnmeasured (19));                  // radioConfig
      out.writeInt(TRUE);                 // averagingState
      out.writeInt(20);                  // measurementTime
      out.writeInt(maybeUnmeasured (21));                  // numAverages
      out.writeInt(maybeUnmeasured (22));                  // paging channels
      writeOverAirActuatorChunk(out);   // quick paging channels go here
      final int randomUnsignedInt = java.lang.Math.abs(rand.nextInt());
      // The bar count is 65 to 128, so it fits the MAX_CHANNELS-sized arrays and the shuffled
      // buffer.
      final int numBars = (randomUnsignedInt % 64) + 65;   // [65,128]
      out.writeInt(numBars);
      final int[] channelTypes = new int[numBars];
      final int[] channelWidths = new int[numBars];
      final int[] channelNumbers = new int[numBars];
      final int[] channelLevels = new int[numBars];
      for (int i = 0; i < channelTypes.length; ++i) {
         // 24 * 1024 out of 65536 values is 37.5%; those bars get type (i + r) % 8, which can
         // itself be noise or CDMA2K.
         if ((rand.nextInt() & 0xFFFF) < 24 * 1024) {      // 37.5% "used"
            channelTypes[i] =  (i+randomUnsignedInt)%8;
         }
         else {
            channelTypes[i] = CdmaMeasurement.CHANNEL_TYPE_NOISE;
         }
      }// for
      
      // Forces at least one CDMA2K bar. stretch() can only change CDMA2K widths, so without one
      // the total could never reach 128 and its loop would not end.
      channelTypes[randomUnsignedInt%numBars] = CdmaMeasurement.CHANNEL_TYPE_CDMA2K;
      for (int i = 0; i < channelTypes.length; ++i) {
         if(channelTypes[i] == CdmaMeasurement.CHANNEL_TYPE_CDMA2K){
            // CDMA2K bars start 1, 2, 4 or 8 wide; every other type stays 1 wide, as verify()
            // requires.
            channelWidths[i] = 1 << (java.lang.Math.abs(i+randomUnsignedInt*randomUnsignedInt)%4);
         }
         else channelWidths[i] = 1;
      }// for 
      
      // The widths are stretched to total 128 first, so the numbers below follow the widths
      // that are written.
      stretch(numBars, channelTypes, channelWidths);
      for (int i = 0; i < channelTypes.length; ++i) {
         // The channel number comes from the summed widths of the earlier bars, the bar's starting
         // position, kept to seven bits before BitTwiddler.rev7.
         channelNumbers[i] = BitTwiddler.rev7( CdmaMeasurementGenerator.sum(channelWidths, i) & 0x7F );
      }// for    
      
      for (int i = 0; i < channelLevels.length; ++i) {
         // t is 40000, giving levels in [-40000, -1]; noise bars use t = 13333, giving [-40000,
         // -26668].
         int t = highLevel - lowLevel;
         if (channelTypes[i] == CdmaMeasurement.CHANNEL_TYPE_NOISE) {
            t /= 3; // make noise lower power
         }
         channelLevels[i] = lowLevel
             + (rand.nextInt() & 0x7FFFFFFF) % t;
      }// for

      // <ARRAY> implictly sized
      for (int i = 0; i < channelTypes.length; ++i) {
         // The arrays carry no length prefix, so a reader takes their size from the numBars int
         // written earlier.
         out.writeByte((byte)channelTypes[i]);
      }
      // </ARRAY>
      // <ARRAY> implictly sized
      for (int i = 0; i < channelWidths.length; ++i) {
         out.writeByte((byte)channelWidths[i]);
      }
      // </ARRAY>
      // <ARRAY> implictly sized
      for (int i = 0; i < channelNumbers.length; ++i) {
         out.writeByte((byte)channelNumbers[i]);
      }
      // </ARRAY>
      // <ARRAY> implictly sized
      for (int i = 0; i < channelLevels.length; ++i) {
         out.writeInt(channelLevels[i]);
      }
      // </ARRAY>
      writePayload_timer.stop();
   }// CdmaMeasurementGenerator.writePayload
  
   /**
    * Writes nothing. These package-level hooks let a subclass insert extra fields into the stream
    * at these two points.
    */
   void writeOverAirSensorChunk( DataOutput out ) throws IOException {
   }

   void writeOverAirActuatorChunk( DataOutput out ) throws IOException {
   }

   private static int sum(int[] a, final int n) {
      int sum = 0;
      for (int i = 0; i < n; ++i) {
         sum += a[i];
      }
      return sum;
   }// CdmaMeasurementGenerator.sum

   private void stretch(final int count, final int[] type, final int[] width) {
      int w;
      // Each pass moves the total one step toward 128, widening one CDMA2K bar when the total is
      // low and narrowing one when it is high. A starting total of 75 takes 53 passes.
      while ((w = 128 - sum(width, count)) != 0) {
         // widen or narrow a randomly selected type 2 channel by one
         shuffle(count);
         addToABarWidth(sgn(w), type, width, count);
      }
   }// CdmaMeasurementGenerator.stretch

   private static int sgn(final int N) {
      int returnValue = 0;
      if(N < 0)
         returnValue = -1;
      else if(N > 0)
         returnValue = 1;
         
      return returnValue;
   }// CdmaMeasurementGenerator.sgn

   private void shuffle(final int count) {
      for (int i = 0; i < count; ++i) {
         this.shuffled[i] = i;
      }
      for (int i = 0; i < count; ++i) {
         // Swaps each slot with a random one, so addToABarWidth scans bars in a new order on each
         // pass.
         final int j = java.lang.Math.abs(rand.nextInt())%count;
         final int w = this.shuffled[j];
         this.shuffled[j] = this.shuffled[i];
         this.shuffled[i] = w;
      }
   }// CdmaMeasurementGenerator.shuffle

   private void addToABarWidth(final int w, final int[] type, final int[] width,
                                final int count) {
      for (int i = 0; i < count; ++i) {
         final int e = this.shuffled[i];
         // Picks the first CDMA2K bar in shuffled order; narrowing skips bars of width 1, so no
         // width drops below 1.
         if (    type[e] == CdmaMeasurement.CHANNEL_TYPE_CDMA2K
             && (w > 0 || width[e] > 1) ) {
            width[e] += w;
            
            return;
         }
      }// for
      // Reached only when no bar qualifies, in which case the widths stay unchanged.
      logger.error("Couldn't add: "+w);
   }// CdmaMeasurementGenerator.addToABarWidth

   public Measurement generateInvalid(){
      // The result of super.generate() is cast, so it must be a CdmaMeasurement; a rho of 0 makes
      // isCdpValid() false.
      CdmaMeasurement m = (CdmaMeasurement)super.generate();
      
      //set invalid parameters for cdp
      m.setEstimatedRho(0);
      
      return(m);
   }// CdmaMeasurementGenerator.generateInvalid
   
   public Measurement generateValid(){
      CdmaMeasurement m = (CdmaMeasurement)super.generate();
      
      //set valid parameters for cdp
      m.setEstimatedRho(200);
      
      // Bar 0's level is set to 2000, above the highest level writePayload produces, which is -1.
      m.channelLevels.getTrace()[0]=2000;
      
      return(m);
   }// CdmaMeasurementGenerator.generateValid
}// CdmaMeasurementGenerator
