/*
 * Presents two ReadingFields as one two-column row: the label and column 1 come from the first
 * field, column 2 from the second. Its tab-delimited form instead writes each field on its own
 * line with that field's long label.
 */
package britevan.gui.backhaul;

import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;

public class TwoReadingRow implements TwoFieldRow, TabDelimitable
{
  ReadingField firstField;
  ReadingField secondField;

  public TwoReadingRow( final ReadingField firstField, final ReadingField secondField)
  {
    this.firstField = firstField;
    this.secondField = secondField;
  }

  public String getLabel()
  {
    return firstField.getLabel();
  }

  public String getColumn1Value()
  {
    return firstField.getValue();
  }

  public String getColumn1Units()
  {
    return firstField.getUnits();
  }

  public String getColumn2Value()
  {
    return secondField.getValue();
  }

  public String getColumn2Units()
  {
    return secondField.getUnits();
  }

  public String toTabDelimitedString()
  {
    // Yields two lines of long label, space, units, tab, value; e.g. label Delay, units ms, value
    // 5 gives Delay ms, a tab, 5, then a newline before the second field.
    return new StringBuffer()
           .append(  firstField.getLongLabel() )
           .append( " " + getColumn1Units() + "\t")
           .append( getColumn1Value() + "\n" )
           .append( secondField.getLongLabel() )
           .append( " " + getColumn2Units() + "\t")
           .append( getColumn2Value())
           .toString();
  }
}
