/*
 * Builds the CDMA trace analyzer view as a two-card Swing panel. One card holds the CDMA bar
 * chart, its y-axis labels and a metrics table, plus a Top N section in over-air mode; the other
 * holds a codogram spectral chart. The constructor builds both cards, then registers listeners on
 * the codogram-enabled and palette settings and applies each once so the view starts out matching
 * them. When updateChartMeasurements runs, the current measurement's per-channel levels are spread
 * across 128 slots and pushed to the codogram as one trace, and both vertical ranges are
 * refreshed. dispose removes the two listeners.
 */
package britevan.gui.cdma;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.SpectralChart;
import britevan.gui.analyzer.SpectralChartPanel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CdmaAnalyzer extends TraceAnalyzer {
	/**
	 * Shared formatters: dbmStrategy is used wherever the reference setting is absolute,
	 * dbStrategy0 and dbStrategy1 for relative values, and rfInStrategy for the RF IN loss label.
	 */
	static final DecibelStrategy dbmStrategy = new DecibelStrategy(1, true);
	static final DecibelStrategy dbStrategy0 = new DecibelStrategy(0, false);
	static final DecibelStrategy dbStrategy1 = new DecibelStrategy(1, false);
	static final DecibelStrategy rfInStrategy = new DecibelStrategy(1, false);

	private static final String ANALYZER_CARD = "analyzer";
	private static final String CODOGRAM_CARD = "codogram";


	private static final int yTop = 0;

	/**
	 * yBot sits 50000 units below yTop; the bottom axis label shows channel power plus yBot in
	 * absolute mode, or yBot alone in relative mode.
	 */
	private static final int yBot = yTop - 50000;

	/**
	 * Null until setMeasurement is first called; updateChartVerticalRange checks for that case.
	 */
	CdmaMeasurement measurement;

	private Container analyzerCard;

	private Container cardPanel;

	private CdmaChart chart;
	private CdmaTopNChart topNChart;
	private BasicMeasurementMetrics metrics;
	private SpectralChartPanel spectralChartPanel;
	/**
	 * Holds two charts, or three in over-air mode where the Top N chart is added; getCharts
	 * returns this array as built in the constructor.
	 */
	private TraceChart[] traceCharts;
	private boolean isOverAir;
	CommonCdmaMeasurementSettings measurementSettings;

	private CardLayout cardLayout;

	/**
	 * Switches the visible card to the codogram when the setting is true, otherwise back to the
	 * analyzer card.
	 */
	private final ValueListener codogramEnabledListener = new ValueListener() {
		public void valueChanged(ValueInterface value) {
			String cardName;
			if (value.booleanValue()) {
				cardName = CODOGRAM_CARD;
			} else {
				cardName = ANALYZER_CARD;
			}
			cardLayout.show(cardPanel, cardName);
		}
	};

	private ValueListener codogramPaletteListener = new ValueListener() {
		public void valueChanged(ValueInterface value) {
			updateCodogramPalette();
		}
	};

	/**
	 * Turns an x value into text such as "10, <type> sf 16": the value is mapped to a bar index,
	 * and the spreading factor is 128 divided by that bar's width, using integer division. For
	 * example, width 8 gives sf 16 and width 64 gives sf 2. Type codes 1 to 7 select a label, and
	 * any other code shows Unknown.
	 */
	private final NumberFieldStrategy channelStrategy = new NumberFieldStrategy() {
		public String format(long xValue) {
			int channelNum = (int) xValue;
			int index = getCdmaMeasurement().getIndexForXValue(channelNum);
			int sf = 128 / getCdmaMeasurement().getChannelWidths()[index];
			int type = getCdmaMeasurement().getChannelTypes()[index];
			StringBuffer sb = new StringBuffer(32);
			String channelTypeStr;
			switch (type) {
				case 1:
					channelTypeStr = Text.IS_dash_95_Traffic;
					break;
				case 2:
					channelTypeStr = Text.cdma2000_Traffic;
					break;
				case 3:
					channelTypeStr = Text.Pilot;
					break;
				case 4:
					channelTypeStr = Text.Page;
					break;
				case 5:
					channelTypeStr = Text.Sync;
					break;
				case 6:
					channelTypeStr = Text.QPage;
					break;
				case 7:
					channelTypeStr = Text.Noise;
					break;
				default:
					channelTypeStr = Text.Unknown;
			}
			sb.append(channelNum).append(", ").append(channelTypeStr);
			// the spreading factor is only shown for cdma2000 traffic channels
			if (type == 2) {
				sb.append(" sf ").append(sf);
			}
			return sb.toString();
		}
	};
	
	/**
	 * The order of steps matters. The chart panel creates chart, makeCodogramCard creates
	 * spectralChartPanel, and the Top N section creates topNChart. All of these must exist before
	 * traceCharts is filled and before the palette and range updates at the end dereference them.
	 */
	public CdmaAnalyzer(boolean isOverAirMeasurement, CommonCdmaMeasurementSettings complexMeas) {
		isOverAir = isOverAirMeasurement;
		measurementSettings = complexMeas;
		listenToActuator(measurementSettings.getReference());
		Container chartPanel;
		if (isOverAirMeasurement) {
			chartPanel = makeCdmaOverAirChartPanel();
		} else {
			chartPanel = makeCdmaAnalzyerChartPanel();
		}
		analyzerCard = new JPanel();
		analyzerCard.setBackground(MenuPanel.BG_COLOR);
		analyzerCard.setLayout(new BorderLayout(0, 4));
		analyzerCard.add(new BorderWrapper(chartPanel, getChartBorder(), true), BorderLayout.CENTER);
		analyzerCard.add(createBottomPanel(), BorderLayout.SOUTH);

		Container codogramPanel = makeCodogramCard();

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBackground(null); // transparent so that whole app shows thru
		cardPanel.add(analyzerCard, ANALYZER_CARD);
		cardPanel.add(codogramPanel, CODOGRAM_CARD);

		// The Top N section goes on the east side only in over-air mode, and it must be created
		// before the array below reads topNChart.
		if (isOverAirMeasurement) {
			analyzerCard.add(createTopNSection(), BorderLayout.EAST);
			traceCharts = new TraceChart[]{chart, spectralChartPanel.getTraceChart(), topNChart};
		} else {
			traceCharts = new TraceChart[]{chart, spectralChartPanel.getTraceChart()};
		}

		measurementSettings.getCodogramEnabled().addValueListener(codogramEnabledListener);
		// Called once by hand so the card shown at start matches the current setting, instead of
		// waiting for the value to change.
		codogramEnabledListener.valueChanged(measurementSettings.getCodogramEnabled());

		measurementSettings.getCodogramPalette().addValueListener(codogramPaletteListener);
		updateCodogramPalette();

		updateChartVerticalRange();
	}

	/**
	 * Removes the two listeners added in the constructor, so the settings objects stop calling
	 * back into this analyzer.
	 */
	public void dispose() {
		measurementSettings.getCodogramEnabled().removeValueListener(codogramEnabledListener);
		measurementSettings.getCodogramPalette().removeValueListener(codogramPaletteListener);
		super.dispose();
	}

	private Container makeCodogramCard() {
		// -1 fills the remaining space, -2 takes the preferred size
		JPanel topPanel = new JPanel(new TableLayout(new float[][]{{-1f}, {-2f, -2f}}));
		topPanel.add(createMarkerDescriptionLabel(), "0,0");
		topPanel.add(createRFInLossLabel(), "0,1");
		topPanel.setBackground(null);
		// The 128 here matches the 128-slot trace built in updateChartMeasurements. This CdmaChart
		// is a separate instance from the chart field.
		spectralChartPanel = new SpectralChartPanel(128, new CdmaChart(), null, null);
		spectralChartPanel.getSpectralChart().setXAxisLinearity(false);
		JPanel chartPanel = new JPanel(new BorderLayout());
		chartPanel.setBackground(Color.black);
		chartPanel.add(topPanel, BorderLayout.NORTH);
		chartPanel.add(spectralChartPanel, BorderLayout.CENTER);
		return chartPanel;
	}

	private Container makeCdmaAnalzyerChartPanel() {
		chart = new CdmaChart();
		DynamicLabel avgLabel = new TraceAnalyzer.AverageDynamicLabel(22, 23);
		chart.addDLabel(avgLabel, 392, 12, Color.white);

		// Column 0 takes the label width and column 1 fills the rest. Rows 0 and 1 hold the marker
		// and RF IN labels, and rows 2 to 5 share the remaining height. The last row is as tall as
		// the chart's bottom inset, so the chart spans rows 2 to 6 while the axis labels stop at
		// the plotted area.
		float[] xCols = {-2f, -1};
		float[] yRows = {-2f, -2f, -1, -1, -1, -1, chart.getInsets().bottom};
		Container chartPanel = new JPanel(new TableLayout(new float[][]{xCols, yRows}));

		ELabel refLabel = addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				// Top-of-axis value: the channel power in absolute mode, matching yTop of 0;
				// otherwise a relative 0.
				if (isAbsoluteReference()) {
					return dbmStrategy.format(((CdmaMeasurement) measurement).getChannelPower());
				} else {
					return dbStrategy0.format(0L);
				}
			}
		});

		refLabel.setPreferredSize(getWideWidthForYAxisLabel());

		ELabel threshLabel = addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				CdmaMeasurement m = (CdmaMeasurement)measurement;
				return dbStrategy1.format(m.getCdpTraceThreshold());
			}
		});

		// Bottom-of-axis value: for example, a channel power of -10000 in absolute mode formats
		// -60000, and in relative mode it formats yBot itself.
		ELabel bottomLabel = addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				if (isAbsoluteReference()) {
					return dbmStrategy.format(((CdmaMeasurement) measurement).getChannelPower() + yBot);
				} else {
					return dbStrategy0.format((long) yBot);
				}
			}
		});

		chartPanel.add(createMarkerDescriptionLabel(), "1,0");
		chartPanel.add(createRFInLossLabel(), "1,1");

		chartPanel.add(refLabel, "0,2");
		// The Threshold caption is pinned to the bottom of row 3 and its value to the top of row
		// 4, so the two sit together.
		chartPanel.add(new ELabel(Text.Threshold, VALUE_COLOR, VALUE_FONT, SwingConstants.RIGHT, SwingConstants.TOP), "0,3,f,b");
		chartPanel.add(threshLabel, "0,4,f,t");
		chartPanel.add(bottomLabel, "0,5,f,b");

		chartPanel.add(chart, "1,2,1,6");
		return chartPanel;
	}

	private Container makeCdmaOverAirChartPanel() {
		chart = new CdmaChart();
		chart.setDoingOverAir(true);

		DynamicLabel avgLabel = new TraceAnalyzer.AverageDynamicLabel(33, 34);
		chart.addDLabel(avgLabel, 388, 8, Color.white);
		// A fixed 75-wide label column. The chart spans both columns in row 2, beneath the
		// reference and scale labels.
		float[] xCols = {75f, -1};
		float[] yRows = {-2f, -2f, -1};
		Container chartPanel = new JPanel(new TableLayout(new float[][]{xCols, yRows}));

		ELabel refLabel = addLabel(new DynamicLabel(3, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				if (isAbsoluteReference()) {
					StringBuffer sb = new StringBuffer();
					// In over-air mode the reference value is prefixed with the Ref caption and
					// taken from the analyzer's own measurement field.
					sb.append(Text.Ref).append(" ").append(dbmStrategy.format(CdmaAnalyzer.this.measurement.getChannelPower()));
					return sb.toString();
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(Text.Ref).append(" ").append(dbStrategy0.format(0L));
					return sb.toString();
				}
			}
		});

		ELabel dbLabel = new ELabel("5 dB/", VALUE_COLOR, VALUE_FONT);

		chartPanel.add(refLabel, "0,0");
		chartPanel.add(dbLabel, "0,1");
		chartPanel.add(createMarkerDescriptionLabel(), "1,0");
		chartPanel.add(createRFInLossLabel(), "1,1");
		chartPanel.add(chart, "0,2,1,2");

		return chartPanel;
	}

	/**
	 * Shows whatever getCurrentMarkerDescription returns each time the label is formatted.
	 */
	private ELabel createMarkerDescriptionLabel() {
		// tells whether it's delta or a gated or whatever
		return addLabel(new DynamicLabel("marker", SwingConstants.RIGHT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				return getCurrentMarkerDescription();
			}
		});
	}

	private ELabel createRFInLossLabel() {
		return addLabel(new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement measurement) {
				// Reads the RF IN loss from the settings, not from the measurement, each time it
				// formats.
				return Text.RF_IN_Loss + " " + rfInStrategy.format(measurementSettings.getRfInLoss().longValue());
			}
		});
	}

	protected TraceChart[] getCharts() {
		return traceCharts;
	}

	/**
	 * Picks the metrics table that matches the mode. metrics must be set here before
	 * getMeasurementMetrics or createReadingFields is used.
	 */
	private Component createBottomPanel() {
		if (isOverAirMeasurement()) {
			metrics = new CdmaOverAirMetricsTable();
		} else {
			metrics = new CdmaMetricsTable();
		}
		return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
	}

	/**
	 * Two columns, 39 and 16 wide, with rows appended one at a time. row is pre-incremented before
	 * each insertRow, so each new row lands after the previous one. 5f rows are spacers, -2f rows
	 * take their preferred size, and the final -1f row lets the Top N chart fill what is left.
	 */
	private Container createTopNSection() {
		final Resources res = Resources.getResources("britevan.gui.cdma.topn");
		TableLayout layout = new TableLayout(new float[][]{{39f, 16f}, {}});
		Container topNTable = new JPanel(layout);

		int row = -1;
		layout.insertRow(++row, 5f);
		// add pilot label
		layout.insertRow(++row, -2f);
		topNTable.add(new ELabel(Text.Pilot, res.getColor("label.color"), res.getFont("label.font"), 2, 2), TableLayoutConstraints.newSpan(0, row, 1, row));
		// now add dominance label
		layout.insertRow(++row, -2f);
		topNTable.add(new ELabel(Text.Dominance, res.getColor("label.color"), res.getFont("label.font"), 2, 2), TableLayoutConstraints.newSpan(0, row, 1, row));
		// now add reading
		layout.insertRow(++row, -2f);
		topNTable.add(addLabel(new DynamicLabel(4, res.getColor("label.color"), res.getFont("value.font")) {
			protected String formatValue(Measurement measurement) {
				// The value colour is reset on every format call, to the pass colour when
				// dominance is above the limit and to the fail colour otherwise.
				boolean acceptable = ((CdmaOverAirMeasurement)measurement).isPilotDominanceAboveLimit();
				if (acceptable) {
					setAttributes(res.getColor("value.color.pass"), res.getFont("value.font"));
				} else {
					setAttributes(res.getColor("value.color.fail"), res.getFont("value.font"));
				}
				int value = ((CdmaOverAirMeasurement)measurement).getPilotDominance();
				// A dominance of -1 is shown as "< 0" rather than formatted as a number.
				if (value == -1) {
					return "< 0";
				}
				// Only element 0 of formatWithUnits's result is shown; the unit comes from the
				// separate label in column 1.
				return new DecibelStrategy(1, false).formatWithUnits(((CdmaOverAirMeasurement) measurement).getPilotDominance(), new String[2])[0];
			}
		}), TableLayoutConstraints.newCell(0, row));
		topNTable.add(addLabel(new DynamicLabel(3, res.getColor("label.color"), res.getFont("value.font")) {
			protected String formatValue(Measurement measurement) {
				return " " + dbStrategy0.getUnitString();
			}
		}), TableLayoutConstraints.newCell(1, row));
		// finished with dominance

		layout.insertRow(++row, 5f); // give a little skip

		// add multipath label
		layout.insertRow(++row, -2f);
		topNTable.add(new ELabel(Text.Multipath, res.getColor("label.color"), res.getFont("label.font"), 2, 2), TableLayoutConstraints.newSpan(0, row, 1, row));
		// add power label
		layout.insertRow(++row, -2f);
		topNTable.add(new ELabel(Text.Power, res.getColor("label.color"), res.getFont("label.font"), 2, 2), TableLayoutConstraints.newSpan(0, row, 1, row));
		// now add reading
		layout.insertRow(++row, -2f);
		topNTable.add(addLabel(new DynamicLabel(4, res.getColor("label.color"), res.getFont("value.font")) {
			protected String formatValue(Measurement measurement) {
				boolean acceptable = ((CdmaOverAirMeasurement)measurement).isMultipathPowerBelowLimit();
				if (acceptable) {
					setAttributes(res.getColor("value.color.pass"), res.getFont("value.font"));
				} else {
					setAttributes(res.getColor("value.color.fail"), res.getFont("value.font"));
				}
				return new DecibelStrategy(2, false).formatWithUnits(((CdmaOverAirMeasurement) measurement).getMultipathPower(), new String[2])[0];
			}
		}), TableLayoutConstraints.newCell(0, row));
		topNTable.add(addLabel(new DynamicLabel(3, res.getColor("label.color"), res.getFont("value.font")) {
			protected String formatValue(Measurement measurement) {
				return " " + dbStrategy0.getUnitString();
			}
		}), TableLayoutConstraints.newCell(1, row));
		// finished with multipath

		layout.insertRow(++row, 5f); // give a little skip
		layout.insertRow(++row, -1f);

		topNChart = new CdmaTopNChart();

		// The Top N chart gets its own fixed range, independent of yTop and yBot.
		topNChart.setVerticalRange(10000, 0);
		topNTable.add(topNChart, TableLayoutConstraints.newSpan(0, row, 1, row));
		return new BorderWrapper(topNTable, Resources.getResources("britevan.gui.cdma.topn").getBorderConfig("border"), true);
	}

	final boolean isAbsoluteReference() {
		// A reference value of 1 means absolute mode; any other value is treated as relative.
		return measurementSettings.getReference().intValue() == 1;
	}

	/**
	 * Updates the vertical ranges of the chart and the codogram; with an
	 * absolute reference the codogram legend is offset by the channel power.
	 */
	public void updateChartVerticalRange() {
		chart.setVerticalRange(yTop, yBot);
		// Both operands have no side effects, so the non-short-circuit & gives the same result as
		// &&. Before the first measurement, or in relative mode, the legend falls back to an
		// offset of 0 with dB formatting.
		if (isAbsoluteReference() & (measurement != null)) {
			spectralChartPanel.setVerticalLegendOffset(measurement.getChannelPower(), dbmStrategy);
		} else {
			spectralChartPanel.setVerticalLegendOffset(0, dbStrategy1);
		}
		// Same 50000-unit span as the bar chart's yTop to yBot.
		spectralChartPanel.setVerticalRange(0, -50000);
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	/**
	 * The previous measurement is recycled before being replaced. Any measurement that is not a
	 * CdmaMeasurement fails the cast with a ClassCastException.
	 */
	protected void setMeasurement(Measurement m) {
		if (measurement != null) {
			measurement.recycle();
		}
		measurement = (CdmaMeasurement) m;
	}

	/**
	 * Expects measurement to be non-null. Each bar fills as many slots as its width with its
	 * level. For example, widths {64,32,32} fill slots 0-63, 64-95 and 96-127. With widths
	 * {64,96}, the second bar would end at 160, so the loop stops and slots 64-127 stay 0.
	 */
	protected void updateChartMeasurements() {
		super.updateChartMeasurements();
		int[] tmp = new int[128];
		int numBars = measurement.getNumBars();
		int x = 0;
		for (int i = 0; i < numBars && x < tmp.length; i++) {
			int len = measurement.getChannelWidths()[i];
			int y = measurement.getChannelLevels()[i];
			int limit = x + len;
			if (limit > tmp.length) {
				break;
			}
			while (x < limit)
				tmp[x++] = y;
		}
		// The trace is pushed before the range update, so the legend offset uses this same
		// measurement's channel power.
		spectralChartPanel.addTrace(tmp);
		updateChartVerticalRange();
	}

	protected void doUpdateChartMarkers() {
		super.doUpdateChartMarkers();

		// Gives the codogram the same markers as the bar chart.
		spectralChartPanel.getSpectralChart().setMarkers(getMarkerButtonFactory().getMarkers());
	}

	private void updateCodogramPalette() {
		// The palette setting is used directly as an index into getAllPalettes, and a fresh
		// palette is created on each change.
		SpectralChart.PaletteMaker[] coders = SpectralChart.getAllPalettes();
		int index = measurementSettings.getCodogramPalette().intValue();
		spectralChartPanel.getSpectralChart().setPalette(coders[index].createPalette());
	}

	/**
	 * Returns the whole switchable card panel, whereas getMainPane returns only the analyzer card.
	 */
	protected Component getPane() {
		return cardPanel;
	}

	protected TraceChart getChart() {
		return chart;
	}

	protected Color getDataBackgroundColor() {
		return MenuPanel.BG_COLOR;
	}

	public MeasurementMetrics getMeasurementMetrics() {
		return metrics;
	}

	Container getMainPane() {
		return analyzerCard;
	}

	public boolean isOverAirMeasurement() {
		return isOverAir;
	}

	public TabDelimitable[] createReadingFields() {
		return metrics.getTabDelimitables();
	}

	/**
	 * Normal y readings follow the reference mode, while delta readings are always relative dB.
	 */
	public NumberFieldStrategy getYAxisNormalStrategy() {
		return isAbsoluteReference() ? dbmStrategy : dbStrategy1;
	}

	public NumberFieldStrategy getYAxisDeltaStrategy() {
		return dbStrategy1;
	}

	/**
	 * Used by channelStrategy to reach the CDMA-specific bar index, width and type arrays.
	 */
	private CdmaMeasurement getCdmaMeasurement() {
		return (CdmaMeasurement)getMeasurement();
	}

	public NumberFieldStrategy getXAxisStrategy() {
		return channelStrategy;
	}
}
