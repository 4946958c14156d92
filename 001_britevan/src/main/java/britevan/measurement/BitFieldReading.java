/*
 * Reads and writes single bits of the inherited integer value, bit 0 being the lowest; setBitValue
 * clears the bit, then sets it if asked.
 */
package britevan.measurement;

class BitFieldReading extends IntegerReading {

   public boolean bitValue(int bitNo) {
      int bit = 1 << bitNo;
      return (value & bit) != 0;
   }

   public void setBitValue(int bitNo, boolean bitVal) {
      int bit = 1 << bitNo;
      value = value & (~bit);
      if (bitVal) 
         value = value | bit;
   }
}
