package britevan.gui.marker;

import britevan.measurement.LongActuator;

import java.util.Hashtable;

public class MarkerSettingsFactory
{

	// singleton instance for this factory
	private static MarkerSettingsFactory factory;

	// store settings in a hashtable to not duplicate anything
	private Hashtable settingsTable = new Hashtable();

	/**
	 * Returns the singleton instance.
	 *
	 * @return the singleton instance.
	 */
	public static MarkerSettingsFactory instance ()
	{
		if ( factory == null )
			factory = new MarkerSettingsFactory();

		return factory;
	}

	/**
	 * Clears the singleton instance.  In order to obtain a singleton instance after a
	 * call to clearInstance(), 'instance()' must be called to instantiate a new factory
	 * for the singleton.
	 */
	public static void clearInstance ()
	{
		factory = null;
	}

	/**
	 * Returns one MarkerSettings per identifier; a new one replaces the cached entry only when
	 * none exists or the cached one reports it needs a refresh.
	 */
	public MarkerSettings getMarkerSettings(String identifier, LongActuator analyzer)
	{
		// The analyzer argument is used only when a new instance is built; a cached hit keeps the
		// analyzer it was first created with.
		MarkerSettings ret = (MarkerSettings)settingsTable.get(identifier);

		// check if valid
		if (ret == null || ret.isNeedsRefresh())
		{
			// not in table or needs refresh, add it to the table here
			ret = new MarkerSettings(identifier, analyzer);
			settingsTable.put(identifier, ret);
		}

		return ret;
	}
}
