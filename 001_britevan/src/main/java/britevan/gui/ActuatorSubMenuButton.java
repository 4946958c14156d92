package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActuatorSubMenuButton is a type of Button that displays its value on its label
 * and opens a submenu when clicked. The submenu allows the user to select among
 * pre-determined values associated with the button's value.
 */

public class ActuatorSubMenuButton extends PushButton implements
        ActionListener, ValueListener
{
    private Menu menu;
    private Menu previousMenu;
    private ValueListInterface value;
    private boolean cancelButtonRequested;
    
    public ActuatorSubMenuButton(ValueListInterface actuator, String context, boolean requestCancelButton)
    {
        super(actuator.getLabel(), context);
        cancelButtonRequested = requestCancelButton;
        // The submenu has seven slots, so more than seven values cannot be shown.
        if (actuator.getValueList().length > 7)
        {
            throw new IllegalArgumentException("can only handle 7 or fewer items");
        }
        // With a cancel button the seventh slot belongs to Cancel, leaving six for values.
        if (actuator.getValueList().length > 6 && cancelButtonRequested)
        {
            throw new IllegalArgumentException("can only handle 6 or fewer items and have a cancel button");
        }
        this.menu = createMenu(actuator);
        this.value = actuator;
        this.setBodyText(actuator.toString());
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent ignore)
    {
        // Remembers the menu shown now so picking an item or Cancel can put it back.
        previousMenu = getScreenManager().getRightMenuPanel().getMenu();
        getScreenManager().installRightMenu(menu);
    }

    /**
     * Returns the submenu of this button.
     */
    public Menu getMenu()
    {
        return menu;
    }

    /**
     * Allows one to change a title on the fly.
     */
    public void setSubMenuTopTitle(String newTitle)
    {
        menu.setTitle(newTitle);
    }

    /**
     * Needed to repaint the ValueInterface when it changes: if a Buttons value
     * changes, we need to repaint the field
     */
    public void addNotify(MenuPanel mp)
    {
        super.addNotify(mp);
        // Listening runs only while this button sits in a panel; updateValue brings the text up to
        // date on attach.
        value.addValueListener(this);
        updateValue();
    }

    public void removeNotify()
    {
        value.removeValueListener(this);
        super.removeNotify();
    }
    
    protected void drawExtras(Graphics g, int x, int y, int width, int height)
    {
        super.drawExtras(g, x, y, width, height);
        MenuSymbol.draw(g, x, y, width, height);
    }

    private ScreenManager getScreenManager()
    {
        return MeasurementFactory.instance().getScreenManager();
    }

        private Menu createMenu(ValueListInterface actuator)
        {
            // get the button names and create the menu with item callbacks.
            ValueInterface[] values = getButtonValues(actuator);
            // Always seven slots; slots with no value stay null.
            MenuItem[] items = new MenuItem[7];
            for (int i = 0; i < values.length; i++)
            {
                final ValueInterface value = values[i];
                items[i] = new PushButton(value.getLabel(), "",
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                // The chosen value is set and sent before the old menu returns and
                                // focus goes back to this button.
                                actuator.setValueObject(value);
                                actuator.send();
                                getScreenManager().installRightMenu(previousMenu);
                                getMenuPanel().focusButton(ActuatorSubMenuButton.this); 
                            }
                        });
            }
            if (cancelButtonRequested)
            {
                // Cancel restores the previous menu without changing the value.
                items[6] = new PushButton(Text.Cancel, "", new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        getScreenManager().installRightMenu(previousMenu);
                    }
                });
            }
            return new Menu(actuator.getLabel(), items);
        }
    
    /**
     * May be overridden to filter the list of values to be shown in the popup
     * menu. The default implementation returns all of the values.
     */
    protected ValueInterface[] getButtonValues(ValueListInterface valueList)
    {
        return valueList.getValueList();
    }

    public void valueChanged(ValueInterface ignore)
    {
        updateValue();
    }
    
    private void updateValue()
    {
        this.setBodyText(value.toString());
        this.setText(value.getLabel());
    }
}
