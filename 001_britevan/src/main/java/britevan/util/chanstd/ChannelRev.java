/*
 * A reverse-direction channel: it supplies the segment's reverse base frequency through
 * getBandBaseFrequency, appends the reverse label, and returns itself from convertToReverse.
 */
package britevan.util.chanstd;

import britevan.util.Text;

/**
 * Defines a Reverse channel.
 */
public class ChannelRev extends AbstractChannel
{
	public ChannelRev(double newChannelNumber, BandSegment newBandSegment)
	{
		super(newChannelNumber, newBandSegment);
	}

	protected long getBandBaseFrequency()
	{
		return getBandSegment().getBandBaseRevFrequency();
	}

	public String toString()
	{
		return getChannelNumberString() + " " + Text.Rev;
	}

	public IChannel convertToReverse()
	{
		return this;
	}
}
