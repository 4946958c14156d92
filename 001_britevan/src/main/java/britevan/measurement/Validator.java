package britevan.measurement;

import britevan.gui.AdjustmentStrategy;

/**
 * Interface to validate and change values for frequency, spans, rbw, etc.
 */
public interface Validator
{
   
   /**
    * Returns the next legal input from beginFreq the specified number of steps
    * away.
    */
   public long increment( long beginFreq, int steps);
   
   /**
    * Returns the next previous input from beginFreq the specified number of
    * steps away.
    */
   public long decrement( long beginFreq, int steps);

   /** true if freq is acceptable input */   
   public boolean isValid(long freq);

   
   /**
    * Validates text input; the parsing rules are up to each implementation.
    */
   public boolean isValid(String s);

   
   /** Returns the nearest valid value. */
   public long validValue(long freq);
   
   /**
    * Lets callers plug in how steps are taken when incrementing and decrementing.
    */
   public void setAdjustmentStrategy( AdjustmentStrategy adj );
}
 // end interface Validator
