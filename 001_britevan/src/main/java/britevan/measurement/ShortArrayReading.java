package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads each sample as a signed 16-bit value widened to int.
 */
public class ShortArrayReading extends IntegerArrayReading
{
	/** Constructs a ShortArrayReading object of a certain length
	 * @param length the length of the trace as an integer array.
	 */
    public ShortArrayReading(int length) {
        super(length);
    }
    
    /**
	 * @param in the data input stream from which the current reading will be pulled.
     */	
    public void unpack(DataInput in) throws IOException {
        // Exactly getLength() shorts are read, two bytes each; a short stream throws EOFException
        // from DataInput.
        final int length = getLength();
        final int [] trace = getTrace();
        for(int i = 0; i < length; ++i) {
            trace[i] = in.readShort();
        }
    }
}
