/*
 * Builds a fake power supply payload of fourteen ints in the order PowerSupplyMeasurement.unpack
 * reads them, then decodes it with that same unpack. Every randomized field draws from one shared
 * Random, so the numbers each field gets depend on the order in which writePayload calls the
 * getters.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

/**
 * Emulates the power supply with a fixed-seed random source, so runs repeat the same sequence. The
 * last five of the fourteen readings unpack reads are written as zero.
 */
public class PowerSupplyMeasurementGenerator extends MeasurementGenerator
{
    private Random random = new Random(2345);
    /**
     * Next battery index that getBattery reports; it alternates 1, 2, 1, 2 across payloads.
     */
    protected int currentBattery = 1;

    protected void writePayload(DataOutput dataOutput)
       throws IOException
    {
        dataOutput.writeInt(isAcPower() ? 1 : 0);
        dataOutput.writeInt(getTemperature());
        dataOutput.writeInt(getVoltage());
        dataOutput.writeInt(getEstRunTime());
        dataOutput.writeInt(getMaxError());
        dataOutput.writeInt(getPercentCharge());
        dataOutput.writeInt(getBatteryStatus());
        dataOutput.writeInt(getBattery());
        dataOutput.writeInt(isDcBiasTeeOn() ? 1 : 0);
        // current, cycle count, serial number, manufacture date, DC power in state
        for (int i = 0; i < 5; i++)
            dataOutput.writeInt(0);
    }

    protected Measurement unpack(DataInput dataInput)
        throws IOException
    {
        return PowerSupplyMeasurement.unpack(dataInput);
    }

    public int getBattery()
    {
        int result = currentBattery;
        // Turns 1 into 2 (1 + 1 % 2) and 2 into 1 (1 + 2 % 2).
        currentBattery = 1 + currentBattery % 2;

        return result;
    }

    public int getBatteryStatus()
    {
        return Math.abs(random.nextInt()) % 7;
    }

    public int getPercentCharge()
    {
        if ((random.nextInt() & 0x3) == 0)
            return 100;

        return (Math.abs(random.nextInt()) % 100);
    }

    public int getMaxError()
    {
        return (0xFFFF & random.nextInt()) % 200;
    }

    public int getEstRunTime()
    {
        // About one payload in four (low two bits both zero) reports 0xFFFF; the rest report 0 to
        // 255.
        if ((random.nextInt() & 0x3) == 0)
            return 0xFFFF;

        return random.nextInt() & 0xFF;
    }

    public int getVoltage()
    {
        // Gives 11770 to 15865, which is 11.770 V to 15.865 V under the thousandths scale of the
        // VOLTAGE reading.
        return 11770 + (random.nextInt() & 0xFFF);
    }

    public int getTemperature()
    {
        return 2340 + (random.nextInt() & 0x1F);
    }

    public boolean isAcPower()
    {
        return (0xFF & random.nextInt()) < 100;
    }

    public boolean isDcBiasTeeOn()
    {
        return (0xFF & random.nextInt()) < 64;
    }
}
