/*
 * Holds one cable type's key, category, description, velocity and two attenuation/frequency
 * points, with frequencies stored in Hz. calculateSlope and calculateYIntercept define a straight
 * line giving frequency from attenuation, and getAttenuationInDbPer100Meters solves that line for
 * a given frequency.
 */
package britevan.gui.dtf;

import britevan.gui.valueobject.IntegerValue;

public class Cable extends IntegerValue
{
    
    /**
     * isRG and isHeliax recognise only types 1 and 2; TYPE_CUSTOM matches neither.
     */
    public static final int TYPE_RG     = 1;
    public static final int TYPE_HELIAX = 2;
    public static final int TYPE_CUSTOM = 0;
    
    private int cableKey;
    private int cableType;
    private String description;
    private int attenuation1;
    private int attenuation2;
    private long     frequency1;
    private long     frequency2;
    private short            velocity;
    
    public Cable( 
        final int      cableKey,
        final int      cableType,
        final String   description,
        final int      attenuation1,
	    final int      frequency1Mhz,
	    final int      attenuation2,
	    final int      frequency2Mhz,
	    final short    velocity
	    )
	{
	    super(description, cableKey);
        this.cableKey = cableKey;
        this.cableType = cableType;
        this.description = description;
        this.attenuation1 = attenuation1;
    	// The long literal makes the product long, so large MHz values cannot overflow int.
    	this.frequency1   = frequency1Mhz * 1000000L;
        this.attenuation2 = attenuation2;
	    this.frequency2   = frequency2Mhz * 1000000L;
	    this.velocity     = velocity;
	}
    
    public int getCableKey() {
        return cableKey;
    }

    public int getCableType() {
        return cableType;
    }

    public String getDescription() {
        return description;
    }

    public short getVelocity() {
        return velocity;
    }


    public boolean isRG(){
        return (cableType == Cable.TYPE_RG);
    }
    
   public boolean isHeliax(){
       return (cableType == Cable.TYPE_HELIAX);
   }
    
    /**
     * attenuation1 and attenuation2 must differ, or the long division throws ArithmeticException.
     */
    protected float calculateSlope()
    {
        // integer division of the frequency span by the attenuation span
        float slope = 
            (frequency2 - frequency1) / 
	        (attenuation2 - attenuation1);
	          
        return slope;
    }   
      
    protected float calculateYIntercept()
    {
        float yIntercept =  (frequency2) - (calculateSlope() * attenuation2);
        return yIntercept; 
    }
	  
	/**
	 * Example: attenuations 2 and 10 at 100 and 900 MHz give slope 100,000,000 and intercept
	 * -100,000,000. At 500 MHz this gives (500e6 + 100e6) / 1e8 = 6, and 6 * 3.2808 = 19.68, cast
	 * to 19.
	 */
	public int getAttenuationInDbPer100Meters( long frequency )
	{
	        int attenuation = 
	                (int)((frequency - calculateYIntercept()) / 
	                calculateSlope()
	                * 3.2808); // convert to Db/100 meters
	        return attenuation;
	}
      
}
