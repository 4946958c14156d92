/*
 * Fills the int trace with getLength() unsigned bytes read in order from the input, each in
 * 0..255.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

public class UnsignedByteArrayReading extends IntegerArrayReading
{
   public UnsignedByteArrayReading(int length)
   {
      super(length);
   }


   public void unpack(DataInput dataInput) throws IOException
   {
      int[] trace = getTrace();
      int length = getLength();

      // If the input ends early, an EOFException is thrown and the slots already read stay filled.
      for (int i = 0; i < length; ++i)
         trace[i] = dataInput.readUnsignedByte();
   }
}
