/*
 * Generates random UMTS measurement payloads for testing. writePayload first calls initData to
 * pick a scrambling code, a trace threshold, a channel power, a code-domain bar layout and several
 * power differences. It then writes every reading in the order that UMTSMeasurement's readings
 * array unpacks them. Readings with no field of their own come from the readingValues table, which
 * putReadingValue and current settings fill. Subclasses may replace initData; the public fields
 * are the state it fills and writePayload reads.
 */
package britevan.measurement.umts;

import britevan.measurement.Measurement;
import britevan.measurement.MeasurementGenerator;
import britevan.measurement.UMTSMeasurementSettings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

public class UMTSMeasurementGenerator extends MeasurementGenerator {

    /**
     * Bounds for generated powers; initData needs minPower below maxPower, because its nextInt
     * bounds are built from their difference and must stay positive.
     */
    public int minPower = -40000;
    public int maxPower = 0;

    /**
     * A bar whose drawn power is below cdpTraceThreshold plus this amount is no longer counted as
     * long; FixedUMTSMeasurementGenerator uses the same sum to set the active bit.
     */
    public int unknownFudgeAmount = 7000;

    private Random random = new Random();

    public int cdpTraceThreshold;
    public int channelPower;
    public int numBars;
    public int scramblingCode;

    /**
     * initData fills only the first numBars entries, but writePayload sends all NUM_CHANNELS
     * entries of each array.
     */
    public int[] cdpTrace = new int[ UMTSMeasurement.NUM_CHANNELS ];
    public int[] cdpSpreadFactors = new int[ UMTSMeasurement.NUM_CHANNELS ];
    public int[] cdpChannelNumbers = new int[ UMTSMeasurement.NUM_CHANNELS ];

    /**
     * Maps a reading type index to the int written for that type.
     */
    private Hashtable readingValues = new Hashtable();    
    
    public void putReadingValue(int type, int value) {
        this.readingValues.put(new Integer(type), new Integer(value));
    }
    
    protected void writePayload(DataOutput out) throws IOException {
        UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
        
        // Must run first so that every field written below belongs to this payload.
        this.initData();

        // Types 0 to 13; channel power and scrambling code come from fields, and the others come
        // from the table.
        for (int i=0; i<=UMTSMeasurement.DIFF_SCCPCH_POWER; i++) {
            if (i == UMTSMeasurement.CHANNEL_POWER) {
                out.writeInt(this.channelPower);
            }
            else if (i == UMTSMeasurement.SCRAMBLING_CODE) {
                out.writeInt(this.scramblingCode);
            }
            else {
                this.writeReadingValue(i, out);
            }
        }

        out.writeInt(this.cdpTraceThreshold);
        out.writeInt(this.numBars);

        this.writeIntArray(out, this.cdpTrace);
        this.writeShortArray(out, this.cdpSpreadFactors);
        this.writeShortArray(out, this.cdpChannelNumbers);

        // The frequency is sent as quotient and remainder by 1000, for example 2112500123 becomes
        // 2112500 and 123.
        long freq = settings.getCenterFreq().longValue();
        out.writeInt((int) (freq / 1000));
        out.writeInt((int) (freq % 1000));

    	// These are stored before the loop below so that writeReadingValue finds them for types 29
    	// to 33.
    	this.putReadingValue(UMTSMeasurement.PICH_CH, settings.getPICHLocation().intValue());
    	this.putReadingValue(UMTSMeasurement.SCCPCH_CH, settings.getSCCPCHLocation().intValue());
    	this.putReadingValue(UMTSMeasurement.SCCPCH_SF, settings.getSCCPCHSpreadFactor().intValue());
    	this.putReadingValue(UMTSMeasurement.SCCPCH_ENABLED, settings.getSCCPCHEnabled().intValue());
    	this.putReadingValue(UMTSMeasurement.PICH_ENABLED, settings.getPICHEnabled().intValue());
        
        // Averaging state and average count are read straight from the settings, not from the
        // table.
        for (int i=UMTSMeasurement.MANUAL_SCRAMBLING_CODE; i<=UMTSMeasurement.PICH_ENABLED; i++) {
        	if(i == UMTSMeasurement.AVERAGING_STATE) {
        		out.writeInt(settings.getAveraging().intValue());
        	} else if (i == UMTSMeasurement.NUM_AVERAGES) {
        		out.writeInt(settings.getNumAverages().intValue());
        	} else {
	            this.writeReadingValue(i, out);
        	}
        }
    }
    
    /**
     * With no stored value, the type number itself is written, so EVM (type 4) goes out as 4.
     */
    private void writeReadingValue(int type, DataOutput out) throws IOException {
        Integer value = (Integer) this.readingValues.get(new Integer(type));
        if(value != null) {
            out.writeInt(value.intValue());
        } else {
            out.writeInt(type);
        }
    }

