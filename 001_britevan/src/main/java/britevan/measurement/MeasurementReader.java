package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Timer;
import britevan.util.VectorMap;

import java.util.Vector;

/**
 * Represents an entity that reads measurement data and determines which data
 * can be sent to which listener. Also communicates the fact that the system is
 * ready to receive measurement data, as well as controls the source of
 * measurement data.
 * 
 */
public abstract class MeasurementReader {

	public MeasurementReader() {
	}

	/**
	 * Start reading measurement data.
	 */
	public void start() {
		doStart();
	}

	/**
	 * Stop reading measurement data.
	 */
	public void stop() {
		doStop();
	}

	/**
	 * see start()
	 */
	abstract protected void doStart();

	/**
	 * see stop()
	 */
	abstract protected void doStop();

	/**
	 * Remove all data currently in the data channel and reset reader state if
	 * any.
	 */
	abstract public void resetDataChannel();

	/**
	 * Tells the command processor that we are ready to receive.
	 */
	protected final void readyToReceive() {
		// Fails with NullPointerException if no factory has been registered.
		MeasurementFactory.instance().getCommandProcessor().readyToReceive();
	}

	/**
	 * Registers a listener for a type of measurement.
	 * 
	 * @param type
	 *            The class of measurement object that the listener wants to be
	 *            notified about.
	 */
	public void addMeasurementListener(MeasurementListener calLookModel, Class type) {
		// Every access to the map is guarded by the same lock, because listeners can be added from
		// other threads while measurements are fired.
		synchronized (listenerMap) {
			if (logger.isDebugEnabled())
				logger.debug("addMeasurementListener() listeners=" + listenerMap.size());
			listenerMap.addItem(type, calLookModel);
		}
		// Runs outside the lock, so the command processor call does not hold up threads that are
		// firing measurements.
		readyToReceive();
	}

	/**
	 * Removes an object as a measurement listener.
	 */
	public MeasurementListener removeMeasurementListener(MeasurementListener calLookModel, Class type) {
		synchronized (listenerMap) {
			if (logger.isDebugEnabled())
				logger.debug("removeMeasurementListener() listeners=" + listenerMap.size());
			return (MeasurementListener) listenerMap.removeItem(type, calLookModel);
		}
	}

	/**
	 * Removes all registered listeners of a particular type.
	 */
	public void removeAllMeasurementListeners(Class type) {
		synchronized (listenerMap) {
			listenerMap.removeAll(type);
		}
	}

	/**
	 * After a measurement is received, the listeners must be notified
	 * 
	 * @param measurement
	 */
	protected void fireMeasurementReceived(Measurement measurement) {
		fireMeasOverhead.start();
		MeasurementListener listeners[] = null;

		synchronized (listenerMap) {
			// Looks up listeners by the exact runtime class; a listener registered for a
			// superclass or interface is not notified.
			final Vector vector = listenerMap.getItems(measurement.getClass());
			// copy the listeners so they are notified outside the lock
			if (vector.size() == 0)
				listeners = new MeasurementListener[0];
			else {
				// The snapshot lets a listener add or remove listeners during its callback without
				// deadlock or concurrent-modification errors, and those changes take effect from
				// the next measurement.
				listeners = new MeasurementListener[vector.size()];
				vector.copyInto(listeners);
			}
		}
		// The timer covers only the lookup and copy, not the listener callbacks.
		fireMeasOverhead.stop();

		if (logger.isDebugEnabled())
			logger.debug("fireMeasurementReceived() firing measurement event for class: " + measurement.getClass()
					+ " to " + listeners.length + " listeners");

		// Fire the message to the listeners
		for (int i = 0; i < listeners.length; i++) {
			// A listener that throws stops delivery to the listeners after it in the array.
			listeners[i].measurementReceived(measurement);
		}
	}

	private static final Logger logger = LogManager.getLogger(MeasurementReader.class);

	private VectorMap listenerMap = new VectorMap();

	private final Timer fireMeasOverhead = new Timer("MeasurementReader/fireMeasurementReceivedOverhead");
}
