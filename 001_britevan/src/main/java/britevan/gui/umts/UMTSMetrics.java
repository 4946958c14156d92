/*
 * Supplies the UMTS readout: a three-by-five grid of labeled values, each taken from a numbered
 * measurement reading and formatted by its own strategy, plus the rule for whether the measurement
 * counts as valid.
 */
package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.util.Text;

class UMTSMetrics extends BasicMeasurementMetrics {

	/**
	 * The last constructor argument is the reading index; only the frequency and channel power
	 * entries call setIgnoreValidFlag(true).
	 */
	protected ValueSource[][] createValueSources() {
		
		return new ValueSource[][] {
		
			{ new ReadingValueSource(Text.Freq, new FrequencyStrategy(), true, 19).setIgnoreValidFlag(true),
			  new ReadingValueSource(Text.Freq_Error, FrequencyStrategy.createWithMaxDecimalPlaces(3), true, 1),
			  new ReadingValueSource(Text.Scramble_Code, new NumberFieldStrategy(), true, 0),
			  new ReadingValueSource(Text.Noise_Floor, new DecibelStrategy(1), true, 7),
			  new ReadingValueSource(Text.Threshold, new DecibelStrategy(1), true, 14)
			},
			{ 
			  new ReadingValueSource(Text.EVM, new FixedPointNumberFieldStrategy(1, "%"), true, 4),
			  new ReadingValueSource(Text.PCDE, new DecibelStrategy(1), true, 5),
			  new ReadingValueSource(Text.Carr_Feedthru, new FixedPointNumberFieldStrategy(1, "dBc"), true, 6),
			  new ReadingValueSource(Text.Chan_Pwr, new DecibelStrategy(1, true), true, 2).setIgnoreValidFlag(true),
			  new ReadingValueSource(Text.CPICH, new DecibelStrategy(1, true), true, 8),
			},
			{
			  new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.P_CCPCH, new DecibelStrategy(1), true, 12),
			  new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.S_CCPCH, new DecibelStrategy(1), true, 13),
			  new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.PICH, new DecibelStrategy(1), true, 9),
			  new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.P_SCH, new DecibelStrategy(1), true, 10),
			  new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.S_SCH, new DecibelStrategy(1), true, 11),
			},
		};
	}

	/**
	 * Validity rests solely on reading 3 being non-zero.
	 */
	protected boolean isMeasurementValid() {
		return this.getMeasurement().getIntegerReadingValue(3) != 0;
	}

}
