/*
 * Produces synthetic one-port insertion loss payloads in the same field order that
 * OnePortInsertionLossMeasurement.unpack reads, and decodes them through that class. Each scalar
 * comes either from its setter or, while random is true, from a fixed range. The calibration flag
 * is tied to a CommandChannelEmulator. Once one of its calibration listeners has fired, validCal
 * is no longer random.
 */
package britevan.measurement;

import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class OnePortInsertionLossMeasurementGenerator extends MeasurementGenerator {
    private Random rand = new Random();
    private boolean random = true;
    private int averageType;
    private int numAverages;
    private int interferenceMode;
    private int stop;
    private int start;
    private int calMode;
    private int validCal;
    // Set once the emulator has started or computed a calibration; the flag is then validCal.
    private boolean calibrationSet;
    private int averageInsertionLoss;

    /**
     * Decoding goes through the measurement's pooled unpack, so each result can be recycled.
     */
    protected Measurement unpack(DataInput in) throws IOException {
        return OnePortInsertionLossMeasurement.unpack(in);

    }

    public int getNumAverages() {
        return numAverages;
    }

    public void setAverageInsertionLoss(int i) {
        averageInsertionLoss = i;
    }

    public void setAverageType(int i) {
        averageType = i;

    }

    public void setCalMode(int i) {
        calMode = i;
    }

    public void setInterferenceMode(int i) {
        interferenceMode = i;

    }

    public void setNumAverages(int i) {
        numAverages = i;
    }

    public void setRand(Random rand) {
        this.rand = rand;
    }

    public void setRandom(boolean b) {
        random = b;
    }

    public void setStart(int i) {
        start = i;
    }

    public void setStop(int i) {
        stop = i;
    }

    public void setValidCal(int i) {
        validCal = i;
    }

    /**
     * Writes 256 trace values, each 32768 minus a FastMath.sin term plus noise in [-2000, 2000).
     * The sine argument is (i/2 - 128) * 128 with integer division, so i = 0 gives -16384, i = 255
     * gives -128, and each pair of consecutive i values shares an argument. The eight scalars
     * follow in the readings order, with validCal second.
     */
    protected void writePayload(DataOutput out) throws IOException {
        for (int i = 0; i < 256; i++) {
            out.writeInt(32768 -
                (FastMath.sin((i / 2 -
                    128) * 32768 /
                    256) +
                    nextInt(-2000, 2000)));
        }

        out.writeInt(getAverageInsertionLoss());
        out.writeInt(getValidCal());
        out.writeInt(getCalMode());
        out.writeInt(getStart());
        out.writeInt(getStop());
        out.writeInt(getAverageType());
        out.writeInt(getNumAverage());
        out.writeInt(getInterferenceMode());
    }

    private int getAverageType() {
        // nextInt excludes max, so random mode gives 0 or 1 here.
        return random ? nextInt(0, 2) : averageType;
    }

    private int getNumAverage() {
        return random ? nextInt(1, 40) : numAverages;
    }

    /**
     * With random on, nextInt(0, 1) can only return 0.
     */
    private int getInterferenceMode() {
        return random ? nextInt(0, 1) : interferenceMode;
    }

    private int getStop() {
        return random ? nextInt(20000, 34000) : stop;
    }

    private int getStart() {
        return random ? nextInt(10000, 15000) : start;
    }

    private int getCalMode() {
        return random ? nextInt(0, 5) : calMode;
    }

    private int getValidCal() {
        // Random is used only until a calibration listener has set calibrationSet; after that the
        // value stored by the listener is written.
        return random && !calibrationSet ? nextInt(0, 1) : validCal;
    }

    /**
     * Joins the emulator's calibration: a set of antSpInsLoss with mode 1 starts one, so the trace
     * is uncalibrated until the calibration is computed.
     */
    public void setCommandChannelEmulator(CommandChannelEmulator cce) {
        // The start listener matches a set of antSpInsLoss with mode 1, stores 0 and replies with
        // an rlCalStarted notify event. The calibrated listener stores 1 and returns no reply.
        Command cmd = Command.makeSetCommand("antSpInsLoss");
        cmd.addProperty("mode", 1L);
        cce.addListener(cmd, new CalibrationListener(0, Command.makeNotifyEventCommand("rlCalStarted")));
        cce.addCalibratedListener("antSpInsLoss", new CalibrationListener(1, null));
    }

    /**
     * Each instance carries a fixed flag value. On a matched command it writes that value into the
     * outer generator's validCal and marks the calibration as set.
     */
    private class CalibrationListener implements CommandChannelEmulator.EmulatorCommandListener {
        private final int validCal;
        private final Command reply;

        CalibrationListener(int validCal, Command reply) {
            this.validCal = validCal;
            this.reply = reply;
        }

        public Command processCommand(Command cmd) {
            setValidCal(validCal);
            calibrationSet = true;
            return reply;
        }
    }

    private int getAverageInsertionLoss() {
        return random ? nextInt(0, 6) : averageInsertionLoss;
    }

    /**
     * The result lies in [min, max), for example 10000 to 14999 for nextInt(10000, 15000). max
     * must exceed min, because a zero divisor makes % throw ArithmeticException.
     */
    private int nextInt(int min, int max) {
        return min + Math.abs(rand.nextInt()) % (max - min);
    }
}
