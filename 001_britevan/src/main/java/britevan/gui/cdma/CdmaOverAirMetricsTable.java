/*
 * Adapts the CDMA metrics table to over-air measurements. The grid has three rows of six, adding
 * pilot Ec/Io, amplifier capacity and utilization figures to the inherited metrics. A separate
 * frequency source outside the grid is recomputed on each setMeasurement and placed first in the
 * tab-delimited output. Every value turns gray when multipath power is not below its limit or
 * pilot dominance is not above its limit. The amplifier capacity sources stay empty unless the
 * system setting enables their display.
 */
package britevan.gui.cdma;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.Measurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.Text;

public class CdmaOverAirMetricsTable extends CdmaMetricsTable {
	ValueSource frequency;

	public CdmaOverAirMetricsTable() {
		// Built once, here, independent of createValueSources, so it survives any rebuild of the
		// grid.
		frequency = createFreqValueSource(new FrequencyStrategy(), Text.Freq);
	}

	protected ValueSource[][] createValueSources() {
		FixedPointNumberFieldStrategy percentStrategy = new FixedPointNumberFieldStrategy(1, " %");
		NumberFieldStrategy dbStrategy = new DecibelStrategy(1);
		NumberFieldStrategy signedDbStrategy = new DecibelStrategy(1, true);

		MaybeBlankValueSource currentPercentAmpCap = new MaybeBlankValueSource(percentStrategy, Text.Amp_Cap) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getCurrentPercentAmplifierCapacity();
			}
		};

		MaybeBlankValueSource peakPercentAmpCap = new MaybeBlankValueSource( percentStrategy, Text.Pk_Amp_Cap) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getPeakPercentAmplifierCapacity();
			}
		};

		MaybeBlankValueSource averagePercentAmpCap = new MaybeBlankValueSource(percentStrategy, Text.Avg_Amp_Cap) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getAveragePercentAmplifierCapacity();
			}
		};

		CdmaMetricsTable.GrayableValueSource currentPercentUtilization = new CdmaMetricsTable.GrayableValueSource(Text.Utilization, percentStrategy, true) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getCurrentPercentUtilization();
			}
		};

		CdmaMetricsTable.GrayableValueSource peakPercentUtilization = new CdmaMetricsTable.GrayableValueSource(Text.Pk_Util, percentStrategy, true) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getPeakPercentUtilization();
			}
		};

		CdmaMetricsTable.GrayableValueSource averagePercentUtilization = new CdmaMetricsTable.GrayableValueSource(Text.Avg_Util, percentStrategy, true) {
			public long getRawValue() {
				return getCdmaOaMeasurement().getAveragePercentUtilization();
			}
		};

		CdmaMetricsTable.GrayableValueSource pilotEcIo = new CdmaMetricsTable.GrayableValueSource(Text.Pilot_Ec_slash_Io, dbStrategy, true) {
			public long getRawValue() {
				// Difference of the two raw power values; e.g. a raw pilot power of -70 and a raw
				// channel power of -62 give -8.
				return getCdmaOaMeasurement().getPilotPower() - getCdmaOaMeasurement().getChannelPower();
			}
		};

		// The inherited factories are reused here with fresh strategy instances where needed.
		ValueSource[] firstRow = new ValueSource[] {
				createFreqErrorValueSource(new FrequencyStrategy()),
				createPnOffsetValueSource(new NumberFieldStrategy()),
				createPilotDelayValueSource(),
				createRhoValueSource(),
				createCarrierFeedthruValueSource(new FixedPointNumberFieldStrategy(1, "dBc")),
				createNoiseFloorValueSource(dbStrategy) };

		ValueSource[] secondRow = new ValueSource[] {
				createChanPowerValueSource(signedDbStrategy),
				createPilotPowerValueSource(signedDbStrategy), pilotEcIo,
				createDiffPagePowerValueSource(dbStrategy),
				createDiffSyncPowerValueSource(dbStrategy),
				createDiffQuickPagePower(dbStrategy) };
		ValueSource[] thirdRow = new ValueSource[] {
				currentPercentAmpCap, peakPercentAmpCap,
				averagePercentAmpCap, currentPercentUtilization,
				peakPercentUtilization, averagePercentUtilization, };

		return new ValueSource[][] { firstRow, secondRow, thirdRow };
	}

	public void setMeasurement(Measurement measurement) {
		// The superclass updates the measurement first, so the frequency source reads the new
		// measurement and its validity.
		super.setMeasurement(measurement);
		frequency.compute(isMeasurementValid());
	}

	public TabDelimitable[] getTabDelimitables() {
		TabDelimitable[] inherited = super.getTabDelimitables();
		// Prepends frequency to the inherited entries; 18 inherited entries, for example, give 19,
		// with frequency at index 0.
		TabDelimitable[] delimitables = new TabDelimitable[inherited.length + 1];
		delimitables[0] = frequency;
		System.arraycopy(inherited, 0, delimitables, 1, inherited.length);
		return delimitables;
	}

	private CdmaOverAirMeasurement getCdmaOaMeasurement() {
		return (CdmaOverAirMeasurement) getMeasurement();
	}

	protected boolean shouldGrayOutValues() {
		// Grays the values if either limit check fails.
		return !getCdmaOaMeasurement().isMultipathPowerBelowLimit() || !getCdmaOaMeasurement().isPilotDominanceAboveLimit();
	}

	// Shows empty results unless amplifier capacity display is enabled
	private abstract class MaybeBlankValueSource extends GrayableValueSource {

		public MaybeBlankValueSource(NumberFieldStrategy strategy, String label) {
			super(label,strategy,true);
		}

		/**
		 * The setting is checked on every compute, so switching amplifier capacity display on or
		 * off takes effect at the next computation.
		 */
		public void compute(boolean measurementValid) {
			if (SystemMeasurementSettings.displayAmpCap()) {
				super.compute(measurementValid);
			} else {
				setResultsEmpty();
			}
		}
	}
}
