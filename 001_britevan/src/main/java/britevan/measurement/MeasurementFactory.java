package britevan.measurement;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;

import java.io.DataInput;
import java.io.IOException;

/**
 * This is a singleton.
 */
public abstract class MeasurementFactory {
	/****************************************************************************************************
	 * These are the measurement names, in ASCII.
	 ****************************************************************************************************
	 */
	public static final String MEASUREMENT_NAME_SPECTRUM = "spectrum";
	/**
	 * The measurement name strings are wire names: writeStringAsByteArray caps them at 23 chars
	 * and 255 bytes and writes them as US-ASCII, so a longer name or a non-ASCII name fails or
	 * corrupts the header.
	 */
	public static final String MEASUREMENT_NAME_SIGNAL_GENERATOR = "source";
	public static final String MEASUREMENT_NAME_RETURNLOSS = "antRetLoss";
	public static final String MEASUREMENT_NAME_GATED_RETURNLOSS = "antGated";
	public static final String MEASUREMENT_NAME_CDMA = "cdmaAn";
	public static final String MEASUREMENT_NAME_CDMA_OA = "cdmaOa";
	public static final String MEASUREMENT_NAME_UMTS = "umtsAn";
	public static final String MEASUREMENT_NAME_TWO_PORT_INSERTIONLOSS = "antInsLoss";
	public static final String MEASUREMENT_NAME_ONE_PORT_INSERTIONLOSS = "antSpInsLoss";
	public static final String MEASUREMENT_NAME_POWER_METER = "pwrMeter";
	public static final String MEASUREMENT_NAME_DTF = "antDtf";
	public static final String MEASUREMENT_NAME_CHANNEL_SCANNER = "chScan";
	public static final String MEASUREMENT_NAME_ACP = "adjChan";
	public static final String MEASUREMENT_NAME_GPS = "timeFreqRef";
	public static final String MEASUREMENT_NAME_POWER_SUPPLY = "pwrSupply";
	public static final String MEASUREMENT_NAME_T1ANALYZER = "t1Analyzer";
	public static final String MEASUREMENT_NAME_E1ANALYZER = "e1Analyzer";
	public static final String MEASUREMENT_NAME_DC_OUT = "dcOut";

	// The known measurement types.
	public static final String[] MEASUREMENT_TYPES = {
			MEASUREMENT_NAME_CDMA, MEASUREMENT_NAME_CDMA_OA,
			MEASUREMENT_NAME_CHANNEL_SCANNER, MEASUREMENT_NAME_DTF,
			MEASUREMENT_NAME_E1ANALYZER, MEASUREMENT_NAME_GATED_RETURNLOSS,
			MEASUREMENT_NAME_ONE_PORT_INSERTIONLOSS,
			MEASUREMENT_NAME_POWER_METER, MEASUREMENT_NAME_POWER_SUPPLY,
			MEASUREMENT_NAME_RETURNLOSS, MEASUREMENT_NAME_SIGNAL_GENERATOR,
			MEASUREMENT_NAME_SPECTRUM, MEASUREMENT_NAME_T1ANALYZER,
			MEASUREMENT_NAME_TWO_PORT_INSERTIONLOSS, MEASUREMENT_NAME_UMTS,
			MEASUREMENT_NAME_GPS, MEASUREMENT_NAME_ACP };

	// This is the option to enable cdma source capability
	public static final String OPTION_COMPLEX_SOURCE = "cdmaSource";
	// This is the option to enable spectrogram
	public static final String OPTION_SPECTROGRAM = "spectrogram";

	/**
	 * Stays null until registerInstance runs, so every caller of instance()
	 * (MeasurementReader.readyToReceive included) depends on registration happening first.
	 */
	private static MeasurementFactory _instance = null;

	/**
	 * Returns the factory exactly as registered, with no lazy creation; before registration this
	 * is null.
	 */
	public static MeasurementFactory instance() {
		return _instance;
	}

	/**
	 * Overwrites any earlier instance without a check, so the last registration wins and later
	 * calls to instance() see only that one.
	 */
	public static void registerInstance(MeasurementFactory instance) {
		_instance = instance;
	}

	/**
	 * Creates the measurement of the given name from the input stream.
	 */
	abstract public Measurement createMeasurement(String measurementName,
			DataInput inputStream) throws IOException;

