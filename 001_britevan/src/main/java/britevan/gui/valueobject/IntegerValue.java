/*
 * Holds an int boxed as an Integer. Every setter narrows its input to int and goes through
 * changeValue, which stores the new object and notifies listeners. The boolean constructor maps
 * true to 1 and false to 0.
 */
package britevan.gui.valueobject;

public class IntegerValue extends Value
{
  protected IntegerValue(final String label, final String longLabel, final int value)
  {
    super(label, longLabel, new Integer(value));
  }

  protected IntegerValue(final String label, final int value)
  {
    this(label, null, value);
  }

  protected IntegerValue(final String label, final boolean yesNo)
  {
    this(label, yesNo ? 1 : 0);
  }

  public String toString()
  {
    return getValueObject().toString();
  }

  public int intValue()
  {
    return castedValue().intValue();
  }

  public long longValue()
  {
    return intValue();
  }

  public boolean booleanValue()
  {
    return intValue() != 0;
  }

  public void setValue(String s)
  {
    // Bad text throws NumberFormatException before anything is stored, so no listener is notified.
    changeValue(Integer.parseInt(s));
  }

  public void setValue(int i)
  {
    changeValue(i);
  }

  public void setValue(long l)
  {
    // The cast keeps only the low 32 bits; for example, 4294967297 becomes 1.
    changeValue((int)l);
  }

  private void changeValue(int i)
  {
    changeValue(new Integer(i));
  }

  public boolean isValid(String value)
  {
    try
    {
      Integer.parseInt(value);
    }

    catch (NumberFormatException e)
    {
      return false;
    }

    return true;
  }

  private Integer castedValue()
  {
    return (Integer)getValueObject();
  }

  public boolean isValid()
  {
    // Re-parses its own decimal text, so any stored int validates.
    return isValid(toString());
  }
}
