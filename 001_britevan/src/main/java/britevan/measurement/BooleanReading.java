package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reading holding a single boolean value, sent as an int where any nonzero value means true.
 */
public class BooleanReading
	extends Reading
{
	private boolean value;

	public void unpack(DataInput in) throws IOException
	{
		// Any nonzero int, negative included, reads as true; -1 gives true.
		value = in.readInt() != 0;
	}


	public boolean booleanValue() { return value; }

	/**
	 * A value read as 5 comes back as 1.
	 */
	public int intValue() { return value ? 1 : 0; }


	public void setValue(boolean val)
	{
		value = val;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
