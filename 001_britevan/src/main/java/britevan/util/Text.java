/*
 * Turns keys into localized display strings. On first use of the class it loads two resource
 * bundles for the locale that LocaleManager reports, then resolves each public constant through
 * get, using a key written as a string literal, so callers read ready-made fields. Initialization
 * runs strictly top to bottom: the logger and bundles come first, and the few constants built from
 * other constants must sit below what they use. A key absent from the main bundle yields a marker
 * and a warning rather than stopping initialization. getServerName reads the second bundle on
 * demand with the same fallback, and neither bundle is reloaded afterwards.
 */
package britevan.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Every member except DECIMAL_SEPARATOR is set in the static initializer. The first touch of any
 * string field, of get or of getServerName therefore loads both bundles and resolves every
 * constant in one pass, including constants the running screen never shows. DECIMAL_SEPARATOR is a
 * compile-time constant, so reading it does not start that initialization. If the initializer
 * throws, the JVM reports ExceptionInInitializerError on that first touch and NoClassDefFoundError
 * on every later use, and no text from this class is available at all.
 */
public final class Text {
	/**
	 * Declared ahead of both bundles and all constants because get writes to it whenever a key is
	 * missing. Static fields are assigned in textual order. If this field were placed below a
	 * constant whose key is absent, that lookup would reach logger while it is still null and
	 * throw NullPointerException, aborting class initialization instead of producing a marker.
	 */
	private static final Logger logger = LogManager.getLogger(Text.class);
	/**
	 * The locale is read once here and never again, so every constant keeps the language chosen at
	 * class initialization. getBundle searches from the most specific variant of that locale
	 * toward the base name britevan.alltext and chains the bundle it finds to its less specific
	 * parents. If nothing can be found at all, it throws MissingResourceException, which escapes
	 * the static initializer. This field must be assigned before the first constant below, because
	 * a null bundle makes getString throw NullPointerException, which get does not catch.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("britevan.alltext", LocaleManager.getCurrentLocale());
	/**
	 * Loaded eagerly alongside the main bundle even though only getServerName reads it. A missing
	 * server-names bundle therefore prevents the class from initializing and takes every display
	 * constant down with it. Unlike the main bundle, its entries are never copied into fields, so
	 * each lookup against it happens at call time.
	 */
	private static final ResourceBundle bundle_server = ResourceBundle.getBundle("britevan.serverNames", LocaleManager.getCurrentLocale());
    /**
     * A literal rather than a bundle lookup, so it is the same character in every locale. As a
     * static final char with a constant initializer, it is copied into calling classes at compile
     * time, so changing it takes effect in a caller only after that caller is recompiled.
     */
    public static final char DECIMAL_SEPARATOR = '.';

/** Please alphabetize the following lines (preserves existing whitespace between words) */

	public static final String DELTA_SYMBOL = Text.get("DELTA_SYMBOL");
	/**
	 * First bundle-backed constant: from here down, each initializer calls get during class
	 * initialization, one lookup per field in the order written. The result is stored once. If the
	 * bundle lacks the key, this field holds the marker, for example ***--Abort--***, for the life
	 * of the class, and editing the bundle files afterwards does not change it.
	 */
	public static final String Abort = Text.get("Abort");
	public static final String ACP_1_High = Text.get("ACP_1_High");
	public static final String ACP_1_Low = Text.get("ACP_1_Low");
	public static final String ACP_2_High = Text.get("ACP_2_High");
	public static final String ACP_2_Low = Text.get("ACP_2_Low");
	public static final String ACP_3_High = Text.get("ACP_3_High");
	public static final String ACP_3_Low = Text.get("ACP_3_Low");
	/**
	 * get returns the bundle entry exactly as stored, with no MessageFormat or String.format
	 * applied. If this entry holds a pattern, the caller must fill it in on each use; the constant
	 * itself is never formatted.
	 */
	public static final String ACP_n_Format = Text.get("ACP_n_Format");
	public static final String AIS = Text.get("AIS");
	public static final String AIS_Alarm = Text.get("AIS_Alarm");
	public static final String AIS_Secs = Text.get("AIS_Secs");
	public static final String AMI = Text.get("AMI");
	public static final String AMPS_30kHz = Text.get("AMPS_30kHz");
	public static final String AMPS_North_America = Text.get("AMPS_North_America");
	public static final String Abs = Text.get("Abs");
	public static final String Absent = Text.get("Absent");
	public static final String Accy = Text.get("Accy");
	/**
	 * The key is a separate string literal rather than being derived from the field name. Renaming
	 * the field leaves the bundle entry it reads unchanged, and editing the literal changes which
	 * entry is read without touching any caller.
	 */
	public static final String Acquiring_GPS_Signaldotdotdot = Text.get("Acquiring_GPS_Signaldotdotdot");
	public static final String Adj_Chan_1_n_High_Limit = Text.get("Adj_Chan_1_n_High_Limit");
	public static final String Adj_Chan_2_n_High_Limit = Text.get("Adj_Chan_2_n_High_Limit");
	public static final String Adj_Chan_3_n_High_Limit = Text.get("Adj_Chan_3_n_High_Limit");
	public static final String Adj_Chan_n_Meas_BW = Text.get("Adj_Chan_n_Meas_BW");
	public static final String Adj_Chan_n_Meas_Time = Text.get("Adj_Chan_n_Meas_Time");
	public static final String Adj_to_Adj_n_Step_Size = Text.get("Adj_to_Adj_n_Step_Size");
	public static final String Adjacent_n_Channel_n_Power = Text.get("Adjacent_n_Channel_n_Power");
	public static final String Adjustments = Text.get("Adjustments");
	public static final String Alarm = Text.get("Alarm");
	public static final String Alarm_Seconds = Text.get("Alarm_Seconds");
	public static final String Alarm_slash_Error = Text.get("Alarm_slash_Error");
	public static final String Alarms = Text.get("Alarms");
	public static final String All = Text.get("All");
	public static final String All_0s = Text.get("All_0s");
	public static final String All_1s = Text.get("All_1s");
	public static final String All_1s_Secs = Text.get("All_1s_Secs");
	public static final String All_Ones_AIS = Text.get("All_Ones_AIS");
	/**
	 * getString casts the stored object to String. If a class-based bundle stored a non-string
	 * value under this or any other key, the resulting ClassCastException would pass straight
	 * through get, which catches only MissingResourceException, and class initialization would
	 * fail.
	 */
	public static final String All_User_Options_have_been_installed = Text.get("All_User_Options_have_been_installed");
	public static final String Alternating_Ones_and_Zeroes = Text.get("Alternating_Ones_and_Zeroes");
	public static final String Alternating_n_1s_and_0s = Text.get("Alternating_n_1s_and_0s");
	public static final String Altitude = Text.get("Altitude");
	public static final String Amp_Cap = Text.get("Amp_Cap");
	public static final String Ampl_Rev_fchPwr = Text.get("Ampl_Rev_fchPwr");
	public static final String Ampl_Step = Text.get("Ampl_Step");
	public static final String Amplitude = Text.get("Amplitude");
	public static final String Antenna_slash_Cable = Text.get("Antenna_slash_Cable");
	/**
	 * This field and Antenna_slash_Cable just above read two distinct keys, so a translation file
	 * has to supply both entries. Filling in only one leaves the other showing its marker, even
	 * though the two names differ only slightly.
	 */
	public static final String Antenna_slash_n_Cable = Text.get("Antenna_slash_n_Cable");
	public static final String Append = Text.get("Append");
	public static final String Ask = Text.get("Ask");
	public static final String Atten = Text.get("Atten");
	public static final String Auto = Text.get("Auto");
	public static final String Auto_Config = Text.get("Auto_Config");
	public static final String Auto_Incr = Text.get("Auto_Incr");
	public static final String Auto_Thres_n_Offset = Text.get("Auto_Thres_n_Offset");
	public static final String Autoscale = Text.get("Autoscale");
	public static final String Available_Secs = Text.get("Available_Secs");
	public static final String Average = Text.get("Average");
	public static final String Average_slash_Sweep = Text.get("Average_slash_Sweep");
	public static final String Average_slash_n_Sweep = Text.get("Average_slash_n_Sweep");
	public static final String Averages = Text.get("Averages");
	public static final String Averaging = Text.get("Averaging");
	public static final String Avg = Text.get("Avg");
	public static final String Avg_Amp_Cap = Text.get("Avg_Amp_Cap");
	public static final String Avg_Ch_Pwr = Text.get("Avg_Ch_Pwr");
	public static final String Avg_Insertion_Loss = Text.get("Avg_Insertion_Loss");
	public static final String Avg_Util = Text.get("Avg_Util");

    /**
     * Where a constant sits among the lettered groups has no effect on what it reads, since lookup
     * is by key alone, so a new plain constant can go anywhere below the bundles. Position matters
     * only for the constants further down that read other constants of this class.
     */
    public static final String B8ZS = Text.get("B8ZS");
    public static final String BPV = Text.get("BPV");
    public static final String BPV_Errd_Secs = Text.get("BPV_Errd_Secs");
    public static final String BPV_Error = Text.get("BPV_Error");
    public static final String BPV_Error_Rate = Text.get("BPV_Error_Rate");
    public static final String BPV_Errors = Text.get("BPV_Errors");
    public static final String BPV_andSymbol_FAS = Text.get("BPV_andSymbol_FAS");
    public static final String BPV_and_Frame = Text.get("BPV_and_Frame");
    public static final String BPV_and_Frame_Errors = Text.get("BPV_and_Frame_Errors");
    public static final String BPV_slash_FAS_Err = Text.get("BPV_slash_FAS_Err");
    public static final String BPV_slash_Frame = Text.get("BPV_slash_Frame");
    public static final String BTS = Text.get("BTS");
    public static final String BW_slash_Time = Text.get("BW_slash_Time");
	public static final String Back = Text.get("Back");
    public static final String Backhaul = Text.get("Backhaul");
	public static final String Backlight_automatically_turned_off = Text.get("Backlight_automatically_turned_off");
	public static final String Backlight_turning_off_in_ARG1_seconds_dotdotdot = Text.get("Backlight_turning_off_in_ARG1_seconds_dotdotdot");
	public static final String Backspace = Text.get("Backspace");
	public static final String Battery = Text.get("Battery");
	public static final String Battery_Status = Text.get("Battery_Status");
	public static final String Best = Text.get("Best");
	public static final String Bit_Errd_Secs = Text.get("Bit_Errd_Secs");
	public static final String Bit_Error_Rate = Text.get("Bit_Error_Rate");
	public static final String Bit_Errors = Text.get("Bit_Errors");
	public static final String Black = Text.get("Black");
	public static final String Blue = Text.get("Blue");
	public static final String Both = Text.get("Both");
    public static final String Bridge = Text.get("Bridge");


