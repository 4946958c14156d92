/*
 * Holds an int trace. unpack reads length ints from a DataInput, so length must not exceed the
 * trace array size.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

public class IntegerArrayReading extends Reading
{
	private int length;
	private int[] trace;

	public IntegerArrayReading(int len)
	{
		length = len;
		trace = new int[ len ];
	}

	public void unpack(DataInput in)
		throws IOException
	{
		for (int i=0; i<length; i++) {
			trace[i] = in.readInt();
		}
	}

	public int[] getTrace() { return trace; }

	public void setTrace(int[] trace)
	{
		this.trace = trace;
	}


	public int getLength() { return length; }

	public void setLength(int val)
	{
		length = val;
	}
}
