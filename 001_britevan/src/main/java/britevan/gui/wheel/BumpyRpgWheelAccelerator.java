package britevan.gui.wheel;

public class BumpyRpgWheelAccelerator extends TableDrivenWheelAccelerator
{
    /*
        Accelerator for a coarse-grained rotary encoder. The default tables
        give little acceleration at low speeds and significant acceleration
        at high speeds.
    */

    public BumpyRpgWheelAccelerator()
    {
        // Read user-specified acceleration table if available, else use default table...

        rotationMap = readTable("BumpyRpgRotationMap.txt");
        // readTable returns null only when the file is missing or unreadable; a file with no valid
        // lines yields an empty table, which interpolates to a factor of 1000.
        if (rotationMap == null)
        {
            // Rates must ascend for interpolation; below 12 the factor is 500, so slow turns are
            // halved, and between 12 and 72 it rises linearly, e.g. rate 42 gives 1500.
            rotationMap = new FactorMap[]
            {
                new FactorMap(   0,  500 ),
                new FactorMap(  12, 1000 ),
                new FactorMap(  72, 2000 ),
                new FactorMap( 144, 3000 ),
                new FactorMap( 336, 8000 )
            };
        }

        // Read user-specified acceleration table if available, else use default table...

        unitMap = readTable("BumpyRpgUnitMap.txt");
        if (unitMap == null)
        {
            // Flat at 1000 up to 20 units, then rising to 3000 at 44, e.g. 32 units gives 2000.
            unitMap = new FactorMap[]
            {
                new FactorMap(  0, 1000 ),
                new FactorMap( 20, 1000 ),
                new FactorMap( 44, 3000 )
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