	/**
	 * The JVM holds an initialization lock while these fields are assigned and publishes the
	 * finished values to all threads afterwards. Any thread reading a constant therefore sees the
	 * resolved string without extra synchronization, and a thread that arrives during the first
	 * access waits until every lookup has finished.
	 */
	public static final String CDMA = Text.get("CDMA");
	public static final String CDMA_Analyzer = Text.get("CDMA_Analyzer");
	public static final String CDMA_Cell = Text.get("CDMA_Cell");
	public static final String CDMA_Cellular = Text.get("CDMA_Cellular");
	public static final String CDMA_Over_Air = Text.get("CDMA_Over_Air");
	public static final String CDMA_PCS = Text.get("CDMA_PCS");
	public static final String CDMA_n_Analyzer = Text.get("CDMA_n_Analyzer");
	public static final String CDMA_n_Over_Air = Text.get("CDMA_n_Over_Air");
	public static final String CF = Text.get("CF");
	public static final String CPICH = Text.get("CPICH");
    public static final String CRC = Text.get("CRC");
    public static final String CRC4_Errd_Secs = Text.get("CRC4_Errd_Secs");
    public static final String CRC4_Error_Rate = Text.get("CRC4_Error_Rate");
    public static final String CRC4_Errors = Text.get("CRC4_Errors");
    public static final String CRC4_SYNC = Text.get("CRC4_SYNC");
	public static final String CRC4_andSymbol_EBit = Text.get("CRC4_andSymbol_EBit");
	public static final String CRC4_slash_EBit = Text.get("CRC4_slash_EBit");
    public static final String CRC_4 = Text.get("CRC_4");
	public static final String CRC_4_Error = Text.get("CRC_4_Error");
	public static final String CRC_Errd_Secs = Text.get("CRC_Errd_Secs");
	public static final String CRC_Error = Text.get("CRC_Error");
	public static final String CRC_Error_Rate = Text.get("CRC_Error_Rate");
	public static final String CRC_Errors = Text.get("CRC_Errors");
    public static final String CSU_n_Chan_BERT = Text.get("CSU_n_Chan_BERT");
    public static final String CSU_n_Full_T1_BERT = Text.get("CSU_n_Full_T1_BERT");
	public static final String CS_Chan_Std = Text.get("CS_Chan_Std");
	public static final String CS_Step_Size = Text.get("CS_Step_Size");
	public static final String CS_Units = Text.get("CS_Units");
	public static final String Cable_Atten = Text.get("Cable_Atten");
	public static final String Cable_Type = Text.get("Cable_Type");
	public static final String Cal_Factor = Text.get("Cal_Factor");
	public static final String Calibrate = Text.get("Calibrate");
	public static final String Calibrate_slash_n_Cable_Type = Text.get("Calibrate_slash_n_Cable_Type");
	public static final String Calibrate_slash_n_Freq_slash_Chan = Text.get("Calibrate_slash_n_Freq_slash_Chan");
	public static final String Calibrated = Text.get("Calibrated");
	public static final String Calibration_Time = Text.get("Calibration_Time");
	public static final String Cancel = Text.get("Cancel");
	public static final String Capture_n_Interval = Text.get("Capture_n_Interval");
	public static final String Carr_Feedthru = Text.get("Carr_Feedthru");
	public static final String Caution = Text.get("Caution");
	/**
	 * Bundle keys are matched exactly, including case, so this lower-case key and any key
	 * differing only in capitalization name different entries. A translation file that capitalizes
	 * it differently would leave this field showing ***--cdma2000_Traffic--***.
	 */
	public static final String cdma2000_Traffic = Text.get("cdma2000_Traffic");
	public static final String Center = Text.get("Center");
	public static final String Center_Chan = Text.get("Center_Chan");
	public static final String Center_Chan_n_High_Limit = Text.get("Center_Chan_n_High_Limit");
	public static final String Center_Chan_n_Low_Limit = Text.get("Center_Chan_n_Low_Limit");
	public static final String Center_Chan_n_Meas_BW = Text.get("Center_Chan_n_Meas_BW");
	public static final String Center_Chan_n_Meas_Time = Text.get("Center_Chan_n_Meas_Time");
	public static final String Center_Freq = Text.get("Center_Freq");
	public static final String Center_Freq_n_To_Marker = Text.get("Center_Freq_n_To_Marker");
	public static final String Ch_88 = Text.get("Ch_88");
	public static final String Chan = Text.get("Chan");
	public static final String Chan_Index = Text.get("Chan_Index");
	public static final String Chan_Pwr = Text.get("Chan_Pwr");
	public static final String Chan_Pwr_slash_ACP = Text.get("Chan_Pwr_slash_ACP");
	public static final String Chan_Std = Text.get("Chan_Std");
	public static final String Chan_Step = Text.get("Chan_Step");
	public static final String Channel = Text.get("Channel");
	public static final String Channel_Scanner = Text.get("Channel_Scanner");
	public static final String Channel_Standard = Text.get("Channel_Standard");
	public static final String Channel_n_BW_slash_Time_slash_Freq_Err = Text.get("Channel_n_BW_slash_Time_slash_Freq_Err");
    public static final String Channel_n_Bert = Text.get("Channel_n_Bert");
	public static final String Channel_n_Scanner = Text.get("Channel_n_Scanner");
	public static final String Charging = Text.get("Charging");
	public static final String Choose_n_File_dotdotdot = Text.get("Choose_n_File_dotdotdot");
	public static final String Clear = Text.get("Clear");
	public static final String Clear_n_Calibration = Text.get("Clear_n_Calibration");
	public static final String Clear_n_Normalize = Text.get("Clear_n_Normalize");
    public static final String Clock = Text.get("Clock");
    public static final String Clock_Slips = Text.get("Clock_Slips");
    public static final String Clock_and_Frame_Slips = Text.get("Clock_and_Frame_Slips");
    public static final String ClockandSymbolFrame_Slips = Text.get("ClockandSymbolFrame_Slips");
	public static final String Code_BPV = Text.get("Code_BPV");
	public static final String Codogram = Text.get("Codogram");
	public static final String Continue = Text.get("Continue");
	public static final String Continuous = Text.get("Continuous");
	public static final String Control = Text.get("Control");
	public static final String Ctr_to_Adj_n_Step_Size = Text.get("Ctr_to_Adj_n_Step_Size");
	public static final String Current = Text.get("Current");
	public static final String Current_Time = Text.get("Current_Time");
	public static final String Cust = Text.get("Cust");
	public static final String Cust_Format = Text.get("Cust_Format");
	public static final String Custom = Text.get("Custom");
	public static final String Custom_n_Full_n_Brightness = Text.get("Custom_n_Full_n_Brightness");
	public static final String Custom_n_Half_n_Brightness = Text.get("Custom_n_Half_n_Brightness");
	public static final String Cycle_Count = Text.get("Cycle_Count");

	/**
	 * These four fields read four independent keys, so a partly translated locale degrades one
	 * entry at a time. Any key the chain of bundles lacks shows its marker, while the others still
	 * display translated text.
	 */
	public static final String DC_Power_In = Text.get("DC_Power_In");
	public static final String DC_Power_In_Auto = Text.get("DC_Power_In_Auto");
	public static final String DC_Power_In_AC_Only = Text.get("DC_Power_In_AC_Only");
	public static final String DC_Power_In_DC_Only = Text.get("DC_Power_In_DC_Only");
    public static final String D3_slash_D4 = Text.get("D3_slash_D4");
    public static final String DHCP = Text.get("DHCP");
	public static final String Degraded_Mins = Text.get("Degraded_Mins");
	public static final String Delay = Text.get("Delay");
	public static final String Delay_Primary_TX_to_Primary_RX = Text.get("Delay_Primary_TX_to_Primary_RX");
	public static final String Delete = Text.get("Delete");
	public static final String Delete_Row = Text.get("Delete_Row");
	public static final String Delete_States = Text.get("Delete_States");
	public static final String Delete_n_States = Text.get("Delete_n_States");
	public static final String DeltaSymbol_Page_Pwr = Text.get("DeltaSymbol_Page_Pwr");
	public static final String DeltaSymbol_QPCH_Pk_Pwr = Text.get("DeltaSymbol_QPCH_Pk_Pwr");
	public static final String DeltaSymbol_Sync_Pwr = Text.get("DeltaSymbol_Sync_Pwr");
	public static final String Depleted = Text.get("Depleted");
	public static final String Detected = Text.get("Detected");
	public static final String Disabled = Text.get("Disabled");
	public static final String Discharging = Text.get("Discharging");
	public static final String Disp_Value = Text.get("Disp_Value");
	public static final String Display = Text.get("Display");
	public static final String Display_Test = Text.get("Display_Test");
	/**
	 * The entry is handed back without escaping or conversion, so any markup it holds reaches the
	 * displaying component unchanged. A malformed entry shows up as malformed display, and get has
	 * no way to detect it.
	 */
	public static final String Display_Test_HTMLMessage = Text.get("Display_Test_HTMLMessage");
	public static final String Display_n_Distance = Text.get("Display_n_Distance");
	public static final String Display_n_Settings = Text.get("Display_n_Settings");
	public static final String Display_n_Sound = Text.get("Display_n_Sound");
	public static final String Display_n_Test = Text.get("Display_n_Test");
	public static final String Dist = Text.get("Dist");
	public static final String Dist_n_Fault = Text.get("Dist_n_Fault");
	public static final String Distance = Text.get("Distance");
	public static final String Distance_To_Fault = Text.get("Distance_To_Fault");
	public static final String Distance_To_n_Fault = Text.get("Distance_To_n_Fault");
	public static final String Dominance = Text.get("Dominance");
	public static final String Drop_and_Insert_Channel = Text.get("Drop_and_Insert_Channel");
	public static final String Drop_and_Insert_Channel_Tone = Text.get("Drop_and_Insert_Channel_Tone");

