/*
 * Contract for a listenable list of values with one selected entry, readable by index or as the
 * value itself, plus a send step.
 */
package britevan.gui.valueobject;

import britevan.measurement.ListenableValue;

public interface ValueListInterface  extends ListenableValue
{
  public String getLabel();
  public ValueInterface[] getValueList();
  public int getSelectedValueIndex();
  public ValueInterface getSelectedValue();
  public void setValueObject(ValueInterface programSettingListActuator);
  public void send();
}
