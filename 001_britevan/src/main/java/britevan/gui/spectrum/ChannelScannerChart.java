/*
 * Draws the channel scanner measurement as a bar chart with one bar per channel. Bar heights come
 * from the channel power trace scaled into the vertical range. Under each bar there are two rows
 * of frequency or channel labels, thinned out when they are too wide. Above each bar an optional
 * frequency-error or power value is drawn, depending on the display-value setting.
 */
package britevan.gui.spectrum;

import britevan.gui.FrequencyStrategy;
import britevan.gui.FrequencyToChannelStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.BarChart;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.util.Resources;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class ChannelScannerChart extends BarChart {

    private static final Resources res = Resources.getResources(ChannelScannerChart.class.getName());
    private static final Font YAXIS_FONT = res.getFont("yaxisFont");
    private static final Color YAXIS_COLOR = res.getColor("yaxisColor");
    private static final Color BAR_COLOR = res.getColor("barColor");
    private static final int TOP_OF_BAR_SPACE = 2;

    static final int GRID_DIVISIONS = 10; // also used by ChannelScannerAnalyzer

    private final NumberFieldStrategy frequencyFormatter = new FrequencyStrategy();
    private final NumberFieldStrategy frequencyErrorFormatter = FrequencyStrategy.createMillihertzFrequencyStrategy();
    private final NumberFieldStrategy channelFormatter = new FrequencyToChannelStrategy(Value.createValue("", 1), ChannelScannerScreen.BAND_SELECTOR);

    /**
     * createBarLabels fills this buffer while it builds labels, and drawTrace then refills it for
     * each bar, so the labels must be built before the drawing loop uses the buffer.
     */
    private final String[] result = new String[2]; // reused buffer for value/units label pairs

    protected void drawTrace(Graphics g, int xLeft, int yTop, int xSize, int ySize) {
        Font oldFont = g.getFont();
        ChannelScannerMeasurement measurement = (ChannelScannerMeasurement)getMeasurement();
        int numChannels = measurement.getNumChannels();
        int[] channelPowerTrace = measurement.getChannelPowerTrace();
        int[] channelFreqErrorTrace = measurement.getChannelFreqErrorTrace();
        int refLevel = getYTop();
        int dynRange = getYBottom() - refLevel;
        // A zero plot height or a zero range would make the bar scaling meaningless or divide by
        // zero, so nothing is drawn.
        if (ySize == 0 || dynRange == 0)
            return;

        g.setFont(YAXIS_FONT);
        FontMetrics fontMetrics = g.getFontMetrics();

        int unitBarWidth = getUnitBarWidth();
        int slotSpacing = getSlotSpacing();
        int dispValue = ChannelScannerMeasurementSettings.instance().getDispValue().intValue();
        Conversion conversion = ChannelScannerMeasurementSettings.instance().getRefLevel().getConversion();

        // Labels are built once per paint, before the loop, because the build reuses the shared
        // buffer.
        String[] barLabels = createBarLabels(measurement, unitBarWidth, numChannels, fontMetrics);
        int x = xLeft;
        for (int i = 0; i < numChannels; i++, x += unitBarWidth + slotSpacing) {
            int num = channelPowerTrace[i];
            // Bars are scaled against the range. For example, top 0, bottom -100, power -25 and a
            // height of 200 give barTop = -25*200/-100 = 50, so the bar fills the lower 150
            // pixels.
            int barTop = (num - refLevel) * ySize / dynRange;
            g.setColor(BAR_COLOR);
            g.fillRect(x, yTop + barTop, unitBarWidth, ySize - barTop);

            int labelY = yTop + ySize + 1;
            g.setColor(YAXIS_COLOR);

            // The label pair is copied back into the buffer for each bar because the value drawing
            // below overwrites it.
            result[0] = barLabels[2 * i];
            result[1] = barLabels[2 * i + 1];
            drawCenteredStrings(g, x, labelY, unitBarWidth, result);
            if (dispValue != ChannelScannerAnalyzer.DISPVALUE_OFF) {
                if (dispValue == ChannelScannerAnalyzer.DISPVALUE_FREQ) {
                    frequencyErrorFormatter.formatWithUnits(channelFreqErrorTrace[i], result);
		} else if (dispValue == ChannelScannerAnalyzer.DISPVALUE_PWR) {
                    UIHelper.split(conversion.toString(channelPowerTrace[i]), ' ', result);
                } else {
                    throw new RuntimeException("Unknown dispValue type: "+dispValue);
                }
                // The value text sits bottom-aligned two pixels above the bar top, and the plot's
                // top and bottom are passed along with it.
                drawCenteredStringsBottomJustified(g, x, yTop + barTop - TOP_OF_BAR_SPACE, unitBarWidth, result, yTop, yTop + ySize);
            }
        }
        g.setFont(oldFont);
    }

    private NumberFieldStrategy getFreqChanStrategy() {
        // A units setting of 0 labels the bars by frequency. Any other value labels them by
        // channel through the band's conversion.
        return ChannelScannerMeasurementSettings.instance().getFreqChanUnits().intValue() == 0
            ? frequencyFormatter
            : channelFormatter;
    }

    protected Font getXAxisFont() {
        return YAXIS_FONT;
    }

    protected int getXAxisRows() {
        return 2;
    }

    protected int getSlotCount() {
        return ((ChannelScannerMeasurement)getMeasurement()).getNumChannels();
    }

    protected int getSlotSpacing() {
        // The fixed total of 120 is shared among the slots. For example, 8 channels give a spacing
        // of 15.
        return 120/getSlotCount();
    }

    /**
     * Finds the smallest label step at which every labelled channel's value text fits. For a given
     * step, labels appear every step+1 channels and may span that many bar widths. For example,
     * bar width 30 and text 50 wide fail at step 0, and step 1 allows 60, so every other channel
     * is labelled. Channels that are skipped keep empty strings.
     */
    String[] createBarLabels(ChannelScannerMeasurement measurement, int width, int numChannels, FontMetrics fontMetrics) {
        NumberFieldStrategy strategy = getFreqChanStrategy();
        int stepSize = 0;
        String[] labels = new String[numChannels * 2];
        SEARCH_FOR_STEPSIZE:
            for (int w = width; stepSize < numChannels; ) {
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = "";
                }
                for (int i = 0; i < numChannels; i += stepSize + 1) {
                    strategy.formatWithUnits(measurement.getFrequencyForChannel(i), result);
                    labels[2 * i] = result[0];
                    labels[2 * i + 1] = result[1];
                    // When a label is too wide, the step and the allowed width grow by one bar and
                    // the pass restarts with cleared labels. If the step reaches the channel
                    // count, the labels from the last pass are kept.
                    if (fontMetrics.stringWidth(result[0]) > w) {
                        stepSize++;
                        w += width;
                        continue SEARCH_FOR_STEPSIZE;
                    }
                }
                break SEARCH_FOR_STEPSIZE;
            }
        return labels;
    }
}
