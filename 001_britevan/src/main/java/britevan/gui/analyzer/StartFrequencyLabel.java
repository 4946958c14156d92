/*
 * Supplies the start-frequency text for an analyzer label. It syncs the analyzer's chart to the
 * measurement, then formats the chart's X start.
 */
package britevan.gui.analyzer;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.TraceMeasurement;

import java.awt.Color;
import java.awt.Font;

class StartFrequencyLabel extends DynamicLabel{

	private final TraceAnalyzer analyzer;

	StartFrequencyLabel(TraceAnalyzer analyzer,String name,int readingId, Color color, Font font) {
		super(name,readingId,color,font);
		this.analyzer = analyzer;	
	}
	
	protected String formatValue(Measurement measurement) {
		TraceChart chart = analyzer.getChart();
		// The identity check skips resetting a chart that already holds this measurement.
		if ( chart.getMeasurement() != measurement ) {
			chart.setMeasurement((TraceMeasurement)measurement);
		}
		return TraceAnalyzer.freqStrategy.format(chart.getXStart());
	}
}
