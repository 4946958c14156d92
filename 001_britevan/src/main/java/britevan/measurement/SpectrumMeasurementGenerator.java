/*
 * Produces a synthetic spectrum payload in exactly the field order SpectrumMeasurement.unpack
 * reads, and hands unpacking to that class. The center frequency comes from the current
 * SpectrumMeasurementSettings so the generated result agrees with the settings, while the other
 * fields come from public ints that can be changed.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SpectrumMeasurementGenerator extends MeasurementGenerator
{
    private static final int TRUE = 1;

    public int span = 1500;
    public int minPower = -54000;
    public int maxPower = 46000;
    public int attenuation = 55;
    public int resolutionBandwidth = 100;
    public int autoResolutionBandwidth = 1;
    public int averageType = 2;
    public int numAverages = 9;
    public int averageAsLogPower = 1;

    protected Measurement unpack(DataInput dataInput) throws IOException
    {
        return SpectrumMeasurement.unpack(dataInput);
    }

    protected void writePayload(DataOutput dataOutput) throws IOException
    {
        long frequency = SpectrumMeasurementSettings.instance().getCenterFrequency().longValue();

        generateKnownTrace(dataOutput);
        dataOutput.writeInt(minPower);
        dataOutput.writeInt(maxPower);
        // Split as unpack expects: 1960000500 is written as 1960000 and 500.
        dataOutput.writeInt((int)(frequency / 1000));
        dataOutput.writeInt((int)(frequency % 1000));
        // Span is written in thousands; 1500 unpacks to 1500000.
        dataOutput.writeInt(span);
        dataOutput.writeInt(attenuation);
        dataOutput.writeInt(resolutionBandwidth);
        dataOutput.writeInt(autoResolutionBandwidth);
        dataOutput.writeInt(averageType);
        dataOutput.writeInt(numAverages);
        dataOutput.writeInt(averageAsLogPower);

        dataOutput.writeInt(0); // fake sensitivity
        dataOutput.writeInt(2); // fake range hold
    }

    /**
     * Writes 256 zeros except two three-point peaks of 10000, 50000, 10000, at indexes 4-6 and
     * 253-255, near either edge of the trace.
     */
    private void generateKnownTrace(DataOutput dataOutput) throws IOException
    {
        int[] trace = new int[256];
        for(int i=0; i<trace.length; i++)
        {
            trace[i] = 0;
        }
        trace[4] = 10000;
        trace[5] = 50000;
        trace[6] = 10000;
        trace[253] = 10000;
        trace[254] = 50000;
        trace[255] = 10000;

        for(int i=0; i<trace.length; i++)
        {
            dataOutput.writeInt(trace[i]);
        }
    }
}