    /**
     * A locale bundle need not repeat entries that should read the same in every language. When it
     * lacks a key, getString consults its parent bundles and finally the base britevan.alltext.
     * Only a key absent from that whole chain reaches the marker branch in get.
     */
    public static final String E1 = Text.get("E1");
    public static final String E1_Analyzer = Text.get("E1_Analyzer");
    public static final String E1_Pulses = Text.get("E1_Pulses");
    public static final String E1_n_Analyzer = Text.get("E1_n_Analyzer");
	public static final String E749x_Client = Text.get("E749x_Client");
	public static final String EBIT_Errd_Secs = Text.get("EBIT_Errd_Secs");
	public static final String EBIT_Error_Rate = Text.get("EBIT_Error_Rate");
	public static final String EBIT_Errors = Text.get("EBIT_Errors");
	public static final String EGSM_dash_900 = Text.get("EGSM_dash_900");
	public static final String ESF = Text.get("ESF");
	public static final String ESF_Datalink = Text.get("ESF_Datalink");
	public static final String EVM = Text.get("EVM");
    public static final String E_BIT = Text.get("E_BIT");
	public static final String Edit = Text.get("Edit");
	public static final String Elapsed_Time = Text.get("Elapsed_Time");
	public static final String Emulate = Text.get("Emulate");
	public static final String Emulate_n_CSU = Text.get("Emulate_n_CSU");
	public static final String Emulate_n_CSU_slash_NIU = Text.get("Emulate_n_CSU_slash_NIU");
	public static final String Emulate_n_NIU = Text.get("Emulate_n_NIU");
	public static final String Emulation = Text.get("Emulation");
	public static final String Emulation_Results = Text.get("Emulation_Results");
	public static final String Enabled = Text.get("Enabled");
	public static final String Enable_n_Sig_Gen = Text.get("Enable_n_Sig_Gen");
	public static final String End = Text.get("End");
	public static final String Enter = Text.get("Enter");
	public static final String Enter_Data_Filename = Text.get("Enter_Data_Filename");
	public static final String Enter_License_Key = Text.get("Enter_License_Key");
	public static final String Enter_Screen_Filename = Text.get("Enter_Screen_Filename");
	public static final String Error = Text.get("Error");
	public static final String Error_Free_Secs = Text.get("Error_Free_Secs");
	public static final String Error_Summary = Text.get("Error_Summary");
	public static final String Errored_Seconds = Text.get("Errored_Seconds");
	public static final String Errors = Text.get("Errors");
	public static final String Est_Rho = Text.get("Est_Rho");
	public static final String Excess_Zeros = Text.get("Excess_Zeros");
	public static final String Excess_Zeros_Secs = Text.get("Excess_Zeros_Secs");
	public static final String Exit_Help = Text.get("Exit_Help");
	public static final String Even_Sec = Text.get("Even_Sec");
	public static final String Ext_10MHz = Text.get("Ext_10MHz");
	public static final String Ext_1_point_0MHz = Text.get("Ext_1_point_0MHz");
	public static final String Ext_15MHz = Text.get("Ext_15MHz");
	public static final String Ext_4_point_95MHz = Text.get("Ext_4_point_95MHz");
	public static final String Ext_13MHz = Text.get("Ext_13MHz");
	public static final String Ext_1966_MHz = Text.get("Ext_1966_MHz");
	public static final String Ext_2_point_048_MHz = Text.get("Ext_2_point_048MHz");
	public static final String External_DC_Power = Text.get("External_DC_Power");
	public static final String External_10_MHz = Text.get("External_10_MHz");
	public static final String External_15_MHz = Text.get("External_15_MHz");
	public static final String External_4_point_95_MHz = Text.get("External_4_point_95_MHz");
	public static final String External_1_point_0_MHz = Text.get("External_1_point_0_MHz");
	public static final String External_2_point_048_MHz = Text.get("External_2_point_048_MHz");
	public static final String External_13_MHz = Text.get("External_13_MHz");
	public static final String External_1966_MHz = Text.get("External_1966_MHz");
	public static final String External_Even_Second = Text.get("External_Even_Second");

	/**
	 * Each initializer that hits a missing key logs its own warning. An incomplete translation
	 * file therefore produces one warning per absent key, all during class initialization and
	 * before any caller has read a string, so the startup log lists every gap in one place.
	 */
	public static final String FAS = Text.get("FAS");
    public static final String FAS_Distant = Text.get("FAS_Distant");
    public static final String FAS_Distant_Alarm = Text.get("FAS_Distant_Alarm");
    public static final String FAS_Distant_Secs = Text.get("FAS_Distant_Secs");
    public static final String FAS_Errd_Secs = Text.get("FAS_Errd_Secs");
    public static final String FAS_Error = Text.get("FAS_Error");
    public static final String FAS_Error_Rate = Text.get("FAS_Error_Rate");
    public static final String FAS_Errors = Text.get("FAS_Errors");
    public static final String FAS_Sync = Text.get("FAS_Sync");
    public static final String FEB_E_Bit = Text.get("FEB_E_Bit");
    public static final String FEB_E_Bit_Error = Text.get("FEB_E_Bit_Error");
    public static final String Factory = Text.get("Factory");
	public static final String Factory_Installable_Options = Text.get("Factory_Installable_Options");
	public static final String Fail = Text.get("Fail");
	public static final String Fast = Text.get("Fast");
	public static final String Fault_n_Indicators = Text.get("Fault_n_Indicators");
	public static final String Feet = Text.get("Feet");
	public static final String Feet_slash_Meter = Text.get("Feet_slash_Meter");
	public static final String File_n_Location = Text.get("File_n_Location");
	public static final String Filename = Text.get("Filename");
	public static final String Fill_Data = Text.get("Fill_Data");
	public static final String Finish = Text.get("Finish");
	public static final String Format = Text.get("Format");
	public static final String Format_List = Text.get("Format_List");
	public static final String Format_Type = Text.get("Format_Type");
	public static final String Format_n_CF = Text.get("Format_n_CF");
	public static final String Format_n_PCMCIA = Text.get("Format_n_PCMCIA");
	public static final String Format_slash_BW = Text.get("Format_slash_BW");
	public static final String Forward = Text.get("Forward");
	public static final String Fr_slash_Time_Ref = Text.get("Fr_slash_Time_Ref");
    public static final String Frame = Text.get("Frame");
	public static final String Frame_Errd_Secs = Text.get("Frame_Errd_Secs");
	public static final String Frame_Error = Text.get("Frame_Error");
	public static final String Frame_Error_Rate = Text.get("Frame_Error_Rate");
	public static final String Frame_Errors = Text.get("Frame_Errors");
	public static final String Frame_Loss = Text.get("Frame_Loss");
	public static final String Frame_Slip = Text.get("Frame_Slip");
	public static final String Frame_Skip = Text.get("Frame_Skip");
	public static final String Frame_Sync = Text.get("Frame_Sync");
	public static final String Frame_Sync_Loss_Secs = Text.get("Frame_Sync_Loss_Secs");
    public static final String Framing = Text.get("Framing");
    public static final String Freq = Text.get("Freq");
	public static final String Freq_Err = Text.get("Freq_Err");
	public static final String Freq_Error = Text.get("Freq_Error");
	public static final String Freq_Limits = Text.get("Freq_Limits");
	public static final String Freq_Only = Text.get("Freq_Only");
	public static final String Freq_Range = Text.get("Freq_Range");
	public static final String Freq_Step = Text.get("Freq_Step");
	public static final String Freq_andSymbol_Time = Text.get("Freq_andSymbol_Time");
	public static final String Freq_slash_Calibrate = Text.get("Freq_slash_Calibrate");
	public static final String Freq_slash_Chan = Text.get("Freq_slash_Chan");
	public static final String Freq_slash_Chan_n_Time_Ref = Text.get("Freq_slash_Chan_n_Time_Ref");
	public static final String Freq_slash_Chan_slash_n_Time_Ref = Text.get("Freq_slash_Chan_slash_n_Time_Ref");
	public static final String Freq_slash_Chan_slash_n_Time_Ref_n_Freq_Ref = Text.get("Freq_slash_Chan_slash_n_Time_Ref_n_Freq_Ref");
	public static final String Freq_slash_Dist_slash_Cal = Text.get("Freq_slash_Dist_slash_Cal");
	public static final String Freq_slash_Dist_slash_n_Calibrate = Text.get("Freq_slash_Dist_slash_n_Calibrate");
	public static final String Freq_slash_Normalize = Text.get("Freq_slash_Normalize");
	public static final String Freq_slash_n_Calibrate = Text.get("Freq_slash_n_Calibrate");
	public static final String Freq_slash_n_Normalize = Text.get("Freq_slash_n_Normalize");
	public static final String Frequency = Text.get("Frequency");
	public static final String Frequency_ampersand_Time = Text.get("Frequency_ampersand_Time");
	public static final String Frequency_Only = Text.get("Frequency_Only");
	public static final String Frequency_n_High_Limit = Text.get("Frequency_n_High_Limit");
	public static final String Frequency_n_Limits = Text.get("Frequency_n_Limits");
	public static final String Frequency_n_Low_Limit = Text.get("Frequency_n_Low_Limit");
	public static final String Fuel_Gauge_Error = Text.get("Fuel_Gauge_Error");
	public static final String Full = Text.get("Full");
	public static final String Full_E1 = Text.get("Full_E1");
	public static final String Full_E1_n_BERT = Text.get("Full_E1_n_BERT");
	public static final String Full_T1 = Text.get("Full_T1");
	public static final String Full_T1_n_BERT = Text.get("Full_T1_n_BERT");
	public static final String Fwd = Text.get("Fwd");

	public static final String GPS = Text.get("GPS");
	public static final String GPS_Locked = Text.get("GPS_Locked");
	public static final String GPS_Unlocked = Text.get("GPS_Unlocked");
	public static final String GPS_slash_Location = Text.get("GPS_slash_Location");
	public static final String GSM = Text.get("GSM");
	public static final String GSM_DCS_dash_1800 = Text.get("GSM_DCS_dash_1800");
	public static final String GSM_PCS_dash_1900 = Text.get("GSM_PCS_dash_1900");
	public static final String GSM_dash_850 = Text.get("GSM_dash_850");
	public static final String GSM_dash_900 = Text.get("GSM_dash_900");
	public static final String GSM_slash_EDGE_slash_GPRS = Text.get("GSM_slash_EDGE_slash_GPRS");
	public static final String Gated_Ret_n_Loss = Text.get("Gated_Ret_n_Loss");
	public static final String Gateway = Text.get("Gateway");
	public static final String Get_Started = Text.get("Get_Started");
	public static final String Get_Started_slash_n_Test_Mode = Text.get("Get_Started_slash_n_Test_Mode");
	public static final String Goto = Text.get("Goto");
	public static final String Green = Text.get("Green");
	public static final String Group_Average = Text.get("Group_Average");
	public static final String Group_n_Average = Text.get("Group_n_Average");
	public static final String Group_Max_Average = Text.get("Group_Max_Average");
	public static final String Group_Max_n_Average = Text.get("Group_Max_n_Average");


    public static final String HDB3 = Text.get("HDB3");
	public static final String Hard_Loop = Text.get("Hard_Loop");
	public static final String Hard_Loop_n_End_End = Text.get("Hard_Loop_n_End_End");
	public static final String Hard_Loop_slash_End_End_Channel_BERT = Text.get("Hard_Loop_slash_End_End_Channel_BERT");
	public static final String Hard_Loop_slash_End_End_Channel_Tone = Text.get("Hard_Loop_slash_End_End_Channel_Tone");
	public static final String Help = Text.get("Help");
	public static final String Help_n_Contents = Text.get("Help_n_Contents");
	public static final String Hi_End = Text.get("Hi_End");
	public static final String Hi_Limit = Text.get("Hi_Limit");
	public static final String High = Text.get("High");
	public static final String History = Text.get("History");
	public static final String Hold = Text.get("Hold");
	public static final String Home = Text.get("Home");
	public static final String Host_ID = Text.get("Host_ID");

