package britevan.util.chanstd;

/**
 * Signals that a valid representation of a channel could not be determined given the specified
 * information.
 */
public class InvalidChannelException extends Exception
{

	/**
	 * Construct an <code>InvalidChannelException</code> with the specified detail
	 * message.
	 *
	 * @param   s   the detail message.
	 */
	public InvalidChannelException(String s)
	{
		// The message is kept as the standard exception detail message, which getMessage()
		// returns.
		super(s);
	}
}
