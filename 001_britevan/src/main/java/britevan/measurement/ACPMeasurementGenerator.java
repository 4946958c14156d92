/*
 * Writes a fixed test payload for an adjacent channel power measurement in the exact order
 * ACPMeasurement.unpack reads it, and decodes payloads through that same method.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ACPMeasurementGenerator extends MeasurementGenerator {
	/**
	 * Each scalar value is its position among the eighteen scalars, counting from 1 and skipping
	 * the two arrays; the literals 6, 11 to 15, 17 and 18 fill the remaining positions.
	 */
	public int priChanPower           =1;
	public int priChanFreqErr          =2;
	public int priChanCF               =3;
	public int priChanCFOffset         =4;
	public int priChanWidth            =5;
	public int adjChanWidth            =7;
	public int adjChanOffset           =8;
	public int adjChanStep            =9;
	public int adjChCount              =10;
	public int peakPower               =16;


	//Methods
	/**
	 * writePayload - write some measurements to the payload channel
	 * 
	 * @param dataOut
	 * @throws IOException
	 */
	protected void writePayload(DataOutput dataOut) throws IOException {


		dataOut.writeInt(priChanPower);
		dataOut.writeInt(priChanFreqErr);

		// Low adjacent powers come first, then high, five ints each. With adjChCount 10 every slot
		// is filled: low gets 1000 to 5000 and high 6000 to 10000.
		writeAdjacentChannelPowers(dataOut, 1000);
		writeAdjacentChannelPowers(dataOut, 6000);
		dataOut.writeInt(priChanCF);
		dataOut.writeInt(priChanCFOffset);

		dataOut.writeInt(priChanWidth);
		dataOut.writeInt(6);

		dataOut.writeInt(adjChanWidth);
		dataOut.writeInt(adjChanOffset);
		dataOut.writeInt(adjChanStep);
		dataOut.writeInt(adjChCount);

		dataOut.writeInt(11);
		dataOut.writeInt(12);
		dataOut.writeInt(13);
		dataOut.writeInt(14);
		dataOut.writeInt(15);
		dataOut.writeInt(peakPower);
		dataOut.writeInt(17);
		dataOut.writeInt(18);

	}

	// Writes all 5 adjacent channel slots; unused slots get Integer.MIN_VALUE
	private void writeAdjacentChannelPowers(DataOutput dataOut,int base)

	throws IOException {
		for(int i=0;i<5;i++){
			if(i<adjChCount) 	dataOut.writeInt(base+(i*1000));
			else 	dataOut.writeInt(Integer.MIN_VALUE);
		}
	}

	@Override
	protected Measurement unpack(DataInput in) throws IOException {
		return ACPMeasurement.unpack(in);
	}

}
