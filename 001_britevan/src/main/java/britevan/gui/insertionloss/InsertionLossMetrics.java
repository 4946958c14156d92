/*
 * Shows one row in the insertion loss metrics panel: a fixed caption, then a value label whose
 * text is the first reading field's value and units. Each dynamic label is also kept in a Vector,
 * so that setMeasurement can refresh all of them at once through
 * DynamicLabel.updateLabelsForMeasurement. setReadingFields must be called before any label is
 * formatted.
 */
package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.ReadingField;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;
import britevan.util.Text;

import java.util.Vector;

class InsertionLossMetrics extends MeasurementMetrics
{
    private ReadingField[] readingFields;
    private final Vector labels = new Vector();
    
    InsertionLossMetrics()
    {
        // Column 0 holds the caption and column 2 holds the value, so column 1 is left empty
        // between them.
        setLayout(new TableLayout(new float[][] {{.6f, 15, -1}, {52}}));
        
        add(new ELabel(Text.Avg_Insertion_Loss, labelColor, labelFont, 4, 0),
            "0, 0, f, c");
        
        // The label is registered through addLabel so that setMeasurement refreshes it. Its text
        // comes from formatReadingField, not from the measurement passed to formatValue.
        add(addLabel(new DynamicLabel(3, valueColor, valueFont) {
            protected String formatValue(Measurement measurement) {
                return formatReadingField();
            }
        }), "2, 0, f, c");
    }
    
    
    private DynamicLabel addLabel( DynamicLabel label )
    {
        getLabels().addElement( label );
        return label;
    }
    
    public Vector getLabels()
    {
        return labels;
    }
    
    void setReadingFields(ReadingField[] readingFields)
    {
        this.readingFields = readingFields;
    }
    
    ReadingField[] getReadingFields()
    {
        return readingFields;
    }
   
    public void setMeasurement(Measurement measurement)
    {
        DynamicLabel.updateLabelsForMeasurement( getLabels(), measurement );
    }
    
    /**
     * Reads only element 0, so the array must be non-null and non-empty. The result is the value,
     * one space, then the units.
     */
    final String formatReadingField()
    {
        return getReadingFields()[0].getValue()
             + " " + getReadingFields()[0].getUnits();
    }
}
