package britevan.util.chanstd;

/**
 * Specifies channel behavior
 * <p>
 * Channels are logical entities, numbered and attached to a band. The channel number only makes sense in
 * the context of a given band specification.
 * </p><p>
 * Calling <code>toString()</code> on an IChannel will return a unique identifier for that
 * channel (ie a channel number such as "676" but which may include other information 
 * to further clarify the channel such as " Fwd"). The values returned by toString() are globally unique */

public interface IChannel 
{
    /**Returns a unique identifier for the channel (as described above) */
	public String toString();
	
	/**Returns the channel number */
	public double getChannelNumber();
	
	/***Returns the center frequency of the channel */
	public long getCenterFrequency();
	
	/**Converts this channel into a REV channel. If the receiver was already
	 * a reverse channel, this returns the same channel. */
	public IChannel convertToReverse();
	
	/**Converts this channel into a FWD channel. If the receiver was already
	 * a forward channel, this returns the same channel. */
	public IChannel convertToForward();
	
	/**Converts this channel into a NEUTRAL channel. If the receiver was already
	 * NEUTRAL, this returns the same channel. */
	public IChannel convertToNeutral();
}
