/*
 * Read access to one table row: a label plus two value-and-units columns.
 */
package britevan.gui.backhaul;

public interface TwoFieldRow
{
  public String getLabel();
  public String getColumn1Value();
  public String getColumn1Units();
  public String getColumn2Value();
  public String getColumn2Units();
}
