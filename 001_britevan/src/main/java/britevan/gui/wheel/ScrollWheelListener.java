package britevan.gui.wheel;

/**
 * Both methods are called on the GUI event thread when driven by the wheel managers.
 */
public interface ScrollWheelListener
{
    // Called for each consolidated wheel movement...

    public void scrollWheelMoved(ScrollWheelEvent wheelEvent);

    // Called once the wheel movement has stopped...

    public void scrollWheelMoveComplete();
}
