/*
 * Feeds an AWT component's mouse wheel notches into the inherited wheel-turn consolidation, after
 * installing the mouse acceleration tables as the shared accelerator.
 */
package britevan.gui.wheel;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseWheelManager extends ScrollWheelManager implements MouseWheelListener
{
    public MouseWheelManager(Component component)
    {
        setAccelerator(new MouseWheelAccelerator());

        // Register our mouse wheel listener...

        component.addMouseWheelListener(this);
    }

    protected int getTicksPerUnit()
    {
        return(8);
    }

    protected int getMinElapsedTime()
    {
        return(420);
    }

    // Mouse wheel event handler...

    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // Each notch is scaled by getTicksPerUnit(), so a rotation of -2 notches becomes -16 wheel
        // units, with the sign unchanged.
        processWheelTurn(event.getWheelRotation() * getTicksPerUnit());
    }
}
