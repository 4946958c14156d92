/*
 * Builds and holds the single set of actuators for the adjacent-channel power measurement. The set
 * is created lazily by instance() and discarded by clearInstance(). The constructor creates each
 * actuator and passes every one to add(). It then wires their behaviour: each measurement-topic
 * setting copies incoming values into a "cust" display-topic twin while the format type is 2. The
 * dBm/Watts selector swaps the conversion on the reference level and the two center-channel
 * limits. Scale-division changes reset the reference level increment. Validators, palettes and
 * increments are set per actuator, and refresh() is called only after all of this wiring is in
 * place.
 */
package britevan.measurement;

import britevan.gui.acp.ACPFormat;
import britevan.gui.acp.ACPFormats;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

import java.util.Vector;

public class ACPMeasurementSettings extends MeasurementSettings {
	public static final String TOPIC_ACP = "adjChan";
	public static final String DISPLAY_TOPIC = "display.adjChan";
	/**
	 * These two codes match the values 0 and 1 in the dBmWattsUnits list, and the units listener
	 * compares the selection against LEVEL_WATTS_UNIT.
	 */
	public static final int LEVEL_DBM_UNIT = 0;
	public static final int LEVEL_WATTS_UNIT = 1;
	public static final String KEY_ACP_LEVELUNITS = "levelUnits";
	public static final String KEY_ACP_PRI_CHAN_BW = "priChanWidth";
	public static final String KEY_ACP_CUST_PRI_CHAN_BW = "custPriChanWidth";
	public static final String KEY_ACP_ADJ_CHAN_BW = "adjChanWidth";
	public static final String KEY_ACP_CUST_ADJ_CHAN_BW = "custAdjChanWidth";
	public static final String KEY_ACP_ADJ_CHAN_OFFSET = "adjChOffset";
	public static final String KEY_ACP_CUST_ADJ_CHAN_OFFSET = "custAdjChOffset";
	public static final String KEY_ACP_ADJ_CHAN_STEP = "adjChStep";
	public static final String KEY_ACP_CUST_ADJ_CHAN_STEP = "custAdjChStep";
	public static final String KEY_ACP_ADJ_CHAN_COUNT = "adjChCount";
	public static final String KEY_ACP_CUST_ADJ_CHAN_COUNT = "custAdjChCount";
	public static final String KEY_ACP_FORMATTYPE = "formatType";
	public static final String KEY_ACP_PRI_MEASTIME = "priMeasTime";
	public static final String KEY_ACP_CUST_PRI_MEASTIME = "custPriMeasTime";
	public static final String KEY_ACP_ADJ_MEASTIME = "adjMeasTime";
	public static final String KEY_ACP_CUST_ADJ_MEASTIME = "custAdjMeasTime";
	public static final String KEY_ACP_SELECTED_FORMAT = "selectedFormat";
	public static final String KEY_ACP_CHANSTD = "chanScanChanStd";
	public static final String KEY_ACP_UNITS = "csUnits";
	protected static final String KEY_FREQ_ERROR = "freqError";
	protected static final String KEY_CUST_FREQ_ERROR = "custFreqError";

	public static final int VALUE_POWER_AVERAGE = 0;
	public static final int VALUE_POWER_PEAK = 1;

	/**
	 * Created on the first instance() call; after clearInstance() the next instance() call builds
	 * a fresh set of actuators and listeners.
	 */
	private static ACPMeasurementSettings instance;

