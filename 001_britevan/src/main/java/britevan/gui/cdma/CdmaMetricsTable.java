/*
 * Builds the table of metric value sources for a CDMA measurement display. createValueSources
 * makes one display strategy per kind of number, creates each metric through a protected factory,
 * and lays the metrics out as three rows of four. Each protected factory supplies the metric's
 * text label and forwards to a private factory. That private factory returns an anonymous
 * GrayableValueSource whose getRawValue reads one figure from the current CdmaMeasurement. Some of
 * these sources also rescale the raw value in cookValue or ignore measurement validity in compute.
 * The over-air subclass reuses the same factories and overrides shouldGrayOutValues to gray the
 * values.
 */
package britevan.gui.cdma;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;

public class CdmaMetricsTable extends BasicMeasurementMetrics {
	/**
	 * One strategy instance is shared by every source with the same format; dbStrategy, for
	 * example, serves four of them.
	 */
	protected ValueSource[][] createValueSources() {
		FrequencyStrategy frequencyStrategy = new FrequencyStrategy();
		NumberFieldStrategy signedDbStrategy = new DecibelStrategy(1, true);
		NumberFieldStrategy dbcStrategy = new FixedPointNumberFieldStrategy(1,"dBc");
		NumberFieldStrategy dbStrategy = new DecibelStrategy(1);
		NumberFieldStrategy integerStrategy = new NumberFieldStrategy();
		
		ValueSource freq				= createFreqValueSource(frequencyStrategy, Text.Freq);
		ValueSource chanPwr 			= createChanPowerValueSource(signedDbStrategy);
		ValueSource pilotPwr 			= createPilotPowerValueSource(signedDbStrategy);
		ValueSource freqError	 	= createFreqErrorValueSource(frequencyStrategy);
		ValueSource rho					= createRhoValueSource();
		ValueSource diffPagePower 		= createDiffPagePowerValueSource(dbStrategy);
		ValueSource pnOffset 			= createPnOffsetValueSource(integerStrategy);
		ValueSource carrierFeedThru = createCarrierFeedthruValueSource(dbcStrategy);
		ValueSource diffSyncPower 		= createDiffSyncPowerValueSource(dbStrategy);
		ValueSource pilotDelay 		= createPilotDelayValueSource();
		ValueSource noiseFloor 			= createNoiseFloorValueSource(dbStrategy);
		ValueSource diffQuickPage		= createDiffQuickPagePower(dbStrategy);
		
		// Row-major 3 x 4 grid: frequency and timing figures, then power and quality figures, then
		// pilot power and the three delta powers.
		ValueSource[][] metricTable = new ValueSource[][] {
				    new ValueSource[] { freq, freqError, pnOffset, pilotDelay },
		     new ValueSource[] { chanPwr, rho, carrierFeedThru, noiseFloor },
		            new ValueSource[] { pilotPwr, diffPagePower, diffSyncPower, diffQuickPage },
													};
		return metricTable;
	}
	
	/**
	 * This flag is what sources receive in compute, except the ones that override compute to pass
	 * true.
	 */
	protected boolean isMeasurementValid() {
		return ((CdmaMeasurement)getMeasurement()).isValidForMetricDisplay();
	}
	
	/**
	 * Casts the table's measurement, so a measurement of another type fails here with a
	 * ClassCastException.
	 */
	private CdmaMeasurement getCdmaMeasurement() {
		return (CdmaMeasurement) getMeasurement();
	}

	/**
	 * These one-argument protected factories bind each metric to its text label, so a subclass can
	 * build the same metric with its own strategy.
	 */
	protected ValueSource createDiffQuickPagePower(NumberFieldStrategy strategy) {
		return createDiffQuickPagePower(strategy, Text.DeltaSymbol_QPCH_Pk_Pwr);
	}

	protected ValueSource createDiffSyncPowerValueSource(NumberFieldStrategy strategy) {
		return createDiffSyncPowerValueSource(strategy, Text.DeltaSymbol_Sync_Pwr);
	}

	protected ValueSource createDiffPagePowerValueSource(NumberFieldStrategy strategy) {
		return createDiffPagePowerValueSource(strategy, Text.DeltaSymbol_Page_Pwr);
	}

	protected ValueSource createPilotPowerValueSource(NumberFieldStrategy strategy) {
		return createPilotPowerValueSource(strategy, Text.Pilot_Pwr);
	}

	protected ValueSource createChanPowerValueSource(NumberFieldStrategy strategy) {
		return createChanPowerValueSource(strategy, Text.Chan_Pwr);
	}

	protected ValueSource createNoiseFloorValueSource(NumberFieldStrategy strategy) {
		return createNoiseFloorValueSource(strategy, Text.Noise_Floor);
	}

	protected ValueSource createCarrierFeedthruValueSource(NumberFieldStrategy strategy) {
		return createCarrierFeedthruValueSource(strategy, Text.Carr_Feedthru);
	}

	protected ValueSource createRhoValueSource() {
		return createRhoValueSource(Text.Est_Rho);
	}

