/*
 * Keeps the latest GPS fix from time/frequency reference measurements and turns it into readable
 * text. A single instance is created by initialize(). Its constructor registers with the
 * measurement reader for TimeFreqRefMeasurement. Each received measurement is handed to the event
 * dispatch thread, stored, and announced to the registered ChangeListeners. The accessors then
 * read the stored measurement, and all but isDataAvailable need a measurement to be present.
 * Coordinates arrive as long values in hundred-thousandths of a degree and are formatted as
 * degrees, minutes and seconds.
 */
package britevan.gui.cdma;

import britevan.gui.DistanceFeetStrategy;
import britevan.gui.DistanceMetersStrategy;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.RuntimeConfiguration;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Tracks GPS location data from time/frequency reference measurements.
public class LocationMonitor implements MeasurementListener {

	private static final int HundredThousandScale = 100000;
	private static final int SecondsPerDegree = 3600;
	private static final int SecondsPerMinute = 60;
	
	private static LocationMonitor instance;
		
	/**
	 * Records the stack at construction time, so a second initialize() can report where the first
	 * instance was created.
	 */
	private Exception creationTrace = new Exception("Backtrace");
	private TimeFreqRefMeasurement tfrMeas;
	private Vector listeners = new Vector(0);

	protected LocationMonitor() {
		MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(
	    		this, timeFreqRefMeasurementClass == null
    				? (timeFreqRefMeasurementClass = loadClass("britevan.measurement.TimeFreqRefMeasurement"))
    				: timeFreqRefMeasurementClass);
	}

	public static LocationMonitor instance() {
		return instance;
	}

	// -- Measurement Listener Implementation ------------------------------------------------------------

	public void measurementReceived(final Measurement m) {
		// Stores the measurement and notifies listeners on the event dispatch thread, so listeners
		// can update Swing components directly.
		EventDispatchThread.invokeLater(new Runnable() {
			public void run() {
				tfrMeas = (TimeFreqRefMeasurement) m;
				fireChangeEvent();
			}
		}, "LocationMonitor.measurementReceived");
	}

	// -- ChangeListener Managment -----------------------------------------------------------------------

	public void addChangeListener(ChangeListener l) {
		// A Vector allows duplicates. A listener added twice is notified twice, and each
		// removeChangeListener call removes only one of its entries.
		listeners.addElement(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		listeners.removeElement(l);
	}
	
	private void fireChangeEvent() {
		// One event, with this monitor as its source, is shared by every listener, and listeners
		// are called in the order they were registered.
		ChangeEvent ev = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener l = (ChangeListener) listeners.elementAt(i);
			l.stateChanged(ev);
		}
	}
	
	// -- Information Access Methods ---------------------------------------------------------------------

	public boolean isDataAvailable() {
		return tfrMeas != null;
	}
	
	public boolean isGpsLocked() {
		// Only the value 1 counts as locked. Like the other accessors below, this needs
		// isDataAvailable() to be true first.
		return tfrMeas.getGpsDataValid() == 1;
	}
	
	public String getLatitude() {
		return formatLatitude(tfrMeas.getCurrentLatitude());
	}

	public String getLongitude() {
		return formatLongitude(tfrMeas.getCurrentLogitude());
	}
	
	public String getAltitude_feet () {
		return DistanceFeetStrategy.INSTANCE.format(tfrMeas.getCurrentAltitude());
	}

	public String getAltitude_meters () {
		return DistanceMetersStrategy.INSTANCE.format(tfrMeas.getCurrentAltitude());
	}
	
	public int getSatelliteCount() {
		return tfrMeas.getNumSatellite();
	}
	
	public String getTime() {
		// Converts seconds to milliseconds for Date. The cast to long comes before the multiply,
		// so large second counts do not overflow int arithmetic.
		return timeFormatter(((long) tfrMeas.getCurrentTime()) * 1000L);
	}
	
	// returns a string with the Time/Date of the current location
	public static String timeFormatter(final long time) {
		Date dateTime = new Date();
		dateTime.setTime(time);
		return dateTime.toString();
	}
	
