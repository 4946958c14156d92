/*
 * Builds the adjacent-channel-power readout as a three-row grid of value sources: the low-side
 * adjacent channels, then the main channel's power and frequency error, then the high-side
 * adjacent channels. Each source reads an integer reading from the current measurement and formats
 * it with a number strategy. When both the measurement and the value are valid, it colours the
 * value and appends a pass/fail string using a Limits object built from the ACP settings. The
 * constructor gives every metrics table one bold font.
 */
package britevan.gui.acp;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MetricsTable;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.DbmUnitsFactory;
import britevan.measurement.ListActuator;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;

class ACPMetrics extends BasicMeasurementMetrics {
    public ACPMetrics() {
        Font f = new Font("SansSerif", Font.BOLD, 12);

        // Applies the same bold 12-point SansSerif font to each table the base class returns.
        MetricsTable[] tbls = getMetricsTables();
        for (int i = 0; i < tbls.length; i++)
            tbls[i].setMetricsFont(f);
    }

    /**
     * Rows are returned in display order: low side, centre channel, high side. In the two adjacent
     * rows, column i reads array element i, so the "ACP 2 Low" and "ACP 2 High" entries share
     * acp2Limits.
     */
    protected ValueSource [] [] createValueSources() {
        NumberFieldStrategy dbcStrategy = new FixedPointNumberFieldStrategy(1, "dBc");
        NumberFieldStrategy dbmStrategy = new DecibelStrategy(1, true);
        NumberFieldStrategy wattStrategy = DbmUnitsFactory.getDBToWattStrategy();

        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        ListActuator powerLimitsToggle = settings.getPowerLimitsToggle();

        Limits centerChanLimits = new Limits(this, powerLimitsToggle, settings.getCenterChanLowLimit(), settings.getCenterChanHighLimit());
        // Adjacent channels pass null as the low bound, so only a high limit from the settings is
        // supplied for them.
        Limits acp1Limits = new Limits(this, powerLimitsToggle, null, settings.getAdjChan1HighLimit());
        Limits acp2Limits = new Limits(this, powerLimitsToggle, null, settings.getAdjChan2HighLimit());
        Limits acp3Limits = new Limits(this, powerLimitsToggle, null, settings.getAdjChan3HighLimit());

        NumberFieldStrategy hzStrategy = FrequencyStrategy.createMillihertzFrequencyStrategy();

        ListActuator freqLimitsToggle = settings.getFrequencyLimitsToggle();

        // The frequency-error reading is formatted in millihertz, and its limits get a multiplier
        // of 1000, the factor between hertz and millihertz.
        Limits primaryFrequencyErrorLimits = new Limits(this, freqLimitsToggle, settings.getFrequencyLowLimit(), settings.getFrequencyHighLimit());
        primaryFrequencyErrorLimits.setLimitMultiplier(1000);

        // The two centre-channel power sources both read PRIMARY_CHANNEL_POWER with the same
        // limits. One formats it in dBm and the other converts it to watts.
        return new ValueSource [] [] {
            {
                new LimitedArrayReadingValueSource(Text.ACP_1_Low, dbcStrategy, ACPMeasurement.LOW_ADJACENT_CHANNEL_POWERS, 0, acp1Limits),
                new LimitedArrayReadingValueSource(Text.ACP_2_Low, dbcStrategy, ACPMeasurement.LOW_ADJACENT_CHANNEL_POWERS, 1, acp2Limits),
                new LimitedArrayReadingValueSource(Text.ACP_3_Low, dbcStrategy, ACPMeasurement.LOW_ADJACENT_CHANNEL_POWERS, 2, acp3Limits),
            },
            {
                new PeakOrAverageChannelPowerValueSource(dbmStrategy, false, ACPMeasurement.PRIMARY_CHANNEL_POWER, centerChanLimits),
                new PeakOrAverageChannelPowerValueSource(wattStrategy, false, ACPMeasurement.PRIMARY_CHANNEL_POWER, centerChanLimits),
                new LimitedReadingValueSource(Text.Freq_Error, hzStrategy, false, ACPMeasurement.PRIMARY_CHANNEL_FREQUENCY_ERROR, primaryFrequencyErrorLimits),
            },
            {
                new LimitedArrayReadingValueSource(Text.ACP_1_High, dbcStrategy, ACPMeasurement.HIGH_ADJACENT_CHANNEL_POWERS, 0, acp1Limits),
                new LimitedArrayReadingValueSource(Text.ACP_2_High, dbcStrategy, ACPMeasurement.HIGH_ADJACENT_CHANNEL_POWERS, 1, acp2Limits),
                new LimitedArrayReadingValueSource(Text.ACP_3_High, dbcStrategy, ACPMeasurement.HIGH_ADJACENT_CHANNEL_POWERS, 2, acp3Limits),
            }
        };
    }

    /**
     * The horizontal bar margins used by the base class for this layout.
     */
    protected int getBarLeftMargin() {
      return 3;
    }

    protected int getBarRightMargin() {
      return 2;
    }

