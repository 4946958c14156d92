/*
 * Sets up shared settings for loss measurements: a mode value, display scale and reference level,
 * averaging, interference rejection, and a start/stop frequency pair. The constructor adds the
 * actuators and gives both frequencies one shared validator and starting values. It registers one
 * ten-percent listener on both, then calls the addAdditionalActuators hook before refresh.
 */
package britevan.measurement;

import britevan.util.Text;

public class CommonLossMeasurementSettings extends MeasurementSettings {

	private final String TOPIC = getTopic();
	
	protected final String DISPLAY_TOPIC = "display." + TOPIC;

    protected ScaleDivActuator scaleDiv;

    protected LongActuator refLevel;

	private LongActuator numAverages = LongActuator.createNumAverages(TOPIC, 100);

    private FrequencyActuator startFreq = FrequencyActuator.createGlobalKilohertz(TOPIC, "start", Text.Start_Freq);
    
    private FrequencyActuator stopFreq = FrequencyActuator.createGlobalKilohertz(TOPIC, "stop", Text.Stop_Freq);
    
	private ListActuator averaging = ListActuator.createStandardAveraging(TOPIC);
    
	private ListActuator interferenceRejection = ListActuator.createInterferenceRejection(TOPIC);

    private RangeValidator startAndStopFreqValidator = new RangeValidator(Long.MIN_VALUE, Long.MAX_VALUE, 3);
    
    private final LongActuator mode = new LongActuator(TOPIC, "mode","", 8);

    protected CommonLossMeasurementSettings(String topic) {
        super(topic);

        add(mode);

        scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC);
        add(scaleDiv);

        // The reference level is created with scaleDiv, so scaleDiv must be built first; both use
        // the display topic.
        refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 0, "dB", -10000, 150000, scaleDiv);

        add(numAverages);
        add(interferenceRejection);
        add(averaging);
        add(startFreq);
        add(stopFreq);
        
        // One validator object is shared by both frequency actuators.
        startFreq.setValidator(startAndStopFreqValidator);
        stopFreq.setValidator(startAndStopFreqValidator);

		// Set after the validator is attached; start 1850000000 and stop 1990000000 give a span of
		// 140000000.
		startFreq.setValue(1850000000);
		stopFreq.setValue(1990000000);
		
		// The same listener instance is registered on both actuators, so it sees changes from
		// either end.
		PercentValueListener listener = PercentValueListener.createTenPercentValueListener(startFreq, stopFreq);
		startFreq.addValueListener(listener);
		stopFreq.addValueListener(listener);
        
        addAdditionalActuators();
        
        refresh();
    }
    
    /**
     * Empty by default; subclasses override it to add actuators before refresh runs.
     */
    protected void addAdditionalActuators() {}
    
    public ScaleDivActuator getScaleDiv() {
    	return scaleDiv;
    }

    public LongActuator getRefLevel() {
    	return refLevel;
    }
    
	public LongActuator getNumAverages() {
		return numAverages;
	}

	public ListActuator getAveraging() {
		return averaging;
	}

    public FrequencyActuator getStartFrequency() {
    	return startFreq;
    }

    public FrequencyActuator getStopFrequency() {
    	return stopFreq;
    }

	public ListActuator getInterferenceRejection() {
		return interferenceRejection;
	}
    public LongActuator getMode() {
    	return mode;
    }


   

}
