package britevan.gui.wheel;

/**
 * Used by MouseWheelManager; each mouse notch arrives as 8 ticks.
 */
public class MouseWheelAccelerator extends TableDrivenWheelAccelerator
{
    /*
        Accelerator for a mouse wheel. The default tables stay close to full
        resolution at low rates and accelerate strongly at high rates.
    */

    public MouseWheelAccelerator()
    {
        // Read user-specified acceleration table if available, else use default table...

        rotationMap = readTable("MouseRotationMap.txt");
        if (rotationMap == null)
        {
            // Rate 23 gives factor 1000; above that the factor climbs steeply, e.g. rate 106 or so
            // gives about 25000.
            rotationMap = new FactorMap[]
            {
                new FactorMap(   0,   500 ),
                new FactorMap(  23,  1000 ),
                new FactorMap( 190, 50000 )
            };
        }

        // Read user-specified acceleration table if available, else use default table...

        unitMap = readTable("MouseUnitMap.txt");
        if (unitMap == null)
        {
            // Full resolution up to 23 units, except interpolation between 2 and 23 rises toward
            // 8000.
            unitMap = new FactorMap[]
            {
                new FactorMap(  0, 1000 ),
                new FactorMap(  2, 1000 ),
                new FactorMap( 23, 8000 )
            };
        }
    }

    /**
     * History weighs three times the current sample, smoothing bursty mouse input.
     */
    public int getCurrentWeight()
    {
        return(1);
    }

    public int getHistoryWeight()
    {
        return(3);
    }
}
