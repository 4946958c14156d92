/*
 * Lays out a spectrogram view with a SpectralChart in the center and a column on the east side.
 * That column stacks a duration label, the chart's color palette with a three-value legend and
 * tick marks, and a bordered minimap. The minimap holds the supplied TraceChart, with optional
 * start and stop labels under it. setVerticalRange keeps the trace chart's range, the
 * spectrogram's color scale and the legend text in step. addTrace and clearSpectrogramHistory
 * refresh the duration label after changing the spectrogram. The legend uses the offset and
 * strategy stored by setVerticalLegendOffset, so the labels show them only after the next
 * setVerticalRange call.
 */
package britevan.gui.analyzer;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.ELabel;
import britevan.gui.Glue;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.tablelayout.TableLayout;
import britevan.util.HydroBorderPainterConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SpectralChartPanel extends JPanel {
	private SpectralChart spectralChart;
	
	private TraceChart traceChart;
	private JComponent traceChartStartLabel;
	private JComponent traceChartStopLabel;
	private ELabel legendMaxLabel;
	private ELabel legendMidLabel;
	private ELabel legendMinLabel;
	/**
	 * Added only to the legend values, never to the trace chart or spectrogram range; starts at
	 * zero.
	 */
	private int verticalLegendOffset;
	private ELabel durationLabel;
	
	/**
	 * Formats the three legend values; setVerticalLegendOffset replaces it.
	 */
	private NumberFieldStrategy decibelStrategy = new DecibelStrategy(1, false);

	public SpectralChartPanel(int spectralChartWidth,
							  TraceChart traceChart,
							  JComponent traceChartStartLabel,
							  JComponent traceChartStopLabel) {
		super(new BorderLayout(3,3));
		
		this.traceChart = traceChart;
		this.traceChartStartLabel = traceChartStartLabel;
		this.traceChartStopLabel = traceChartStopLabel;
		
		verticalLegendOffset = 0;
		legendMaxLabel = new ELabel("", TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT, 3, 0);
		legendMidLabel = new ELabel("", TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT, 3, 2);
		legendMinLabel = new ELabel("", TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT, 3, 1);

		setBackground(null);
		spectralChart = new SpectralChart(spectralChartWidth);
		// Each color of the array returned by getChartBorder is brightened to build the border
		// drawn around the minimap.
		Color[] waterfallBorderColors = TraceAnalyzer.getChartBorder().getBorderColors();
		for (int i = 0; i < waterfallBorderColors.length; i++) {
			waterfallBorderColors[i] = waterfallBorderColors[i].brighter();
		}
		HydroBorderPainterConfig wfBorder = new HydroBorderPainterConfig(Color.black, 2, waterfallBorderColors);

		JPanel minimapHolder = new JPanel(new BorderLayout());
		minimapHolder.setBackground(null);

		// This call also creates durationLabel, so it must run before durationLabel is added to
		// eastPanel below.
		JPanel rightAlignedEastPanel = makeSpectrogramRightPanel(minimapHolder);

		final JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.setBackground(null);
		eastPanel.add(durationLabel, BorderLayout.NORTH);
		eastPanel.add(rightAlignedEastPanel, BorderLayout.CENTER);
		eastPanel.add(new BorderWrapper(minimapHolder, wfBorder, false), BorderLayout.SOUTH);
		add(spectralChart, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);

	}

	private JPanel makeSpectrogramRightPanel(JPanel minimapHolder) {
		durationLabel = new ELabel("", Color.white, TraceAnalyzer.VALUE_FONT, 3, 0);
		durationLabel.setPreferredSize(new Dimension(40, 50));
		traceChart.setPreferredSize(new Dimension(130, 96));
		minimapHolder.add(traceChart, BorderLayout.CENTER);
		// The start and stop labels are shown only when both are given; a single one is not added.
		if (traceChartStartLabel != null && traceChartStopLabel != null) {
			JPanel endLabelHolder = new JPanel(new GridLayout(1, 0));
			endLabelHolder.setBackground(null);
			endLabelHolder.add(traceChartStartLabel);
			endLabelHolder.add(traceChartStopLabel);
			minimapHolder.add(endLabelHolder, BorderLayout.SOUTH);
		}

		// Column widths are 8, 24, 15 and 85 and row heights are 6, 42, 42, 42 and 6. The palette
		// spans column 1 over the three 42-high rows, the ticks sit in column 2 and the legend in
		// column 3.
		JPanel rightAlignedEastPanel = new JPanel(new TableLayout(new float[][] {
							{8f,24f,15f,85f},
							{6f,42f,42f,42f,6f}}));
		rightAlignedEastPanel.setBackground(null);
		rightAlignedEastPanel.add(spectralChart.getPaletteComponent(), "1,1,1,3");

		// Labels for the scale on the color palette.
		rightAlignedEastPanel.add(legendMaxLabel, "3,0,3,1");
		rightAlignedEastPanel.add(legendMidLabel, "3,2,l,c");
		rightAlignedEastPanel.add(legendMinLabel, "3,3,3,4");

		// Three gray ticks aligned top, center and bottom in the palette rows line up with the
		// max, mid and min legend labels.
		rightAlignedEastPanel.add(new Glue(8, 2, Color.gray), "2,1,c,t");
		rightAlignedEastPanel.add(new Glue(8, 2, Color.gray), "2,2,c,c");
		rightAlignedEastPanel.add(new Glue(8, 2, Color.gray), "2,3,c,b");
		return rightAlignedEastPanel;
	}

	/**
	 * A duration of zero or less shows a placeholder. Otherwise the milliseconds are formatted as
	 * a UTC time of day, so no local zone offset is added: 3,723,000 ms shows 01:02:03. Durations
	 * of 24 hours or more wrap around.
	 */
	private void updateSpectrogramDurationLabel() {
		long durationMs = spectralChart.getVisibleDuration();
		String durationText;
		if (durationMs <= 0) {
			durationText = "--:--:--";
		} else {
			DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			durationText = dateFormat.format(new Date(durationMs));
		}
		durationLabel.setChunk(0, durationText);
	}
		
	public void setXStart(long xStart) {
		traceChart.setXStart(xStart);
	}

	public void setXStop(long xStop) {
		traceChart.setXStop(xStop);
	}
	
	public SpectralChart getSpectralChart(){
		return spectralChart;
	}
	
	public TraceChart getTraceChart(){
		return traceChart;
	}
	
	/**
	 * The mid label is min + (max - min)/2 plus the offset, using integer division. For example,
	 * max -20 and min -101 give -101 + 40 = -61. The trailing spaces pad that label's text.
	 */
	public void setVerticalRange(int max, int min) {
		traceChart.setVerticalRange(max, min);

		// Scale for colorization in waterfall are same as in trace.
		spectralChart.setMin(min);
		spectralChart.setMax(max);

		// Legend at right.
		legendMaxLabel.setChunk(0,decibelStrategy.format(max+verticalLegendOffset));
		legendMidLabel.setChunk(0,new StringBuffer().append(decibelStrategy.format(min+verticalLegendOffset + ((max - min)/2)))
					.append("   ").toString());
		legendMinLabel.setChunk(0,decibelStrategy.format(min+verticalLegendOffset));
	}
	
	/**
	 * Only stores the values; the legend text changes on the next setVerticalRange call.
	 */
	public void setVerticalLegendOffset(int offset, NumberFieldStrategy strategy){
		verticalLegendOffset = offset;
		decibelStrategy = strategy;
	}
	
	/**
	 * Repaints right after clearing so the emptied spectrogram and the reset duration show at
	 * once.
	 */
	public void clearSpectrogramHistory() {
		spectralChart.clear();
		updateSpectrogramDurationLabel();
		spectralChart.repaint();
	}

	/**
	 * The duration label is refreshed after each added trace, since the visible duration is read
	 * back from the spectrogram.
	 */
	public void addTrace(int[] data) {
		spectralChart.addTrace(data);
		updateSpectrogramDurationLabel();
	}
}
