package britevan.measurement.umts;

import java.util.Vector;

/**
 * Produces fake UMTS measurements with intentionally "nice"
 * parameter values for testing. 
 */
public class FixedUMTSMeasurementGenerator extends UMTSMeasurementGenerator {

    /**
     * The spreading factor to use for all measured channels.
     */
    public int spreadFactor = 256;

    /**
     * The power of the first measured channel.  Other measured channels
     * follow at increasing powers.
     */
    public int firstChannelPower = -50000;
    
    /**
     * The change in power from each channel to the next.
     */
    public int channelPowerInc = 100;

    private Vector generatorListeners = new Vector();
    
    /**
     * Clears all three arrays first, so slots past numBars hold zero rather than values left from
     * an earlier call; they are still written out in full.
     */
    protected void initData() {
        for (int i = 0; i < this.cdpTrace.length; i++) {
            this.cdpTrace[ i ] = 0;
        }
        for (int i = 0; i < this.cdpSpreadFactors.length; i++) {
            this.cdpSpreadFactors[ i ] = 0;
        }
        for (int i = 0; i < this.cdpChannelNumbers.length; i++) {
            this.cdpChannelNumbers[ i ] = 0;
        }
        
        int power = this.firstChannelPower;
        // Precondition: numBars must not exceed the array length of 512. Worked powers: with the
        // defaults, bar 0 gets -50000, bar 1 gets -49900, and bar 3 gets -49700.
        for (int i = 0; i < this.numBars; i++) {
            this.cdpTrace[ i ] = power;
            this.cdpSpreadFactors[ i ] = this.spreadFactor;
            // Set bit 12 (active) if the power reaches the threshold plus the fudge amount
            boolean hasBit12 = (power >= this.cdpTraceThreshold + this.unknownFudgeAmount);
            // The active flag goes into bit 12 of the spread factor, where
            // UMTSMeasurement.isBarActive looks for it; getSpreadFactor masks it away again.
            if(hasBit12) {
                cdpSpreadFactors[i] |= 0x1000;
            }
            this.cdpChannelNumbers[ i ] = i;
            
            power += this.channelPowerInc;
        }
        
        // Listeners run after the data is filled, so they can read or override the arrays before
        // the payload is written.
        for(int i=0; i<generatorListeners.size(); i++) {
            ((GeneratorListener)generatorListeners.elementAt(i)).init(this);
        }
    }
    
    
    
    public interface GeneratorListener {
        public void init(FixedUMTSMeasurementGenerator generator);
    }
    
    public void addGeneratorListener(GeneratorListener gl) {
        generatorListeners.addElement(gl);
    }
    
}
