package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class T1MeasurementGenerator extends MeasurementGenerator
{
	/**
	 * This defaults to false, so payloads are random unless the field is set.
	 */
	public boolean fixedData;
    private Random random = new Random();

    protected void writePayload(DataOutput dataOutput) throws IOException
    {
		// Both branches write 111 ints (444 bytes). The fixed layout is 3 counters, 1 channel
		// count, 64 bar values, 1 entry count, 17 table-1 fields, 24 more values and 1 template
		// field.
		if (fixedData) {
			// Frame Errors
			dataOutput.writeInt(0xaaaaaa);
			// Imm
			dataOutput.writeInt(0x555555);
			// Sync Errors
			dataOutput.writeInt(0x00aaaa);

			dataOutput.writeInt(18); // BarChart channels

			for (int n = 0; n < 64; n++) {
				dataOutput.writeInt(n * 100); // T1 Bar Chart ChannelData
			}

			dataOutput.writeInt(4); 		// Table Entries
			// Table 1
			dataOutput.writeInt(42);   		// EqptID
			dataOutput.writeInt(1);     	// BERT Channel
			dataOutput.writeInt(2);     	// Bandwidth
			dataOutput.writeInt(3);     	// Offset
			dataOutput.writeInt(4);     	// TS1
			dataOutput.writeInt(5);     	// TS2
			dataOutput.writeInt(6);     	// TS3
			dataOutput.writeInt(7);     	// TS4
			dataOutput.writeInt(8);     	// TS5
 			dataOutput.writeInt(9);     	// TS6
			dataOutput.writeInt(10);     // TS7
			dataOutput.writeInt(11);     // TS8
			dataOutput.writeInt(12);     // TS9
			dataOutput.writeInt(47);     // TS10
			dataOutput.writeInt(48);     // TS11
			dataOutput.writeInt(49);     // TS12
			dataOutput.writeInt(57);     // S Bits
			// Table 2-4
			for (int n = 0; n < 24; ++n){
				// Only the low four bits are kept, so the values run 0 to 15 and wrap; for
				// example, n = 17 writes 1.
				dataOutput.writeInt(n & 0x0f);
			}
			dataOutput.writeInt(1);  		// templates
		} else {
        	for (int i = 0; i < 111; i++)
        	{
            	dataOutput.writeInt(random.nextInt());
        	}
		}
    }

    protected Measurement unpack(DataInput dataInputStream) throws IOException
    {
        return T1Measurement.unpack(dataInputStream);
    }
}
