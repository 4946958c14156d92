/*
 * Models a named command with string properties, where one key may hold several values, stored in
 * a VectorMap. A separate orderedKeys vector records each key once, in the order it was first
 * added, and getProperties, keys and toString follow that order. Static factories build set, get,
 * notify, error and setActive commands, and two helpers turn a SettingsModel centre frequency and
 * span into a global set command. equals compares the name and the property map, hashCode uses
 * only the name, and getResultCommand sends a command through the command processor and turns a
 * timeout or interruption into a RuntimeException.
 */
package britevan.measurement;

import britevan.util.KeyValuePair;
import britevan.util.VectorMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a complete command.
 * A command can have many properties, which must all make sense in the context
 * of the specific command.
 */
public class Command {

	public static final String SET		= "set";
	public static final String GET 		= "get";
	public static final String SET_ACTIVE	= "setActive";

	public static final String REMOTE = "remote";
	public static final String LOCAL  = "local";

	public static final String SHOW_MSG = "showMsg";
	public static final String CLOSE_GUI = "closeGui";

	/* Save and Recall */
	public static final String RECALL = "recall";
	public static final String SAVE	= "save";
	public static final String STATE_CONFIG = "config";

	public static final String TOPIC = "topic";

	public static final String NOTIFY_EVENT 	= "notifyEvent";
	public static final String COMMAND_ERROR_EVENT = "cmdError";

	public static final String RESUME = "resume";
	public static final String SINGLE = "single";

	public static final String SET_LICENSES = "setLicensesAndWorkingHardware";
	public static final String GET_LICENSES = "getLicenses";
	public static final String GET_HARDWARE = "getHwFeatures";
	public static final String SET_HARDWARE = "setHwFeatures";
	public static final String GET_STATE_LIST = "getStateList";
	public static final String SET_STATE_LIST = "setStateList";

	public static final String GET_SYSTEM_ID  = "getSystemId";
	public static final String SET_SYSTEM_ID  = "setSystemId";
	public static final String SYS_MODEL      = "model";
	public static final String SYS_SERIAL     = "serialNum";
	public static final String SYS_HOST       = "hostId";

	public static final String GET_VERSION_INFO = "getVersionInfo";
	public static final String SET_VERSION_INFO = "setVersionInfo";

	public static final String GET_OPTION_LIST = "getOptionList";
	public static final String SET_OPTION_LIST = "setOptionList";
	public static final String ADD_OPTION      = "addOption";

	public static final String GET_RX_DAC_SETTING = "getRxDacSetting";
	public static final String SET_RX_DAC_SETTING = "setRxDacSetting";

	public static final String GLOBAL_TOPIC = "global";

	public static final String APM_Topic = "APM";
	public static final String Power_Mode = "pwrMode";
	public static final String Power_Mode_Auto = "auto";
	public static final String Power_Mode_DC_Only = "dc";
	public static final String Power_Mode_AC_Only = "ac";
	public static final String Power_Mode_Recondition = "recondition";

	public static final String KEY_EVENT = "event";
	public static final String KEY_EVENT_AWAKE_FROM_SLEEP_START = "awakeFromSleepStart";
	public static final String KEY_EVENT_CDMAOA_ZERO_COMPLETE = "pmZeroComplete";
	public static final String KEY_EVENT_CDMAOA_CAL_COMPLETE = "pmCalComplete";

	public static final String MEAS = "meas";
	public static final String KEY_COMMAND_THAT_ERRORED = "errCmd";

	private final String name;
	private final VectorMap properties = new VectorMap();
	private final Vector orderedKeys = new Vector();

	public Command(String command) {
		name = command;
	}

