package britevan.measurement;

import britevan.util.Text;

/**
 * Abstract base class for backhaul measurements.
 *
 */

public abstract class BackhaulMeasurement implements Measurement {

   public abstract Reading[] getReadings();

   /**
    * Assumes the reading at idx is a BitFieldReading; any other reading type makes this cast throw
    * ClassCastException.
    */
   public boolean getBitReadingValue(int idx, int bit) {
      return ((BitFieldReading)getReadings()[idx]).bitValue(bit);
   }

   public int getIntegerReadingValue(int idx) {
      return getReadings()[idx].intValue();
   }

   public double getDoubleReadingValue(int idx) {
      return getReadings()[idx].doubleValue();
   }

   public float getFloatReadingValue(int idx) {
      return getReadings()[idx].floatValue();
   }

   public int getIntegerArrayReadingValue(int idx, int rel_idx) {
      throw new RuntimeException("Method not implemented yet");
   }

   public long getLongReadingValue(int idx) {
      throw new RuntimeException("Method not implemented yet");
   }

   public String getRomTestResult() {
      // A set bit means failure, so a value of zero reports Pass for all three tests.
      return getMiscellaneousIndicators().bitValue(getRomTestBit()) ? Text.Fail : Text.Pass;
   }

   public String getRamTestResult() {
      return getMiscellaneousIndicators().bitValue(getRamTestBit()) ? Text.Fail : Text.Pass;
   }

   public String getSelfTestResult() {
      return getMiscellaneousIndicators().bitValue(getSelfTestBit()) ? Text.Fail : Text.Pass;
   }

   public boolean hasCurrentSettings() {
      return true;
   }

   /**
    * Package-private, so only subclasses in this package can supply the indicator word the
    * test-result methods read.
    */
   abstract BitFieldReading getMiscellaneousIndicators();
   //If the ROM test bit is set, we failed the ROM test.
   protected abstract int getRomTestBit();
   //If the RAM self-test bit is set, we failed RAM test.
   protected abstract int getRamTestBit(); 
   //If the self-test bit is set, we failed the self test (otherwise, we passed).
   protected abstract int getSelfTestBit();
   public abstract String getMeasurementTitle();
   public abstract void recycle();
}