	/**
	 * This key and the iDEN keys further down differ in capitalization. Because matching is exact,
	 * each entry must appear in the bundle spelled with the same case as its literal.
	 */
	public static final String IDEN = Text.get("IDEN");
	public static final String IMT_dash_2000_cdma2000 = Text.get("IMT_dash_2000_cdma2000");
	public static final String IP_Address = Text.get("IP_Address");
	public static final String IP_Admin = Text.get("IP_Admin");
	public static final String Idle = Text.get("Idle");
	public static final String Idle_Alarm = Text.get("Idle_Alarm");
	public static final String Idle_CDI = Text.get("Idle_CDI");
	public static final String If_File_n_Existsdotdotdot = Text.get("If_File_n_Existsdotdotdot");
	public static final String In_dash_band = Text.get("In_dash_band");
	public static final String Inject = Text.get("Inject");
	public static final String In_Process = Text.get("In_Process");
	public static final String Insert_Row = Text.get("Insert_Row");
	public static final String Install_Option = Text.get("Install_Option");
	public static final String Install_n_Info = Text.get("Install_n_Info");
	public static final String Install_n_Option = Text.get("Install_n_Option");
	public static final String Install_n_an_Option = Text.get("Install_n_an_Option");
	public static final String Installable_n_Options = Text.get("Installable_n_Options");
	public static final String Installed_Options = Text.get("Installed_Options");
	public static final String Installed_n_Knob_Type = Text.get("Installed_n_Knob_Type");
	public static final String Installed_n_Options = Text.get("Installed_n_Options");
	public static final String Instrument_n_Info = Text.get("Instrument_n_Info");
	public static final String Int_Ref = Text.get("Int_Ref");
	public static final String Internal_Reference = Text.get("Internal_Reference");
	public static final String Interference_n_Rejection = Text.get("Interference_n_Rejection");
	public static final String Internal = Text.get("Internal");
	public static final String Internal_n_Reference = Text.get("Internal_n_Reference");
	public static final String IS_dash_95_Traffic = Text.get("IS_dash_95_Traffic");

	public static final String Japan_CDMA = Text.get("Japan_CDMA");
	public static final String Jumper_Cable = Text.get("Jumper_Cable");

	public static final String Keyboard_Test = Text.get("Keyboard_Test");
	public static final String Keyboard_n_Test = Text.get("Keyboard_n_Test");
	public static final String Kilofeet = Text.get("Kilofeet");
	public static final String Kilometers = Text.get("Kilometers");
	public static final String Knob_Type = Text.get("Knob_Type");
	public static final String Korean_PCS_CDMA = Text.get("Korean_PCS_CDMA");

	/**
	 * Resolved in the locale captured at class initialization, like every constant here. Nothing
	 * in this class re-reads the bundles, so a later change to the locale LocaleManager reports
	 * leaves all these fields in the earlier language for as long as the class stays loaded.
	 */
	public static final String Language = Text.get("Language");
	public static final String Latitude = Text.get("Latitude");
	public static final String Left = Text.get("Left");
	public static final String Lev_slash_Freq = Text.get("Lev_slash_Freq");
	public static final String Level = Text.get("Level");
	public static final String Level_Frequency = Text.get("Level_Frequency");
	public static final String Level_slash_Display = Text.get("Level_slash_Display");
	public static final String Level_slash_Freq_slash_Time = Text.get("Level_slash_Freq_slash_Time");
	public static final String Level_slash_n_Location = Text.get("Level_slash_n_Location");
	public static final String License_Key = Text.get("License_Key");
	public static final String Limits = Text.get("Limits");
	public static final String Line_Code = Text.get("Line_Code");
	public static final String List = Text.get("List");
	public static final String Load = Text.get("Load");
	public static final String Longitude = Text.get("Longitude");
	public static final String Loop_Code = Text.get("Loop_Code");
	public static final String Loop_Down = Text.get("Loop_Down");
	public static final String Loop_Down_Completed = Text.get("Loop_Down_Completed");
	public static final String Loop_Test = Text.get("Loop_Test");
	public static final String Loop_Up = Text.get("Loop_Up");
	public static final String Loop_Up_Completed = Text.get("Loop_Up_Completed");
	public static final String Loopback = Text.get("Loopback");
	public static final String Loopback_n_CSU_slash_NIU = Text.get("Loopback_n_CSU_slash_NIU");
	public static final String Loss_of_Frame = Text.get("Loss_of_Frame");
	public static final String Loss_of_Frame_Alarm = Text.get("Loss_of_Frame_Alarm");
	public static final String Loss_of_Signal = Text.get("Loss_of_Signal");
	public static final String Loss_of_Signal_Alarm = Text.get("Loss_of_Signal_Alarm");
	public static final String Low = Text.get("Low");
	public static final String Low_End = Text.get("Low_End");
	public static final String Low_Limit = Text.get("Low_Limit");

    public static final String MEASUREMENT_LOADING = Text.get("MEASUREMENT_LOADING");
	public static final String MFAS = Text.get("MFAS");
    public static final String MFAS_Distant = Text.get("MFAS_Distant");
    public static final String MFAS_Distant_Alarm = Text.get("MFAS_Distant_Alarm");
    public static final String MFAS_Distant_Secs = Text.get("MFAS_Distant_Secs");
    public static final String MFAS_Errd_Secs = Text.get("MFAS_Errd_Secs");
    public static final String MFAS_Error = Text.get("MFAS_Error");
    public static final String MFAS_Error_Rate = Text.get("MFAS_Error_Rate");
    public static final String MFAS_Errors = Text.get("MFAS_Errors");
	public static final String MFAS_SYNC = Text.get("MFAS_SYNC");
	public static final String MHz = Text.get("MHz");
    public static final String MINUS_Frame_Slips = Text.get("MINUS_Frame_Slips");
    public static final String MKR = Text.get("MKR");
    public static final String Manual = Text.get("Manual");
	public static final String Marker = Text.get("Marker");
	public static final String Marker_To_n_Min = Text.get("Marker_To_n_Min");
	public static final String Marker_To_n_Next_Min = Text.get("Marker_To_n_Next_Min");
	public static final String Marker_To_n_Next_Peak = Text.get("Marker_To_n_Next_Peak");
	public static final String Marker_To_n_Peak = Text.get("Marker_To_n_Peak");
	public static final String Mask = Text.get("Mask");
	public static final String Max = Text.get("Max");
	public static final String Max_Hold = Text.get("Max_Hold");
	public static final String Max_PA_Pwr = Text.get("Max_PA_Pwr");
	public static final String Meas_BW = Text.get("Meas_BW");
	public static final String Meas_Time = Text.get("Meas_Time");
	public static final String Measured_Distance = Text.get("Measured_Distance");
	public static final String Measure_dash_n_ments = Text.get("Measure_dash_n_ments");
	public static final String Measurements = Text.get("Measurements");
	public static final String Media_File_n_Manager = Text.get("Media_File_n_Manager");
	public static final String Media_Format_HTMLMessage = Text.get("Media_Format_HTMLMessage");
	public static final String Media_Manager = Text.get("Media_Manager");
	public static final String Media_n_Manager = Text.get("Media_n_Manager");
	public static final String Memory = Text.get("Memory");
	public static final String Meters = Text.get("Meters");
	public static final String Mfg_Date = Text.get("Mfg_Date");
	public static final String Microseconds = Text.get("Microseconds");
	public static final String Miles = Text.get("Miles");
	public static final String Missing = Text.get("Missing");
	public static final String Mod_Format = Text.get("Mod_Format");
	public static final String Mode = Text.get("Mode");
    public static final String Model_numberSymbol = Text.get("Model_numberSymbol");
	public static final String Modulation = Text.get("Modulation");
	public static final String Monitor = Text.get("Monitor");
	public static final String Monitor_Channel = Text.get("Monitor_Channel");
	public static final String Monitor_Channel_Tone = Text.get("Monitor_Channel_Tone");
	public static final String Monitor_n_Channel = Text.get("Monitor_n_Channel");
	public static final String Monitor_n_Full_E1 = Text.get("Monitor_n_Full_E1");
	public static final String Monitor_n_Full_T1 = Text.get("Monitor_n_Full_T1");
	public static final String More_n_1_of_2 = Text.get("More_n_1_of_2");
	public static final String More_n_2_of_2 = Text.get("More_n_2_of_2");
	public static final String Mp_Pwr = Text.get("Mp_Pwr");
	public static final String Multipath = Text.get("Multipath");

	public static final String NA = Text.get("NA");
	public static final String NIU_n_Chan_BERT = Text.get("NIU_n_Chan_BERT");
	public static final String NIU_n_Full_T1_BERT = Text.get("NIU_n_Full_T1_BERT");
    public static final String NMT_dash_450 = Text.get("NMT_dash_450");
	public static final String NMT_dash_900 = Text.get("NMT_dash_900");
	/**
	 * Reads its own key, separate from NA above, so the two fields can hold different text. A
	 * caller gets exactly the entry named by the field it picks.
	 */
	public static final String N_slash_A = Text.get("N_slash_A");
	public static final String Need_To_Restart = Text.get("Need_To_Restart");
	public static final String Net_Mask = Text.get("Net_Mask");
	public static final String New = Text.get("New");
	public static final String No = Text.get("No");
	public static final String No_Power_Sensor_Installed = Text.get("No_Power_Sensor_Installed");
	public static final String No_Signal = Text.get("No_Signal");
	public static final String Noise = Text.get("Noise");
	public static final String Noise_n_Correction = Text.get("Noise_n_Correction");
	public static final String Noise_Floor = Text.get("Noise_Floor");
	public static final String None = Text.get("None");
	public static final String Normal = Text.get("Normal");
	public static final String Normalize = Text.get("Normalize");
	public static final String Normalized = Text.get("Normalized");
	public static final String North_American_Cellular_AMPS = Text.get("North_American_Cellular_AMPS");
	public static final String North_American_Cellular_CDMA = Text.get("North_American_Cellular_CDMA");
	public static final String North_American_Cellular_TDMA = Text.get("North_American_Cellular_TDMA");
	public static final String North_American_PCS_CDMA = Text.get("North_American_PCS_CDMA");
	public static final String North_Amrican_PCS_TDMA = Text.get("North_Amrican_PCS_TDMA");
	public static final String Not_in_use = Text.get("Not_in_use");
	public static final String Num_Adj_n_Chans = Text.get("Num_Adj_n_Chans");
	public static final String Num_Chans = Text.get("Num_Chans");

