package britevan.gui.wheel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Subclasses must fill both tables before use; a null table fails on lookup.
 */
public class TableDrivenWheelAccelerator implements WheelAccelerator
{
    /*
        This class provides an accelerator driven by two interpolation tables, which
        subclasses read from files or fill with default values. The tables are used to
        accelerate the two sorts of input the subclasses will experience.
    */

    // Tables instructing us how to accelerate wheel input...

    protected FactorMap[] rotationMap;
    protected FactorMap[] unitMap;

    public int getRotationAccelerationFactor(int rotation)
    {
        return(interpolateTableValues(rotationMap, rotation));
    }

    public int getUnitAccelerationFactor(int units)
    {
        return(interpolateTableValues(unitMap, units));
    }

    public int getCurrentWeight()
    {
        return(1);
    }

    public int getHistoryWeight()
    {
        return(1);
    }

    // Internal method...

    protected int interpolateTableValues(FactorMap[] map, int index)
    {
        // An empty table yields the neutral factor 1000.
        if (map.length < 1)
            return(ACCELERATION_FIXED_POINT_FACTOR);

        // Process values below the beginning or above the end...

        if (index < map[0].rate)
            return(map[0].factor);

        if (index > map[map.length-1].rate)
            return(map[map.length-1].factor);

        // Process values stored directly in the table...

        int indexBelow = 0;
        // The two scans find the last entry not above and the first entry not below the index;
        // equal means an exact match.
        int indexAbove = map.length;

        for (int i=0; i < map.length; i++)
            if (map[i].rate <= index)
                indexBelow = i;
            else
                break;

        for (int i=map.length-1; i >= 0; i--)
            if (map[i].rate >= index)
                indexAbove = i;
            else
                break;

        if (indexBelow == indexAbove)
            return(map[indexBelow].factor);

        // Process values interpolated...

        int fractionFixed = ACCELERATION_FIXED_POINT_FACTOR * (index - map[indexBelow].rate) / (map[indexAbove].rate - map[indexBelow].rate);
        int deltaSize     = map[indexAbove].factor - map[indexBelow].factor;

        return(map[indexBelow].factor + (fractionFixed * deltaSize / ACCELERATION_FIXED_POINT_FACTOR));
    }

    /**
     * Returns null if the file is missing or a read fails; lines without exactly two tokens are
     * skipped.
     */
    protected FactorMap[] readTable(String filename)
    {
        FileReader fr;

        try
        {
           fr  = new FileReader(filename);
        }
        catch (FileNotFoundException e)
        {
            return(null);
        }

        BufferedReader br = new BufferedReader(fr);

        FactorMap[] map = new FactorMap[10];

        int mapIndex = 0;

        try
        {
            String s;

            while ((s = br.readLine()) != null)
            {
                // Entries may be separated by commas, spaces or tabs.
                StringTokenizer tk = new StringTokenizer(s, ", \t");

                if (tk.countTokens() == 2)
                {
                    mapIndex++;

                    // mapIndex counts entries, so the array grows by 10 once it exceeds the
                    // length.
                    if (mapIndex > map.length)
                    {
                        // Allocate a new bigger array, copy previous
                        // contents, keep going...

                        FactorMap[] temp = new FactorMap[map.length + 10];

                        for (int j=0; j < map.length; j++)
                            temp[j] = map[j];

                        map = temp;
                    }

                    // Read in the next entry...

                    int unitRate = Integer.parseInt(tk.nextToken());

                    // A nonnumeric token throws NumberFormatException out of the constructor.
                    int accelFactor = Integer.parseInt(tk.nextToken());

                    map[mapIndex-1] = new FactorMap(unitRate, accelFactor);
                }
            }
        }
        catch (IOException e)
        {
            return(null);
        }

        // Ship back the correctly-sized array...

        FactorMap[] tempMap = new FactorMap[mapIndex];

        for (int i=0; i < mapIndex; i++)
            tempMap[i] = map[i];

        return(tempMap);
    }

    /**
     * Entries must be in ascending rate order for interpolation.
     */
    protected class FactorMap
    {
        public int rate;
        public int factor;

        public FactorMap(int rate, int factor)
        {
            this.rate   = rate;
            this.factor = factor;
        }
    }
}
