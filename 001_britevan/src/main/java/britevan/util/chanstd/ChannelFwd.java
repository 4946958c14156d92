/*
 * A forward-direction channel: it supplies the segment's forward base frequency through
 * getBandBaseFrequency, appends the forward label, and returns itself from convertToForward.
 */
package britevan.util.chanstd;

import britevan.util.Text;

/**
 * Defines a Forward channel.
 */
public class ChannelFwd extends AbstractChannel
{
	public ChannelFwd(double newChannelNumber, BandSegment newBandSegment)
	{
		super(newChannelNumber, newBandSegment);
	}

	protected long getBandBaseFrequency()
	{
		return getBandSegment().getBandBaseFwdFrequency();
	}

	public String toString()
	{
		return getChannelNumberString() + " " + Text.Fwd;
	}

	public IChannel convertToForward()
	{
		return this;
	}
}
