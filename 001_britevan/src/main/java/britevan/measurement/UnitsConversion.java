/*
 * Formats a value with the base conversion and then appends a space and a unit label. For example,
 * a value the base formats as "3", with units "dB", becomes "3 dB".
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;

public class UnitsConversion extends Conversion
{

   private String units;


   /* Constructor for class */
   public UnitsConversion(String units)
   {
      // A null or empty label is rejected when the object is created.
      if (units == null || units.length() == 0)
         throw new IllegalArgumentException(
                                            "Label cannot be null or zero length");

      this.units = units;
   }


   /* getLabel Method */
   public String getLabel()
   {
      return units;
   }


   /* setLabel Method */
   public void setLabel(String units)
   {
      // No check is made here; a null label would print as the text null.
      this.units = units;
   }


   /* toString Method */
   public String toString(long value)
   {

      StringBuffer buf = new StringBuffer( super.toString(value));
      buf.append(' ');
      buf.append(units);

      return buf.toString();
   }
}
