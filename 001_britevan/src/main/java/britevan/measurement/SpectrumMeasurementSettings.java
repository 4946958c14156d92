package britevan.measurement;

import britevan.gui.analyzer.SpectralChart;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * Singleton holding the spectrum analyzer settings: center frequency and span (with the start and
 * stop frequencies derived from them), level, averaging, resolution bandwidth, setup and
 * spectrogram actuators. instance() creates it lazily.
 */
public class SpectrumMeasurementSettings extends MeasurementSettings
{
	//WebPlug Topic
	public final static String TOPIC_SPECTRUM = "spectrum";

	//Spectrum Display Topic
	final static String DISPLAY_TOPIC = "display.spectrum";

	// -- Spectrum Specific WebPlug settings --
	public final static String KEY_SPECTRUM_RBW                  = "rbw";
	public final static String KEY_SPECTRUM_RBW_AUTO             = "rbwAuto";
	public final static String KEY_SPECTRUM_SPECTROGRAM          = "spectrogramEnabled";
	public final static String KEY_SPECTRUM_SPECTROGRAM_PALETTE  = "spectrogramPalette";
	public final static String KEY_SPECTRUM_CAPTURE_INTERVAL     = "spectrogramCaptureInterval";
	public final static String KEY_SPECTRUM_FRAME_SKIP           = "spectrogramFrameSkip";

	private static SpectrumMeasurementSettings instance;