	/**
	 * Source of the starting value for each "cust" display actuator built in the constructor.
	 */
	private ACPFormat gsmFormat = ACPFormats.GSM;
	private FrequencyActuator centerFreq = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC_ACP, "cf");
	/**
	 * Most measurement settings come in pairs: one actuator on TOPIC_ACP and a "cust" twin on
	 * DISPLAY_TOPIC that a listener keeps in step while the custom format is selected.
	 */
	private LongActuator priChanWidth;
	private LongActuator custPriChanWidth;
	private LongActuator priMeasTime;
	private LongActuator custPriMeasTime;
	private LongActuator adjChanWidth;
	private LongActuator custAdjChanWidth;
	private LongActuator adjChanStep;
	private LongActuator custAdjChanStep;
	private LongActuator adjChanCount;
	private LongActuator custAdjChanCount;
	private LongActuator adjMeasTime;
	private LongActuator custAdjMeasTime;
	private LongActuator rfInLoss;
	private LongActuator stashingLoss;
	private ListActuator lossToggle;
	private ListActuator averaging;
	private LongActuator numAverages;
	private ListActuator sensitivity;
	private ListActuator powerDetector;
	private ListActuator rangeHold;
	private LongActuator refLevel;
	private ScaleDivActuator scaleDiv;
	private ListActuator dBmWattsUnits;
	private ListActuator formatType;
	private ListActuator formatList;
	private ListActuator powerLimitsToggle;
	private LongActuator centerChanLowLimit;
	private LongActuator centerChanHighLimit;
	private LongActuator adjChan1HighLimit;
	private LongActuator adjChan2HighLimit;
	private LongActuator adjChan3HighLimit;
	private ListActuator frequencyLimitsToggle;
	private FrequencyActuator frequencyLowLimit;
	private FrequencyActuator frequencyHighLimit;
	private FrequencyActuator adjChannelOffset;
	private LongActuator custAdjChannelOffset;
	private LongActuator custFreqError;
	private ListActuator freqError;
	private ListActuator noiseCorrection;

	/**
	 * A single conversion, labelled "ms" with factor 1000, shared by the two measurement-time
	 * actuators and their two cust twins.
	 */
	private Conversion microsecondToMillisecondConversion;


	private ACPMeasurementSettings()
	{
		super(TOPIC_ACP);

		// Must exist before priMeasTime and adjMeasTime are built, because their constructors take
		// it.
		microsecondToMillisecondConversion = FactorConversion.createFixedPoint("ms", 1000);

		priChanWidth = new LongActuator(TOPIC_ACP, KEY_ACP_PRI_CHAN_BW, Text.Center_Chan_n_Meas_BW);
		custPriChanWidth = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_PRI_CHAN_BW, "", gsmFormat.getCenterChanBandwidth());
		priMeasTime = new LongActuator(TOPIC_ACP, KEY_ACP_PRI_MEASTIME, Text.Center_Chan_n_Meas_Time, microsecondToMillisecondConversion);
		custPriMeasTime = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_PRI_MEASTIME, "", gsmFormat.getCenterChanMeasTime());
		adjChanWidth = new LongActuator(TOPIC_ACP, KEY_ACP_ADJ_CHAN_BW, Text.Adj_Chan_n_Meas_BW);
		custAdjChanWidth = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_ADJ_CHAN_BW, "", gsmFormat.getAdjChanBandwidth());
		adjChanStep = new FrequencyActuator(TOPIC_ACP, KEY_ACP_ADJ_CHAN_STEP, Text.Adj_to_Adj_n_Step_Size);
		custAdjChanStep = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_ADJ_CHAN_STEP, "", gsmFormat.getAdjacentToAdjacentStepSize());
		adjChanCount = new LongActuator(TOPIC_ACP, KEY_ACP_ADJ_CHAN_COUNT, Text.Num_Adj_n_Chans);
		custAdjChanCount = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_ADJ_CHAN_COUNT, "", gsmFormat.getNumAdjacentChannels());
		adjMeasTime = new LongActuator(TOPIC_ACP, KEY_ACP_ADJ_MEASTIME, Text.Adj_Chan_n_Meas_Time, microsecondToMillisecondConversion);
		custAdjMeasTime = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_ADJ_MEASTIME, "", gsmFormat.getAdjChanMeasTime());

		rfInLoss = LongActuator.createLoss(TOPIC_ACP, "atten", Text.RF_IN_Loss, 0);
		// stashingLoss and lossToggle are tied to rfInLoss later by makeStashedLossActuatorSet.
		// lossToggle sits on the "display.global" topic rather than DISPLAY_TOPIC.
		stashingLoss = LongActuator.createStashingLoss(DISPLAY_TOPIC, "atten", 0);
		lossToggle = new ListActuator("display.global", "lossToggle", Text.RF_IN_Loss, createOnOffValueSet());

		averaging = ListActuator.createStandardAveraging(TOPIC_ACP);
		numAverages = LongActuator.createNumAverages(TOPIC_ACP, 100);
		sensitivity = ListActuator.createSensitivity(TOPIC_ACP);
		powerDetector = ListActuator.createpowerDetector(TOPIC_ACP);
		rangeHold = ListActuator.createRangeHold(TOPIC_ACP);

		// scaleDiv is built before refLevel because refLevel's factory takes it. refLevel starts
		// at 20000 within -100000..100000.
		scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 15000);
		refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 20000, "dBm", -100000, 100000, scaleDiv);

		dBmWattsUnits = new ListActuator(DISPLAY_TOPIC, KEY_ACP_LEVELUNITS, Text.Units, new Value[] {Value.createValue(Text.dBm, 0), Value.createValue(Text.Watts, 1)} );
		formatType = ListActuator.createFormatType(DISPLAY_TOPIC);
		// The choices come from loadFormatList, one Value per entry of ACPFormats.getFormats().
		formatList = ListActuator.createFormatList(DISPLAY_TOPIC, loadFormatList());
		powerLimitsToggle = new ListActuator(DISPLAY_TOPIC, "powerLimitsToggle", Text.Power_n_Limits, new Value[] {Value.createValue(Text.Off, 0), Value.createValue(Text.On, 1)} );
		centerChanLowLimit = LongActuator.createPower(DISPLAY_TOPIC, "centerChanLowLimit", Text.Center_Chan_n_Low_Limit);
		centerChanHighLimit = LongActuator.createPower(DISPLAY_TOPIC, "centerChanHighLimit", Text.Center_Chan_n_High_Limit);
		adjChan1HighLimit = LongActuator.createPower(DISPLAY_TOPIC, "adjChan1HighLimit", Text.Adj_Chan_1_n_High_Limit);
		adjChan2HighLimit = LongActuator.createPower(DISPLAY_TOPIC, "adjChan2HighLimit", Text.Adj_Chan_2_n_High_Limit);
		adjChan3HighLimit = LongActuator.createPower(DISPLAY_TOPIC, "adjChan3HighLimit", Text.Adj_Chan_3_n_High_Limit);
		frequencyLimitsToggle = new ListActuator(DISPLAY_TOPIC, "frequencyLimitsToggle", Text.Frequency_n_Limits, new Value[] {Value.createValue(Text.Off, 0), Value.createValue(Text.On, 1)} );
		frequencyLowLimit = new FrequencyActuator(DISPLAY_TOPIC, "frequencyLowLimit", Text.Frequency_n_Low_Limit);
		frequencyHighLimit = new FrequencyActuator(DISPLAY_TOPIC, "frequencyHighLimit", Text.Frequency_n_High_Limit);
		adjChannelOffset = new FrequencyActuator(getTopic(),KEY_ACP_ADJ_CHAN_OFFSET,Text.Ctr_to_Adj_n_Step_Size);
		custAdjChannelOffset = new LongActuator(DISPLAY_TOPIC, KEY_ACP_CUST_ADJ_CHAN_OFFSET, "", gsmFormat.getCenterToAdjacentStepSize());
		// Lists On (1) before Off (0), the reverse order of the power and frequency limit toggles.
		freqError = new ListActuator(DISPLAY_TOPIC, KEY_FREQ_ERROR, Text.Freq_Err,	new Value[] {Value.createValue(Text.On, 1), Value.createValue(Text.Off, 0)} );
		custFreqError = new LongActuator(DISPLAY_TOPIC, KEY_CUST_FREQ_ERROR, "");

		noiseCorrection = ListActuator.createNoiseCorrection(TOPIC_ACP);


		// Every actuator field built above is registered here, with the cust display twins added
		// last.
		add(centerFreq);
		add(priChanWidth);
		add(priMeasTime);
		add(adjChanWidth);
		add(adjMeasTime);
		add(adjChanStep);
		add(freqError);
		add(adjChannelOffset);
		add(adjChanCount);
		add(rfInLoss);
		add(stashingLoss);
		add(lossToggle);
		add(averaging);
		add(numAverages);
		add(sensitivity);
		add(powerDetector);
		add(noiseCorrection);
		add(rangeHold);
		add(scaleDiv);
		add(refLevel);
		add(dBmWattsUnits);
		add(formatType);
		add(formatList);
		add(powerLimitsToggle);
		add(centerChanLowLimit);
		add(centerChanHighLimit);
		add(adjChan1HighLimit);
		add(adjChan2HighLimit);
		add(adjChan3HighLimit);
		add(frequencyLimitsToggle);
		add(frequencyLowLimit);
		add(frequencyHighLimit);
		add(custAdjChanCount);
		add(custAdjChannelOffset);
		add(custAdjChanStep);
		add(custAdjChanWidth);
		add(custAdjMeasTime);
		add(custPriChanWidth);
		add(custPriMeasTime);
		add(custFreqError);

		makeStashedLossActuatorSet(lossToggle, rfInLoss, stashingLoss);

		// The cust time actuators were built with a default value instead of a conversion, so they
		// get the shared "ms" conversion here.
		custAdjMeasTime.setConversion(microsecondToMillisecondConversion);
		custPriMeasTime.setConversion(microsecondToMillisecondConversion);

		// Each measurement actuator gets its own listener instance, because each listener keeps
		// its own first-call flag. The pairs are: offset, step, count, channel widths, measurement
		// times and frequency error.
		ValueListener batchListener = createCustomUpdaterValueListener(custAdjChannelOffset, formatType);
		adjChannelOffset.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custAdjChanStep, formatType);
		adjChanStep.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custAdjChanCount, formatType);
		adjChanCount.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custPriChanWidth, formatType);
		priChanWidth.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custPriMeasTime, formatType);
		priMeasTime.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custAdjChanWidth, formatType);
		adjChanWidth.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custAdjMeasTime, formatType);
		adjMeasTime.addValueListener(batchListener);

		batchListener = createCustomUpdaterValueListener(custFreqError, formatType);
		freqError.addValueListener(batchListener);


		// The configurator is not stored. Only its constructor's effect on centerFreq, using the
		// display-global channel units, standard, steps and the global band selector, is relied on
		// here.
		new FreqChanActuatorConfigurator(
			centerFreq,
			DisplayGlobalMeasurementSettings.instance().getChanFreqUnits(),
			DisplayGlobalMeasurementSettings.instance().getChanStd(),
			DisplayGlobalMeasurementSettings.instance().getChannelStep(),
			DisplayGlobalMeasurementSettings.instance().getFrequencyStep(),
			BandSelector.getGlobalBandSelector());

		sensitivity.setValue(1);

		// One units factory is shared by the same three actuators whose conversion the dBm/Watts
		// listener switches.
		DbmUnitsFactory dbmUnitsFactory = new DbmUnitsFactory();
		refLevel.setUnitsFactory(dbmUnitsFactory);
		centerChanHighLimit.setUnitsFactory(dbmUnitsFactory);
		centerChanLowLimit.setUnitsFactory(dbmUnitsFactory);

		// The step is a tenth of the scale division, so the initial 15000 gives 1500. The listener
		// added below keeps this ratio when scaleDiv changes.
		refLevel.setIncrement(scaleDiv.intValue() / 10);
		// Runs after refLevel and both center limits exist, because the listener is applied to
		// them at once.
		addDBmWattsUnitsValueListeners();

		// The bandwidth, offset and step actuators, including their cust twins, each get frequency
		// units, a non-negative range and a 1000 increment.
		configureActuatorWithKHzIncrement(priChanWidth, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(custPriChanWidth, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(adjChanWidth, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(custAdjChanWidth, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(adjChannelOffset, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(custAdjChannelOffset, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(adjChanStep, Palette.createUnsignedDecimal());
		configureActuatorWithKHzIncrement(custAdjChanStep, Palette.createUnsignedDecimal());

		configureMeasTimeActuator(priMeasTime);
		configureMeasTimeActuator(custPriMeasTime);
		configureMeasTimeActuator(adjMeasTime);
		configureMeasTimeActuator(custAdjMeasTime);

		// Allows 0 to 3 adjacent channels, the same as the number of adjacent-channel high-limit
		// actuators.
		adjChanCount.setValidator(new RangeValidator(0, 3));

		// The low limit is held at or below zero with a signed palette; the high limit is held at
		// or above zero with an unsigned palette.
		frequencyLowLimit.setValidator(new RangeValidator(-1000000000, 0));
		frequencyHighLimit.setValidator(new RangeValidator(0, 1000000000));

		frequencyLowLimit.setPalette(Palette.createSignedDecimal());
		frequencyHighLimit.setPalette(Palette.createUnsignedDecimal());

		scaleDiv.addValueListener(new ValueListener() {
			public void valueChanged(ValueInterface vi) {
				refLevel.setIncrement(ACPMeasurementSettings.this.scaleDiv.intValue() / 10);
			}
		});

		// Called last, once every actuator is registered and every listener attached.
		refresh();
	}

	/**
	 * Gives a measurement-time actuator a lower bound of 1000 (one increment step), an upper bound
	 * of Integer.MAX_VALUE, a step of 1000 and an unsigned palette.
	 */
	private void configureMeasTimeActuator(LongActuator actuator)
	{
		actuator.setValidator(new RangeValidator(1000, Integer.MAX_VALUE));
		actuator.setIncrement(1000);
		actuator.setPalette(Palette.createUnsignedDecimal());
	}

	/**
	 * Each call creates its own RangeValidator and FrequencyUnits, so no validator or units object
	 * is shared between actuators.
	 */
	private void configureActuatorWithKHzIncrement(LongActuator actuator, Palette palette)
	{
		RangeValidator rangeValidator = new RangeValidator(0, Integer.MAX_VALUE);
		actuator.setUnitsFactory(new FrequencyUnits());
		actuator.setPalette(palette);
		actuator.setValidator(rangeValidator);
		actuator.setIncrement(1000);
	}

	/**
	 * Returns a listener that copies each new long value into customActuator, but only when
	 * formatType reads 2. The first notification is always dropped. For example, if the format is
	 * 2, the first change is ignored and the second change copies its value.
	 */
	public static ValueListener createCustomUpdaterValueListener(final Actuator customActuator, final Actuator formatType)
	{
		return new ValueListener() {
			// Set on the first call whether or not the format is custom, so the first notification
			// is consumed in every case.
			private boolean initialResponseReceived;
			public void valueChanged(ValueInterface vi)
			{
				// format type 2 is the custom format
				if (formatType.intValue() == 2 && initialResponseReceived) {
					customActuator.setValue(vi.longValue());
				}
				initialResponseReceived = true;
			}
		};
	}

	/**
	 * Selection value LEVEL_WATTS_UNIT picks the Watts conversion, and any other value falls back
	 * to dBm. The chosen conversion is then applied to refLevel and the two center-channel limits.
	 */
	private void addDBmWattsUnitsValueListeners()
	{
		ValueListener vl = new ValueListener(){
			public void valueChanged(ValueInterface vi){
				Conversion conversion;
				if (vi.intValue() == LEVEL_WATTS_UNIT) {
					conversion = DbmUnitsFactory.getWattsConversion();
				} else {
					conversion = DbmUnitsFactory.getDbmConversion();
				}
				LongActuator[] actuators = {refLevel, centerChanLowLimit, centerChanHighLimit};
				for (int i = 0; i < actuators.length; i++) {
					LongActuator actuator = actuators[i];
					actuator.setConversion(conversion);
					// Re-fires each actuator after its conversion changes, so listeners re-read
					// the same stored value in the new unit.
					actuator.fireValueChanged();
				}
			}
		};

		dBmWattsUnits.addValueListener(vl);
		// Called once by hand so the current selection takes effect now rather than on the next
		// change.
		vl.valueChanged(dBmWattsUnits);
	}

	/**
	 * Lazily builds the settings on the first call and returns that same object until
	 * clearInstance() is called.
	 */
	public static ACPMeasurementSettings instance()
	{
		if (instance == null) {
			instance = new ACPMeasurementSettings();
		}
		return instance;
	}

	public static void clearInstance()
	{
		instance = null;
	}

	/**
	 * Declared as LongActuator although the field is a ScaleDivActuator.
	 */
	public LongActuator getScaleDiv() {
		return scaleDiv;
	}

	public LongActuator getRefLevel() {
		return refLevel;
	}

	public ListActuator getdBmWattsUnits() {
		return dBmWattsUnits;
	}

	public LongActuator getNumAverages() {
		return numAverages;
	}

	public LongActuator getPriChanWidth() {
		return priChanWidth;
	}

	/**
	 * Shares the "ms" conversion with adjMeasTime and the two cust time actuators.
	 */
	public LongActuator getPriMeasTime() {
		return priMeasTime;
	}

	public LongActuator getRfInLoss() {
		return rfInLoss;
	}

	public ListActuator getAveraging() {
		return averaging;
	}

	public ListActuator getFormatType() {
		return formatType;
	}

	public ListActuator getFormatList() {
		return formatList;
	}

	public ListActuator getSensitivity() {
		return sensitivity;
	}

	public ListActuator getPowerDetector() {
		return powerDetector;
	}

	public ListActuator getRangeHold() {
		return rangeHold;
	}

	public LongActuator getAdjChanWidth() {
		return adjChanWidth;
	}

	public LongActuator getAdjMeasTime() {
		return adjMeasTime;
	}

	public FrequencyActuator getCenterFreq() {
		return centerFreq;
	}

	public LongActuator getAdjChanStep() {
		return adjChanStep;
	}

	/**
	 * Kept within 0..3 by its RangeValidator.
	 */
	public LongActuator getAdjChanCount() {
		return adjChanCount;
	}

	public ListActuator getPowerLimitsToggle() {
		return powerLimitsToggle;
	}

	public LongActuator getCenterChanLowLimit() {
		return centerChanLowLimit;
	}

	public LongActuator getCenterChanHighLimit() {
		return centerChanHighLimit;
	}

	public LongActuator getAdjChan1HighLimit() {
		return adjChan1HighLimit;
	}

	public LongActuator getAdjChan2HighLimit() {
		return adjChan2HighLimit;
	}

	public LongActuator getAdjChan3HighLimit() {
		return adjChan3HighLimit;
	}

	public ListActuator getFrequencyLimitsToggle() {
		return frequencyLimitsToggle;
	}

	/**
	 * Validated to the range -1000000000..0.
	 */
	public LongActuator getFrequencyLowLimit() {
		return frequencyLowLimit;
	}

	public LongActuator getFrequencyHighLimit() {
		return frequencyHighLimit;
	}

	/**
	 *
	 * @return the adjacent channel offset as a Frequency Actuator
	 */
	public FrequencyActuator getAdjChannelOffset() {
		return adjChannelOffset;
	}

	/**
	 * Copies the format Vector into a Value array of the same size; an empty Vector gives an empty
	 * list. An element that is not a Value makes copyInto throw ArrayStoreException.
	 */
	private static Value[] loadFormatList()
	{
		Vector vec = ACPFormats.getFormats();
		Value list[] = new Value[vec.size()];
		vec.copyInto(list);
		return list;
	}

	public LongActuator getCustFreqError()
	{
		return custFreqError;
	}


	public Actuator getCustAdjChannelOffset()
	{
		return custAdjChannelOffset;
	}

	/**
	 * Receives priChanWidth's value after its first notification while the format type is 2.
	 */
	public LongActuator getCustPriChanWidth()
	{
		return custPriChanWidth;
	}

	public LongActuator getCustPriMeasTime()
	{
		return custPriMeasTime;
	}

	public LongActuator getCustAdjChanWidth()
	{
		return custAdjChanWidth;
	}

	public LongActuator getCustAdjChanStep()
	{
		return custAdjChanStep;
	}

	public LongActuator getCustAdjChanCount()
	{
		return custAdjChanCount;
	}

	/**
	 * Receives adjMeasTime's value under the same rule and uses the shared "ms" conversion.
	 */
	public LongActuator getCustAdjMeasTime()
	{
		return custAdjMeasTime;
	}

	public ListActuator getFrequencyError()
	{
		return freqError;
	}

	public ListActuator getNoiseCorrection()
	{
		return noiseCorrection;
	}

	public ListActuator getLossToggle()
 	{
		return lossToggle;
	}

	/**
	 * Part of the stashed-loss set with lossToggle and rfInLoss.
	 */
	public LongActuator getStashingLoss()
	{
		return stashingLoss;
	}

}
