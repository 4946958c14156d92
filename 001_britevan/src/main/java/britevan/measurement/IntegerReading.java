package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reading holding a single int value, sent as one int.
 */
public class IntegerReading
	extends Reading
{
	/** Package visible so that BitFieldReading can work on the bits. */
	int value;

	public void unpack(DataInput in) throws IOException
	{
		value = in.readInt();
	}


	public int intValue()       { return value; }
	public long longValue()     { return value; }
	/**
	 * Ints beyond 2^24 in magnitude can round here: 16777217 becomes 16777216.0f. longValue and
	 * doubleValue are exact.
	 */
	public float floatValue()   { return value; }
	public double doubleValue() { return value; }


	public void setValue(int val)
	{
		value = val;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
