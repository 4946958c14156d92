/*
 * Writes synthetic over-air sensor and actuator data to a DataOutput and reads a measurement back
 * through CdmaOverAirMeasurement.unpack; with fixedData set, the varying fields get fixed values,
 * otherwise pseudo-random ones.
 */
package britevan.measurement.cdma;

import britevan.measurement.Measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CdmaOverAirMeasurementGenerator extends CdmaMeasurementGenerator {

    void writeOverAirSensorChunk(DataOutput dout) throws IOException {
        // This is for current..peaker caps..averager..cap
        // and then the current..peaker utilization..averager..util.
        dout.writeInt(9990);
        dout.writeInt(8880);
        dout.writeInt(7770);
        dout.writeInt(6660);
        dout.writeInt(5550);
        dout.writeInt(4440);
        // Finally, the three top pn offsets.
        dout.writeInt(fixedData ? 423 : randUint() % 512);
        dout.writeInt(fixedData ? 424 : randUint() % 512);
        dout.writeInt(fixedData ? 425 : randUint() % 512);
        // And the three top pilots.
        dout.writeInt(fixedData ? 5900 : -1 - randUint() % 10000);
        dout.writeInt(fixedData ? 6900 : -4 - randUint() % 10000);
        dout.writeInt(fixedData ? 7900 : -7 - randUint() % 10000);
        // Now, write the valid flag.
        dout.writeInt(fixedData ? 0 : (rand.nextInt() & 0xff) > 200 ? 1 : 0);
        // Pilot dominance and multipath power.
        dout.writeInt(1100);
        dout.writeInt(2200);

    }

    
    private int randUint() {
        // Clears the sign bit, so % 512 gives 0 to 511 instead of a possibly negative remainder.
        return rand.nextInt() & 0x7FFFFFFF;
    }
    
    void writeOverAirActuatorChunk(DataOutput dout) throws IOException {
        // Seven values, in the order of the seven readings of
        // getReadingsBetweenActuatorAndSecondSensor.
        dout.writeInt(1);
        dout.writeInt(3300);
        dout.writeInt(4400);
        dout.writeInt(2345);
        dout.writeInt(6789);
        dout.writeInt(1255);
        dout.writeInt(1266);
    }    
    
    protected Measurement unpack(DataInput in) throws IOException {
        return CdmaOverAirMeasurement.unpack(in);
    }
    
}
