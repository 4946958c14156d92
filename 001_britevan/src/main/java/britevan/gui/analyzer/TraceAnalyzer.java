/*
 * Base panel for trace analyzers that shows a progress indicator until the first measurement
 * arrives, then switches to the subclass's pane through a CardLayout. Measurements from
 * measurementReceived are applied on the event thread in a fixed order: store, markers, charts,
 * labels, pane switch, metrics, then an optional immediate paint. Actuator value changes and
 * marker updates refresh the vertical range, the labels, or both. The registered labels, the
 * listened actuators and the marker factory are shared state that dispose unhooks. Subclasses
 * provide the measurement, charts, pane and axis strategies.
 */
package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.SaveData;
import britevan.gui.Saveable;
import britevan.gui.TabDelimitable;
import britevan.gui.marker.Marker;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.marker.MarkerListener;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Actuator;
import britevan.measurement.ListenableValue;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.measurement.TraceMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Abstract superclass of the analyzers.
 */

public abstract class TraceAnalyzer extends JPanel 
                                    implements Analyzer, 
                                               MeasurementListener, 
                                               ValueListener,
                                               MarkerListener, 
                                               Saveable
{                                               
    protected static final Resources traceAnalyzerRes = Resources.getResources(TraceAnalyzer.class.getName());
    
    protected static final Font VALUE_FONT = traceAnalyzerRes.getFont("value.font");
    protected static final Color VALUE_COLOR = traceAnalyzerRes.getColor("value.color");

	/**
	 * Shared by the start, stop and center frequency labels to format chart X values.
	 */
	public static final NumberFieldStrategy freqStrategy = new FrequencyStrategy();
	protected static final DecibelStrategy refLevelStrategy = new DecibelStrategy(1);

	private static final String PROGRESS = "progress";
	private static final String ANALYZER = "analyzer";

	/**
	 * Labels registered through addLabel; updateLabels refreshes them together from the current
	 * measurement.
	 */
	private final Vector labels = new Vector();
	private CardLayout cards;
	/**
	 * Guards maybeSwitchOffProgressIndicator so the analyzer pane is added to the card layout only
	 * once.
	 */
	private boolean analyzerAddedToCardLayout = false;
	private DefaultProgressIndicator progressIndicator = new DefaultProgressIndicator(Text.MEASUREMENT_LOADING);
	private MarkerButtonFactory markerButtonFactory;
	/**
	 * Actuators registered through listenToActuator, kept so dispose can remove this listener from
	 * each one.
	 */
	private Vector actuatorsListenedTo = new Vector();

    /**
     * Starts with only the progress card present and its indicator running; the analyzer card is
     * added when the first measurement is stored.
     */
    protected TraceAnalyzer() {
		setBackground(MenuPanel.BG_COLOR);
		cards = new CardLayout();
		setLayout(cards);
		add(progressIndicator, PROGRESS);
		progressIndicator.start();
		cards.show(this, PROGRESS);
		
	}
	
	protected void listenToActuator(Actuator anActuator) {
		actuatorsListenedTo.addElement(anActuator);
		anActuator.addValueListener(this);
	}
	
	/**
	 * Writes the subclass's reading fields under a title made of the measurement title plus "
	 * Data". There is no null check, so a measurement must already be present.
	 */
	public void saveData(PrintWriter pw) {
		SaveData.saveData(createReadingFields(),
						  pw,
						  new StringBuffer().append(getMeasurement().getMeasurementTitle())
						  					.append(" Data")
						  					.toString());
	}
	
	/**
	 * Stops the progress indicator, then detaches this analyzer from every listened actuator. When
	 * a marker factory is set, it also detaches from each of its markers before disposing the
	 * factory.
	 */
	public void dispose() {
		ensureProgressTimerStopped();
		for(int i=0;i<actuatorsListenedTo.size();i++) {
			((ListenableValue)actuatorsListenedTo.elementAt(i)).removeValueListener(this);
		}
		if ( markerButtonFactory != null ) {
			Marker[] markers = markerButtonFactory.getMarkers();
			for(int i=0;i<markers.length;i++) {
				markers[i].removeMarkerListener(this);
			}
			markerButtonFactory.dispose();
		}
	}
	
	private void ensureProgressTimerStopped() {
		progressIndicator.stop();
	}

	/**
	 * Utility method to get the minimum and maximum amplitudes of the current trace
	 */
	public int[] getTraceMinMax() {
		// Returns null rather than an array until a measurement is present.
		if (getMeasurement()==null) return null;
		return getTraceMeasurement().getTraceMinMax();
	}
	
	public TraceMeasurement getTraceMeasurement() {
		return (TraceMeasurement)getMeasurement();
	}
	
	/**
	 * The chart range, label and repaint updates are handed to EventDispatchThread as one named
	 * task, so they run together on the event thread.
	 */
	public void valueChanged(ValueInterface v) {
		EventDispatchThread.runOnEventThread("TraceAnalyzer.valueChange",
											 new Runnable() { public void run() {
													updateChartVerticalRange();
													updateLabels();
													repaint();
												}
											 });
											 
	}

	/**
	 * Called for every measurement but acts once. The first time a measurement exists, it stops
	 * the indicator, sets the data background, adds the subclass pane and shows that card.
	 */
	private void maybeSwitchOffProgressIndicator() {
		if ( !analyzerAddedToCardLayout && getMeasurement() != null ) {
			ensureProgressTimerStopped();
			setBackground(getDataBackgroundColor());
			add(getPane(), ANALYZER);
			cards.show(this, ANALYZER);
			analyzerAddedToCardLayout = true;
		}
	}
	
	protected Color getDataBackgroundColor() { return Color.black; }
		
	protected ELabel addLabel(ELabel label) {
		labels.addElement(label);
		return label;
	}
	
	/**
	 * Nothing happens without a measurement. When automatic painting is on, measurementReceived
	 * paints the whole panel, so labels are repainted one by one only when it is off.
	 */
	protected void updateLabels() {
		Measurement measurement = getMeasurement();
		if ( measurement != null ) {
			DynamicLabel.updateLabelsForMeasurement(labels,measurement);
			if ( !shouldMeasurementReceivedAutomaticallyPaintEverything() ) {
				for(int i=0;i<labels.size();i++) ((ELabel)labels.elementAt(i)).repaint();
			}
		}
	}
	
	protected void placeComponent(Container container, GridBagLayout gridBag, GridBagConstraints constraints, Component component) {
		gridBag.setConstraints(component,constraints);
		container.add(component);
	}	
	
	/**
	 * The cast runs on the calling thread before anything is queued. Storing the measurement comes
	 * first because the chart, label and pane-switch steps read it back through getMeasurement.
	 * paintImmediately paints synchronously instead of queuing a repaint.
	 */
	public void measurementReceived(Measurement measurement) {
		final TraceMeasurement m = (TraceMeasurement)measurement;

		String threadName = new StringBuffer().append(getClass().getName())
											    .append(".measurementReceived").toString();
		
		EventDispatchThread.invokeLater(new Runnable() {
							public void run() {
								setMeasurement(m);
								updateMarkerMeasurement(m);
								updateChartMarkers();
								updateChartMeasurements();
								updateLabels();
								maybeSwitchOffProgressIndicator();
								
								updateMetrics(m);
								
								if ( shouldMeasurementReceivedAutomaticallyPaintEverything() ) {
									paintImmediately(0,0,getWidth(),getHeight());
								}
							}
						},
		                threadName);
	}
	
	/**
	 * Subclasses returning false get per-label repaints in updateLabels instead of the full
	 * immediate paint.
	 */
	protected boolean shouldMeasurementReceivedAutomaticallyPaintEverything() { 
		return true; 
	}
	
	private void updateMarkerMeasurement(TraceMeasurement tm ) {
		if ( markerButtonFactory != null ) {
			markerButtonFactory.setMeasurement(tm);
		}
	}
	
	/**
	 * Skipped when no marker factory is set, since setMarkersOnChart reads the markers from it.
	 */
	protected void updateChartMarkers() { 
		if ( markerButtonFactory != null ) doUpdateChartMarkers(); 
	}
	
	protected void doUpdateChartMarkers() {
		TraceChart[] charts = getCharts();
		for(int i=0;i<charts.length;i++) setMarkersOnChart(charts[i]);
	}
	
	private void setMarkersOnChart(TraceChart theChart) { 
		theChart.setMarkers(markerButtonFactory.getMarkers());
	}
	
	/**
	 * Gives every chart the same current measurement; does nothing if either the chart array or
	 * the measurement is null.
	 */
	protected void updateChartMeasurements() {
		TraceChart[] charts = getCharts();
		TraceMeasurement measurement = getTraceMeasurement();
		if  ( charts != null && measurement != null ) {
			for(int i=0;i<charts.length;i++)  charts[i].setMeasurement(measurement);
		}
	}
	public abstract MeasurementMetrics getMeasurementMetrics();
	
	private void updateMetrics(Measurement m ) {
		MeasurementMetrics metrics = getMeasurementMetrics();
		if (metrics!=null)
			metrics.setMeasurement(m); 
	}
	
	public abstract void updateChartVerticalRange();
	public abstract Measurement getMeasurement();
	protected abstract void setMeasurement(Measurement measurement);
	protected abstract Component getPane();
	protected abstract TraceChart getChart();
	protected abstract TraceChart[] getCharts();
	
	/**
	 * By default the view spans the full trace range from the measurement; these public methods
	 * can be overridden to report another range.
	 */
	public long getViewStartValue() {
		return getTraceStartValue();
	}
	
	public long getViewStopValue() {
		return getTraceStopValue();
	}
	
    public long getTraceStartValue() {
		return getTraceMeasurement().getTraceStartValue();
	}
		
	public long getTraceStopValue() {
		return getTraceMeasurement().getTraceStopValue();
	}
	
	/**
	 * Expects a marker factory with a current marker; neither is checked for null.
	 */
	public String getCurrentMarkerDescription() {
        return 	markerButtonFactory.getCurrentMarker().getDescription();
	}

	public void markerUpdated() {
		updateLabels();
		repaint();
	}

	public MarkerButtonFactory getMarkerButtonFactory() { return this.markerButtonFactory; }
	/**
	 * Registers this analyzer on each marker before storing the factory, so any marker change
	 * reaches markerUpdated and refreshes the labels.
	 */
	public void setMarkerButtonFactory(MarkerButtonFactory factory) { 
		Marker[] markers = factory.getMarkers();
		for(int i=0;i<markers.length;i++) markers[i].addMarkerListener(this);
		this.markerButtonFactory = factory; 
	}

    /**
     * Formats the averaging mode read from one reading. Types 1, 3 and 4 append the count from a
     * second reading in parentheses, type 2 shows max hold, and any other value yields an empty
     * string. For example, type 1 with count 8 shows the running-average text followed by " (8)".
     */
    public static class AverageDynamicLabel extends DynamicLabel {
		private final int averageTypeReadingId;
		private final int numAveragesReadingId;
		
		public AverageDynamicLabel(int averageTypeReadingId, int numAveragesReadingId) {
			super("average",4,VALUE_COLOR,VALUE_FONT);
			this.averageTypeReadingId = averageTypeReadingId;
			this.numAveragesReadingId = numAveragesReadingId;
		}
		
		protected String formatValue(Measurement measurement) {
			int averageType = measurement.getIntegerReadingValue(averageTypeReadingId);
			String result;
			switch (averageType) {
				case 1: result = new StringBuffer().append(Text.Running_Average)
												   .append(" (")
												   .append(measurement.getIntegerReadingValue(numAveragesReadingId))
												   .append(")")
												   .toString();
								 	break;
				case 2: result = Text.Max_Hold; break;
				case 3: result = new StringBuffer().append(Text.Group_Average)
												   .append(" (")
												   .append(measurement.getIntegerReadingValue(numAveragesReadingId))
												   .append(")")
												   .toString();
								 	break;
				case 4: result = new StringBuffer().append(Text.Group_Max_Average)
												   .append(" (")
												   .append(measurement.getIntegerReadingValue(numAveragesReadingId))
												   .append(")")
												   .toString();
								 	break;
				default: result = "";
			}
			return result;
		}
	};
	
	/**
	 * The number after each name is passed as the label's readingId: 4 for stop, 3 for start and 2
	 * for center.
	 */
	protected DynamicLabel makeStopFrequencyLabel() {
		return new StopFrequencyLabel(this,"stopFrequency",4,VALUE_COLOR,VALUE_FONT);
    }

	protected DynamicLabel makeStartFrequencyLabel() {
		return new StartFrequencyLabel(this,"startFrequency",3,VALUE_COLOR,VALUE_FONT);
    }
    
    protected DynamicLabel makeCenterFrequencyLabel() {
		return new CenterFrequencyLabel(this,"centerFrequency",2,VALUE_COLOR,VALUE_FONT);
    }
    
    protected Dimension getWideWidthForYAxisLabel() {
		return new Dimension(52,22);
    }

    public abstract TabDelimitable[] createReadingFields();
    
    /**
     * Reads the border config from resources on each call; SpectralChartPanel brightens the colors
     * it returns for its minimap border.
     */
    public static HydroBorderPainterConfig getChartBorder() {
       return traceAnalyzerRes.getBorderConfig("chartBorder");
    }
   
   public abstract NumberFieldStrategy getYAxisNormalStrategy();
   public abstract NumberFieldStrategy getYAxisDeltaStrategy();
   public abstract NumberFieldStrategy getXAxisStrategy();
}
