package britevan.gui.wheel;

/**
 * Built by the consolidator; carries both raw rotation and units after acceleration.
 */
public final class ScrollWheelEvent
{
    /*
        This class provides a consolidated event from a scroll wheel.
    */

    // The amount the wheel has moved...

    private final int unitsMoved;
    /**
     * The raw accumulated rotation, as opposed to the accelerated units.
     */
    private final int wheelRotation;

    /**
     * Mutable so a listener can stop delivery to earlier-registered listeners.
     */
    private boolean consumed;

    public ScrollWheelEvent(int unitsMoved, int wheelRotation)
    {
        this.unitsMoved    = unitsMoved;
        this.wheelRotation = wheelRotation;
    }

    // Public interface...

    public int getUnitsMoved()
    {
        return(unitsMoved);
    }

    public int getWheelRotation()
    {
        return(wheelRotation);
    }

    // A consumed event is not passed on to further listeners...

    public boolean isConsumed()
    {
        return(consumed);
    }

    public void consume()
    {
        consumed = true;
    }
}
