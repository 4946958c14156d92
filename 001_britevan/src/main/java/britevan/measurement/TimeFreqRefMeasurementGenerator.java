/*
 * Produces a synthetic time and frequency reference payload of ten ints, which
 * TimeFreqRefMeasurement.unpack reads back field by field in the same order, so the two must
 * change together. With random mode off every field is a constant. With it on, the status fields
 * are random and the satellite count steps through 0 to 4 across calls, with the GPS valid flag
 * following that count.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TimeFreqRefMeasurementGenerator extends MeasurementGenerator
{
    /**
     * Chooses between the constant payload and the randomised one in writePayload.
     */
    private boolean randomMode;
    /**
     * Persists between calls so that each payload reports the next satellite count in the cycle.
     */
    private int numberOfSatellites = 0;
    
    protected void writePayload(final DataOutput out) throws IOException
    {
        //        TIME_FREQ_REF_3_GPS_DATA_VALID
        //        TIME_FREQ_REF_3_GPS_CUR_TIME
        //        TIME_FREQ_REF_3_GPS_LATITUDE
        //        TIME_FREQ_REF_3_GPS_LONGITUDE
        //        TIME_FREQ_REF_3_GPS_ALTITUDE
        //        TIME_FREQ_REF_3_GPS_NUM_SATS
        //        TIME_FREQ_REF_3_PPS_PRESENT - 0=not present, 1=present and locked, 2=acquiring.
        //        TIME_FREQ_REF_3_EXT_FREQ_LOCK
        //        TIME_FREQ_REF_3_TIME_REF
        //        TIME_FREQ_REF_3_FREQ_REF

        int gpsolk = 0; // GPS data is invalid until enough satellites are tracked
        // A count of 3 or 4 marks the GPS data valid; 0, 1 and 2 leave it invalid.
        if(numberOfSatellites > 2)
            gpsolk = 1;

        out.writeInt(randomMode ? gpsolk : 1);                                  //tfr.gps_data_valid 
        out.writeInt(200003);
        out.writeInt(367);
        out.writeInt(49999);
        out.writeInt(51324);
        out.writeInt(randomMode ? numberOfSatellites : 6);
        out.writeInt(randomMode ? genRandomNumber(0, 2) : 0);                   //tfr.pps_present
        out.writeInt(randomMode ? genRandomNumber(0, 1) : 1);                   //tfr.external_freq_lock
        out.writeInt(randomMode ? genRandomNumber(0, 1) : 0);                   //tfr.time_ref
        out.writeInt(randomMode ? genRandomNumber(0, 3) : 1);                   //tfr.freq_ref

        // Advanced only after the write, so successive payloads report 0, 1, 2, 3, 4, 0, …
        // satellites.
        numberOfSatellites++;

        if(numberOfSatellites == 5)
            numberOfSatellites = 0;
    }

    private int genRandomNumber(final int start, final int end)
    {
        // With start 0, as in every call here, Math.random() in [0,1) scaled by end + 1 and
        // truncated gives an integer from 0 to end inclusive, e.g. 0..2 for the PPS state.
        final int number = (int) (Math.random() * (end + 1) + start);
        return number;
    }

    public void setRandomMode(final boolean b)
    {
        randomMode = b;
    }

    protected Measurement unpack(final DataInput in) throws IOException
    {
        return TimeFreqRefMeasurement.unpack(in);
    }
}
