package britevan.measurement;

import britevan.util.Queue;

import java.io.DataInput;
import java.io.IOException;

/**
 * Time Freq Ref measurements. Supports recycling. This class is not a Reading and therefore does 
 * not implement the unpack or create methods on Reading.
 */
public class TimeFreqRefMeasurement implements Measurement 
{
    /**
     * Serialization identifier; keep it unchanged while the serialized form of this class stays
     * compatible.
     */
    static final long serialVersionUID = 6374846694139390504L;
    /**
     * Values of the PPS-present field as read by unpack. The settings list for PPS state is built
     * from these same three constants.
     */
    public final static int VALUE_PPS_NOT_PRESENT       = 0;                // PPS not present 
    public final static int VALUE_PPS_PRESENT_AND_LOCKED= 1;                // PPS present and locked 
	public final static int VALUE_PPS_ACQUIRING 		= 2;			     // PPS is being acquired 

	/**
	 * Recycling pool shared by every instance. create takes from it and recycle returns to it.
	 */
	private final static Queue pool = new Queue(3);
    
    //readings
    private int gpsDataValid;
    private int currentTime;
    private int currentLatitude;
    private int currentLogitude;
    private int currentAltitude;
    private int numSatellite;
    private int ppsPresent;
    private boolean externalFrequencyLocked;
    private int timeReference;
    private int frequencyReference;
    
    /**
     *  Creates a measurement from the contents of DataInput in.
     */
    public static TimeFreqRefMeasurement unpack(final DataInput in) throws IOException
    {
        // A recycled instance keeps its old field values until the reads below overwrite all ten
        // of them.
        final TimeFreqRefMeasurement m = TimeFreqRefMeasurement.create();
        
        // Fields are read in a fixed order that must match the writer. The generator writes the
        // same ten ints in this order, so reordering either side shifts every field.
        m.gpsDataValid      = in.readInt();
        m.currentTime       = in.readInt();
        m.currentLatitude   = in.readInt();
        m.currentLogitude   = in.readInt();
        m.currentAltitude   = in.readInt();
        m.numSatellite      = in.readInt();
        m.ppsPresent        = in.readInt();
        // Any nonzero int counts as locked.
        m.externalFrequencyLocked = in.readInt() != 0;
        m.timeReference     = in.readInt();
        m.frequencyReference= in.readInt();

        return m;
    }
    
    /**
      * Creates or recycles a measurement. 
      */
    public static TimeFreqRefMeasurement create()
    {
        // An empty pool yields null here, and then a fresh instance is made instead.
        final TimeFreqRefMeasurement m = (TimeFreqRefMeasurement) pool.dequeue();
        if (m == null)
            return new TimeFreqRefMeasurement();

        return m;
    }
    
    /**
     * Puts this measurement back into the queue for recycling.  It is an error
     *  (which will corrupt the measurement queue causing this method and 
     * create to fail) to attempt to recycle more than one time.  Implementing 
     * readings are responsible for clearing out potentially dangerous fields 
     * before recycling or for initializing any represented object that they 
     * create whenever a fresh instance is requested.
     *   
     */
    public void recycle()
    {
        // No guard against enqueuing the same instance twice. Callers must recycle each instance
        // at most once and stop using it afterwards.
        pool.enqueue(this);
    }

    public int getGpsDataValid() 
    {
        return gpsDataValid;
    }
    
    public int getCurrentTime() 
    {
        return currentTime;
    }
    
    public int getCurrentLatitude() 
    {
        return currentLatitude;
    }
    
    public int getCurrentLogitude() 
    {
        return currentLogitude;
    }
    
    public int getCurrentAltitude() 
    {
        return currentAltitude;
    }
    
    public int getNumSatellite() 
    {
        return numSatellite;
    }
    
    public int getTimeReference() 
    {
        return timeReference;
    }
    
    public int getFrequencyReference() 
    {
        return frequencyReference;
    }
    
    public int getPpsPresent()
    {
        return ppsPresent;
    }

    public boolean isExternalFrequencyLocked()
    {
        return externalFrequencyLocked;
    }
    
    public int getIntegerReadingValue(final int readingIndex)
    {
        // The indexed reading accessors all throw. Callers must use the named getters above
        // instead.
        throw new RuntimeException("Method not implemented yet");
    }

    public int getIntegerArrayReadingValue(final int readingIndex, final int pos)
    {
        throw new RuntimeException("Method not implemented yet");
    }

    public double getDoubleReadingValue(final int readingIndex)
    {
        throw new RuntimeException("Method not implemented yet");
    }

    public float getFloatReadingValue(final int readingIndex)
    {
        throw new RuntimeException("Method not implemented yet");
    }

    public long getLongReadingValue(final int readingIndex)
    {
        throw new RuntimeException("Method not implemented yet");
    }
    
    public String getMeasurementTitle()
    {
        return  "TimeFreqRef";

    }

    /* (non-Javadoc)
     * @see Measurement#hasCurrentSettings()
     */
    public boolean hasCurrentSettings()
    {
        // Always reports current settings, so this measurement is never treated as stale.
        return true;
    }
    

}
