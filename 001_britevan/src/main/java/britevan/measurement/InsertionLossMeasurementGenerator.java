/*
 * Builds a synthetic insertion-loss payload for tests and decodes it through
 * TwoPortInsertionLossMeasurement. writePayload emits 256 noisy ints with a raised peak, then a
 * fixed 9000, a calibration flag and nine constants. The flag starts at 1 and becomes 0 once the
 * emulator routes the matching set command to the registered listener.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class InsertionLossMeasurementGenerator extends MeasurementGenerator {

	// this class is for testing purposes only


	private Random rand = new Random();

	private int calibratedState = 1;

        protected Measurement unpack(DataInput in) throws IOException {
		return TwoPortInsertionLossMeasurement.unpack(in);
	}

	protected void writePayload(DataOutput out) throws IOException {
		for (int i=0; i<256; i++) {
			// The peak rises 2000 per index from base 7000 at i=151 to 53000 at i=174, then falls
			// from 55000 at i=175 to 7000 at i=199.
			if (i > 150 && i < 175) {
				out.writeInt(5000 + (i-150)*2000 + nextInt(2000));
			}
			else if (i >=175 && i < 200) {
				out.writeInt(5000 + (200-i)*2000 + nextInt(2000));
			}
			else {
				out.writeInt(5000 + i*10 + nextInt(1000));
			}
		}
		out.writeInt(9000);
		// A state of -1 makes the flag a random 0 or 1 on each payload.
		if (calibratedState == -1) {
			out.writeInt(rand.nextInt() & 1);
		}
		else {
			out.writeInt(calibratedState);
		}
		out.writeInt(1);
		out.writeInt(2);
		out.writeInt(3);
		out.writeInt(4);
		out.writeInt(5);
		out.writeInt(6);
		out.writeInt(7);
		out.writeInt(8);
		out.writeInt(9);
	}

	private int nextInt(int bound) {
		return Math.abs(rand.nextInt()) % bound;
	}


	public void setCalibrated() {
		calibratedState = 1;
	}


	public void setUncalibrated() {
		calibratedState = 0;
	}


	public void setCommandChannelEmulator(CommandChannelEmulator cce) {
		// Only the "antInsLoss" set command with mode 1 triggers the listener. It marks the
		// generator uncalibrated and returns no reply.
		Command cmd = Command.makeSetCommand("antInsLoss");
		cmd.addProperty("mode", 1L);
		cce.addListener(cmd, new UncalibratedListener());
	}


	private class UncalibratedListener implements CommandChannelEmulator.EmulatorCommandListener
	{
		public Command processCommand(Command cmd) {
			setUncalibrated();
			return null;
		}
	}
}
