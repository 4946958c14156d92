/*
 * Emulates return loss results by writing two 256-int traces and thirteen ints in the order
 * ReturnLossMeasurement.unpack reads its readings, then decoding them with that unpack. The
 * calibration flag is random for each payload until the listeners registered by
 * setCommandChannelEmulator pin it to calibrated or uncalibrated.
 */
package britevan.measurement;

import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class ReturnLossMeasurementGenerator extends MeasurementGenerator
{
    private Random rand = new Random();
    /**
     * -1 means undecided and random per payload, 0 means uncalibrated and 1 means calibrated.
     */
    private int calibratedState = -1;

    protected Measurement unpack(DataInput dataInput) throws IOException
    {
        return ReturnLossMeasurement.unpack(dataInput);
    }

    protected void writePayload(DataOutput dataOutput) throws IOException
    {
        int i;
        for (i = 0; i < 256; i++)
            dataOutput.writeInt(32768 - (FastMath.sin((i/2-128)*32768/256) + nextInt(-2000,2000)));

        for (i = 0; i < 256; i++)
            dataOutput.writeInt(i*120);

        // Minimum point frequency, loss and SWR, followed by the same three for the maximum point.
        dataOutput.writeInt(nextInt(25000,1000000));
        dataOutput.writeInt(nextInt(4000,34000));
        dataOutput.writeInt(nextInt(1000,4000));
        dataOutput.writeInt(nextInt(25000,1000000));
        dataOutput.writeInt(nextInt(4000,34000));
        dataOutput.writeInt(nextInt(1000,4000));
        if (calibratedState == -1)
            dataOutput.writeInt(rand.nextInt() & 1);
        else
            dataOutput.writeInt(calibratedState);
        dataOutput.writeInt(2);     // cal measurement mode
        dataOutput.writeInt(nextInt(100000,200000)); // start frequency
        dataOutput.writeInt(nextInt(200000,500000)); // stop frequency
        dataOutput.writeInt(nextInt(0,2));           // average type
        dataOutput.writeInt(nextInt(5,30));            // numAverages
        dataOutput.writeInt(9);            // interference mode
    }

    private int nextInt(int min, int max)
    {
        // The lower bound is inclusive and the upper bound exclusive: nextInt(5, 30) gives 5 to
        // 29.
        return (min + Math.abs(rand.nextInt()) % (max - min));
    }

    public void setCalibrated()
    {
        calibratedState = 1;
    }

    public void setUncalibrated()
    {
        calibratedState = 0;
    }

    public void setCommandChannelEmulator(CommandChannelEmulator cce)
    {
        Command cmd = Command.makeSetCommand("antRetLoss");
        cmd.addProperty("mode", 1L);
        // A set command on antRetLoss with mode 1 starts a calibration, so it switches the
        // emulator to uncalibrated.
        cce.addListener(cmd, new UncalibratedListener());
        // A computed calibration switches it into the calibrated state.
        cce.addCalibratedListener("antRetLoss", new CalibratedListener());
    }

    private class UncalibratedListener implements CommandChannelEmulator.EmulatorCommandListener
    {
        public Command processCommand(Command cmd)
        {
            setUncalibrated();
            // Mode 1 starts a calibration, which the test set reports as the emulator does for
            // the other topics.
            return new Command("notifyEvent", "event", "rlCalStarted");
        }
    }

    private class CalibratedListener implements CommandChannelEmulator.EmulatorCommandListener
    {
        public Command processCommand(Command cmd)
        {
            setCalibrated();
            return null;
        }
    }
}