	public static final String OK = Text.get("OK");
	public static final String Occupied_n_BW = Text.get("Occupied_n_BW");
	public static final String Off = Text.get("Off");
    /**
     * OK and Ok are separate keys because matching is case-sensitive. They can hold different
     * text, and one can be present while the other shows its marker; get does no case folding to
     * merge them.
     */
    public static final String Ok = Text.get("Ok");
    public static final String Old = Text.get("Old");
	public static final String On = Text.get("On");
	public static final String One_Port_Insertion_Loss = Text.get("One_Port_Insertion_Loss");
	public static final String One_Port_Loss = Text.get("One_Port_Loss");
	public static final String One_Port_n_Insertion_n_Loss = Text.get("One_Port_n_Insertion_n_Loss");
	public static final String One_Way_Delay = Text.get("One_Way_Delay");
	public static final String One_moment_please = Text.get("One_moment_please");
	public static final String Open = Text.get("Open");
	public static final String Optimize = Text.get("Optimize");
	public static final String Option = Text.get("Option");
	public static final String Options = Text.get("Options");
	public static final String Over_Air = Text.get("Over_Air");
	public static final String Over_n_Air = Text.get("Over_n_Air");
    public static final String Overwrite = Text.get("Overwrite");

    public static final String PCDE = Text.get("PCDE");
    public static final String PCM30 = Text.get("PCM30");
    public static final String PCM30_n_plus_CRC4 = Text.get("PCM30_n_plus_CRC4");
    public static final String PCM31 = Text.get("PCM31");
    public static final String PCM31_n_plus_CRC4 = Text.get("PCM31_n_plus_CRC4");
    public static final String PCMCIA = Text.get("PCMCIA");
	public static final String PDC_Japan = Text.get("PDC_Japan");
	public static final String PICH = Text.get("PICH");
	public static final String PICH_Channel = Text.get("PICH_Channel");
	public static final String PICH_n_Enable = Text.get("PICH_n_Enable");
	public static final String PLUS_Frame_Slips = Text.get("PLUS_Frame_Slips");
	public static final String PM_Loss = Text.get("PM_Loss");
	public static final String PN_Inc = Text.get("PN_Inc");
	public static final String PN_Offset = Text.get("PN_Offset");
	public static final String P_CCPCH = Text.get("P_CCPCH");
	public static final String P_SCH = Text.get("P_SCH");
	public static final String Page = Text.get("Page");
	public static final String Page_Down = Text.get("Page_Down");
	public static final String Page_Up = Text.get("Page_Up");
	public static final String Palette = Text.get("Palette");
	public static final String Pass = Text.get("Pass");
	public static final String Pattern = Text.get("Pattern");
	public static final String Pattern_Error = Text.get("Pattern_Error");
	public static final String Pattern_Inv = Text.get("Pattern_Inv");
	public static final String Pattern_Sync = Text.get("Pattern_Sync");
	public static final String Pattern_Sync_Loss_Secs = Text.get("Pattern_Sync_Loss_Secs");
	public static final String Peak_NEGATIVE_Wander = Text.get("Peak_NEGATIVE_Wander");
	public static final String Peak_PLUS_Wander = Text.get("Peak_PLUS_Wander");
	public static final String Percent_Charged = Text.get("Percent_Charged");
	public static final String Persist_n_Sig_Gen = Text.get("Persist_n_Sig_Gen");
	public static final String Perform = Text.get("Perform");
	public static final String Performance = Text.get("Performance");
	public static final String Performing_Loop_Testdotdotdot = Text.get("Performing_Loop_Testdotdotdot");
	public static final String Performing_RAM_Testdotdotdot = Text.get("Performing_RAM_Testdotdotdot");
	public static final String Performing_ROM_Testdotdotdot = Text.get("Performing_ROM_Testdotdotdot");
	public static final String Pilot = Text.get("Pilot");
	public static final String Pilot_Ec_slash_Io = Text.get("Pilot_Ec_slash_Io");
	public static final String Pilot_Pwr = Text.get("Pilot_Pwr");
	public static final String Pk = Text.get("Pk");
	public static final String Pk_Amp_Cap = Text.get("Pk_Amp_Cap");
	public static final String Pk_Ch_Pwr = Text.get("Pk_Ch_Pwr");
	public static final String Pk_Util = Text.get("Pk_Util");
	public static final String Please_wait_while_the_revision_info_loads = Text.get("Please_wait_while_the_revision_info_loads");
	public static final String Plt_Dom = Text.get("Plt_Dom");
	public static final String Position = Text.get("Position");
	public static final String Power = Text.get("Power");
	public static final String Power_Meter = Text.get("Power_Meter");
	public static final String Power_Meter_Loss = Text.get("Power_Meter_Loss");
	/**
	 * This field and the next are two independent entries. Nothing in this class joins them, so
	 * any combined message is assembled by its caller, and each half falls back to its own marker
	 * separately.
	 */
	public static final String Power_Meter_Zero_Cal_Failure_1 = Text.get("Power_Meter_Zero_Cal_Failure_1");
	public static final String Power_Meter_Zero_Cal_Failure_2 = Text.get("Power_Meter_Zero_Cal_Failure_2");
	public static final String Power_Ref = Text.get("Power_Ref");
	public static final String Power_Supply = Text.get("Power_Supply");
	public static final String Power_Up = Text.get("Power_Up");
	public static final String Power_n_Detector = Text.get("Power_n_Detector");
	public static final String Power_n_Limits = Text.get("Power_n_Limits");
	public static final String Power_n_Meter = Text.get("Power_n_Meter");
	public static final String Pre_existing_Loop = Text.get("Pre_existing_Loop");
	public static final String Present = Text.get("Present");
    public static final String Pri = Text.get("Pri");
	public static final String Pri_Error = Text.get("Pri_Error");
	public static final String Pri_Summary = Text.get("Pri_Summary");
	public static final String Primary = Text.get("Primary");
	public static final String Primary_Error_Summary = Text.get("Primary_Error_Summary");
	public static final String Primary_RX = Text.get("Primary_RX");
	public static final String Primary_Summary = Text.get("Primary_Summary");
	public static final String Print_Screen = Text.get("Print_Screen");
	public static final String Print_Screen_File_Name = Text.get("Print_Screen_File_Name");
	public static final String Print_n_Screen_n_Setup = Text.get("Print_n_Screen_n_Setup");
	public static final String Prompt = Text.get("Prompt");
	public static final String Prop_Vel = Text.get("Prop_Vel");
	public static final String Pulses = Text.get("Pulses");
	public static final String Pwr = Text.get("Pwr");
	public static final String Pwr_n_Detector = Text.get("Pwr_n_Detector");

	public static final String QPage = Text.get("QPage");
	public static final String QRSS = Text.get("QRSS");
	public static final String Questionmark = Text.get("Questionmark");
	public static final String Quick_Page_n_Channel = Text.get("Quick_Page_n_Channel");

	public static final String RAM_Test = Text.get("RAM_Test");
	public static final String RF = Text.get("RF");
	public static final String RFCH_Pwr = Text.get("RFCH_Pwr");
	public static final String RF_IN = Text.get("RF_IN");
	public static final String RF_IN_Loss = Text.get("RF_IN_Loss");
	public static final String RF_OUT = Text.get("RF_OUT");
	public static final String RF_OUT_Loss = Text.get("RF_OUT_Loss");
	public static final String RG = Text.get("RG");
	public static final String ROM_Test = Text.get("ROM_Test");
	public static final String RX_Input = Text.get("RX_Input");
	public static final String Range = Text.get("Range");
	public static final String Range_Ctrl = Text.get("Range_Ctrl");
	public static final String Reboot = Text.get("Reboot");
	public static final String Recall_State = Text.get("Recall_State");
	public static final String Recently_Inserted = Text.get("Recently_Inserted");
	public static final String Recondition = Text.get("Recondition");
	public static final String Recondition_Battery = Text.get("Recondition_Battery");
	public static final String Recv_Level = Text.get("Recv_Level");
    public static final String Ref = Text.get("Ref");
	public static final String Ref_CF = Text.get("Ref_CF");
	public static final String Ref_Level = Text.get("Ref_Level");
	public static final String Ref_Level_n_To_Marker = Text.get("Ref_Level_n_To_Marker");
	public static final String Reference = Text.get("Reference");
	public static final String Reg = Text.get("Reg");
	public static final String Rel = Text.get("Rel");
	public static final String Relative = Text.get("Relative");
	public static final String Relative_slash_Loss = Text.get("Relative_slash_Loss");
	public static final String Relatve_slash_n_Loss = Text.get("Relatve_slash_n_Loss");
	public static final String Remote = Text.get("Remote");
	public static final String Repeat = Text.get("Repeat");
	public static final String Res_BW = Text.get("Res_BW");
	public static final String Reset_n_Metrics = Text.get("Reset_n_Metrics");
	public static final String Reset_n_Spectrogram = Text.get("Reset_n_Spectrogram");
	public static final String Reset_slash_Display = Text.get("Reset_slash_Display");
	public static final String Reset_slash_n_Display_slash_n_Amp_Cap = Text.get("Reset_slash_n_Display_slash_n_Amp_Cap");
	public static final String Resolution = Text.get("Resolution");
	public static final String Restart = Text.get("Restart");
	public static final String Restart_n_Primary_n_Auto_Config = Text.get("Restart_n_Primary_n_Auto_Config");
	public static final String Restart_n_Verification = Text.get("Restart_n_Verification");
	public static final String Restarting_Please_wait = Text.get("Restarting_Please_wait");
	public static final String Results = Text.get("Results");
	public static final String Return = Text.get("Return");
	public static final String Return_Loss = Text.get("Return_Loss");
	public static final String Return_n_Loss = Text.get("Return_n_Loss");
	public static final String Return_to = Text.get("Return_to");
	public static final String Rev = Text.get("Rev");
	public static final String Rev_Info = Text.get("Rev_Info");
	public static final String Right = Text.get("Right");
	public static final String Round_Trip_Delay = Text.get("Round_Trip_Delay");
	public static final String Run = Text.get("Run");
	public static final String Run_Time_to_Empty = Text.get("Run_Time_to_Empty");
	public static final String Running_Average = Text.get("Running_Average");
	public static final String Running_n_Average = Text.get("Running_n_Average");

