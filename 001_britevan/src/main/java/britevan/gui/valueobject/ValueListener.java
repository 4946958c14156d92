/*
 * Callback that receives the changed value; Value registers these through addValueListener.
 */
package britevan.gui.valueobject;

public interface ValueListener
{
  public void valueChanged(ValueInterface vi);
}