	// Creates the X° XX' XX" N or X° XX' XX" S format
	static String formatLatitude (final long latitude) {
		// Callers pass the magnitude together with the hemisphere letter. Zero gets no letter and
		// no trailing space.
		if (latitude > 0) return formatLatLong(latitude, " N"); // With space
		else if (latitude < 0) return formatLatLong (-latitude, " S");
		else return formatLatLong(latitude, ""); // No space
	}
	
	// Creates the X° XX' XX" E or X° XX' XX" W format
	static String formatLongitude (final long longitude) {
		if (longitude > 0) return formatLatLong(longitude, " E");
		else if (longitude < 0) return formatLatLong (-longitude, " W");
		else return formatLatLong(longitude, ""); // No space
	}
	
	private static String formatLatLong (final long num, final String ne) {
		// Example: 4512345 gives 45 degrees. The remainder 12345 * 3600 / 100000 = 444 seconds,
		// which becomes 7 minutes and 24 seconds, so the result is 45° 7' 24".
		long degree = num / (long) HundredThousandScale;
		// Scales the fractional degree straight to whole seconds before splitting it into minutes,
		// and truncates any part of a second.
		long sec = Math.abs((num  % HundredThousandScale))*(long) SecondsPerDegree/(long) HundredThousandScale;
		long min = sec / (long) SecondsPerMinute;
		sec = sec % SecondsPerMinute;
		final StringBuffer result = new StringBuffer(64);
		result.append(degree).append("\u00b0 ").append(min).append("' ").append(sec).append("\"").append(ne);
		return result.toString();
	}
	
	public String getStringForSaveData () {
		// The GPS fields are included only when a measurement exists and reports a valid fix.
		// Otherwise a fixed message is returned.
		if (isDataAvailable() && isGpsLocked())
			 {
			StringBuffer sb = new StringBuffer("Latitude: ");
			sb.append(getLatitude()).append("\n");
			sb.append("Logitude: ").append(getLongitude()).append("\n");
			sb.append("Altitude in Meters: ").append(getAltitude_meters()).append("\n");
			sb.append("Altitude in Feet: ").append(getAltitude_feet()).append("\n");
			sb.append("Satelites Tracked: ").append(getSatelliteCount()).append("\n");
			sb.append("Time: ").append(getTime()).append("\n");
			return sb.toString();
		}
		else {
			return "GPS Not Locked";
		}
	}

	// -- Initialization ---------------------------------------------------------------------------------

	public static void initialize() {
		// A second initialization throws, and the exception carries the stack trace captured when
		// the first instance was created.
		if (instance != null) {
			throw new AlreadyInitializedException(instance.creationTrace);
		}
		instance = new LocationMonitor();
	}

	public static void clearInstance() {
		// Resetting is allowed only in unit-test mode, which lets each test call initialize()
		// again on a fresh monitor.
		if (!RuntimeConfiguration.isUnitTestMode()) {
			throw new RuntimeException("Hey! You can't call this in production code!");
		}
		instance = null;
	}

    /**
     * Both printStackTrace overrides print this exception's own trace first, then the trace saved
     * at the first initialization under a heading.
     */
    private static class AlreadyInitializedException extends RuntimeException {
    	private final Exception firstInitializationBacktrace;

    	public AlreadyInitializedException(Exception firstInitializationBacktrace) {
    		super("LocationMonitor already initialized");
    		this.firstInitializationBacktrace = firstInitializationBacktrace;
		}

		public void printStackTrace (PrintStream s) {
			super.printStackTrace(s);
			s.println("Location of first initialization:");
			firstInitializationBacktrace.printStackTrace(s);
		}

		public void printStackTrace (PrintWriter s) {
			super.printStackTrace(s);
			s.println("Location of first initialization:");
			firstInitializationBacktrace.printStackTrace(s);
		}
    }

    static Class timeFreqRefMeasurementClass;
    static Class loadClass(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
