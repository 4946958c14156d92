/*
 * Holds a long boxed as a Long. Each setter widens or parses its input to long and goes through
 * changeValue, which stores the new object and notifies listeners.
 */
package britevan.gui.valueobject;

public class LongValue extends Value
{

  protected LongValue(String label, long val)
  {
    super(label, new Long(val));
  }


  public void setValue(String s)
  {
    changeValue(Long.parseLong(s));
  }


  public void setValue(int i)
  {
    changeValue((long)i);
  }


  public void setValue(long l)
  {
    changeValue(l);
  }


  public boolean isValid(String value)
  {
    try {
      Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return false;
    }

    return true;
  }


  public int intValue()
  {
    // A null value object reads as 0 here and in longValue; otherwise only the low 32 bits of the
    // long are kept.
    return (castedValue() == null) ? 0 : castedValue().intValue();
  }


  public long longValue()
  {
    return (castedValue() == null) ? 0 : castedValue().longValue();
  }


  public boolean booleanValue()
  {
    return longValue() != 0;
  }


  public boolean isValid()
  {
    // Unlike isValid(String), this checks nothing and returns true.
    return true;
  }


  public int hashCode()
  {
    // Combines the truncated int value with the label's hash, replacing the hash formula in Value.
    return intValue() + getLabel().hashCode();
  }
  
  
  public String toString()
  {
    return getValueObject().toString();
  }

  
  private void changeValue(long l)
  {
    changeValue(new Long(l));
  }


  protected Long castedValue()
  {
    return (Long)getValueObject();
  }
}
