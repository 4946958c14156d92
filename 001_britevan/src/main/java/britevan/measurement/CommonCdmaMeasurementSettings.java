/*
 * Collects settings shared by CDMA measurements: threshold, PN offset and increment, center
 * frequency, averaging, measurement time, quick page channels, reference, RF input loss and
 * codogram display. Field initializers create most actuators against the topic captured from the
 * superclass. The constructor then adds them and applies conversions and ranges. It also links RF
 * input loss to the global loss toggle and ties the center frequency to the global channel and
 * frequency settings.
 */
package britevan.measurement;

import britevan.gui.analyzer.SpectralChart;
import britevan.gui.valueobject.Value;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * All measurement settings common to all CDMA measurements
 * should go here
 */

public class CommonCdmaMeasurementSettings extends MeasurementSettings {

	/**
	 * A field initializer runs after super(topic), so getTopic() already holds the topic; every
	 * actuator below is created with it.
	 */
	protected final String TOPIC = getTopic();
	
	/**
	 * Reference and codogram actuators use this display topic instead of the settings topic.
	 */
	protected final String DISPLAY_TOPIC = "display." + TOPIC;
    
	/**
	 * These keys equal the literals the pnOffsetAuto and thresholdAuto actuators are created with.
	 */
	public static final String KEY_CDMA_PN_OFFSET_AUTO = "pnAuto";

	public static final String KEY_CDMA_THRESHOLD_LEVEL_AUTO = "threshAuto";

	public static final int REF_REL_SELECTED = 0;
	public static final int REF_ABS_SELECTED = 1;
    
	private final DisplayGlobalMeasurementSettings globalDisplaySettings = DisplayGlobalMeasurementSettings.instance();

	/**
	 * Initial -30000 reads as -30 dB once the thousandths conversion set in the constructor
	 * applies.
	 */
	private LongActuator thresholdLevel = new LongActuator(TOPIC, "threshLv", Text.Threshold_Level, -30000);

	private ListActuator thresholdAuto = new ListActuator(TOPIC, "threshAuto", Text.Thresh_Lvl, 
			new Value [] {
				Value.createValue(Text.Auto, 1),
				Value.createValue(Text.Manual, 0) });
	

	/**
	 * Limited to 0 through 511 by the validator set in the constructor.
	 */
	private LongActuator pnOffsetManual = new LongActuator(TOPIC, "pn", Text.PN_Offset, 1); 

	private ListActuator pnOffsetAuto = new ListActuator(TOPIC, "pnAuto", Text.PN_Offset, 
			new Value [] {
				Value.createValue(Text.Auto, 1),
				Value.createValue(Text.Manual, 0) });
	

	private LongActuator pnInc= new LongActuator(TOPIC, "pnInc", Text.PN_Inc, 1); 
    
	private LongActuator threshOffset = new LongActuator(TOPIC, "threshOffset", Text.Auto_Thres_n_Offset, 0); 

	private FrequencyActuator centerFreq = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC, "cf");
	
	private LongActuator numAverages = LongActuator.createNumAverages(TOPIC, 100);

	private ListActuator averaging = ListActuator.createAveragingOffOn(TOPIC);

	private ListActuator measTime = new ListActuator(TOPIC, "measTime", Text.Meas_Time,
			new Value[] {
				Value.createValue(Text.Slow, 0),
				Value.createValue(Text.Avg, 1),
				Value.createValue(Text.Fast, 2) });

	private ListActuator quickPageChannels = new ListActuator(TOPIC, "qPageChs", Text.Quick_Page_n_Channel, 
			new Value [] {
				Value.createValue(Text.Off, 0),
				Value.createValue(Text.Ch_88, 1) });

	private ListActuator reference = new ListActuator(DISPLAY_TOPIC, "refLevel", Text.Reference, 
			new Value [] {
				Value.createValue(Text.Abs, 1),
				Value.createValue(Text.Rel, 0) } );

    /**
     * Created in the constructor rather than at declaration, just before it is added and linked to
     * the global loss toggle.
     */
    private LongActuator rfInLoss;
	
    private ListActuator codogramEnabled = new ListActuator(DISPLAY_TOPIC, "codogramEnabled", Text.Codogram, createOnOffValueSet());
    
    private ListActuator codogramPalette = new ListActuator(DISPLAY_TOPIC, "codogramPalette", Text.Palette, SpectralChart.createPaletteValues());

    public CommonCdmaMeasurementSettings(String topic) {
		super(topic);
		add(thresholdLevel);
		add(thresholdAuto);
		add(pnOffsetManual);
		add(pnOffsetAuto);
		add(pnInc);
		add(averaging);
		add(numAverages);
		add(threshOffset);
		add(centerFreq);
		add(measTime);
		add(quickPageChannels);
		add(reference);
		rfInLoss = LongActuator.createLoss(TOPIC, "atten", Text.RF_IN_Loss, 0);
		add(rfInLoss);
		add(codogramEnabled);
		add(codogramPalette);

		// thresholds are held in thousandths of a dB
		thresholdLevel.setConversion(new FactorConversion("dB", 1000));
		thresholdLevel.setPalette(Palette.createSignedInteger());
		// -45000 to 0 is -45 dB to 0 dB; the 1000 increment steps by 1 dB.
		thresholdLevel.setValidator(new RangeValidator(-45000, 0));
		thresholdLevel.setIncrement(1000);
		pnOffsetManual.setValidator(new RangeValidator(0, 511));
		// PN increment accepts 1 through 15.
		pnInc.setValidator(new RangeValidator(1, 15));
		// Plus or minus 20 dB in thousandths, stepping 1 dB like the threshold level.
		threshOffset.setValidator(new RangeValidator(-20000, 20000));
		threshOffset.setConversion(new FactorConversion("dB", 1000));
		threshOffset.setPalette(Palette.createSignedInteger());
		threshOffset.setIncrement(1000);
		
		// tie the global loss toggle to the displayed RF in loss actuator
    	makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().getInLossToggle(), rfInLoss, DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

		// The configurator is not kept; it is built from the center frequency actuator, the global
		// channel/frequency units, channel standard, channel and frequency steps and the global
		// band selector.
		new FreqChanActuatorConfigurator(
			centerFreq,
			globalDisplaySettings.getChanFreqUnits(),
			globalDisplaySettings.getChanStd(),
			globalDisplaySettings.getChannelStep(),
			globalDisplaySettings.getFrequencyStep(),
			BandSelector.getGlobalBandSelector());
	}
    
    public LongActuator getThresholdLevel() {
    	return thresholdLevel;
    }

	public ListActuator getAutoThreshold() {
		return thresholdAuto;
	}

    public LongActuator getPnOffsetManual() {
    	return pnOffsetManual;
    }

	public ListActuator getPnOffsetAuto() {
		return pnOffsetAuto;
	}

	public LongActuator getPnInc() {
		return pnInc;
	}

	public LongActuator getThreshOffset() {
		return threshOffset;
	}

	public FrequencyActuator getCenterFreq() {
		return centerFreq;
	}

	public ListActuator getAveraging() {
		return averaging;
	}
	
	public LongActuator getNumAverages() {
		return numAverages;
	}

	public ListActuator getMeasTime() {
		return measTime;
	}

	public ListActuator getQuickPageChannels() {
		return quickPageChannels;
	}

	public ListActuator getReference() {
		return reference;
	}

	public LongActuator getRfInLoss() {
		return rfInLoss;
	}

    public ListActuator getCodogramEnabled() {
        return codogramEnabled;
    }
    public ListActuator getCodogramPalette() {
        return codogramPalette;
    }
}
