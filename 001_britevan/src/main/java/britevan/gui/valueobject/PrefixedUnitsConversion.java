/*
 * Formats a long as the units text, a space, then the number; for example, "Ch" and 42 give "Ch
 * 42".
 */
package britevan.gui.valueobject;

public class PrefixedUnitsConversion extends Conversion
{

  private String units;


  public PrefixedUnitsConversion(String units)
  {
    this.units = units;
  }


  public String toString(long value)
  {
    return units + " " + super.toString(value);
  }

}
