/*
 * Produces synthetic power meter payloads. Each writePayload call advances a phase by pi/10, or
 * pins it at pi/2 when fixedData is set, and writes a fixed sequence of ints mixing values taken
 * from a sine wave with the current PowerMeterMeasurementSettings. unpack passes decoding straight
 * to PowerMeterMeasurement.
 */
package britevan.measurement;

import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PowerMeterMeasurementGenerator extends MeasurementGenerator
{
  public Measurement unpack(DataInput in)
      throws IOException
  {
    return PowerMeterMeasurement.unpack(in);
  }

  protected void writePayload(DataOutput out)
      throws IOException
  {
    PowerMeterMeasurementSettings pms = PowerMeterMeasurementSettings.instance();

    if (!fixedData)
    {
      phase += Math.PI / 10;
    } else
    {
      phase = Math.PI / 2;
    }

    // Phase pi/2 gives sine 1, so level = 55 * 1 - 5 = 50; a sine of -1 gives -5.
    final double level
        = 55 * (Math.sin(phase) / 2 + 0.5) - 5;  // -5 <= level <= 50
    final double linear = Math.pow(10, level / 10.0);

    final float tmp = FastMath.float_log10((float) linear);
    final int exponent;
    // Level 20 gives linear 100, a log of 2, exponent -3 and mantissa 100 / 0.001 = 100000.
    if (tmp < 0)
    {
      exponent = -6;
    } else if (tmp < 3)
    {
      exponent = -3;
    } else if (tmp < 6)
    {
      exponent = 0;
    } else if (tmp < 9)
    {
      exponent = 3;
    } else if (tmp < 12)
    {
      exponent = 6;
    } else
    {
      exponent = 0;
    }
    final int mantissa = (int) (linear / Math.pow(10, exponent));

    // Log level is sent in thousandths, so level 50 is written as 50000.
    out.writeInt((int) (level * 1e3));
    out.writeInt(mantissa);
    out.writeInt(exponent);

    // The phase is never wrapped, so these remainders switch the flags between 1 and 0 over
    // successive calls.
    out.writeInt(phase % (2 * 3) < 4 ? 1 : 0);
    out.writeInt(phase % (5 / 3.0 * 3) < 3 ? 1 : 0);

    out.writeInt((phase / 3 % (5 / 3.0 * 3) < 1) ? 3 : 6);
    out.writeInt(1);
    out.writeInt(1);
    out.writeInt(1);


    out.writeInt((int) (linear * 1e6));
    out.writeInt(pms.getRelMode().intValue());
    out.writeInt(0);
    out.writeInt((int) (linear * 1e6));
    out.writeInt(((int) (linear * 1e6)));

    out.writeInt(pms.getResolution().intValue());
    out.writeInt(pms.getPwrOffset().intValue());
    out.writeInt(pms.getLoLimit().intValue());
    out.writeInt(pms.getHiLimit().intValue());


  }

  private double phase = 0;
  public boolean fixedData;
}
