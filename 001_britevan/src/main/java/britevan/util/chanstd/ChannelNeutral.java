package britevan.util.chanstd;

/**
 * Defines neither Forward or Reverse channel.
 */
public class ChannelNeutral extends AbstractChannel
{
	/** Creates a new Neutral Channel */
	public ChannelNeutral(double newChannelNumber, BandSegment newBandSegment)
	{
		// Takes the same arguments as the forward and reverse channels; only the base-frequency
		// choice and the label differ.
		super(newChannelNumber, newBandSegment);
	}

	protected long getBandBaseFrequency()
	{
		// A neutral channel is placed at the forward base frequency, so its center frequency
		// matches the forward channel with the same number.
		return getBandSegment().getBandBaseFwdFrequency();
	}

	public String toString()
	{
		// No suffix is added, so only the channel number identifies a neutral channel.
		return getChannelNumberString();
	}

	public IChannel convertToNeutral()
	{
		// Already neutral, so it returns the same instance rather than a new channel.
		return this;
	}
}
