package britevan.measurement;

/**
 * Event listener for hardware failure events.
 */
public interface HardwareEventListener
{
	/**
	 * Called when the hardware reports a failure.
	 */
	public void hardwareFailed();
}
