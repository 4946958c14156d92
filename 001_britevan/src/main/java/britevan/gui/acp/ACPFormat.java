package britevan.gui.acp;

import britevan.gui.valueobject.IntegerValue;

/**
 * Adjacent channel power format entry: the channel bandwidths, measurement times and channel
 * spacing of one air interface, along with its label and integer value. Bandwidths and step sizes
 * are in Hz, measurement times in microseconds.
 */
public class ACPFormat extends IntegerValue {

    /**
     * Every field is final, so an entry never changes once built.
     */
    private final int centerChanBandwidth;
    private final int centerChanMeasTime;
    private final int adjChanBandwidth;
    private final int adjChanMeasTime;
    private final int centerToAdjacentStepSize;
    private final int adjacentToAdjacentStepSize;
    private final int numAdjacentChannels;
    private final boolean freqError;

    /**
     * The arguments are stored as given, with no check of range or sign; value goes to
     * IntegerValue with the two labels.
     */
    public ACPFormat(String label, String longLabel,
                     int centerChanBandwidth, int centerChanMeasTime,
                     int adjChanBandwidth, int adjChanMeasTime,
                     int centerToAdjacentStepSize, int adjacentToAdjacentStepSize,
                     int numAdjacentChannels, boolean freqError, int value) {
        super(label, longLabel, value);
        this.centerChanBandwidth = centerChanBandwidth;
        this.centerChanMeasTime = centerChanMeasTime;
        this.adjChanBandwidth = adjChanBandwidth;
        this.adjChanMeasTime = adjChanMeasTime;
        this.centerToAdjacentStepSize = centerToAdjacentStepSize;
        this.adjacentToAdjacentStepSize = adjacentToAdjacentStepSize;
        this.numAdjacentChannels = numAdjacentChannels;
        this.freqError = freqError;
    }

    public int getCenterChanBandwidth() {
        return centerChanBandwidth;
    }

    public int getCenterChanMeasTime() {
        return centerChanMeasTime;
    }

    public int getAdjChanBandwidth() {
        return adjChanBandwidth;
    }

    public int getAdjChanMeasTime() {
        return adjChanMeasTime;
    }

    /** Offset from the center channel to the first adjacent channel. */
    public int getCenterToAdjacentStepSize() {
        return centerToAdjacentStepSize;
    }

    /** Offset from one adjacent channel to the next. */
    public int getAdjacentToAdjacentStepSize() {
        return adjacentToAdjacentStepSize;
    }

    /** Number of adjacent channels on each side of the center channel. */
    public int getNumAdjacentChannels() {
        return numAdjacentChannels;
    }

    /** Whether the frequency error of the center channel is measured. */
    public boolean isFreqError() {
        return freqError;
    }

    /**
     * Both labels, then every field in constructor order, with the value object last, comma
     * separated.
     */
    public String toString() {
        return getLabel()+" "+getLongLabel()+", "+centerChanBandwidth+", "+centerChanMeasTime+", "+
            adjChanBandwidth+", "+adjChanMeasTime+", "+centerToAdjacentStepSize+", "+
            adjacentToAdjacentStepSize+", "+numAdjacentChannels+", "+freqError+", "+
            getValueObject().toString();
    }
}
