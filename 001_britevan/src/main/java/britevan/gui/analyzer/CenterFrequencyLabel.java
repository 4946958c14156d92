/*
 * Builds the center-frequency text for an analyzer label. It first points the analyzer's chart at
 * the given measurement, then formats the midpoint of the chart's X range.
 */
package britevan.gui.analyzer;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;

class CenterFrequencyLabel extends DynamicLabel {
	private final TraceAnalyzer analyzer;
	
	CenterFrequencyLabel(TraceAnalyzer analyzer, String name, int readingId, Color color, Font font) {
		super(name,readingId,color,font);
		this.analyzer = analyzer;
	}
	
	protected String formatValue(Measurement measurement) {
		TraceChart chart = analyzer.getChart();
		if ( chart.getMeasurement() != measurement ) {
			chart.setMeasurement((TraceMeasurement)measurement);
		}
		// The midpoint is (stop + start) / 2, so a range of 100 to 300 yields 200, shown after the
		// Text.Center prefix and a space.
		return new StringBuffer().append(Text.Center)
							 	 .append(" ")
							 	 .append(TraceAnalyzer.freqStrategy.format((chart.getXStop()+chart.getXStart())/2))
							 	 .toString();
	}
}