	public static final String SWR = Text.get("SWR");
	public static final String S_CCPCH =  Text.get("S_CCPCH");
	public static final String S_CCPCH_Channel = Text.get("S_CCPCH_Channel");
	public static final String S_CCPCH_Spread_Factor = Text.get("S_CCPCH_Spread_Factor");
	public static final String S_CCPCH_n_Enable = Text.get("S_CCPCH_n_Enable");
	public static final String S_SCH = Text.get("S_SCH");
	/**
	 * Distinct from satellites_Tracked further down, whose key differs only in the case of its
	 * first letter. The bundle needs both spellings as separate entries.
	 */
	public static final String Satellites_Tracked = Text.get("Satellites_Tracked");
	public static final String Save = Text.get("Save");
	public static final String Save_Data = Text.get("Save_Data");
	public static final String Save_Data_File_Name = Text.get("Save_Data_File_Name");
	public static final String Save_Data_n_Setup = Text.get("Save_Data_n_Setup");
	public static final String Scale_slash_Div = Text.get("Scale_slash_Div");
	public static final String Scan_Mode = Text.get("Scan_Mode");
	public static final String Scramble_Code = Text.get("Scramble_Code");
	public static final String Scroll_Down = Text.get("Scroll_Down");
	public static final String Scroll_Up = Text.get("Scroll_Up");
	public static final String Scr_Save_n_leftBanana_Battery_rightBanana = Text.get("Scr_Save_n_leftBanana_Battery_rightBanana");
	public static final String Scr_Save_n_leftBanana_Ext_DC_rightBanana = Text.get("Scr_Save_n_leftBanana_Ext_DC_rightBanana");
	public static final String Sec = Text.get("Sec");
	public static final String Sec_Error = Text.get("Sec_Error");
	public static final String Second_RX = Text.get("Second_RX");
	public static final String Second_TX = Text.get("Second_TX");
	public static final String Secondary = Text.get("Secondary");
	public static final String Secondary_800_CDMA = Text.get("Secondary_800_CDMA");
	public static final String Select = Text.get("Select");
	public static final String Select_Cable = Text.get("Select_Cable");
	public static final String Select_name_from_existing_save_states = Text.get("Select_name_from_existing_save_states");
	public static final String Select_saved_state = Text.get("Select_saved_state");
	public static final String Self_Loop_n_Down = Text.get("Self_Loop_n_Down");
	public static final String Self_Loop_n_Up = Text.get("Self_Loop_n_Up");
	public static final String Self_n_Loop = Text.get("Self_n_Loop");
	public static final String Send_Loop_n_Down = Text.get("Send_Loop_n_Down");
	public static final String Send_Loop_n_Up = Text.get("Send_Loop_n_Up");
	public static final String Sending_Loop_Down = Text.get("Sending_Loop_Down");
	public static final String Sending_Loop_Up = Text.get("Sending_Loop_Up");
    public static final String Serial_numberSymbol = Text.get("Serial_numberSymbol");
	public static final String Set_n_Relative = Text.get("Set_n_Relative");
	public static final String Setup = Text.get("Setup");
	public static final String Sever_Errd_Secs = Text.get("Sever_Errd_Secs");
	public static final String Short = Text.get("Short");
	public static final String Show_GPS_n_Location = Text.get("Show_GPS_n_Location");
	public static final String Sig_Gen = Text.get("Sig_Gen");
	public static final String Signal_Loss = Text.get("Signal_Loss");
	public static final String Signal_Loss_Secs = Text.get("Signal_Loss_Secs");
	public static final String Signal_n_Generator = Text.get("Signal_n_Generator");
	public static final String Single = Text.get("Single");
	public static final String Slip_Rate = Text.get("Slip_Rate");
	public static final String Slip_Ref = Text.get("Slip_Ref");
	public static final String Slow = Text.get("Slow");
	public static final String Smooth = Text.get("Smooth");
	public static final String Sound = Text.get("Sound");
	public static final String Source_Lev = Text.get("Source_Lev");
	public static final String Span = Text.get("Span");
	public static final String Spectrogram = Text.get("Spectrogram");
	public static final String Spectrum = Text.get("Spectrum");
	public static final String Spectrum_Analyzer = Text.get("Spectrum_Analyzer");
	public static final String Spectrum_n_Analyzer = Text.get("Spectrum_n_Analyzer");
	public static final String Spectrum_n_Analyzer_slash_n_Tools = Text.get("Spectrum_n_Analyzer_slash_n_Tools");
	public static final String Spread_n_Factor = Text.get("Spread_n_Factor");
	public static final String Start_Chan = Text.get("Start_Chan");
	public static final String Start_Freq = Text.get("Start_Freq");
	public static final String Start_n_Primary_n_Auto_Config = Text.get("Start_n_Primary_n_Auto_Config");
	public static final String State = Text.get("State");
	public static final String Status = Text.get("Status");
	public static final String Stepped = Text.get("Stepped");
	public static final String Stop_Freq = Text.get("Stop_Freq");
	public static final String Stopping_Tests = Text.get("Stopping_Tests");
	public static final String Store = Text.get("Store");
	public static final String Store_And_Repeat_Information = Text.get("Store_And_Repeat_Information");
	public static final String Store_As = Text.get("Store_As");
	public static final String Store_As_n_PM_Loss = Text.get("Store_As_n_PM_Loss");
	public static final String Store_As_n_RF_IN_Loss = Text.get("Store_As_n_RF_IN_Loss");
	public static final String Store_As_n_RF_OUT_Loss = Text.get("Store_As_n_RF_OUT_Loss");
	public static final String Summary = Text.get("Summary");
	public static final String Sync = Text.get("Sync");
	public static final String Sys_Name = Text.get("Sys_Name");
	public static final String System = Text.get("System");
	public static final String System_Statistics = Text.get("System_Statistics");
	public static final String System_Stats = Text.get("System_Stats");
	public static final String System_n_Stats = Text.get("System_n_Stats");

	public static final String T1 = Text.get("T1");
    public static final String T1_Analyzer = Text.get("T1_Analyzer");
    public static final String T1_DALY = Text.get("T1_DALY");
	public static final String T1_Pulses = Text.get("T1_Pulses");
	public static final String T1_n_Analyzer = Text.get("T1_n_Analyzer");
	public static final String TACS_slash_ETACS_slash_JTACS = Text.get("TACS_slash_ETACS_slash_JTACS");
	public static final String TDMA_NA = Text.get("TDMA_NA");
	public static final String TDMA_North_America = Text.get("TDMA_North_America");
	public static final String TS16_AIS_Secs = Text.get("TS16_AIS_Secs");
	public static final String TS_16_AIS = Text.get("TS_16_AIS");
	public static final String TS_16_AIS_Alarm = Text.get("TS_16_AIS_Alarm");
	public static final String TX_Analyzer = Text.get("TX_Analyzer");
	public static final String TX_Clock = Text.get("TX_Clock");
    public static final String TX_LBO = Text.get("TX_LBO");
    public static final String TX_Pattern = Text.get("TX_Pattern");
	public static final String TX_n_Analyzer = Text.get("TX_n_Analyzer");
	public static final String Temperature = Text.get("Temperature");
	public static final String Terminate = Text.get("Terminate");
	public static final String Test_Data_Rate = Text.get("Test_Data_Rate");
	public static final String Test_Mode = Text.get("Test_Mode");
	public static final String Test_Mode_colon = Text.get("Test_Mode_colon");
	public static final String Test_Pattern = Text.get("Test_Pattern");
	public static final String Tests = Text.get("Tests");
	public static final String Tests_Complete = Text.get("Tests_Complete");
	public static final String Tetra = Text.get("Tetra");
	public static final String The_Test_Set_is_calibrating_the_power_meter = Text.get("The_Test_Set_is_calibrating_the_power_meter");
	public static final String The_Test_Set_is_zeroing_the_power_meter = Text.get("The_Test_Set_is_zeroing_the_power_meter");
	public static final String The_following_options_may_be_added = Text.get("The_following_options_may_be_added");
	public static final String Thresh_Lvl = Text.get("Thresh_Lvl");
	public static final String Threshold = Text.get("Threshold");
	public static final String Threshold_Level = Text.get("Threshold_Level");
	public static final String Time_Base_Adj = Text.get("Time_Base_Adj");
	public static final String Time_Base_DAC_Setting = Text.get("Time_Base_DAC_Setting");
	public static final String Time_Base_n_Adjustment = Text.get("Time_Base_n_Adjustment");
	public static final String Time_Offset = Text.get("Time_Offset");
	public static final String Time_Ref = Text.get("Time_Ref");
	public static final String Timeout = Text.get("Timeout");
	public static final String Timeslot = Text.get("Timeslot");
	public static final String Timestamp = Text.get("Timestamp");
	public static final String Tools = Text.get("Tools");
	public static final String Traces = Text.get("Traces");
	public static final String Traffic = Text.get("Traffic");
	public static final String Two_Port_Insertion_Loss = Text.get("Two_Port_Insertion_Loss");
	public static final String Two_Port_Loss = Text.get("Two_Port_Loss");
	public static final String Two_Port_n_Insertion_n_Loss = Text.get("Two_Port_n_Insertion_n_Loss");
	public static final String Type = Text.get("Type");

	public static final String UARFCN_UMTS = Text.get("UARFCN_UMTS");
	public static final String UARFCN_Band_B_UMTS = Text.get("UARFCN_Band_B_UMTS");
	public static final String UnAvail_Secs = Text.get("UnAvail_Secs");
	public static final String UnNormalized = Text.get("UnNormalized");
	public static final String Uncalibrated = Text.get("Uncalibrated");
	public static final String Unframed = Text.get("Unframed");
	public static final String Unit_Intervals = Text.get("Unit_Intervals");
	public static final String Units = Text.get("Units");
	public static final String Unknown = Text.get("Unknown");
	public static final String Unknown_Pattern_live = Text.get("Unknown_Pattern_live");
	public static final String Unusable = Text.get("Unusable");
	public static final String Usable = Text.get("Usable");
	public static final String User = Text.get("User");
	public static final String User_Filename = Text.get("User_Filename");
	public static final String User_Installable_Options = Text.get("User_Installable_Options");
	public static final String Utilization = Text.get("Utilization");

	public static final String VPP = Text.get("VPP");
	public static final String Vel = Text.get("Vel");
	public static final String Verification = Text.get("Verification");
	public static final String Verification_Results = Text.get("Verification_Results");
	public static final String View = Text.get("View");
	public static final String Voltage = Text.get("Voltage");
	public static final String Volume = Text.get("Volume");

	public static final String W_dash_CDMA_Anl_dot_ = Text.get("W_dash_CDMA_Anl_dot_");
	public static final String W_dash_CDMA__leftBanana_UMTS_rightBanana_ = Text.get("W_dash_CDMA__leftBanana_UMTS_rightBanana_");
	public static final String W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Analyzer = Text.get("W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Analyzer");
	public static final String W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Over_Air = Text.get("W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Over_Air");
	public static final String Watts = Text.get("Watts");
	public static final String Were_Detected = Text.get("Were_Detected");
	public static final String White = Text.get("White");
	public static final String Width = Text.get("Width");
	public static final String Worst = Text.get("Worst");
	public static final String Worst_Faults = Text.get("Worst_Faults");

