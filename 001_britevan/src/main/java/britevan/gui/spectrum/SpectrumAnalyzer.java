/*
 * Builds a spectrum analyzer view. Two header rows of labels sit above a card panel that switches
 * between a line chart (with start, center and stop frequency labels under it) and a spectrogram
 * panel. The shared settings singleton drives the frequency labels and the x ranges of both charts
 * through value listeners, which the constructor registers and dispose removes. On each update,
 * updateChartMeasurements may add the current trace to the spectrogram history on a timed
 * interval. In spectrogram mode it paints only once every few frames before letting the base class
 * update the charts.
 */
package britevan.gui.spectrum;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.LineChart;
import britevan.gui.analyzer.SpectralChart;
import britevan.gui.analyzer.SpectralChartPanel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurement;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class SpectrumAnalyzer extends TraceAnalyzer {

    /**
     * Null until setMeasurement first runs; each replacement calls recycle on the previous
     * measurement before storing the new one.
     */
    private SpectrumMeasurement measurement;
    /**
     * Created in makeSpectrumAnalyzerCard, which the constructor runs before registering the
     * frequency listeners, because those listeners call setXStart, setXStop and repaint on it.
     */
    private TraceChart chart;
    private Component pane;

    /**
     * Both dB strategies are built with 1 and differ only in the boolean flag; the first is handed
     * out for normal Y values, the second for Y deltas.
     */
    private final NumberFieldStrategy decibelStrategy = new DecibelStrategy(1, true);
    private final NumberFieldStrategy deltaDecibelStrategy = new DecibelStrategy(1, false);

    /**
     * These card names are used both when adding the cards to cardPanel and in updateViewMode's
     * show call, so they must stay identical in both places.
     */
    private final String CARD_SPECTRUM = "spectrum";
    private final String CARD_SPECTROGRAM = "spectrogram";
    private CardLayout cardLayout;
    private Container cardPanel;

    private ELabel startFrequencyLabel;
    private ELabel centerFrequencyLabel;
    private ELabel stopFrequencyLabel;

    private SpectralChartPanel spectralChartPanel;
    private ELabel spectrogramTraceChartStartFreqLabel;
    private ELabel spectrogramTraceChartStopFreqLabel;
    /**
     * Wall-clock milliseconds of the last trace added to the spectrogram; it starts at 0, and any
     * value of 0 or less forces a capture on the next update.
     */
    private long lastSpectrogramTraceCapturedAt;
    /**
     * Counts the updates skipped in spectrogram mode since the last repaint; it is reset to 0
     * whenever a repaint happens.
     */
    private int spectrogramFrameCounter;

    /**
     * Shared height for the three bottom frequency labels; configureLabel pairs it with an 80
     * pixel width.
     */
    private static int textHeight = 15;

    /**
     * Writes the same formatted start frequency into both the spectrum label and the spectrogram
     * label, and moves the x start of both charts; only chart is repainted here.
     */
    private ValueListener startFrequencyValueListener = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            long newStartFrequency = vi.longValue();
            String freqStr = freqStrategy.format(newStartFrequency);
            startFrequencyLabel.setChunk(0, freqStr);
            spectrogramTraceChartStartFreqLabel.setChunk(0, freqStr);
            chart.setXStart(newStartFrequency);
            spectralChartPanel.setXStart(newStartFrequency);
            chart.repaint();
        }
    };

    /**
     * The center frequency appears only in the bottom label, prefixed with Text.Center, and does
     * not change any chart range.
     */
    private ValueListener centerFrequencyValueListener = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            centerFrequencyLabel.setChunk(0, Text.Center + " " + freqStrategy.format(vi.longValue()));
        }
    };

    private ValueListener stopFrequencyValueListener = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            long newStopFrequency = vi.longValue();
            String freqStr = freqStrategy.format(newStopFrequency);
            stopFrequencyLabel.setChunk(0, freqStr);
            spectrogramTraceChartStopFreqLabel.setChunk(0, freqStr);
            chart.setXStop(newStopFrequency);
            spectralChartPanel.setXStop(newStopFrequency);
            chart.repaint();
        }
    };

    /**
     * Switching the spectrogram flag swaps the visible card at once.
     */
    private ValueListener spectrogramEnabledListener = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            updateViewMode();
        }
    };

    private ValueListener spectrogramPaletteListener = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            updateSpectrogramPalette();
        }
    };

    /**
     * Order matters: the labels are created before the card and the SpectralChartPanel that take
     * them, and spectralChartPanel exists before the listeners are initialized, because the start
     * and stop listeners call into it immediately.
     */
    SpectrumAnalyzer() {
        SpectrumMeasurementSettings spectrumMeasurementSettings = SpectrumMeasurementSettings.instance();

        listenToActuator(spectrumMeasurementSettings.getRefLevel());
        listenToActuator(spectrumMeasurementSettings.getScaleDiv());

        startFrequencyLabel = new ELabel("", VALUE_COLOR, VALUE_FONT, 3, 0);
        centerFrequencyLabel = new ELabel("", VALUE_COLOR, VALUE_FONT, 2, 0);
        stopFrequencyLabel = new ELabel("", VALUE_COLOR, VALUE_FONT, 4, 0);

        Font font = new Font("SansSerif", Font.PLAIN, 9);
        spectrogramTraceChartStartFreqLabel = new ELabel("", VALUE_COLOR, font, 3, 0);
        spectrogramTraceChartStopFreqLabel = new ELabel("", VALUE_COLOR, font, 4, 0);

        setBackground(Color.black);

        Container contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        JComponent northPanel1stRow = makeTopPanel();
        JComponent northPanel2ndRow = makeSecondPanel();
        // GridLayout(0, 1) is a single column with as many rows as components, so the two header
        // rows stack at equal height.
        Container northPanel = new JPanel(new GridLayout(0, 1));
        northPanel.add(northPanel1stRow);
        northPanel.add(northPanel2ndRow);

        JPanel spectrumAnalyzerCard = makeSpectrumAnalyzerCard();
        // The spectrogram panel gets its own LineChart, separate from chart, plus the two
        // small-font start and stop labels created above.
        spectralChartPanel = new SpectralChartPanel(
                256,
                new LineChart(),
                spectrogramTraceChartStartFreqLabel,
                spectrogramTraceChartStopFreqLabel
                );
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        // A null background makes the card panel take its parent's background in Swing.
        cardPanel.setBackground(null);
        cardPanel.add(spectrumAnalyzerCard, CARD_SPECTRUM);
        cardPanel.add(spectralChartPanel, CARD_SPECTROGRAM);

        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(cardPanel, BorderLayout.CENTER);
        pane = new BorderWrapper(contentPanel, getChartBorder(), true);

        // Each listener is fired once right away, so the labels and x ranges show the current
        // settings before any change arrives.
        addValueListenerAndInitialize(spectrumMeasurementSettings.getStartFreq(), startFrequencyValueListener);
        addValueListenerAndInitialize(spectrumMeasurementSettings.getCenterFrequency(), centerFrequencyValueListener);
        addValueListenerAndInitialize(spectrumMeasurementSettings.getStopFreq(), stopFrequencyValueListener);

        updateChartVerticalRange();//call chart.setVerticalRange() and spectralChartPanel.setVerticalRange()

        // These two listeners are not fired on registration; the explicit calls below set the
        // initial palette and card instead.
        spectrumMeasurementSettings.getSpectrogramEnabled().addValueListener(spectrogramEnabledListener);
        spectrumMeasurementSettings.getSpectrogramPalette().addValueListener(spectrogramPaletteListener);
        updateSpectrogramPalette();
        updateViewMode();
    }

    /**
     * Removes the five listeners the constructor added to the settings singleton before the base
     * class cleans up. Without this, later setting changes would still reach this view's labels
     * and charts.
     */
    public void dispose() {
        SpectrumMeasurementSettings spectrumMeasurementSettings = SpectrumMeasurementSettings.instance();
        spectrumMeasurementSettings.getStartFreq().removeValueListener(startFrequencyValueListener);
        spectrumMeasurementSettings.getCenterFrequency().removeValueListener(centerFrequencyValueListener);
        spectrumMeasurementSettings.getStopFreq().removeValueListener(stopFrequencyValueListener);
        spectrumMeasurementSettings.getSpectrogramEnabled().removeValueListener(spectrogramEnabledListener);
        spectrumMeasurementSettings.getSpectrogramPalette().removeValueListener(spectrogramPaletteListener);
        super.dispose();
    }

    private JPanel makeSpectrumAnalyzerCard() {
        chart = new LineChart();
        // With a manual x range, the bounds come from the setXStart and setXStop calls in the
        // frequency listeners.
        chart.setManualXRange(true);

        AverageDynamicLabel averageDynamicLabel = new AverageDynamicLabel(0, 1);
        chart.addDLabel(averageDynamicLabel, 457, 20, Color.white);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        panel.add(chart, BorderLayout.CENTER);
        panel.add(createBottomPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Leaving spectrogram mode releases the spectral chart's image buffer. Traces are still added
     * to the spectrogram history in updateChartMeasurements while the spectrum card is shown.
     */
    private void updateViewMode() {
        String viewName;

        if (isSpectrogramMode()) {
            viewName = CARD_SPECTROGRAM;
        } else {
            viewName = CARD_SPECTRUM;
            spectralChartPanel.getSpectralChart().releaseImageBuffer();
        }

        cardLayout.show(cardPanel, viewName);
    }

    private void updateSpectrogramPalette() {
        SpectralChart.PaletteMaker[] allPalettes = SpectralChart.getAllPalettes();
        // The palette index is used directly as an array index, so a value outside getAllPalettes'
        // bounds throws ArrayIndexOutOfBoundsException.
        int paletteIndex = SpectrumMeasurementSettings.instance().getSpectrogramPalette().intValue();
        spectralChartPanel.getSpectralChart().setPalette(allPalettes[paletteIndex].createPalette());
    }

    /**
     * Returns false in spectrogram mode, so the base class does not repaint everything on each
     * measurement; updateChartMeasurements throttles painting instead.
     */
    protected boolean shouldMeasurementReceivedAutomaticallyPaintEverything() {
        return !isSpectrogramMode();
    }

    private boolean isSpectrogramMode() {
        return SpectrumMeasurementSettings.instance().getSpectrogramEnabled().booleanValue();
    }

    private void addValueListenerAndInitialize(
            FrequencyActuator frequencyActuator,
            ValueListener valueListener
            ) {
        frequencyActuator.addValueListener(valueListener);
        // The actuator itself is passed as the ValueInterface, so the listener reads the current
        // value just as it would on a real change.
        valueListener.valueChanged(frequencyActuator);
    }

    private JComponent createBottomPanel() {
        JPanel panel = new JPanel(new GridLayout(1, 0));
        // getBackground() is already black here, because the constructor sets it before building
        // this panel.
        panel.setBackground(getBackground());
        panel.add(configureLabel(startFrequencyLabel));
        panel.add(configureLabel(centerFrequencyLabel));
        panel.add(configureLabel(stopFrequencyLabel));
        return panel;
    }

    private ELabel configureLabel(ELabel label) {
        label.setPreferredSize(new Dimension(80, textHeight));
        return label;
    }

    protected JComponent makeTopPanel() {
        // Column sizes come first and row sizes second; the "c,r" strings in the add calls pick a
        // column and a row.
        float[][] sizes =
            {
                {80.0F, -1.0F},
                {-2.0F}
            };
        TableLayout tableLayout = new TableLayout(sizes);
        JPanel topPanel = new JPanel(tableLayout);

        topPanel.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return "Ref " + UIHelper.formatFixed(getRefLevel(), 1) + " dBm";
            }
        }
                ),"0,0"
                );
        // Shows the base class's current marker description, refreshed like the other dynamic
        // labels.
        topPanel.add(addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                return getCurrentMarkerDescription();
            }
        }
        ), "1,0");

        topPanel.setBackground(Color.black);

        return topPanel;
    }

    protected JComponent makeSecondPanel() {
        float[][] sizes =
            {
                {-1.0F, -1.0F, -1.0F},
                {-2.0F}
            };
        TableLayout tableLayout = new TableLayout(sizes);
        JPanel panel = new JPanel(tableLayout);

        panel.add(addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                SpectrumMeasurementSettings spMeasurementSettings =
                    SpectrumMeasurementSettings.instance();
                return UIHelper.formatFixed(spMeasurementSettings.getScaleDiv().intValue(), 0) + " dB/";
            }
        }), "0,0");
        panel.add(addLabel(new DynamicLabel(2, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                // Casts without checking, so a non-spectrum measurement reaching this label throws
                // ClassCastException.
                SpectrumMeasurement spectrumMeasurement = (SpectrumMeasurement) measurement;
                return "Res BW " + freqStrategy.format(spectrumMeasurement.getResolutionBandwidth());
            }
        }), "1,0");
        panel.add(addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                SpectrumMeasurement analyzerMeasurement = (SpectrumMeasurement) measurement;
                return Text.RF_IN_Loss + " " + UIHelper.formatFixed(analyzerMeasurement.getAttenuation(), 1) + " dB";
            }
        }), "2,0");

        panel.setBackground(Color.black);

        return panel;
    }

    /**
     * The range spans ten divisions below the reference level; for example, ref -10 with 10 dB per
     * division gives -10 down to -110. Both charts get the same range, so the spectrum and the
     * spectrogram share one scale.
     */
    public void updateChartVerticalRange() {
        SpectrumMeasurementSettings spMeasurementSettings =
            SpectrumMeasurementSettings.instance();
        int topEnd = getRefLevel();
        int bottomEnd = topEnd - (spMeasurementSettings.getScaleDiv().intValue() * 10);
        chart.setVerticalRange(topEnd, bottomEnd);
        spectralChartPanel.setVerticalRange(topEnd, bottomEnd);
    }

    final int getRefLevel() {
        SpectrumMeasurementSettings spMeasurementSettings =
            SpectrumMeasurementSettings.instance();

        return spMeasurementSettings.getRefLevel().intValue();
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    protected Component getPane() {
        return pane;
    }

    /**
     * The measurement must be a non-null SpectrumMeasurement: the cast and the getStartFrequency
     * call fail otherwise. The bottom and spectrogram labels are overwritten with the
     * measurement's own frequencies, not the settings values.
     */
    protected void setMeasurement(Measurement measurement) {
        if (this.measurement != null) {
            this.measurement.recycle();
        }
        this.measurement = (SpectrumMeasurement) measurement;
        String startFreqStr = freqStrategy.format(this.measurement.getStartFrequency());
        String stopFreqStr = freqStrategy.format(this.measurement.getStopFrequency());

        startFrequencyLabel.setChunk(0, startFreqStr);
        stopFrequencyLabel.setChunk(0, stopFreqStr);
        centerFrequencyLabel.setChunk(0, freqStrategy.format(this.measurement.getCenterFrequency()));
        spectrogramTraceChartStartFreqLabel.setChunk(0, startFreqStr);
        spectrogramTraceChartStopFreqLabel.setChunk(0, stopFreqStr);
    }

    /**
     * Mirrors the marker set onto the spectral chart so markers appear in the spectrogram too.
     */
    protected void doUpdateChartMarkers() {
        super.doUpdateChartMarkers();
        spectralChartPanel
                .getSpectralChart()
                .setMarkers(getMarkerButtonFactory().getMarkers());
    }

    /**
     * Capture example: an interval setting of 2 gives 2000 ms, so after a capture at 10000 ms the
     * next one happens at or after 12000 ms; an interval of 0 captures on every update. Frame-skip
     * example: with a skip factor of 2, the counter goes 0, 1, 2, and the repaint happens on the
     * third call, so one update in three paints; a factor of 0 paints every update.
     */
    protected void updateChartMeasurements() {
        boolean isPaintNecessary;
        SpectrumMeasurementSettings spectrumMeasurementSettings = SpectrumMeasurementSettings.instance();

        long captureIntervalMillis = spectrumMeasurementSettings.getSpectrogramCaptureInterval().longValue() * 1000L;
        long currentTimeMillis = System.currentTimeMillis();
        boolean isTimeToCapture = captureIntervalMillis == 0
                || lastSpectrogramTraceCapturedAt <= 0
                || currentTimeMillis >= lastSpectrogramTraceCapturedAt + captureIntervalMillis;

        if (isTimeToCapture) {
            // Needs measurement to be set already, because getTrace is called on it without a null
            // check.
            spectralChartPanel.addTrace(measurement.getTrace());
            lastSpectrogramTraceCapturedAt = currentTimeMillis;
        }

        if (isSpectrogramMode()) {
            int skippingFactor = spectrumMeasurementSettings.getSpectrogramFrameSkip().intValue();
            if (spectrogramFrameCounter >= skippingFactor) {
                isPaintNecessary = true;
                spectralChartPanel.getTraceChart().repaint();
                spectralChartPanel.getSpectralChart().repaint();
                spectrogramFrameCounter = 0;
            } else {
                isPaintNecessary = false;
                spectrogramFrameCounter++;
            }
        } else {
            isPaintNecessary = true;
        }

        if (isPaintNecessary) {
            // In spectrum mode this always runs; in spectrogram mode it runs only on the frames
            // that were repainted above.
            super.updateChartMeasurements();
        }

    }

    protected TraceChart getChart() {
        return chart;
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return null;
    }

    /**
     * Includes the spectrogram's trace chart, so base-class work over all charts also reaches it.
     */
    protected TraceChart[] getCharts() {
        return new TraceChart[] {chart, spectralChartPanel.getTraceChart()};
    }

    public TabDelimitable[] createReadingFields() {
        throw new RuntimeException("Method not implemented yet");
    }

    public NumberFieldStrategy getYAxisNormalStrategy() {
        return decibelStrategy;
    }

    public NumberFieldStrategy getYAxisDeltaStrategy() {
        return deltaDecibelStrategy;
    }

    /**
     * The same inherited frequency strategy formats every frequency label in this view.
     */
    public NumberFieldStrategy getXAxisStrategy() {
        return freqStrategy;
    }

    /**
     * Delegates to the panel, which owns the spectrogram history that updateChartMeasurements
     * fills.
     */
    public void clearSpectrogramHistory() {
        spectralChartPanel.clearSpectrogramHistory();
    }

}
