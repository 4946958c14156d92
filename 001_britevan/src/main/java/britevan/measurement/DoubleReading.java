package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

public
class DoubleReading
extends Reading
{

   private double value;
   private int mantissa;
   private int exponent;

   public void unpack( DataInput dataIn ) throws IOException {
      mantissa = dataIn.readInt();
      exponent = dataIn.readInt();
      // the mantissa carries 3 decimal places
      value = mantissa * Math.pow(10, (exponent - 3));
   }

   public
   double doubleValue()
   {
      return value;
   }

   public
   void setValue( double _value )
   {
      // Sets only value; mantissa and exponent keep their old contents.
      this.value = _value;
   }

    /**
     * Sets the value from an integer mantissa and exponent:
     * value = mantissa * 10^(exponent - 3), the mantissa carrying
     * 3 decimal places.
     * @param mantissa the integer mantissa
     * @param exponent the decimal exponent
     */
    public void setValue (int mantissa, int exponent){
        this.mantissa = mantissa;
        this.exponent = exponent;
        value = this.mantissa * Math.pow(10, (this.exponent-3));
    }

   public
   int getMantissa()
   {
      return mantissa;
   }

   public
   int getExponent()
   {
      return exponent;
   }

}
