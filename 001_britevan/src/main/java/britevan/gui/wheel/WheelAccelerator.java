package britevan.gui.wheel;

/**
 * Factors are fixed-point: 1000 means 1, so 2500 means 2.5.
 */
public interface WheelAccelerator
{
    /*
        This interface provides an acceleration factor for scroll wheel events.
        Different scroll wheels may need different acceleration activity. The
        acceleration factors are fixed-point values, where 1000 is an
        acceleration factor of 1.
    */

    public static final int ACCELERATION_FIXED_POINT_FACTOR = 1000;

    // Get an acceleration factor for the given rotation rate...

    public int getRotationAccelerationFactor(int rotations);

    // Get an acceleration factor for the given unit rate...

    public int getUnitAccelerationFactor(int units);

    // The following counts are relative weighting factors for the integrator...

    public int getCurrentWeight();
    /**
     * Weights are relative: 3 and 1 give the current sample three quarters of the result.
     */
    public int getHistoryWeight();
}