	protected ValueSource createPilotDelayValueSource() {
		return createPilotDelayValueSource(Text.Time_Offset);
	}

	protected ValueSource createPnOffsetValueSource(NumberFieldStrategy strategy) {
		return createPnOffsetValueSource(strategy, Text.PN_Offset);
	}

	protected ValueSource createFreqErrorValueSource(NumberFieldStrategy strategy) {
		return createFreqErrorValueSource(strategy, Text.Freq_Err);
	}

	/**
	 * Every private factory below returns a source that reads the measurement lazily, at each
	 * getRawValue call, not when the source is built.
	 */
	private ValueSource createDiffQuickPagePower(NumberFieldStrategy strategy, String label) {

		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getDiffQuickPagePower();
			}
		};
	}

	private ValueSource createNoiseFloorValueSource(NumberFieldStrategy strategy, String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getNoiseFloor();
			}
		};
	}

	/**
	 * Passes false for valuesAreRawPositiveInteger, as the frequency error source does, while
	 * every other source here passes true.
	 */
	private ValueSource createPilotDelayValueSource(String label) {
		return new GrayableValueSource(label, new FixedPointNumberFieldStrategy(2, "\u03bcs"), false) {
			public long getRawValue() {
				return getCdmaMeasurement().getPilotDelay();
			}

			// The cast to int keeps only the low 32 bits of the raw long before the
			// chips-to-nanoseconds conversion.
			protected long cookValue(long pilotDelay) {
				// For pilot delay, the System model says the metric has 2 places of
				// precision -- That being the case,
				// the value given to us as an integer needs to be fixed pointed by
				// that much.
				return UIHelper.chipsToNanoseconds((int) pilotDelay);
			}

			// Passes validity through unchanged, unlike the PN offset and channel power sources.
			public void compute(boolean measurementValid) {
				super.compute(measurementValid);
			}
		};
	}

	private ValueSource createDiffSyncPowerValueSource(NumberFieldStrategy strategy,String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getDiffSyncPower();
			}
		};
	}

	private ValueSource createCarrierFeedthruValueSource(NumberFieldStrategy strategy,String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getCarrierFeedthrough();
			}
		};
	}

	private ValueSource createPnOffsetValueSource(NumberFieldStrategy strategy,String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getPnOffset();
			}
			public void compute(boolean measurementValid) {
				// always computed, regardless of measurement validity
				super.compute(true);
			}

		};
	}

	private ValueSource createDiffPagePowerValueSource(NumberFieldStrategy strategy,String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getDiffPagePower();
			}
		};
	}

	private ValueSource createRhoValueSource(String label) {
		// Shows rho as a fixed-point value with three decimal places.
		return new GrayableValueSource(label, new FixedPointNumberFieldStrategy(3), true) {
			public long getRawValue() {
				return getCdmaMeasurement().getEstimatedRho();
			}
		};
	}

	// This metric is such the magical exception -- Give the 'raw' values in terms of Hz, but
	// even coarser than 1 Hz. So coarse that we don't even pay attention to the base scale of 
	// 10 that a raw value represents to describe the true value.  Instead, we rely on the knowledge
	// that the GUI wants 'roughly KHz', and thus cook the result and divide by 1000.
	private ValueSource createFreqErrorValueSource(NumberFieldStrategy strategy,String label) {
		return new GrayableValueSource(label, strategy, false) {
			protected long getRawValue() {
				return getCdmaMeasurement().getFreqError();
			}

			// Turn a Frequency Error into a small enough value to display
			protected long cookValue(long freqError) {
				// Integer division truncates toward zero: 1999 becomes 1, and -1999 becomes -1.
				return freqError / 1000;
			}
		};
	}

	private ValueSource createPilotPowerValueSource(NumberFieldStrategy strategy, String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getPilotPower();
			}
		};
	}

	private ValueSource createChanPowerValueSource(NumberFieldStrategy strategy, String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getChannelPower();
			}

			// Like PN offset, channel power is computed as if the measurement were always valid.
			public void compute(boolean measurementValid) {
				super.compute(true);
			}
		};
	}

	/**
	 * Protected so the over-air table can build its own separate frequency source.
	 */
	protected ValueSource createFreqValueSource(NumberFieldStrategy strategy, String label) {
		return new GrayableValueSource(label, strategy, true) {
			public long getRawValue() {
				return getCdmaMeasurement().getCenterFreq();
			}
		};
	}

	/**
	 * The base table never grays its values; the over-air table overrides this.
	 */
	protected boolean shouldGrayOutValues() {
		return false;
	}
	
	/**
	 * Inner, not static, so getValueColor asks the enclosing table at each call, and every source
	 * in one table shares the same gray-or-black decision.
	 */
	protected abstract class GrayableValueSource extends ValueSource {

		public GrayableValueSource(String shortName, NumberFieldStrategy strategy, boolean valuesAreRawPositiveInteger) {
			super(shortName, strategy, valuesAreRawPositiveInteger);
		}

		public Color getValueColor() {
			return shouldGrayOutValues() ? Color.gray : Color.black;
		}
	}
}
