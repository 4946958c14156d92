package britevan.gui;

import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.widgets.ValueField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Allows a MenuPanel to act as an active edit handler for a ValueInterface. The
 * editors are mutually exclusive, such that only one editor is focused at any
 * time when clicked.
 */
public class ActuatorEditor extends ActuatorButton
        implements ActionListener
{
    private final ValueInterface actuator;
    private ValueField valueField;

    public ActuatorEditor(ValueInterface actuator, String context)
    {
        super(actuator.getLabel(), actuator.toString(), context);
        this.actuator = actuator;

        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        /*
         * When the button is clicked, we mimick the behavior of a focused
         * button pressed by giving the button the focus. Thus enforcing mutual
         * exclusive behavior of those buttons
         */
        if (!isFocused())
            getMenuPanel().focusButton(this);

        repaintNow();
    }

    /**
     * Reveals the edit field of a Button
     */
    @Override
    public void setFocused(boolean focus)
    {
        // The field is shown or hidden only on a real change of focus, so repeated calls with the
        // same value do nothing extra.
        if (focus != isFocused())
        {
            if (focus)
                getField().showField();
            else
                getField().hideField();
        }
        super.setFocused(focus);
    }

    /**
     * When added to a MenuPanel, the Actuator editor will start listening to
     * the actuator updates (changes to the ValueInterface).
     */
    @Override
    public void addNotify(MenuPanel mp)
    {
        // Listening starts only while attached to a panel and updateValue runs at once, so the
        // text is current even if the value changed while detached.
        super.addNotify(mp);
        actuator.addValueListener(this);
        updateValue();
    }
    @Override
    public void removeNotify()
    {
        // Stops listening before detaching, so a detached button gets no value updates.
        actuator.removeValueListener(this);
        super.removeNotify();
    }

    protected ValueField createValueField()
    {
        return new ValueField(getActuator());
    }

    /**
     * Builds the value field lazily on first use; updateValue skips it until then.
     */
    public ValueField getField()
    {
        if (valueField == null)
            valueField = createValueField();
        return valueField;
    }

    public void valueChanged(ValueInterface ignore)
    {
        updateValue();
    }
    private void updateValue()
    {
        setBodyText(actuator.toString());
        setText(actuator.getLabel());
        if (valueField != null)
        {
            // The field is only told to refresh; the argument is null because it reads the
            // actuator itself.
            valueField.valueChanged(null);
        }
    }

    public ValueInterface getActuator()
    {
        return actuator;
    }
}
