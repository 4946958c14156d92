package britevan.gui.marker;

import britevan.gui.valueobject.Value;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.util.Text;

/**
 * Marker model that tracks whether the marker is normal, delta, or off, that links that state to two actuators
 * which store the marker's normal xValue and its delta xValue, and which manages the display of either the normal or delta 
 * marker.
 * 
 *
 */
public class MarkerModel {

    /**
     * Actuator that stores the marker's type (normal, delta, or off)
     */
    private final ListActuator mode;

    /**
     * Actuator that stores the marker's normal value
     */
    private final LongActuator normalValue;

    /**
     * Actuator that stores the marker's delta value
     */
    private final LongActuator deltaValue;

    /**
     * 0-based number of this marker
     */
    private final int markerIndex;

    /**
     * Prototype actuator for marker values, allowing new marker x-values to pick up the x-axis settings.
     */
    private final LongActuator xPrototypeValue;
	
	/**
	 * Hold 1 once the normal or delta marker has first been shown, and 0 before that.
	 */
	private final LongActuator normValueShown;
	private final LongActuator deltaValueShown;
	
    /**
     * Mode values are compared by identity, so these exact instances must be used.
     */
    static final Value OFF = Value.createValue(Text.Off, 0);
    static final Value NORMAL = Value.createValue(Text.Normal, 1);
    static final Value DELTA = Value.createValue(Text.DELTA_SYMBOL, 2);

    /**
     * Creates a marker
     *
     * @param id topic of the marker's actuators
     * @param markerIndex the marker index, 0..n-1
     * @param xPrototypeValue is an actuator used as a prototype for marker values
     */
    MarkerModel(String id, int markerIndex, LongActuator xPrototypeValue) {
        this.mode = new ListActuator(id, "mkrMode" + markerIndex, Text.Type, new
                Value[]{OFF, NORMAL, DELTA});
        this.xPrototypeValue = xPrototypeValue;
        String markNumber = Text.MKR + " " + (markerIndex + 1) + " ";
        normalValue = createMarkerXValue(markNumber + Text.Normal, id, "mkr" + markerIndex + "XValue");
        deltaValue = createMarkerXValue(markNumber + Text.DELTA_SYMBOL, id, "mkr" + markerIndex + "DeltaXValue");
        this.markerIndex = markerIndex;
        normValueShown = new LongActuator(id, "mkrNormValueShown" + markerIndex, "", 0L);
        deltaValueShown = new LongActuator(id, "mkrDeltaValueShown" + markerIndex, "", 0L);
    }

    /**
     * Returns a list actuator that describes whether the marker is off, normal or delta
     */
    public ListActuator getMode() {
        return mode;
    }

    /**
     * Returns true or false for whether this marker is normal or delta
     */
    public boolean showingNormal() {
        // True in both normal and delta modes, since a delta marker also shows its normal marker.
        return mode.getSelectedValue() == NORMAL || mode.getSelectedValue() == DELTA;
    }

    public boolean showingDelta() {
        return mode.getSelectedValue() == DELTA;
    }


    /**
     * Returns the actuator that stores the marker value for non-delta markers
     */
    public LongActuator getNormalValue() {
        return normalValue;
    }

    /**
     * Returns the actuator that stores the marker value for delta markers
     */
    public LongActuator getDeltaValue() {
        return deltaValue;
    }

    /**
     * Returns the index of the marker
     */
    public int getMarkerIndex() {
        return markerIndex;
    }

    protected LongActuator createMarkerXValue(String displayName, String topic, String key) {
        LongActuator val = new LongActuator(topic, key, displayName) {
            // Stepping goes through the validator so that steps follow trace points or relative
            // offsets instead of raw units.
            public void decrement(int n) {
                setValue(getValidator().decrement(longValue(), n));
            }

            public void increment(int n) {
                setValue(getValidator().increment(longValue(), n));
            }
        };
        configureMarkerXValue(val);
        return val;
    }

    private void configureMarkerXValue(LongActuator val) {
        val.setUnitsFactory(xPrototypeValue.getUnitsFactory());
        val.setConversion(xPrototypeValue.getConversion());
        val.setPalette(xPrototypeValue.getPalette());
    }

    /**
     * Sets the marker value conversions, units factory and palette to the latest settings from the measured value prototype.
     */
    public void configureValues() {
        configureMarkerXValue(getNormalValue());
        configureMarkerXValue(getDeltaValue());
    }

	public LongActuator getDeltaValueShown() {
		return deltaValueShown;
	}

	public LongActuator getNormValueShown() {
		return normValueShown;
	}

	public boolean hasNormMarkerBeenShown() {
		return normValueShown.intValue() == 1;
	}

	public boolean hasDeltaMarkerBeenShown() {
		return deltaValueShown.intValue() == 1;
	}

}