	private FrequencyActuator centerFrequency = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC_SPECTRUM, SettingsModel.KEY_CENTER_FREQUENCY);
	private FrequencyActuator span = FrequencyActuator.createGlobalKilohertz(TOPIC_SPECTRUM, SettingsModel.KEY_SPAN, Text.Span);
	/**
	 * startFreq, stopFreq and calculatedAutoFrequencyStep are never passed to add(); the edges are
	 * sent through centerFrequency and span.
	 */
	private FrequencyActuator startFreq = new EdgeFrequencyActuator(SettingsModel.KEY_START, Text.Start_Freq, -1);
	private FrequencyActuator stopFreq = new EdgeFrequencyActuator(SettingsModel.KEY_STOP, Text.Stop_Freq, 1);
	private FrequencyActuator calculatedAutoFrequencyStep = new FrequencyActuator(DISPLAY_TOPIC, "", Text.Freq_Step);

	/**
	 * A tenth of this value becomes refLevel's increment, so it is in refLevel's thousandths of a
	 * dB.
	 */
	private ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 10000);
	private LongActuator refLevel;
	private LongActuator rfInLoss;
	private ListActuator averaging;
	private LongActuator numAverages;
	private ListActuator sensitivity;
	private ListActuator rangeHold;
	private ListActuator autoResBandWidth;
	private FrequencyActuator resBandWidth;

	private ListActuator spectrogramEnabled;
	private ListActuator spectrogramPalette;
	private LongActuator spectrogramCaptureInterval;
	private LongActuator spectrogramFrameSkip;

	/**
	 * Actuators are created, registered with add(), then configured and wired; refresh() runs last.
	 */
	private SpectrumMeasurementSettings()
	{
		super(TOPIC_SPECTRUM);

		// Reference level is in thousandths of a dBm, so 20000 is 20 dBm and the range is -100 to
		// +100 dBm.
		refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 20000, "dBm", -100000, 100000, scaleDiv);
		rfInLoss = LongActuator.createLoss(TOPIC_SPECTRUM, SettingsModel.KEY_RFIN_LOSS, Text.RF_IN_Loss, 0);
		averaging = ListActuator.createStandardAveraging(TOPIC_SPECTRUM);
		numAverages = LongActuator.createNumAverages(TOPIC_SPECTRUM, 100);
		sensitivity = ListActuator.createSensitivity(TOPIC_SPECTRUM);
		rangeHold = ListActuator.createRangeHold(TOPIC_SPECTRUM);
		// Auto is listed first; the Trimode button shows no editable value for it.
		autoResBandWidth = new ListActuator(TOPIC_SPECTRUM, KEY_SPECTRUM_RBW_AUTO, Text.Res_BW,
											new Value[] { Value.createValue(Text.Auto, AUTO),
														  Value.createValue(Text.Manual, MANUAL) });
		resBandWidth = new FrequencyActuator(TOPIC_SPECTRUM, KEY_SPECTRUM_RBW, Text.Res_BW);

		// Off is listed first, so the spectrum trace is shown until the spectrogram is turned on.
		spectrogramEnabled = new ListActuator(DISPLAY_TOPIC, KEY_SPECTRUM_SPECTROGRAM, Text.Spectrogram,
											  new Value[] { Value.createValue(Text.Off, 0),
															Value.createValue(Text.On, 1) });
		spectrogramPalette = new ListActuator(DISPLAY_TOPIC, KEY_SPECTRUM_SPECTROGRAM_PALETTE, Text.Palette, SpectralChart.createPaletteValues());
		// In seconds; 0 captures every trace.
		spectrogramCaptureInterval = new LongActuator(DISPLAY_TOPIC, KEY_SPECTRUM_CAPTURE_INTERVAL, Text.Capture_n_Interval, new UnitsConversion("s"));
		// Number of traces not painted between two painted ones.
		spectrogramFrameSkip = new LongActuator(DISPLAY_TOPIC, KEY_SPECTRUM_FRAME_SKIP, Text.Frame_Skip);

		add(centerFrequency);
		add(span);
		add(scaleDiv);
		add(refLevel);
		add(rfInLoss);
		add(averaging);
		add(numAverages);
		add(sensitivity);
		add(rangeHold);
		add(autoResBandWidth);
		add(resBandWidth);
		add(spectrogramEnabled);
		add(spectrogramPalette);
		add(spectrogramCaptureInterval);
		add(spectrogramFrameSkip);

		// Ties rfInLoss to the global input-loss toggle and its stash.
		makeStashedLossActuatorSet(
			DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
			rfInLoss,
			DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

		new FreqChanActuatorConfigurator(
			centerFrequency,
			DisplayGlobalMeasurementSettings.instance().getChanFreqUnits(),
			DisplayGlobalMeasurementSettings.instance().getChanStd(),
			DisplayGlobalMeasurementSettings.instance().getChannelStep(),
			DisplayGlobalMeasurementSettings.instance().getFrequencyStep(),
			BandSelector.getGlobalBandSelector());

		// The calculated step is shown only, never sent.
		calculatedAutoFrequencyStep.setWebPlugConversion(WebplugConversions.createNull());

		sensitivity.setValue(1);

		refLevel.setUnitsFactory(new DbmUnitsFactory());
		// Reference level steps by a tenth of a scale division, e.g. 10000 gives 1000.
		refLevel.setIncrement(scaleDiv.intValue() / 10);
		scaleDiv.addValueListener(new ValueListener() {
			public void valueChanged(ValueInterface vi) {
				// Integer division: a scale division below 10 gives an increment of 0.
				refLevel.setIncrement(scaleDiv.intValue() / 10);
			}
		});

		// 1.5 MHz, the span the measurement generator reports.
		span.setValue(1500000);
		// The span and edges step by 1000 Hz.
		span.setIncrement(1000);
		startFreq.setIncrement(1000);
		stopFreq.setIncrement(1000);

		// The capture interval runs from 0 to 3600 s, one hour at most.
		spectrogramCaptureInterval.setValidator(new RangeValidator(0, 3600));
		spectrogramFrameSkip.setValidator(new RangeValidator(0, 100));

		// Start and stop follow center and span, and the auto step is a tenth of the span (one
		// division).
		ValueListener edgeUpdater = new ValueListener() {
			public void valueChanged(ValueInterface vi) {
				// Integer division, e.g. a 1500000 Hz span gives a 150000 Hz step.
				calculatedAutoFrequencyStep.setValue(span.longValue() / 10);
				startFreq.fireValueChanged();
				stopFreq.fireValueChanged();
			}
		};
		centerFrequency.addValueListener(edgeUpdater);
		span.addValueListener(edgeUpdater);
		// Called once directly, so the step and edges match the initial span before any change.
		edgeUpdater.valueChanged(span);

		// Registered after the FreqChanActuatorConfigurator, so in auto step mode the calculated
		// step replaces the increment it sets.
		ValueListener incrementUpdater = new ValueListener() {
			public void valueChanged(ValueInterface vi) {
				updateCenterFrequencyIncrement();
			}
		};
		// updateCenterFrequencyIncrement reads calculatedAutoFrequencyStep, which edgeUpdater
		// sets; this listener is added to span after edgeUpdater.
		span.addValueListener(incrementUpdater);
		DisplayGlobalMeasurementSettings.instance().getFrequencyAutoStepEnabled().addValueListener(incrementUpdater);
		DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().addValueListener(incrementUpdater);
		DisplayGlobalMeasurementSettings.instance().getFrequencyStep().addValueListener(incrementUpdater);
		// Applies the increment for the initial settings without waiting for a change.
		updateCenterFrequencyIncrement();

		// Runs after all actuators are registered and wired.
		refresh();
	}

	/**
	 * In frequency units with the auto step selected, the center frequency steps by the calculated
	 * auto step.
	 */
	private void updateCenterFrequencyIncrement()
	{
		DisplayGlobalMeasurementSettings displaySettings = DisplayGlobalMeasurementSettings.instance();
		// With a channel selected or a manual step, the increment set by the
		// FreqChanActuatorConfigurator is left alone.
		if (!displaySettings.isChannelSelected() && displaySettings.getFrequencyAutoStepEnabled().intValue() == AUTO) {
			centerFrequency.setIncrement(calculatedAutoFrequencyStep.intValue());
		}
	}

	/**
	 * Not synchronized; lazy creation assumes a single thread.
	 */
	public static SpectrumMeasurementSettings instance()
	{
		// Two threads calling this at once could each construct an instance.
		if (instance == null) {
			instance = new SpectrumMeasurementSettings();
		}
		return instance;
	}

	/* getters */
	public FrequencyActuator getCenterFrequency() { return centerFrequency; }
	public FrequencyActuator getSpan() { return span; }
	public FrequencyActuator getStartFreq() { return startFreq; }
	public FrequencyActuator getStopFreq() { return stopFreq; }
	public FrequencyActuator getCalculatedAutoFrequencyStep() { return calculatedAutoFrequencyStep; }
	public LongActuator getScaleDiv() { return scaleDiv; }
	public LongActuator getRefLevel() { return refLevel; }
	public LongActuator getRfInLoss() { return rfInLoss; }
	public ListActuator getAveraging() { return averaging; }
	public LongActuator getNumAverages() { return numAverages; }
	public ListActuator getSensitivity() { return sensitivity; }
	public ListActuator getRangeHold() { return rangeHold; }
	public ListActuator getAutoResBandWidth() { return autoResBandWidth; }
	public FrequencyActuator getResBandWidth() { return resBandWidth; }
	public ListActuator getSpectrogramEnabled() { return spectrogramEnabled; }
	public ListActuator getSpectrogramPalette() { return spectrogramPalette; }
	public LongActuator getSpectrogramCaptureInterval() { return spectrogramCaptureInterval; }
	public LongActuator getSpectrogramFrameSkip() { return spectrogramFrameSkip; }

	/**
	 * Start (side -1) or stop (side 1) frequency, computed from center and span rather than
	 * stored. Setting it moves this edge and keeps the other edge where it is; sending it sends
	 * the center frequency and span, the only two the device is told.
	 */
	private class EdgeFrequencyActuator extends FrequencyActuator
	{
		private final int side;

		EdgeFrequencyActuator(String propertyName, String label, int side)
		{
			super(TOPIC_SPECTRUM, propertyName, label);
			this.side = side;
		}

		public long longValue()
		{
			// Half the span is rounded down first; center 1000000000 and span 1500000 give start
			// 999250000 and stop 1000750000.
			return centerFrequency.longValue() + side * (span.longValue() / 2);
		}

		public int intValue()
		{
			return (int) longValue();
		}

		public void setValue(long value)
		{
			// The opposite edge is worked out before span or center changes, since either setter
			// moves it.
			long otherEdge = centerFrequency.longValue() - side * (span.longValue() / 2);
			// abs keeps the span positive when this edge is moved past the other; stop 1000750000
			// with start set to 1001000000 gives span 250000 and center 1000875000.
			span.setValue(Math.abs(value - otherEdge));
			// Span is set before center, so listeners fired by the span change see the new span
			// with the old center.
			centerFrequency.setValue((value + otherEdge) / 2);
		}

		public void send()
		{
			// Only center and span exist on the device; the edge itself is never sent.
			centerFrequency.send();
			span.send();
		}
	}
}
