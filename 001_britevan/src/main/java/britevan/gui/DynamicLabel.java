/*
 * A one-chunk label whose text a subclass derives from a measurement and sets through
 * setTextNoRepaint. Static helpers push one measurement to every label in a Vector and find a
 * label by its name.
 */
package britevan.gui;

import britevan.measurement.Measurement;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public abstract class DynamicLabel
    extends ELabel {
    //////////////////////////////////////////////////////////////////////////////
    // Contructors
    //////////////////////////////////////////////////////////////////////////////
    public DynamicLabel(String originalName, int alignment, Color color, Font font) {
        this(alignment, color, font);
        // The name is set after construction so getNamedLabel can find this label later.
        setName(originalName);
    }

    public DynamicLabel(int alignment, Color color, Font font) {
        super(1);
        setHAlignment(alignment);
        setChunkAttributes(0, color, font);
        // Starts with empty text until the first measurement arrives; colour and font go on chunk
        // 0.
        setTextNoRepaint("");
    }

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////
    public void setMeasurement(Measurement measurement) {
        setTextNoRepaint(formatValue(measurement));
    }

    protected abstract String formatValue(Measurement measurement);

    //////////////////////////////////////////////////////////////////////////////
    // Concrete methods
    //////////////////////////////////////////////////////////////////////////////
    public static void updateLabelsForMeasurement(Vector labels, Measurement measurement) {
        // Every element must be a DynamicLabel, or the cast throws ClassCastException; an empty
        // Vector does nothing.
        for (int i = 0; i < labels.size(); i++) {
            ( (DynamicLabel) labels.elementAt(i)).setMeasurement(measurement);
        }
    }

    public static DynamicLabel getNamedLabel(Vector lables, String name) {
        for (int i = 0; i < lables.size(); i++) {
            DynamicLabel dymLabel = (DynamicLabel) lables.elementAt(i);
            // Returns the first label whose name equals the argument, or null if none does; labels
            // without a name never match.
            if (name.equals(dymLabel.getName())) {
                return dymLabel;
            }
        }
        return null;
    }

    public void setAttributes(Color color, Font font) {
        setChunkAttributes(0, color, font);
    }
}
