/*
 * Abstract source of unit conversions that share one step size. increment delegates stepping to
 * the default units and passes that step, which is 1 unless setIncrement changes it.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;

public abstract class UnitsFactory
{
   private int increment = 1;


   abstract public String toString(long value);
   

   abstract public Conversion[] getUnits();


   abstract public Conversion getDefaultUnits();


   abstract public void setDefaultUnits(Conversion conv);


   public int increment(int value)
   {
      // The cast narrows the long result to int.
      return (int)getDefaultUnits().increment(value, getIncrement());   }


   int getIncrement()
   {
      return increment;
   }


   public void setIncrement(int increment)
   {
      this.increment = increment;
   }
}
