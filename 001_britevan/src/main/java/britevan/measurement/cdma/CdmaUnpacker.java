/*
 * Reads the common CDMA groups, first sensor, actuator and second sensor, from a stream into a
 * measurement's Reading objects; the over-air unpacker calls the same steps with its extra groups
 * between them.
 */
package britevan.measurement.cdma;

import britevan.measurement.IntegerArrayReading;
import britevan.measurement.Reading;
import britevan.measurement.UnsignedByteArrayReading;

import java.io.DataInput;
import java.io.IOException;

class CdmaUnpacker
{
    private static CdmaUnpacker cdmaUnpacker;
    
    public static CdmaUnpacker instance() {
        if (cdmaUnpacker == null)
            cdmaUnpacker = new CdmaUnpacker();
        
        return cdmaUnpacker;
    }
    
    CdmaMeasurement unpackMeasurement(CdmaMeasurement cma, DataInput in) throws IOException {
        setFirstSensorReadings(cma, in);
        setActuatorReadings(cma, in);
        setSecondSensorReadings(cma, in);
        return cma;
    }

    protected void setFirstSensorReadings(CdmaMeasurement cma, DataInput in) throws IOException {
        Reading fsr[] = cma.getFirstSensorReadings();
        setReadings(fsr, in);
    }

    public void setActuatorReadings(CdmaMeasurement cma, DataInput in) throws IOException {
        Reading[] r = cma.getActuatorReadings();
        setReadings(r, in);
    }

    public void setSecondSensorReadings(CdmaMeasurement cma, DataInput in) throws IOException {
        Reading[] r = cma.getSecondSensorReadings();
        // The first reading holds the element count and must be read before the arrays are sized;
        // a count of 5 sets length 5 on the three unsigned byte arrays at positions 1 to 3 and the
        // integer array at position 4.
        r[0].unpack(in);
        // force lengths for all the array/trace data elements
        int n = r[0].intValue();
        ((UnsignedByteArrayReading)r[1]).setLength(n);
        ((UnsignedByteArrayReading)r[2]).setLength(n);
        ((UnsignedByteArrayReading)r[3]).setLength(n);
        ((IntegerArrayReading)r[4]).setLength(n);
        // read them
        for (int i = 1; i < r.length; i++) {
            // The loop starts at 1 because the count was already read.
            r[i].unpack(in);
        }
    }

    public void setReadings(Reading[] r, DataInput in) throws IOException {
        // Reads each reading in array order; an empty array reads nothing.
        for (int i = 0; i < r.length; i++) {
            r[i].unpack(in);
        }
    }
}