	/**
	 * Returns the command processor.
	 */
	abstract public CommandProcessor getCommandProcessor();
	
	/**
	 * Concrete readers call back through instance().getCommandProcessor(), so the factory that
	 * hands out the reader must also supply a non-null command processor.
	 */
	abstract public MeasurementReader getMeasurementReader();

	/**
	 * Sets the Screen Manager.
	 */
	abstract public void setScreenManager(ScreenManager mgr);

	/**
	 * Returns the Screen Manager.
	 */
	abstract public ScreenManager getScreenManager();

	/**
	 * Returns the settings model for the given key.
	 */
	abstract public SettingsModel getSettingsModel(String key);

	/**
	 * Get all settings models.
	 */
	abstract public SettingsModel[] getAllSettingsModels();

	/**
	 * Determines if a measurement is available.
	 */
	abstract public boolean measurementAvailable(String measurementType);

	/**
	 * Checks if the specified option is available.
	 */
	abstract public boolean optionAvailable(String option);

	/**
	 * Read in the licenses and platform information.
	 */
	abstract public void setLicensesAndWorkingHardware();

	/**
	 * return a list of the licensed measurement options
	 */
	abstract public String[] getLicensedList();

	/**
	 * Retrieve the available revision information.
	 */
	abstract public void retrieveRevisionInfo();

	/**
	 * Retrieve the list of known saved state names.
	 */
	abstract public SavedStateList getSavedStateList();

	/**
	 * Get a list of all writable states.
	 */
	abstract public SavedState[] getWritableSavedStates();

	/**
	 * Get a list of all deletable states.
	 */
	abstract public SavedState[] getDeletableSavedStates();

	/**
	 * Retrieve the screen for a measurement type.
	 */
	abstract public Screen getScreenForMeasurementType(String measurementType);

	/**
	 * Determine if the measurement type is valid
	 */
	abstract public boolean validMeasurementType(String measurementType);

	/**
	 * Retrieve all the revision component names.
	 */
	abstract public String[] getRevisionComponentNames();

	/**
	 * Returns the revision string of the given component.
	 */
	abstract public String getComponentRevision(String component);

	/**
	 * Takes the same text name that isHardwareFeatureAvailable and the KEY_HW_FEATURE constants
	 * use.
	 */
	abstract public void removeHardwareFromList(String textName);

	/**
	 * Check if a particular feature is supported.
	 */
	abstract public boolean isHardwareFeatureAvailable(String featureName);

	abstract public void retrieveHardwareFeatures();

	abstract public void retrieveSystemId();

	abstract public String getModel();

	abstract public String getHost();

	abstract public String getSerial();

	abstract public boolean isDcBiasHardwareAvailable();

	abstract public boolean isDcBiasOptionAvailable();

	abstract public int getDtfFloor();

	abstract public int getRlFloor();

	abstract public int getOnePortFloor();

	// Key constants
	public static final String KEY_HW_FEATURE_10MHz = "10MHz";
	/**
	 * These are lookup keys passed to isHardwareFeatureAvailable; compare them by their string
	 * value, not their constant names, since the name here does not match its value.
	 */
	public static final String KEY_HW_FEATURE_1966Hz = "1966MHz";
	public static final String KEY_HW_FEATURE_1MHz = "1MHz";
	public static final String KEY_HW_FEATURE_495MHz = "495MHz";
	public static final String KEY_HW_FEATURE_13MHz = "13MHz";
	public static final String KEY_HW_FEATURE_15MHz = "15MHz";
	public static final String KEY_HW_FEATURE_2048MHz = "2048MHz";
	/**
	 * The floor keys go with getDtfFloor and getRlFloor, which return int.
	 */
	public static final String KEY_HW_FEATURE_DTF_FLOOR = "dtfFloor";
	public static final String KEY_HW_FEATURE_RL_FLOOR = "rlFloor";
	/**
	 * Saved-state keys; Powerup and User sit beside FactoryDefaults as state names.
	 */
	public static final String POWER_UP_STATE_KEY = "Powerup";

	public static final String USER_STATE_KEY = "User";

	public final static String VALUE_FACTORY_DEFAULTS = "FactoryDefaults";

	public final static String VALUE_MODEL_A = "E7495A";
}
