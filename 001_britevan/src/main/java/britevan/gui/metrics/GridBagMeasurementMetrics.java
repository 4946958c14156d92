package britevan.gui.metrics;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * A GridBagLayout measurement metrics.
 */
abstract public class GridBagMeasurementMetrics extends MeasurementMetrics {

    /**
     * Only labels registered through addLabel are refreshed by setMeasurement.
     */
    private final Vector labels=new Vector();
    protected final GridBagLayout gridBag = new GridBagLayout();
    protected final GridBagConstraints gbc = new GridBagConstraints();

    public GridBagMeasurementMetrics() {
        super();
        setLayout(gridBag);
        // Called from the superclass constructor path, so subclass fields with initialisers are
        // not yet set inside setupMetrics.
        setupMetrics();
    }

    /** You may call addLabel, placeComponent in this method. */
    abstract protected void setupMetrics();

    /** Add label to a list of labels that need to be updated when the measurement changes. */
    protected DynamicLabel addLabel(DynamicLabel label) {
       getLabels().addElement(label);
        return label;
    }

    /**
     * Place specified component into the gridBag layout.
     * @param gridBag layout the component will be tied to.
     * @param gbc constraints to apply to the component.
     * @param component to tie to the grid bag layout, and add to the view.
     */
    protected void placeComponent(GridBagLayout gridBag,GridBagConstraints gbc,Component component) {
        // Constraints are copied by GridBagLayout at this point, so one gbc can be reused and
        // changed between calls.
        gridBag.setConstraints(component,gbc);
        add(component);
    }

    // Overridables
    /** Update component whenever the measurement changes. */
    public void setMeasurement(Measurement measurement) {
        // Only refreshes registered labels; the measurement itself is not kept.
        DynamicLabel.updateLabelsForMeasurement(getLabels(),measurement);
    }

    public Vector getLabels() {
        return labels;
    }
}
