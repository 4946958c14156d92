package britevan.measurement;

/**
 * An interface for notifying a client that a measurement has been received.
 */
public interface MeasurementListener {
	/**
	 * Notifies the listener that a measurement has been received.
	 * 
	 * @param measurement
	 *            the received measurement
	 */
	void measurementReceived(Measurement measurement);
}
