package britevan.gui;

/**
 * Implementations of AdjustmentStrategy are generally used by Actuator
 * implementations to perform various adjustments to their values.
 */
public interface AdjustmentStrategy
{
    /**
     * Calculates the next value upward from the supplied value.
     */
    public long stepUp(long value);

    /**
     * Calculates the next value downward from the supplied value.
     */
    public long stepDown(long value);

    /**
     * Calculates the next value in the direction of the supplied event
     * increment, which represents the size and direction of the next
     * adjustment.
     */
    public long scroll(long value, int increment);
}
