package britevan.gui.valueobject;

/**
 * Class used to map between datasource values for units and those displayed on the screen for
 * those units.
 *
 * Use case is for example conversions between Freq and Chan Units.  However the use also
 * supports prefixing literal values with a label - this could be used for example to provide
 * channel numbers instead of frequency displays.
 */
public class Conversion
{
  /**
   * The base conversion has no label and maps values through decimal text unchanged.
   */
  public String getLabel()
  {
    return "";
  }


  public long longValue(String s)
  {
    return Long.parseLong(s);
  }


  public String toString(long value)
  {
    return Long.toString(value);
  }


  /**
   * The product is an int, so results past the int range wrap; e.g. 3 and 4 give 12.
   */
  public long increment(int keyCode, int currentValue)
  {
    return keyCode * currentValue;
  }
}