	public static final String Yellow = Text.get("Yellow");
    public static final String Yellow_Alarm = Text.get("Yellow_Alarm");
    public static final String Yellow_Alarm_Secs = Text.get("Yellow_Alarm_Secs");
    public static final String Yes = Text.get("Yes");

	public static final String Zero = Text.get("Zero");
	public static final String Zero_Recommended = Text.get("Zero_Recommended");
	public static final String Zero_slash_Calibrate = Text.get("Zero_slash_Calibrate");
	public static final String Zero_slash_n_Calibrate = Text.get("Zero_slash_n_Calibrate");
	public static final String Zoom = Text.get("Zoom");


/** Please alphabetize the previous lines (preserves existing whitespace between words) */

	public static final String _12_volt_DC_n_Bias_Out = Text.get("_12_volt_DC_n_Bias_Out");
	/**
	 * The key literal carries the same leading underscore as the field. The bundle entry must be
	 * named with that underscore too, or this constant resolves to its marker.
	 */
	public static final String _1_colon_1 = Text.get("_1_colon_1");
	public static final String _1_colon_3 = Text.get("_1_colon_3");
	public static final String _1_colon_7 = Text.get("_1_colon_7");

	public static final String _2E11_1 = Text.get("_2E11_1");
	public static final String _2E15_1 = Text.get("_2E15_1");
	public static final String _2E20_1 = Text.get("_2E20_1");
	public static final String _2E23_1 = Text.get("_2E23_1");
	public static final String _2E6_1 = Text.get("_2E6_1");
	public static final String _2E9_1 = Text.get("_2E9_1");
	public static final String _2_in_8 = Text.get("_2_in_8");
	public static final String _3_in_24 = Text.get("_3_in_24");
	public static final String _55_Octet = Text.get("_55_Octet");

	public static final String _n_EGSM_dash_900 = Text.get("_n_EGSM_dash_900");
	public static final String _n_GSM_DCS_dash_1800 = Text.get("_n_GSM_DCS_dash_1800");
	public static final String _n_GSM_PCS_dash_1900 = Text.get("_n_GSM_PCS_dash_1900");
	public static final String _n_GSM_dash_850 = Text.get("_n_GSM_dash_850");
	public static final String _n_GSM_dash_900 = Text.get("_n_GSM_dash_900");
	public static final String _n_IMT_dash_2000 = Text.get("_n_IMT_dash_2000");
	public static final String _n_Japan_CDMA = Text.get("_n_Japan_CDMA");
	public static final String _n_Korean_PCS = Text.get("_n_Korean_PCS");
	public static final String _n_NA_Cell_AMPS = Text.get("_n_NA_Cell_AMPS");
	public static final String _n_NA_Cell_CDMA = Text.get("_n_NA_Cell_CDMA");
	public static final String _n_NA_Cell_TDMA = Text.get("_n_NA_Cell_TDMA");
	public static final String _n_NA_PCS_CDMA = Text.get("_n_NA_PCS_CDMA");
	public static final String _n_NA_PCS_TDMA = Text.get("_n_NA_PCS_TDMA");
	public static final String _n_NMT_dash_450 = Text.get("_n_NMT_dash_450");
	public static final String _n_Sec_800_CDMA = Text.get("_n_Sec_800_CDMA");
	public static final String _n_UMTS = Text.get("_n_UMTS");
	public static final String _n_UMTS_dash_B = Text.get("_n_UMTS_dash_B");
	public static final String _n_iDEN_dash_800 = Text.get("_n_iDEN_dash_800");
	public static final String _n_iDEN_dash_900 = Text.get("_n_iDEN_dash_900");

	public static final String dBdsx = Text.get("dBdsx");
	public static final String dBm = Text.get("dBm");

	public static final String iDEN_dash_800 = Text.get("iDEN_dash_800");
	public static final String iDEN_dash_900 = Text.get("iDEN_dash_900");

	public static final String minus_15_dB = Text.get("minus_15_dB");
	public static final String minus_7_5_dB = Text.get("minus_7_5_dB");

	/**
	 * This field, satellites_Tracked and zero_Satellites_Tracked are three unrelated lookups. This
	 * class performs no plural or count handling, so choosing among them is left to the caller.
	 */
	public static final String one_Satellite_Tracked = Text.get("one_Satellite_Tracked");
	public static final String printScreen = Text.get("printScreen");

	public static final String satellites_Tracked = Text.get("satellites_Tracked");
	public static final String saveData = Text.get("saveData");
	public static final String slash100ft = Text.get("slash100ft");
	public static final String slash100m = Text.get("slash100m");
	public static final String slash_SWR = Text.get("slash_SWR");

	public static final String ten_dB_Pad = Text.get("ten_dB_Pad");

	public static final String zero_Satellites_Tracked = Text.get("zero_Satellites_Tracked");
	public static final String zero_db = Text.get("zero_db");

// logging messages
	public static final String SLIP_REF_ERROR_MESSAGE = Text.get("SLIP_REF_ERROR_MESSAGE");
	/**
	 * Like the constants above, this comes from the display bundle in the display locale captured
	 * at initialization, so its text follows that locale wherever it is used.
	 */
	public static final String ESF_FRAMING_ERROR_MESSAGE = Text.get("ESF_FRAMING_ERROR_MESSAGE");

// location monitor screen strings
	public static final String LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE1 = Text.get("LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE1");
	/**
	 * The four LINE entries stay separate fields. Any joining or layout of them happens in the
	 * caller, and a missing one shows its marker on its own line.
	 */
	public static final String LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE2 = Text.get("LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE2");
	public static final String LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE3 = Text.get("LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE3");
	public static final String LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE4 = Text.get("LOCATION_MONITOR_GPS_NOT_LOCKED_REPOSITIONANTENNA_LINE4");

	/**
	 * Returned without escaping, as with every entry here. Whatever markup the bundle stores for
	 * this key reaches the display unchanged, and a missing key yields the plain marker instead of
	 * markup.
	 */
	public static final String SERVER_DEATH_HTML_MESSAGE_CONSOLE = Text.get("SERVER_DEATH_HTML_MESSAGE_CONSOLE");
	public static final String SERVER_DEATH_HTML_MESSAGE_NETWORK = Text.get("SERVER_DEATH_HTML_MESSAGE_NETWORK");

//SCREEN_INSTALL_OPTION confirmation popup
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_HEADER = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_HEADER");
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_OPTION = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_OPTION");
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_SUCCESS = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_SUCCESS");
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_BAD_KEY = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_BAD_KEY");
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_NO_OPT = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_NO_OPT");
	public static final String SCREEN_INSTALL_OPTION_CONFIRM_PRESS_OK = Text.get("SCREEN_INSTALL_OPTION_CONFIRM_PRESS_OK");

// SCREEN_POWER_ATTEN POPUP
	public static final String SCREEN_POWER_ATTENWARN_TITLE = Text.get("SCREEN_POWER_ATTENWARN_TITLE");
	public static final String SCREEN_POWER_ATTENWARN_MSG1 = Text.get("SCREEN_POWER_ATTENWARN_MSG1");
	public static final String SCREEN_POWER_ATTENWARN_MSG2 = Text.get("SCREEN_POWER_ATTENWARN_MSG2");

// POPUPS for power limit errors
	public static final String SCREEN_POWER_INVALID_LIMITS = Text.get("SCREEN_POWER_INVALID_LIMITS");
	public static final String SCREEN_POWER_INVALID_ENDS = Text.get("SCREEN_POWER_INVALID_ENDS");

// Power meter calibrate and zero popup messages
	public static final String POWER_METER_CALIBRATE_HEADING = Text.get("POWER_METER_CALIBRATE_HEADING");
	/**
	 * Each numbered instruction is its own key. Adding a step means adding both a bundle entry and
	 * a field, and a locale that lacks one step shows a marker for that step only.
	 */
	public static final String POWER_METER_CALIBRATE_INSTRUCTIONS_1 = Text.get("POWER_METER_CALIBRATE_INSTRUCTIONS_1");
	public static final String POWER_METER_CALIBRATE_INSTRUCTIONS_2 = Text.get("POWER_METER_CALIBRATE_INSTRUCTIONS_2");
	public static final String POWER_METER_CALIBRATE_INSTRUCTIONS_3 = Text.get("POWER_METER_CALIBRATE_INSTRUCTIONS_3");
	public static final String POWER_METER_ZERO_HEADING = Text.get("POWER_METER_ZERO_HEADING");
	public static final String POWER_METER_ZERO_INSTRUCTIONS_1 = Text.get("POWER_METER_ZERO_INSTRUCTIONS_1");
	public static final String POWER_METER_ZERO_INSTRUCTIONS_2 = Text.get("POWER_METER_ZERO_INSTRUCTIONS_2");
	public static final String POWER_METER_ZERO_INSTRUCTIONS_3 = Text.get("POWER_METER_ZERO_INSTRUCTIONS_3");

// ScreenInsertionLossCalibrationStandby
	public static final String SCREEN_INSERTION_LOSS_CALIBRATE_STANDBY_TITLE = Text.get("SCREEN_INSERTION_LOSS_CALIBRATE_STANDBY_TITLE");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS1 = Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS1");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS2 = Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS2");
	 public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS2 =Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS2");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS3 = Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS3");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS4 =Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS4");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS5 =Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS5");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS6 =Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS6");
	public static final String SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS7 =Text.get("SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS7");

//RFAnalyzerCalibrationFailure
	public static final String SCREEN_CALIBRATION_FAILURE = Text.get("SCREEN_CALIBRATION_FAILURE");
	public static final String SCREEN_NORMALIZATION_FAILURE = Text.get("SCREEN_NORMALIZATION_FAILURE");

