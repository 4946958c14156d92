package britevan.gui;

import britevan.gui.menu.ActionButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;

/**
 * Abstract base class that provides a standard interface for a custom button
 * that acts as a ValueListener.
 */

public abstract class ActuatorButton extends ActionButton
        implements ValueListener
{
    /**
     * Passes label and context to ActionButton and sets the body text right away.
     */
    protected ActuatorButton(String label, String bodyText, String context)
    {
        super(label, context);
        setBodyText(bodyText);
    }

    /**
     * Trims the body text so callers never see leading or trailing spaces.
     */
    public String getBodyText()
    {
        return super.getBodyText().trim();
    }

    @Override
    public abstract void valueChanged(ValueInterface value);
}
