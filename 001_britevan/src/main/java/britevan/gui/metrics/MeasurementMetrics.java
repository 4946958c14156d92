package britevan.gui.metrics;

import britevan.measurement.Measurement;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * MeasurementMetrics show a Data View's measurement metrics (parameters).
 */
abstract public class MeasurementMetrics extends JPanel {

    private static final Resources genRes=Resources.getResources("britevan.gui.metrics");

    public static final HydroBorderPainterConfig BORDER = genRes.getBorderConfig("border");

    protected Resources measRes;
    protected final Color labelColor;
    protected final Font labelFont;
    protected final Color valueColor;
    protected final Font valueFont;

    public MeasurementMetrics() {
        // Must run before the fonts are read, which come from measRes; an override must set
        // measRes.
        setMeasurementResources(); // measRes = ...
        this.labelFont = measRes.getFont("label.font");
        this.valueFont = measRes.getFont("value.font");

        this.labelColor = genRes.getColor("label.color");
        this.valueColor = genRes.getColor("value.color");

        setBackground(BORDER.getBackgroundColor());
    }

    /**
     * Specific subclasses might override this.
     * Sets measRes to the classname specific resources.
     */
    protected void setMeasurementResources() {
        // Resources are looked up under the concrete subclass name, so each subclass has its own
        // font settings.
        this.measRes = Resources.getResources(getClass().getName());
    }

    /**
     * Set measurement for the metrics; the values displayed correspond to the specified measurement.
     * @param measurement for the metrics.
     */
    abstract public void setMeasurement(Measurement measurement);
}
