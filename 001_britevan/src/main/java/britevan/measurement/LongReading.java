/*
 * Decodes a long from two ints as 1000 times the first plus the second, so 12 and 345 give 12345.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

public class LongReading
	extends Reading
{
	private long value;

	public void unpack(DataInput in) throws IOException
	{
		value = 1000L * in.readInt() + in.readInt();
	}


	public int intValue()    { return (int)value; }
	public double doubleValue() { return value; }
	public long longValue()   { return value; }


	public void setValue(long val)
	{
		value = val;
	}
}
