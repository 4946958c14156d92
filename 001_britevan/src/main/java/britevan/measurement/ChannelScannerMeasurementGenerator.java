/*
 * Produces synthetic channel-scanner payloads and decodes them into pooled measurements.
 * writePayload() writes ints in the same order ChannelScannerMeasurement lists its readings,
 * taking channel count, scan mode, start frequency and step size from the shared settings and
 * filling the rest with fixed or generated values.
 */
package britevan.measurement;

import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class ChannelScannerMeasurementGenerator extends MeasurementGenerator {
   static final int POWER_MIN = 10000;
   static final int POWER_MAX = 30000;

   private Random rand = new Random();
   private int phase = 0;

   protected Measurement unpack(DataInput input) throws IOException {
      return ChannelScannerMeasurement.unpack(input);
   }

   protected void writePayload(DataOutput outStream) throws IOException {
      int power_incr = POWER_MAX - POWER_MIN;
      int numChannels = ChannelScannerMeasurementSettings.instance().getNumChans().intValue();

      outStream.writeInt(numChannels);
      for (int i = 0; i < 40; i++) {
         // Power follows a sine-shaped curve scaled by the 20000 span and offset by POWER_MIN;
         // phase shifts it by one channel per payload, so the trace appears to move.
         outStream.writeInt(((FastMath.sin((i + phase) * 32768 / 40) >> 1) + 32768) * power_incr / 65536
                            + POWER_MIN);
      }
      for (int i = 0; i < 40; i++) {
         outStream.writeInt(rand.nextInt() & 0x3FF); // frequency error, 0..1023
      }
      outStream.writeInt(ChannelScannerMeasurementSettings.instance().getScanMode().intValue());
      outStream.writeInt(3); // Attenuation
      outStream.writeInt(4); // Channel Width
      outStream.writeInt(5); // Measurement time

      // Settings values are written divided by 1000, so a start frequency of 850000000 is sent as
      // 850000.
      outStream.writeInt(ChannelScannerMeasurementSettings.instance().getStartFreq().intValue()/1000); // Start center frequency
      outStream.writeInt(ChannelScannerMeasurementSettings.instance().getStepSize().intValue()/1000); // Step size
      outStream.writeInt(numChannels);
      for (int i = 0; i < 40; i++) {
         // List frequencies step by 1000 from 850000, so entry 3 is 853000.
         outStream.writeInt(850000 + i * 1000);
      }
      outStream.writeInt(1); // Average Type
      outStream.writeInt(66); // Num Averages

      outStream.writeInt(77); // sensitivity
      outStream.writeInt(88); // peakPower
      outStream.writeInt(2); // rangeHold
      phase++;

      outStream.writeInt(0); // chanCfOffset
      outStream.writeInt(99); // noiseCorrection
   }
}
