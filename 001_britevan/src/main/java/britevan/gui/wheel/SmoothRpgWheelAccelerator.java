package britevan.gui.wheel;

/**
 * Fine encoder: no acceleration up to rate 24.
 */
public class SmoothRpgWheelAccelerator extends TableDrivenWheelAccelerator
{
    /*
        Accelerator for a fine-grained rotary encoder. The default tables
        give no acceleration at low speeds and significant acceleration at
        high speeds.
    */

    public SmoothRpgWheelAccelerator()
    {
        // Read user-specified acceleration table if available, else use default table...

        rotationMap = readTable("SmoothRpgRotationMap.txt");
        if (rotationMap == null)
        {
            // Factor 1000 up to 24, then linear, e.g. rate 60 gives 1500 and 384 or more gives
            // 8000.
            rotationMap = new FactorMap[]
            {
                new FactorMap(   0, 1000 ),
                new FactorMap(  24, 1000 ),
                new FactorMap(  96, 2000 ),
                new FactorMap( 192, 3000 ),
                new FactorMap( 384, 8000 )
            };
        }

        // Read user-specified acceleration table if available, else use default table...

        unitMap = readTable("SmoothRpgUnitMap.txt");
        if (unitMap == null)
        {
            // Flat 1000 up to 32 units, reaching 3000 at 64, e.g. 48 gives 2000.
            unitMap = new FactorMap[]
            {
                new FactorMap(  0, 1000 ),
                new FactorMap( 32, 1000 ),
                new FactorMap( 64, 3000 )
            };
        }
    }

    /**
     * Current samples weigh three times the history.
     */
    public int getCurrentWeight()
    {
        return(3);
    }

    public int getHistoryWeight()
    {
        return(1);
    }
}