// ScreenReturnLossCalibrationMode(1..3) and Standby
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE1_CONNECT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE1_CONNECT1");
	public static final String SCREEN_CALIBRATE_CONNECT_JUMPER = Text.get("SCREEN_CALIBRATE_CONNECT_JUMPER");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE1_LABEL3 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE1_LABEL3");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT3 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT3");

	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT3 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT3");

	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT3 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT3");

	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY_TITLE = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY_TITLE");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY1 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY1");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY2 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY2");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY3 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY3");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY4 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY4");
	public static final String SCREEN_RETURN_LOSS_CALIBRATE_STANDBY5 = Text.get("SCREEN_RETURN_LOSS_CALIBRATE_STANDBY5");


	/**
	 * Each SHORT and LONG variant is a separate key. The order in which the pairs are declared
	 * does not matter, since none of these fields reads another.
	 */
	public static final String SIG_GEN_MOD_0_SHORT = Text.get("SIG_GEN_MOD_0_SHORT");
	public static final String SIG_GEN_MOD_0_LONG = Text.get("SIG_GEN_MOD_0_LONG");
	public static final String SIG_GEN_MOD_256_SHORT = Text.get("SIG_GEN_MOD_256_SHORT");
	public static final String SIG_GEN_MOD_256_LONG = Text.get("SIG_GEN_MOD_256_LONG");
	public static final String SIG_GEN_MOD_272_SHORT = Text.get("SIG_GEN_MOD_272_SHORT");
	public static final String SIG_GEN_MOD_272_LONG = Text.get("SIG_GEN_MOD_272_LONG");
	public static final String SIG_GEN_MOD_288_SHORT = Text.get("SIG_GEN_MOD_288_SHORT");
	public static final String SIG_GEN_MOD_288_LONG = Text.get("SIG_GEN_MOD_288_LONG");
	public static final String SIG_GEN_MOD_289_SHORT = Text.get("SIG_GEN_MOD_289_SHORT");
	public static final String SIG_GEN_MOD_289_LONG = Text.get("SIG_GEN_MOD_289_LONG");
	public static final String SIG_GEN_MOD_290_SHORT = Text.get("SIG_GEN_MOD_290_SHORT");
	public static final String SIG_GEN_MOD_290_LONG = Text.get("SIG_GEN_MOD_290_LONG");
	public static final String SIG_GEN_MOD_800_LONG = Text.get("SIG_GEN_MOD_800_LONG");
	public static final String SIG_GEN_MOD_800_SHORT = Text.get("SIG_GEN_MOD_800_SHORT");
    public static final String SIG_GEN_MOD_802_LONG = Text.get("SIG_GEN_MOD_802_LONG");
    public static final String SIG_GEN_MOD_802_SHORT = Text.get("SIG_GEN_MOD_802_SHORT");

// System Option installation screens
	public static final String SYSTEM_FACTORY_OPTIONS_INSTRUCTIONS = Text.get("SYSTEM_FACTORY_OPTIONS_INSTRUCTIONS_1")
																	  + " "
																	  + Text.get("HELP_NUMBER")
																	  + " "
																	  + Text.get("SYSTEM_FACTORY_OPTIONS_INSTRUCTIONS_2");
	/**
	 * A plain single lookup, unlike the joined instruction constant just above, which is assembled
	 * from three entries separated by single spaces.
	 */
	public static final String SYSTEM_FACTORY_NO_OPTIONS_AVAILABLE = Text.get("SYSTEM_FACTORY_NO_OPTIONS_AVAILABLE");
	public static final String SYSTEM_USER_OPTIONS_DESCRIPTION = Text.get("SYSTEM_USER_OPTIONS_DESCRIPTION");
	/**
	 * Built like the factory instructions above: three get calls joined with single spaces. If the
	 * first part is A, the help entry is H and the last part is B, the result is "A H B".
	 * HELP_NUMBER is fetched with get here because the HELP_NUMBER field is declared further down;
	 * reading Text.HELP_NUMBER at this point would yield null, and the text would read "A null B".
	 * If an entry already ends in a space, the joined text holds two.
	 */
	public static final String SYSTEM_USER_OPTIONS_INSTRUCTIONS = Text.get("SYSTEM_USER_OPTIONS_INSTRUCTIONS_1")
																 + " "
																 + Text.get("HELP_NUMBER")
																 + " "
																 + Text.get("SYSTEM_USER_OPTIONS_INSTRUCTIONS_2");

//Print Screen Screen
	public static final String SCREEN_PRINT_SCREEN_PROGRESS_CAPTURE = Text.get("SCREEN_PRINT_SCREEN_PROGRESS_CAPTURE");
	public static final String SCREEN_PRINT_SCREEN_PROGRESS_SAVE = Text.get("SCREEN_PRINT_SCREEN_PROGRESS_SAVE");

//Upgrade screen
	public static final String SCREEN_UPGRADE_WINDOW_PROGRESS_KERNEL = Text.get("SCREEN_UPGRADE_WINDOW_PROGRESS_KERNEL");
	public static final String SCREEN_UPGRADE_WINDOW_PROGRESS_RAMDISK = Text.get("SCREEN_UPGRADE_WINDOW_PROGRESS_RAMDISK");
	public static final String SCREEN_UPGRADE_WINDOW_PROGRESS_FLASH_MOD = Text.get("SCREEN_UPGRADE_WINDOW_PROGRESS_FLASH_MOD");
	public static final String SCREEN_UPGRADE_WINDOW_PROGRESS_FLASH = Text.get("SCREEN_UPGRADE_WINDOW_PROGRESS_FLASH");

//Screen Installing System Options
	public static final String SCREEN_SYSTEM_OPTION_INSTALL_HEADER = Text.get("SCREEN_SYSTEM_OPTION_INSTALL_HEADER");
	public static final String SCREEN_SYSTEM_OPTION_INSTALL_MESSAGE = Text.get("SCREEN_SYSTEM_OPTION_INSTALL_MESSAGE");
	public static final String SCREEN_SYSTEM_OPTION_INSTALL_INSTRUCTIONS = Text.get("SCREEN_SYSTEM_OPTION_INSTALL_INSTRUCTIONS");

//E1 Range Verification Vendor Instructions
	public static final String E1_VERIFICATION_TITLE = Text.get("E1_VERIFICATION_TITLE");
	public static final String E1_VERIFICATION_TEXT_1 = Text.get("E1_VERIFICATION_TEXT_1");
	public static final String E1_VERIFICATION_TEXT_2 = Text.get("E1_VERIFICATION_TEXT_2");
	public static final String E1_VERIFICATION_TEXT_3 =Text.get("E1_VERIFICATION_TEXT_3");
    public static final String E1_VERIFICATION_TEXT_4 =Text.get("E1_VERIFICATION_TEXT_4");
	public static final String E1_VERIFICATION_TEXT_5 =Text.get("E1_VERIFICATION_TEXT_5");
	public static final String E1_VERIFICATION_TEXT_6 =Text.get("E1_VERIFICATION_TEXT_6");


//T1 Range Verification Vendor Instructions
	public static final String T1_VERIFICATION_TITLE = Text.get("T1_VERIFICATION_TITLE");
    public static final String T1_VERIFICATION_TEXT_1 = Text.get("T1_VERIFICATION_TEXT_1");
	public static final String T1_VERIFICATION_TEXT_2 = Text.get("T1_VERIFICATION_TEXT_2");
    public static final String T1_VERIFICATION_TEXT_3 = Text.get("T1_VERIFICATION_TEXT_3");
    public static final String T1_VERIFICATION_TEXT_4 = Text.get("T1_VERIFICATION_TEXT_4");
    public static final String T1_VERIFICATION_TEXT_5 = Text.get("T1_VERIFICATION_TEXT_5");
	public static final String T1_VERIFICATION_TEXT_6 = Text.get("T1_VERIFICATION_TEXT_6");


    // Strings from action events
	private static final String RPP_REBOOT_TEXT = " " + Text.get("RPP_REBOOT_TEXT");
    /**
     * Appends the private reboot suffix declared just above, which already starts with a space.
     * With an own entry T and reboot entry R, the result is "T R". The suffix must stay declared
     * above both users: moved below, it would still be null here and the message would end in
     * "null". If the reboot key is absent, the marker is appended instead.
     */
    public static final String DC_OUT_RPP_TRIPPED_TEXT = Text.get("DC_OUT_RPP_TRIPPED_TEXT") + Text.RPP_REBOOT_TEXT;
    /**
     * Shares the same reboot suffix as the message above, so editing that one bundle entry changes
     * both messages, and a missing reboot key puts the same marker at the end of both.
     */
    public static final String RPP_TRIPPED_TEXT = Text.get("RPP_TRIPPED_TEXT") + Text.RPP_REBOOT_TEXT;

//RebootMessageScreen
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_1 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_1");
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_2 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_2");
	/**
	 * The HELP_NUMBER key is looked up three times in all: by get inside the two joined
	 * instruction constants and here. If the key is missing, initialization therefore logs three
	 * warnings for it, and all three results carry the same marker.
	 */
	public static final String HELP_NUMBER = Text.get("HELP_NUMBER");
	/**
	 * Reads the HELP_NUMBER field, which is safe only because that field is assigned just above.
	 * With entry T and help entry H, the result is "T H". Moving HELP_NUMBER below this
	 * declaration would still compile, but this constant would become "T null".
	 */
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_3 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_3")+" "+Text.HELP_NUMBER;
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_4 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_4");
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_5 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_5");
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_6 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_6");
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_7 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_7");
	public static final String REBOOT_MESSAGE_SCREEN_TEXT_8 = Text.get("REBOOT_MESSAGE_SCREEN_TEXT_8");

	// A missing key is logged and returned as a visible marker instead of failing
	public static String get(String key) {
		// The initial null is never returned. getString either returns a string, which the try
		// block stores, or throws. A MissingResourceException leads to the catch block, which also
		// assigns, and any other exception leaves the method without returning.
		String result = null;
		// Only MissingResourceException is handled. A null key makes getString throw
		// NullPointerException, and a non-string value throws ClassCastException; both propagate
		// to the caller, and while the static initializer is running they abort class
		// initialization.
		try {
			// Searches the locale bundle and then its parents. Suppose the bundle in use is for
			// French Canada and lacks a key that the base bundle defines: the base text is
			// returned, with no warning and no marker.
			result = bundle.getString(key);
		} catch (MissingResourceException e) {
			// The warning quotes the key, for example Key 'Abort' not found. During initialization
			// this fires once per missing constant; callers invoking get directly at run time
			// trigger it on every call with an absent key.
			logger.warn("Key '"+key+"' not found");
			// For the key Abort this yields ***--Abort--***, so the missing key is readable
			// wherever the text appears. In the joined constants further up, the marker lands
			// inside otherwise translated text, for example between two translated halves of an
			// instruction.
			result = "***--"+key+"--***";
		}
		// Returns either the bundle text or the marker, never null, because getString does not
		// return null. Callers and the joined constants can concatenate or display the result
		// without null checks.
		return result;
	}
	/**
	 * Uses the same lookup-with-marker pattern as get, aimed at bundle_server, but caches nothing.
	 * Every call searches that bundle again and, for an absent key, logs again, so a caller that
	 * repeats a request for a missing name adds a warning each time.
	 */
	public static String getServerName(String key) {
		String result = null;
		try {
			// Searches only bundle_server and its parent chain. A key that exists in the main text
			// bundle but not here still yields the marker, because the two bundles are never
			// consulted together.
			result = bundle_server.getString(key);
		} catch (MissingResourceException e) {
			// The warning text differs from the one in get, so the log shows which bundle lacked
			// the key. The returned marker, however, has the same form in both methods, so on
			// screen it cannot tell the two apart.
			logger.warn("Server Name Key '"+key+"' not found");
			// For a key named Main this returns ***--Main--***, the same marker format get
			// produces for display text.
			result = "***--"+key+"--***";
		}
		return result;
	}
}