    protected void initData() {
        UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
        
        this.scramblingCode = settings.getScramblingCodeAuto().booleanValue() ? this.nextInt(512) : settings.getScramblingCode().intValue();
        
        // With the default bounds this gives -40000 plus a value in [0,20000), so [-40000,-20001];
        // channelPower below becomes [1100,3099].
        this.cdpTraceThreshold = this.minPower + this.nextInt((this.maxPower - this.minPower)/2);
        this.channelPower = this.maxPower + 1100 + this.nextInt(2000);

        int currChannelNum = 0;
        int currBarNum = 0;
        // Each pass adds one bar of width channels; widths stay aligned and in range, so the bars
        // tile all 512 channels exactly.
        while (currChannelNum < UMTSMeasurement.NUM_CHANNELS) {
            boolean longBar = this.nextInt(100) < 25;
            int width = longBar ? 1 << this.nextInt(6) : 1;
            // A long bar draws from [threshold, maxPower) and a short one from [minPower,
            // threshold+1000).
            int power = longBar ? this.nextInt(this.maxPower - this.cdpTraceThreshold) + this.cdpTraceThreshold : this.nextInt(this.cdpTraceThreshold + 1000 - this.minPower) + this.minPower;

            if (power < this.cdpTraceThreshold + this.unknownFudgeAmount) {
                longBar = false;
            }
            // Fixed layout: width 2 at channels 0, 2, 4, 64 and 68, width 1 for 6 to 47, and width
            // 8 at 48; elsewhere the random width stays.
            if (currChannelNum / 2 == 0) {
                longBar = true;
                width = 2;
                power = this.maxPower - 11000 + this.nextInt(1000);
            } else if (currChannelNum / 2 == 1) {
                longBar = true;
                width = 2;
                power = this.maxPower - 12000 + this.nextInt(2500);
            } else if (currChannelNum / 2 == 2) {
                longBar = false;
                width = 2;
            } else if (currChannelNum / 8 == 6) {
                longBar = true;
                width = 8;
                power = this.maxPower - 14000 + this.nextInt(1024);
            } else if (currChannelNum / 8 < 6) {
                width = 1;
            } else if (currChannelNum / 2 == 32) {
                longBar = true;
                width = 2;
                power = this.maxPower - 15000 + this.nextInt(4000);
            } else if (currChannelNum / 2 == 34) {
                longBar = true;
                width = 2;
                power = this.maxPower - 20000 + this.nextInt(1000);
            }

            // Shrink the bar until it fits and is aligned to its own width
            while (currChannelNum + width > UMTSMeasurement.NUM_CHANNELS || currChannelNum % width != 0) {
                if (width == 1) {
                    throw new RuntimeException("Oh, no! I can't make this channel work! widthSum=" + currChannelNum);
                }
                // Halving until aligned: at channel 56 a width of 32 becomes 16 and then 8, since
                // 56 is a multiple of 8 but not of 16.
                width >>= 1;
            }
            this.cdpTrace[ currBarNum ] = power;
            // Width 8 at channel 56 gives channel number 7 and spread factor 64, and
            // UMTSMeasurement maps that back to start 7*(512/64)=56; no 0x1000 flag is set here.
            this.cdpChannelNumbers[ currBarNum ] = currChannelNum / width;
            this.cdpSpreadFactors[ currBarNum ] = UMTSMeasurement.NUM_CHANNELS / width;
            currChannelNum += width;
            currBarNum += 1;
        }
        this.numBars = currBarNum;
        
        // Each difference is -333000 with chance 1/6, 1/5 or 1/3; otherwise it is drawn from a
        // negative range, for example PCCPCH in [-3999,-1000].
        this.putReadingValue(UMTSMeasurement.DIFF_PCCPCH_POWER, 
            this.nextInt(6) == 0 ? -333000 : -this.nextInt(3000) - 1000);

        this.putReadingValue(UMTSMeasurement.DIFF_SCCPCH_POWER,
            this.nextInt(5) == 0 ? -333000 : -this.nextInt(8000) - 1000);

        this.putReadingValue(UMTSMeasurement.DIFF_PICH_POWER, 
            this.nextInt(3) == 0 ? -333000 : -this.nextInt(7000) - 2000);

        this.putReadingValue(UMTSMeasurement.DIFF_PSCH_POWER,
            this.nextInt(3) == 0 ? -333000 : -this.nextInt(8000) - 8000);

        this.putReadingValue(UMTSMeasurement.DIFF_SSCH_POWER,
            this.nextInt(3) == 0 ? -333000 : -this.nextInt(8000) - 8000);
    }

    /**
     * bound must be positive; masking and then modulo give a value in [0,bound).
     */
    private int nextInt(int bound) {
        // Mask the sign bit so the result is never negative
        return (this.random.nextInt() & 0x7FFFFFFF) % bound;
    }

    private void writeIntArray(DataOutput out, int[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            out.writeInt(data[ i ]);
        }
    }

    /**
     * writeShort keeps the low 16 bits, which is enough for spread factors up to 512 with the
     * 0x1000 flag.
     */
    private void writeShortArray(DataOutput out, int[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            out.writeShort(data[ i ]);
        }
    }

    /**
     * The bytes from writePayload are read back through UMTSMeasurement's pooled factory.
     */
    protected Measurement unpack(DataInput in) throws IOException {
        return UMTSMeasurement.unpack(in);
    }
}