	public Command(String command, String key, String value) {
		this(command);
		addProperty(key, value);
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeSetCommand(String topic)
	{
		Command command = new Command(SET);
		if (topic.equals(GLOBAL_TOPIC) == false) {
			command.addProperty(TOPIC, topic);
		}

		return command;
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeGlobalSetCommand()
	{
		return makeSetCommand(GLOBAL_TOPIC);
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeGetCommand(String topic)
	{
		// A get command must name a topic, so the global topic is rejected with a
		// RuntimeException.
		if (topic.equals(GLOBAL_TOPIC)) {
			throw new RuntimeException("Doesn't make sense to make a get command with no topic!");
		}

		Command command = new Command(GET);
		command.addProperty(TOPIC, topic);

		return command;
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeNotifyEventCommand(String event)
	{
		Command command = new Command(NOTIFY_EVENT);
		command.addProperty(KEY_EVENT, event);
		return command;
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeErrorEventCommand(String failedCommand)
	{
		Command errorEvent = new Command(COMMAND_ERROR_EVENT);
		errorEvent.addProperty(KEY_COMMAND_THAT_ERRORED, failedCommand);
		return errorEvent;
	}

	//-------------------------------------------------------------------------------------------------
	public static Command makeSetActiveCommand(String measurementName)
	{
		Command command = new Command(SET_ACTIVE);  
		command.addProperty(MEAS, measurementName);
		return command;
	}

	/**
	 * Parse a "key: value" string and add it as a property.
	 */
	void addProperty(String propertyString) {
		// Splits at the first colon and trims both sides; for example, "cf: 1000" gives key "cf"
		// and value "1000", and "a:b:c" gives key "a" and value "b:c".
		int colonPos = propertyString.indexOf(':');

		if (colonPos == -1) {
			throw new IllegalArgumentException("no colon in command '" + propertyString + "'");
		}
		String key = propertyString.substring(0, colonPos).trim();
		String value = propertyString.substring(colonPos + 1).trim();
		addProperty(key, value);
	}

	/** Adds a property that can later be retrieved from this command.
	 * @param key The property name.
	 * @param value The property value.
	 */
	public void addProperty(String key, String value) {
		// The topic can be given only once, while any other key collects further values under the
		// same name.
		if (key.equals(TOPIC) && getProperty(TOPIC) != null) {
			throw new IllegalStateException("Cannot redefine the topic on a command.");
		}
		properties.addItem(key, value);
		// Each key enters orderedKeys once; adding a second value to a key only extends its value
		// list.
		if (orderedKeys.indexOf(key) < 0) {
			orderedKeys.addElement(key);
		}
		
	}

	/** Remove all values with a certain key */
	public void clearProperty(String key) {
		// Empties the values but leaves the key in orderedKeys, so keys() still lists it,
		// propertyExists returns false, getProperty returns null, and toString prints "key=null".
		Vector v = properties.getItems(key);
		if (v != null && v.size() > 0) {
			v.setSize(0);
		}
	}
	/** Adds a long valued property.
	 * @param key The property name.
	 * @param value The property long value.
	 */
	public void addProperty(String key, long value) {
		addProperty(key, String.valueOf(value));
	}

	/**
	 * Return the "name" portion
	 * of this command.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return a particular property value. If there are multiple values for a key
	 * then they will be comma-separated.
	 * @param key the property name.
	 */
	public String getProperty(String key) {
		// An empty value list gives null and a single value is returned as is; otherwise the
		// values are joined with commas, for example "1" and "2" become "1,2".
		Vector v = properties.getItems(key);
		if (v.size() == 0) {
			return null;
		}
		if (v.size() == 1) {
			return String.valueOf(v.elementAt(0));
		}

		StringBuffer sb = new StringBuffer(80);
		for (int i = 0; i < v.size(); i++) {
			String s = String.valueOf(v.elementAt(i));
			if (i != 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Returns all of the property values as an array.
	 * Never returns <code>null</code>.
	 * @param key the property name.
	 */
	public String[] getPropertiesArray(String key) {
		// Each stored value is cast to String, and the array follows insertion order.
		Vector v = properties.getItems(key);
		if (v.size() == 0) {
			return new String[0];
		}
		String[] results = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			results[i] = (String)v.elementAt(i);
		}
		return results;
	}

	/** Returns true if the property exists in this Command, false else.
	 * @param key the property name.
	 */
	public boolean propertyExists(String key) {
		Vector v = properties.getItems(key);
		return v != null && v.size() > 0;
	}

	/** Returns the long value for the property, assumes it is a valid long.
	 * 0 if it does not exist.
	 * @param key the name of the property
	 * @return the long value or 0
	 */
	public long getLong(String key) {
		// An absent key gives 0; a key with several values is joined as "1,2", which makes
		// Long.parseLong throw NumberFormatException.
		long retVal = 0;
		String longStr = getProperty(key);
		if (longStr != null) {
			retVal = Long.parseLong(longStr);
		}
		return retVal;
	}

	public boolean isSetCommand()
	{
		return SET.equals(name);
	}

	public boolean isSetActiveCommand()
	{
		return SET_ACTIVE.equals(name);
	}
	/**
	 * Get all the properties.
	 */
	public KeyValuePair[] getProperties()
	{
		// Produces one pair per value, grouped by key in first-insertion order; for example,
		// adding a=1, b=2 and then a=3 yields (a,1), (a,3), (b,2).
		Vector allValues = new Vector(orderedKeys.size() * 2);		
		for (int iKey = 0; iKey < orderedKeys.size(); iKey++)
		{
			String key = (String)orderedKeys.elementAt(iKey);
			Vector items = properties.getItems(key);

			for (int i = 0; i < items.size(); i++) {
				String value = (String)items.elementAt(i);
				KeyValuePair pair = new KeyValuePair(key, value);
				allValues.addElement(pair);
			}
		}

		KeyValuePair[] result = new KeyValuePair[allValues.size()];
		allValues.copyInto(result);
		return result;

	}

	/**
	 * Returns every key ever added, including keys emptied by clearProperty.
	 */
	public Enumeration keys() {
		return orderedKeys.elements();
	}

	public String toString() {
		return "Command: " + name + getPropertiesAsString();
	}

	public static Command makeCenterFrequencyAndSpanCommand(SettingsModel config) {
		Command result = makeCenterFrequencyCommand(config);

		// The span is read in Hz and sent divided by 1000 with integer division, so 2500 becomes
		// "2".
		long spanInHz = config.getLong("span");
		result.addProperty("span", String.valueOf(spanInHz / 1000L));
		return result;
	}

	public static Command makeCenterFrequencyCommand(SettingsModel config) {
		Command result = makeGlobalSetCommand();
		long centerFrequency = getCenterFrequency(config);
		// The centre frequency is split into a quotient and a remainder of 1000; for example,
		// 1234567 is sent as cf "1234" and cfOffset "567".
		result.addProperty("cf", String.valueOf(centerFrequency/1000L));
		result.addProperty("cfOffset", String.valueOf(centerFrequency % 1000L));
		return result;
	}

	public static long getCenterFrequency(SettingsModel config) {
		long centerFreqInHz= config.getLong("cf");
		return centerFreqInHz;
	}

	private String getPropertiesAsString() {
		StringBuffer retVal = new StringBuffer(128);
		retVal.append("[");
		int numProperties = orderedKeys.size();
		for (int i = 0; i < numProperties; i++) {
			if (i != 0) {
				retVal.append(", ");
			}
			String key = (String)orderedKeys.elementAt(i);
			if (key == null) {
				retVal.append("null");
				continue;
			}
			String value = getProperty(key);
			retVal.append(key)
				  .append("=")
				  .append(value);
		}
		retVal.append("]");
		return retVal.toString();
	}

	/**
	 * Compares only the name and the property map, not the key order held in orderedKeys.
	 */
	public boolean equals(Object thatOne) {
		if (this == thatOne) { return true; }
		if (!(thatOne instanceof Command)) { return false; }

		Command that = (Command)thatOne;

		if (that.name.equals(name)) {
			return that.properties.equals(properties);
		}
		return false;
	}

	/**
	 * Hashes only the name, which stays consistent with equals because equal commands always share
	 * a name.
	 */
	public int hashCode() {
		return this.name.hashCode(); 
	}

	/**
	 * Sends the command through the command processor and returns the result named
	 * resultCommandName; a timeout or an interruption becomes a RuntimeException naming that
	 * result.
	 */
	public static Command getResultCommand(Command command, String resultCommandName) {
		try {
			return MeasurementFactory.instance()
									 .getCommandProcessor()
									 .call(command, resultCommandName);
		}
		catch (CommandTimeoutException e) {
			throw new RuntimeException("timeout while retrieving the "
									+ resultCommandName
									+ " command.");
		}
		catch (InterruptedException e) {
			throw new RuntimeException("interruption while retrieving the "
									+ resultCommandName
									+ " command.");
		}
	}


}
