/*
 * Describes one contiguous run of channel numbers that share a channel width, an offset and a pair
 * of forward and reverse base frequencies. The constructor stores these settings. It then derives
 * the outer frequency edges by building forward and reverse channels for the first and last
 * channel numbers and widening their centers by half a channel. The membership tests and
 * frequencyToChannel all compare against those derived edges.
 */
package britevan.util.chanstd;

// TODO: all settings are long, should be int?
public class AbstractBandSegment implements BandSegment {

    private final long bandBaseFwdFrequency, bandBaseRevFrequency, channelBandWidth;
    private final int startChannelNumber, endChannelNumber, channelOffset;
    /**
     * Inclusive edges set in the constructor; they take in the outer halves of the first and last
     * channels, not just their centers.
     */
    private final long startFrequencyFwd, endFrequencyFwd;
    private final long startFrequencyRev, endFrequencyRev;

    protected AbstractBandSegment(long fwdLink, long revLink, long channelBandWidth,
	    int startChannelNumber, int endChannelNumber, int channelOffset) {

	this.bandBaseFwdFrequency = fwdLink;
	this.bandBaseRevFrequency = revLink;
	this.channelBandWidth = channelBandWidth;
	this.startChannelNumber = startChannelNumber;
	this.endChannelNumber = endChannelNumber;
	this.channelOffset = channelOffset;

	// The settings above must already be assigned here, because the channels built below read the
	// width and offset back from this segment. Integer division: a width of 30000 gives 15000 on
	// each side.
	long end = getChannelBandWidth()/2;
	this.startFrequencyFwd = (new ChannelFwd( startChannelNumber, this)).getCenterFrequency() - end;
	this.endFrequencyFwd = (new ChannelFwd( endChannelNumber, this)).getCenterFrequency() + end;
	this.startFrequencyRev = (new ChannelRev( startChannelNumber, this)).getCenterFrequency() - end;
	this.endFrequencyRev = (new ChannelRev( endChannelNumber, this)).getCenterFrequency() + end;
    }

    public long getBandBaseFwdFrequency() {
	return bandBaseFwdFrequency;
    }

    public long getBandBaseRevFrequency() {
	return bandBaseRevFrequency;
    }

    public int getStartChannelNumber() {
	return startChannelNumber;
    }

    public int getEndChannelNumber() {
	return endChannelNumber;
    }

    public double frequencyToChannel(long frequency) {
        double ret=-1;
	// The forward span is tested first, so a frequency lying in both spans is converted against
	// the forward base. Example: base 1930000000, width 50000, offset 0 and frequency 1930075000
	// give 1.5.
	if ( (frequency <= endFrequencyFwd) && (frequency >= startFrequencyFwd) )
	    ret = ((frequency - (double)getBandBaseFwdFrequency()) / (double)getChannelBandWidth()) + getChannelOffset();
	else if ( (frequency <= endFrequencyRev) && (frequency >= startFrequencyRev) )
	    ret = ((frequency - (double)getBandBaseRevFrequency()) / (double)getChannelBandWidth()) + getChannelOffset();
	else
	    throw new IllegalArgumentException( "Invalid frequency for this License: " + frequency);
	return ret;
    }

    public long getChannelBandWidth() {
	return channelBandWidth;
    }

    public int getChannelOffset() {
	return channelOffset;
    }

    public boolean isFrequencyInBandSegment( long frequency) {
	return ((frequency >= startFrequencyFwd)&&(frequency <= endFrequencyFwd)) ||
	       ((frequency >= startFrequencyRev)&&(frequency <= endFrequencyRev));
    }

    public boolean isFrequencyFwdChannel( long frequency) {
	return ((frequency >= startFrequencyFwd)&&(frequency <= endFrequencyFwd));
    }

}
