/*
 * Builds the one shared set of actuators for the channel scanner measurement, each bound to either
 * the measurement topic or the display topic, registers them with add, then sets validators and
 * increments and attaches listeners. The listeners keep dependent actuators in step. Changing the
 * frequency/channel units or the channel standard reconfigures start frequency and step size, and
 * a channel standard change first sends the band's channel offset to chanCfOffset. Scale division
 * drives the reference level increment, and the level units swap the reference level conversion.
 * Values received for the start frequency have the current chanCfOffset added by a custom webplug
 * conversion, and refresh is called only after every listener is attached.
 */
package britevan.measurement;

import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.spectrum.ChannelScannerFormats;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;
import britevan.util.chanstd.BandSelector;

import java.util.Vector;

/**
 * Settings for Channel Scanner measurement.
 *
 */
public class ChannelScannerMeasurementSettings extends MeasurementSettings
{
	private static final Logger logger = LogManager.getLogger(ChannelScannerMeasurementSettings.class);

	//WebPlug Topic
	public final static String TOPIC_CHANNELSCANNER = "chScan";

	//Spectrum Display Topic
	final static String DISPLAY_TOPIC  = "display.chScan";

	//level units constants
	final static int LEVEL_DBM_UNIT = 0;
	final static int LEVEL_WATTS_UNIT = 1;

	// -- Chan Scanner Specific WebPlug settings --
	public final static String KEY_CHANNELSCANNER_LEVELUNITS         = "levelUnits";
	public final static String KEY_CHANNELSCANNER_SCANMODE 			 = "scanType";
	public final static String KEY_CHANNELSCANNER_STEP_SIZE 		 = "chStep";
	public final static String KEY_CHANNELSCANNER_START_CF		  	 = "startCf";
	public final static String KEY_CHANNELSCANNER_MEASBW  = "chanWidth";
	public final static String KEY_CHANNELSCANNER_CUST_MEASBW  = "custChanWidth";
	public final static String KEY_CHANNELSCANNER_FREQLIST 			 = "chFreqList";
	public final static String KEY_CHANNELSCANNER_RANGECOUNT 		 = "rangeCount";
	public final static String KEY_CHANNELSCANNER_MEASTIME        	 = "measTime";
	public final static String KEY_CHANNELSCANNER_CUST_MEASTIME        	 = "custMeasTime";
	public final static String KEY_CHANNELSCANNER_DISPVALUE        	 = "dispValue";
	public final static String KEY_CHANNELSCANNER_CHANSTD        	 = "chanScanChanStd";
	public final static String KEY_CHANNELSCANNER_UNITS				 = "csUnits";

	/**
	 * Creates the instance lazily on first call and returns that same object until clearInstance
	 * drops it; the next call then builds a fresh set of actuators and listeners.
	 */
	public static ChannelScannerMeasurementSettings instance()
	{
		if(instance == null)
			instance = new ChannelScannerMeasurementSettings();

		return instance;
	}
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Derives the band selector from the chanStd actuator; configStartFreqAndStepSize uses it to
	 * pick channel ranges and the band's channel width.
	 */
	public BandSelector getBandSelector() {
		return BandSelector.getCustomBandSelector(chanStd);
	}

