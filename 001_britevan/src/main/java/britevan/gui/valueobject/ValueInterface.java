/*
 * Contract for a listenable setting value that can be read and written as int, long, String or
 * boolean, stepped up or down, validated, sent, and displayed with a palette and conversions.
 * Value and its subclasses implement it.
 */
package britevan.gui.valueobject;

import britevan.measurement.ListenableValue;
import britevan.measurement.Palette;

public interface ValueInterface extends ListenableValue
{
  public String getLabel();


  public void setLabel(String label);


  public String getLongLabel();


  public void setLongLabel(String longLabel);


  public long longValue();


  public int intValue();


  public boolean booleanValue();


  public void setValue(long l);


  public void setValue(String s);


  public void setValue(int i);


  public void send();


  public void increment(int jumpSizeKey);


  public void decrement(int jumpSizeKey);


  public boolean isValid(String value);


  public boolean isValid();


  public Conversion[] getConversions();


  public int hashCode();


  public String toString();


  public Palette getPalette();


  public void setPalette(Palette palette);

}
