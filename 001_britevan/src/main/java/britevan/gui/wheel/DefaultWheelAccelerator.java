/*
 * Gives no acceleration: both factors return the fixed-point value for one, and current and
 * history readings are weighted equally.
 */
package britevan.gui.wheel;

public class DefaultWheelAccelerator implements WheelAccelerator
{
    public int getRotationAccelerationFactor(int rotation)
    {
        return(ACCELERATION_FIXED_POINT_FACTOR);
    }
    
    public int getUnitAccelerationFactor(int units)
    {
        return(ACCELERATION_FIXED_POINT_FACTOR);
    }
    
    public int getCurrentWeight()
    {
        return(1);
    }
    
    public int getHistoryWeight()
    {
        return(1);
    }
}
