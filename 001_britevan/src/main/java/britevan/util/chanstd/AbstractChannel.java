/*
 * Holds a possibly fractional channel number together with the segment it belongs to, and turns it
 * into a center frequency; subclasses choose which base frequency applies. The convert methods
 * rebuild the same number and segment as a forward, reverse or neutral channel.
 */
package britevan.util.chanstd;

import java.text.NumberFormat;

public abstract class AbstractChannel implements IChannel {

    /**
     * Shared formatter with at most three decimals and no grouping separators, so 1234.5 prints
     * without a thousands mark.
     */
    private final static NumberFormat channelFormat;

    static {
	channelFormat = NumberFormat.getInstance();
	channelFormat.setMaximumFractionDigits( 3);
	channelFormat.setGroupingUsed( false);
    }

    private final double channelNumber;
    private final BandSegment bandSegment;

    protected AbstractChannel( double channelNumber, BandSegment segment) {
	this.channelNumber = channelNumber;
	this.bandSegment = segment;
    }

    public double getChannelNumber() {
	return channelNumber;
    }

    protected String getChannelNumberString() {
	return channelFormat.format( channelNumber);
    }

    public long getCenterFrequency() {
	// Example: width 50000, channel 3, offset 1 and base 1930000000 give 1930100000; the cast
	// truncates any fractional result.
	return (long) (getBandWidth() * (channelNumber - bandSegment.getChannelOffset()) + getBandBaseFrequency());
    }

    abstract protected long getBandBaseFrequency();

    private long getBandWidth() {
	return bandSegment.getChannelBandWidth();
    }

    public BandSegment getBandSegment() {
	return bandSegment;
    }

    public IChannel convertToReverse() {
	return new ChannelRev( channelNumber, bandSegment);
    }

    public IChannel convertToForward() {
	return new ChannelFwd( channelNumber, bandSegment);
    }

    public IChannel convertToNeutral() {
	return new ChannelNeutral( channelNumber, bandSegment);
    }

}
