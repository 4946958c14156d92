/*
 * A menu button that shows a value's text as its body and opens an AlphaEditScreen for that value
 * when pressed. It listens to the value only between addNotify and removeNotify and refreshes the
 * body on each change, so a button outside a panel does not track the value.
 */
package britevan.gui.valueobject;

import britevan.gui.menu.ActionButton;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.MenuPanel;
import britevan.measurement.MeasurementFactory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ValueButton extends ActionButton implements ValueListener
{
  private ValueInterface value;

  public ValueButton(String label, ValueInterface value)
  {
    // The value's own label is passed first and the label argument second.
    super(value.getLabel(), label);
    this.value = value;
    addActionListener(new AlphaEditListener(value));
  }

  public ValueButton(String label, Value value, Font font)
  {
        this(label, value);
        setBodyFont(font);
  }

  public String getValue()
  {
    return value.toString();
  }

  public void addNotify(MenuPanel menuPanel)
  {
    super.addNotify(menuPanel);
    value.addValueListener(this);
    // Syncs the body at once, because changes made while the button was detached were not heard.
    updateBodyText();
  }

  public void removeNotify()
  {
    value.removeValueListener(this);
    super.removeNotify();
  }

  public void valueChanged(ValueInterface vi)
  {
    updateBodyText();
  }

  private void updateBodyText()
  {
    setBodyText(value.toString());
  }

  /**
   * A static nested class, so it holds only the value and no reference to the button.
   */
  private static class AlphaEditListener implements ActionListener
  {
    private ValueInterface value;

    AlphaEditListener(ValueInterface value)
    {
      this.value = value;
    }

    public void actionPerformed(ActionEvent e)
    {
      // Pushes the editor onto the screen manager obtained from the MeasurementFactory singleton.
      MeasurementFactory.instance().getScreenManager().pushScreen(new AlphaEditScreen(value));
    }
  }
}
