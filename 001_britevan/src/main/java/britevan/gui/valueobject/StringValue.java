/*
 * Keeps its value as text. The numeric setters store decimal strings, and the numeric getters
 * parse the text back.
 */
package britevan.gui.valueobject;

public class StringValue extends Value
{

  protected StringValue(String label, String value)
  {
    super(label, value);
  }


  public String toString()
  {
    return getValueObject().toString();
  }


  public void setValue(String s)
  {
    changeValue(s);
  }


  public void setValue(long l)
  {
    changeValue(Long.toString(l));
  }


  public boolean booleanValue()
  {
    // Any stored text other than "0" reads as true.
    return !getValueObject().equals("0");
  }


  public void setValue(int i)
  {
    changeValue(Integer.toString(i));
  }


  public int intValue()
  {
    return (int)longValue();
  }


  public long longValue()
  {
    long tmp = 0;
    // Empty text reads as 0, and non-numeric text throws NumberFormatException.
    if (castedValue().length() > 0)
      tmp = Long.parseLong(castedValue());

    return tmp;
  }


  public int hashCode()
  {
    return getValueObject().hashCode() + getLabel().hashCode();
  }


  public boolean isValid()
  {
    return isValid(castedValue());
  }


  public boolean isValid(String value)
  {
    // Accepts every string; IpAddressValue narrows this check.
    return true;
  }


  private String castedValue()
  {
    return (String)getValueObject();
  }

}
