/*
 * Produces synthetic signal-generator payloads of nine ints, written in the order
 * SigGenMeasurement.unpack reads its readings; unpack here hands the stream to that method.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SigGenMeasurementGenerator extends MeasurementGenerator {
    private double phase = 0;
    public boolean fixedData = true;
    
    public Measurement unpack(DataInput in) throws IOException {
        return SigGenMeasurement.unpack(in);
    }
    
    protected void writePayload(DataOutput out) throws IOException {
        if (fixedData == false) {
            phase += Math.PI / 10;
        } else {
            phase = Math.PI / 2.0;
        }
        // dbRate ranges from -5 to 50 dB. The fixed phase pi/2 gives 50 dB and a pwrRatio of
        // 100000, and the first value is 1 because pi/2 mod 6 is below 4.
        double dbRate = ((((Math.sin(phase) / 2) + .5) * 55) - 5);
        double pwrRatio = Math.pow(10, (dbRate / 10));
        out.writeInt(((phase % 6) < 4 ? 1 : 0));
        out.writeInt((int)(pwrRatio * 30));
        out.writeInt((int)(pwrRatio * 1000000));
        out.writeInt((int)(pwrRatio * 20));
        out.writeInt(4000);
        out.writeInt((int)(pwrRatio * 1));
        out.writeInt(0);
        out.writeInt(-5000);
        out.writeInt(1);
    }
}
