/*
 * Produces emulated distance-to-fault measurements. writePayload() emits a synthetic 256-point
 * trace and fixed setting values in the order DistanceToFaultMeasurement reads them, and unpack()
 * decodes them through that class. The calibration flag comes from calibratedState, which starts
 * calibrated. setCommandChannelEmulator() registers a listener for an antDtf set command with mode
 * 6, and that listener marks the generator uncalibrated.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public
class DistanceToFaultMeasurementGenerator extends MeasurementGenerator {

   private Random rand = new Random();
   /**
    * 1 writes calibrated and 0 uncalibrated; -1 writes a random bit for each payload.
    */
   private int calibratedState = 1;

   public
   DistanceToFaultMeasurementGenerator()
   {}

   protected Measurement unpack(DataInput in) throws IOException{
      return DistanceToFaultMeasurement.unpack(in);
   }

   /**
    * Writes fields in the same order as the readings array.
    */
   protected void writePayload( DataOutput dataOut ) throws IOException{
      // The trace goes first, then the fifteen readings in readings-array order; a change on
      // either side must be mirrored on the other.
      createTraceData(dataOut);

      //validCalibration
      getCallibration(dataOut);
      //mode
      dataOut.writeInt(1);
      //distance
      dataOut.writeInt(23470);
      //attenuation
      dataOut.writeInt(30);
      //propVelocity
      dataOut.writeInt(8990);
      //averageType
      dataOut.writeInt(0);
      //numAverages
      dataOut.writeInt(6);
      //interferenceMode
      dataOut.writeInt(9);
      //startFrequency
      dataOut.writeInt(1850000);
      //stopFrequency
      dataOut.writeInt(1990000);
      //distFreqMode
      dataOut.writeInt(0);
      //calculated distance
      dataOut.writeInt(12768);
      //calculated start frequency
      dataOut.writeInt(375000);
      //calculated stop frequency
      dataOut.writeInt(2360000);
      //display distance
      dataOut.writeInt(12768);
   }

   void createTraceData(DataOutput dataOut) throws IOException{
      // The baseline falls by 10 per point from 50000, with noise below 1000, and V-shaped dips
      // sit around indices 60, 110, 160 and 210. E.g. i=105 gives 50000 - 5*4000 = 30000 plus
      // noise below 2000, and the dip at 110 bottoms near 10000.
      for(int i = 0; i < 256; i++){
         int value;

         if(i > 50 && i< 60){
            value = 50000 - (i - 50) * 1200 + nextInt(2000);
         }
         else if(i>=60 && i< 70){
            value = 50000 - (70 - i) * 1200 + nextInt(2000);
         }
         else if(i>100 && i< 110){
            value = 50000 - (i - 100) * 4000 + nextInt(2000);
         }
         else if(i>=110 && i < 120){
            value = 50000 - (120 - i) * 4000 + nextInt(2000);
         }
         else if(i >150 && i < 160){
            value = 50000 - (i - 150) * 1200 + nextInt(2000);
         }
         else if(i >=160 && i < 170){
            value = 50000 - (170 - i) * 1200 + nextInt(2000);
         }
         else if(i >200 && i < 210){
            value = 50000 - (i - 200) * 1000 + nextInt(2000);
         }
         else if(i >=210 && i < 220){
            value = 50000 - (220 - i) * 1000 + nextInt(2000);
         }
         else{
            value = 50000 - (i * 10) + nextInt(1000);
         }

         dataOut.writeInt(value);
      }
   }

   void getCallibration(DataOutput dataOut) throws IOException{
      if(calibratedState == -1){
         // The low bit of a random int gives 0 or 1.
         dataOut.writeInt(rand.nextInt() & 1);
      }
      else{
         dataOut.writeInt(calibratedState);
      }
   }

   int nextInt(int upper){
      // Reduces a random int modulo upper to give the trace noise terms.
      return Math.abs(rand.nextInt())%upper; 
   }

   public void setCalibrated(){
      calibratedState = 1;
   }

   public void setUncalibrated(){
      calibratedState = 0;
   }

   public void setCommandChannelEmulator( CommandChannelEmulator ccEmu ){

      // The listener is tied to the antDtf set command carrying mode 6.
      Command setCommand = Command.makeSetCommand("antDtf");
      setCommand.addProperty("mode",6L);
      ccEmu.addListener(setCommand, new UncalibratedListener());
   }

   private class UncalibratedListener 
   implements CommandChannelEmulator.EmulatorCommandListener {
      public Command processCommand(Command cmd){
         setUncalibrated();
         return null;
      }
   }

}