    /**
     * Passes a null label to the base class, because getLabel below computes the label from the
     * measurement each time it is called.
     */
    private class PeakOrAverageChannelPowerValueSource extends ReadingValueSource {
        private Limits limits;
        public PeakOrAverageChannelPowerValueSource(NumberFieldStrategy strategy, boolean signed, int id, Limits limits) {
            super(null, strategy, signed, id);
            this.limits = limits;
        }

        public String getLabel() {
            // A nonzero PEAK_POWER_MODE reading selects the peak label; zero selects the average
            // label.
            int mode = ACPMetrics.this.getMeasurement().getIntegerReadingValue(ACPMeasurement.PEAK_POWER_MODE);
            return (mode != 0) ? Text.Pk_Ch_Pwr : Text.Avg_Ch_Pwr;
        }

        public Color getValueColor() {
            // Limit colouring is applied only to a valid reading in a valid measurement; otherwise
            // the base colour is kept.
            return (isMeasurementValid() && isValueValid()) ? limits.getValueColor(getRawValue()) : super.getValueColor();
        }

        public Color getInvalidColor() {
            return Limits.gray;
        }

        /**
         * For a valid value, produces "label in units", a tab, the value, a tab, the units, and
         * then the pass/fail text. Otherwise it falls back to the base row.
         */
        public String toTabDelimitedString() {
	    if (isMeasurementValid() && isValueValid()) {
		StringBuffer buf = new StringBuffer(64);

		buf.append(getLabel());
		buf.append(" in ");
		buf.append(getFormattedUnits());
		buf.append('\t');
		buf.append(getFormattedValue());
		buf.append('\t');

		buf.append(getFormattedUnits());

		buf.append(limits.getPassFailString(getRawValue()));

		return buf.toString();
	    } else {
		return super.toTabDelimitedString();
	    }
	}
    }

    /**
     * Adds limit colouring and pass/fail export to one element of an array reading.
     */
    private class LimitedArrayReadingValueSource extends ArrayReadingValueSource {
        private Limits limits;
        public LimitedArrayReadingValueSource(String label, NumberFieldStrategy strategy, int id, int index, Limits limits) {
            super(label, strategy, id, index);
            this.limits = limits;
        }

        public Color getValueColor() {
            return (isMeasurementValid() && isValueValid()) ? limits.getValueColor(getRawValue()) : super.getValueColor();
        }

        public Color getInvalidColor() {
            return Limits.gray;
        }

        /**
         * A valid value gets its pass/fail text appended to the base row; an invalid one exports
         * the base row unchanged.
         */
        public String toTabDelimitedString() {
	    if (isMeasurementValid() && isValueValid()) {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toTabDelimitedString());
		buf.append(limits.getPassFailString(getRawValue()));
		return buf.toString();
	    } else {
		return super.toTabDelimitedString();
	    }
	}
    }

    public class LimitedReadingValueSource extends ReadingValueSource {
        private Limits limits;

        public LimitedReadingValueSource(String label, NumberFieldStrategy strategy, boolean signed, int id, Limits limits) {
            super(label, strategy, signed, id);
            this.limits = limits;
        }

        public Color getValueColor() {
            return (isMeasurementValid() && isValueValid()) ? limits.getValueColor(getRawValue()) : super.getValueColor();
        }

        public Color getInvalidColor() {
            return Limits.gray;
        }

        /**
         * Unlike the other sources, an invalid value exports an empty string instead of the base
         * row.
         */
        public String toTabDelimitedString() {
	    if (isMeasurementValid() && isValueValid()) {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toTabDelimitedString());
		buf.append(limits.getPassFailString(getRawValue()));
		return buf.toString();
	    } else {
		return "";
	    }
	}

        /**
         * A frequency-error setting of 0 makes the value invalid regardless of the reading. The
         * overrides below then blank the label, units and value, and the colour and export
         * branches treat it as invalid.
         */
        public boolean isValueValid() {
            if(ACPMeasurementSettings.instance().getFrequencyError().intValue() == 0) {
                return false;
            }
            return super.isValueValid();
        }

        protected String getFormattedUnits() {
            return (isValueValid()) ? super.getFormattedUnits() : "";
        }

        protected String getFormattedValue() {
            return (isValueValid()) ? super.getFormattedValue() : "";
        }

        public String getLabel() {
            return isValueValid() ? super.getLabel() : "";
        }
    }

    /**
     * Reads one fixed element of an integer array reading, always unsigned.
     */
    private class ArrayReadingValueSource extends ValueSource {
        private final int arrayReadingId;
        private final int arrayIndex;

        public ArrayReadingValueSource(String label, NumberFieldStrategy strategy, int arrayReadingId, int arrayIndex) {
            super(label, strategy, false);
            this.arrayReadingId = arrayReadingId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Reads from the current measurement on every call, so the displayed value follows the
         * latest measurement.
         */
        protected long getRawValue() {
            return ACPMetrics.this.getMeasurement().getIntegerArrayReadingValue(arrayReadingId, arrayIndex);
        }
    }
}