	/**
	 * Field initializers for scaleDiv and gsmFormat run after super returns and before this body,
	 * so both are ready when refLevel, custMeasBW and custMeasTime are built below.
	 */
	private ChannelScannerMeasurementSettings()
	{
		super(TOPIC_CHANNELSCANNER);

		//initialize actuators
		measBW      = FrequencyActuator.createHectohertz      (TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_MEASBW, Text.Meas_BW);
		// The custom bandwidth starts from the GSM format's bandwidth, and measBW changes are
		// copied into it by the listener attached further down.
		custMeasBW  = new LongActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CUST_MEASBW, "", gsmFormat.getBandwidth());
		refLevel		= LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 
																							  20000, 
																							  "dBm", 
																							  -100000, 
																							  100000, 
																							  scaleDiv);
		dBmWattsUnits			= new ListActuator(DISPLAY_TOPIC, 
																			   KEY_CHANNELSCANNER_LEVELUNITS,
																			   Text.Units, 
																			   new Value[]{ Value.createValue(Text.dBm  , LEVEL_DBM_UNIT), 
																							Value.createValue(Text.Watts , LEVEL_WATTS_UNIT)});

		// Defaults to 3 channels, inside the 1 to 20 range the validator set below enforces.
		numChans = new LongActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_RANGECOUNT, Text.Num_Chans, 3L) ;
		channelList = StringActuator.makeStringActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_FREQLIST, "", "");
		numAverages  = LongActuator.createNumAverages(TOPIC_CHANNELSCANNER, 100) ;
		measTime = new LongActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_MEASTIME , Text.Meas_Time,FactorConversion.createFixedPoint("ms",1000) );
		custMeasTime  = new LongActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CUST_MEASTIME, "", gsmFormat.getTimeInterval()) ;
		freqChanUnits  = new ListActuator(DISPLAY_TOPIC, KEY_CHANNELSCANNER_UNITS,
																			  Text.CS_Units,
																			  new Value[] { Value.createValue("Freq", 0),
																							Value.createValue("Chan", 1) });
		chanStd =  DisplayGlobalMeasurementSettings.createChanStd(DISPLAY_TOPIC, KEY_CHANNELSCANNER_CHANSTD, Text.CS_Chan_Std) ;
		// The List entry carries value 1 and the Range entry carries value 0, so the list order
		// does not match the numeric values.
		scanMode  = new ListActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_SCANMODE,
																  Text.Scan_Mode,
																  new Value[] { Value.createValue(Text.List, 1),
																				Value.createValue(Text.Range, 0) });
		startFreq = new FrequencyActuator(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_START_CF, Text.Start_Freq);
		stepSize = FrequencyActuator.createHectohertz(TOPIC_CHANNELSCANNER, KEY_CHANNELSCANNER_STEP_SIZE, Text.CS_Step_Size);
		rfInLoss = LongActuator.createLoss(TOPIC_CHANNELSCANNER, "atten", Text.RF_IN_Loss, 0);
		averaging = ListActuator.createStandardAveraging(TOPIC_CHANNELSCANNER);

		dispValue = new ListActuator (DISPLAY_TOPIC, KEY_CHANNELSCANNER_DISPVALUE, Text.Disp_Value,
																	new Value[] { Value.createValue(Text.Off, 0),
																				  Value.createValue(Text.Freq, 1),
																				  Value.createValue(Text.Pwr, 2) });

		powerDetector = ListActuator.createpowerDetector(TOPIC_CHANNELSCANNER);
		formatType = ListActuator.createFormatType(DISPLAY_TOPIC);
		// The format choices come from loadFormatList, one entry per format that
		// ChannelScannerFormats reports.
		formatList = ListActuator.createFormatList(DISPLAY_TOPIC, loadFormatList() );

		sensitivity = ListActuator.createSensitivity(TOPIC_CHANNELSCANNER);
		rangeHold = ListActuator.createRangeHold(TOPIC_CHANNELSCANNER);
		chanCfOffset = new LongActuator(TOPIC_CHANNELSCANNER, "chanCfOffset","Channel CF Offset");
		noiseCorrection = ListActuator.createNoiseCorrection(TOPIC_CHANNELSCANNER);

		//add scalediv actuator into the actuator set
		add(scaleDiv);

		//add the rest of the actuators into the actuator set
		add(refLevel);
		add(dBmWattsUnits);
		add(noiseCorrection);
		add(measBW);
		add(measTime);
		add(freqChanUnits);
		add(chanStd);
		add(scanMode);
		add(startFreq);
		add(stepSize);
		add(numChans);
		add(channelList);
		add(rfInLoss);
		add(averaging);
		add(numAverages);
		add(dispValue);
		add(formatType);
		add(formatList);
		add(sensitivity);
		add(powerDetector);
		add(rangeHold);
		add(chanCfOffset);
		add(custMeasBW);
		add(custMeasTime);


		// Links rfInLoss with the global settings' input loss toggle and stashed-loss actuator,
		// both read from the DisplayGlobalMeasurementSettings instance.
		makeStashedLossActuatorSet(
			DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
			rfInLoss,
			DisplayGlobalMeasurementSettings.instance().getStashingInLoss());


		//configure actuators
		sensitivity.setValue(1);
		// various settings related to levelActuator
		refLevel.setUnitsFactory(new DbmUnitsFactory());
		// The increment is a tenth of the scale division; with the default 15000 it is 1500, and
		// the scaleDiv listener below recomputes it on every change.
		refLevel.setIncrement(scaleDiv.intValue() / 10); //make increment be 1/10 scalediv

		// Accepts any bandwidth from 0 up to Integer.MAX_VALUE, stepping by 1000.
		measBW.setValidator(new RangeValidator(0,Integer.MAX_VALUE));
		measBW.setIncrement(1000);
		// The units listener must exist before refresh runs, so the stored unit choice can pick
		// the refLevel conversion.
		addDBmWattsUnitsValueListeners();

		numChans.setValidator(new RangeValidator(1,20));
		configureMeasTimeActuator(measTime);

		// Valid start values run from 10000000 to 2500000000; the validator still applies in
		// channel mode because configStartFreqAndStepSize does not replace it.
		startFreq.setValidator(new RangeValidator(10000000, 2500000000L));
		// Values arriving over the webplug pass through HectohertzWithOffsetConversion, which adds
		// the current chanCfOffset to them.
		startFreq.setWebPlugConversion(new HectohertzWithOffsetConversion(this, startFreq));

		stepSize.setIncrement(1000);
		stepSize.setValidator(new RangeValidator(100, 2000000000L));

		//configure range and units of start frequency and step size based on frequency units
		freqChanUnits.addValueListener(new ValueListener() {
			// Any change of units, in either direction, rebuilds the start frequency and step size
			// setup.
			public void valueChanged(ValueInterface initiatingActuator) {
				configStartFreqAndStepSize();
			}});
		chanStd.addValueListener(new ValueListener() {
			public void valueChanged(ValueInterface initiatingActuator) {
				// The offset is sent before the reconfiguration; if the band index is unknown,
				// neither step runs and only an error is logged.
				try {
					// The band's channel offset is pushed into chanCfOffset, which
					// HectohertzWithOffsetConversion later reads when start frequency values
					// arrive.
					chanCfOffset.send(Band.getBandByIndex(initiatingActuator.intValue()).getChannelOffset());
					configStartFreqAndStepSize();
				}
				catch(BandNotFoundException e) {
					logger.error("Could not find band for index: "+initiatingActuator.intValue());
				}
			}
		});

		//configure and synchronize refLevel step size dynamically when scale division changes
   		scaleDiv.addValueListener(new ValueListener()
		{
			// Keeps the reference level increment at one tenth of the new scale division; integer
			// division drops remainders, for example 15005 gives 1500.
			public void valueChanged(ValueInterface initiatingActuator)
			{
				refLevel.setIncrement(scaleDiv.intValue()/10);
			}
		});

		// Copies measBW and measTime changes into the custom actuators through the ACP helper,
		// passing formatType along.
		measBW.addValueListener(ACPMeasurementSettings.createCustomUpdaterValueListener(custMeasBW, formatType));
		measTime.addValueListener(ACPMeasurementSettings.createCustomUpdaterValueListener(custMeasTime, formatType));

		// Runs last, once every actuator is registered and every listener is attached.
		refresh();
	}

	/**
	 * Requires at least 1000 with a step of 1000, and uses an unsigned decimal palette for entry.
	 */
	private void configureMeasTimeActuator(LongActuator actuator) {
		actuator.setValidator(new RangeValidator(1000,Integer.MAX_VALUE));
		actuator.setIncrement(1000);
		actuator.setPalette(Palette.createUnsignedDecimal());
	}

	/**
	 * Unit value 1 (Chan) switches to channel mode and any other value to frequency mode; in
	 * channel mode the start increment is the current band's channel width cast to int.
	 */
	private void configStartFreqAndStepSize() {
		BandSelector bandSelector = getBandSelector();

		if (freqChanUnits.intValue() == 1) {
			startFreq.configureForChannels(Text.Start_Chan, bandSelector, Value.createValue("", 1));
			startFreq.setIncrement((int) Band.getCurrentBandChannelWidth(getBandSelector()));;
			stepSize.configureForChannelCount(Text.CS_Step_Size, bandSelector);
		}
		else {
			startFreq.configureForFreq(Text.Start_Freq);
			startFreq.setIncrement(1000);
			stepSize.configureForFreq(Text.CS_Step_Size);
		}
	}

	/**
	 * Respond to changes in the Referene Level Units (dBm or Watts)
	 * by adjusting the conversion on the refLevel actuator.
	 *
	 */
	private void addDBmWattsUnitsValueListeners()
	{
		// Chooses the Watts conversion only for LEVEL_WATTS_UNIT; any other unit value falls back
		// to dBm.
		dBmWattsUnits.addValueListener( new ValueListener()
		{
			public void valueChanged(ValueInterface vi) {
				if( vi.intValue() == LEVEL_WATTS_UNIT)
					refLevel.setConversion(DbmUnitsFactory.getWattsConversion());
				else
					refLevel.setConversion(DbmUnitsFactory.getDbmConversion());


				// Sets refLevel to its own current value after the conversion swap, so the stored
				// number stays the same and only its units change.
				refLevel.setValue(refLevel.intValue());
			}
		});

	}

	/* getters */
	public LongActuator getScaleDiv(){ return scaleDiv; }
	public LongActuator getRefLevel(){ return refLevel; }
	public ListActuator getdBmWattsUnits(){ return dBmWattsUnits; }
	public LongActuator getNumChans(){ return numChans; }
	public StringActuator getChannelList(){ return channelList; }
	public LongActuator getNumAverages(){ return numAverages; }
	public LongActuator getMeasBW(){ return measBW; }
	public LongActuator getMeasTime(){ return measTime; }
	public ListActuator getFreqChanUnits(){ return freqChanUnits; }
	public ListActuator getChanStd(){ return chanStd; }
	public ListActuator getScanMode(){ return scanMode; }
	public FrequencyActuator getStartFreq(){ return startFreq; }
	public FrequencyActuator getStepSize(){ return stepSize; }
	public LongActuator getRfInLoss(){ return rfInLoss; }
	public ListActuator getAveraging(){ return averaging; }
	public ListActuator getDispValue(){ return dispValue; }
	public ListActuator getFormatType() { return formatType; }
	public ListActuator getFormatList() { return formatList; }
	public ListActuator getSensitivity() { return sensitivity; }
	public ListActuator getPowerDetector() { return powerDetector; }
	public ListActuator getRangeHold() { return rangeHold; }
	public LongActuator getChanCfOffset() { return chanCfOffset; }

	/**
	 * Copies the formats Vector into a Value array; Vector.copyInto throws ArrayStoreException if
	 * an element is not a Value.
	 */
	private static Value[] loadFormatList()
	{
  		ChannelScannerFormats available = new ChannelScannerFormats();
		Vector formats = available.getFormats();
		Value [] results = new Value[formats.size()];
		formats.copyInto(results);
   		return results;
	}

	public Actuator getCustMeasBW() {
		return custMeasBW;
	}
	public Actuator getCustMeasTime() {
		return custMeasTime;
	}

	public ListActuator getNoiseCorrection() {
		return noiseCorrection;
	}

	/**
	 * Webplug conversion for the start frequency that passes factor 100 to LongConversion and then
	 * adds the channel offset to every received value.
	 */
	private static class HectohertzWithOffsetConversion extends WebplugConversions.LongConversion {
		private final ChannelScannerMeasurementSettings settings;

		public HectohertzWithOffsetConversion(
				ChannelScannerMeasurementSettings settings, LongActuator actuator) {
			super(actuator, actuator.getTopic(), actuator.getPropertyName(), 100);
			this.settings = settings;
		}

		/**
		 * Adds the offset after the superclass conversion; for example, if the superclass yields X
		 * and chanCfOffset holds 5, the result is X + 5.
		 */
		protected long receiveValue(long value) {
			return super.receiveValue(value) + settings.chanCfOffset.longValue();
		}
	}

	/**
	 * Display-topic scale division with a default of 15000; it exists before the constructor body,
	 * so refLevel can receive it and derive its first increment from it.
	 */
	private ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 15000);
	private LongActuator refLevel; //also known as amplitude
	private ListActuator dBmWattsUnits;
	/**
	 * Looked up by the name "GSM" from a new ChannelScannerFormats, and it supplies the starting
	 * values of custMeasBW and custMeasTime.
	 */
	private ChannelScannerFormat gsmFormat = new ChannelScannerFormats().getFormatByName("GSM");

	private FrequencyActuator measBW;
	private LongActuator custMeasBW;
	private LongActuator measTime;
	private LongActuator custMeasTime;

	private ListActuator freqChanUnits;
	private ListActuator chanStd;
	private ListActuator scanMode;
	private FrequencyActuator startFreq;
	private FrequencyActuator stepSize;
	private LongActuator numChans;
	private StringActuator channelList;
	private LongActuator rfInLoss;

	private ListActuator averaging;
	private LongActuator numAverages;
	private ListActuator dispValue;
	private ListActuator powerDetector;
	private ListActuator formatType;
	private ListActuator formatList;
	private ListActuator sensitivity;
	private ListActuator rangeHold;
	private LongActuator chanCfOffset;
	private ListActuator noiseCorrection;

	/**
	 * Holds the lazily created singleton; clearInstance sets it back to null.
	 */
	private static ChannelScannerMeasurementSettings instance = null;

}
