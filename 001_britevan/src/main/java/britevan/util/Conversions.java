/*
 * Hands out one shared Conversion per accessor, so repeated calls return the same object.
 */
package britevan.util;

public class Conversions {

    private static final Conversion cmToFtConversion = new MulDivConversion(100, 3048, 1000);
    private static final Conversion cmToMConversion = new MulDivConversion(1, 1, 10);
    /**
     * Returns its input unchanged, for callers that need a Conversion but no scaling.
     */
    private static final Conversion identityConversion = new Conversion()
    {
        public long convert(long _val)
        {
            return _val;
        }
    };
    

    public static Conversion cmToFt()
    {
        return cmToFtConversion;
    }

    public static Conversion cmToM()
    {
        return cmToMConversion;
    }

    public static Conversion identity()
    {
        return identityConversion;
    }
    
}
