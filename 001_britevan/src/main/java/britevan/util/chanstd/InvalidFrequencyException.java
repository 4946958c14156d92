package britevan.util.chanstd;

/**
 * Signals that a valid representation of a frequency could not be determined given the specified
 * information.
 */
public class InvalidFrequencyException extends Exception
{

	/**
	 * Construct an <code>InvalidFrequencyException</code> with the specified detail
	 * message.
	 *
	 * @param   s   the detail message.
	 */
	public InvalidFrequencyException(String s)
	{
		// The message is kept as the standard exception detail message, which getMessage()
		// returns.
		super(s);
	}
}
