/*
 * Adapts an array of ValueSource objects to a three-column table with one row per source: label,
 * formatted value and formatted units. Cell colours come from each source's validity.
 */
package britevan.gui.metrics;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

public class MetricsTableModel extends AbstractTableModel implements TechnicolorTableModel {

    private ValueSource[] sources;

    public MetricsTableModel( ValueSource[] sources ) {
        this.sources = sources;
    }

    public int getRowCount() {
        return sources.length;
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Returns each source's last computed strings; any column outside 0 to 2 throws.
     */
    public Object getValueAt( int row, int column ) {
        if( column == 0 ) {
            return sources[row].getLabel();
        }
        else if ( column== 1 ) {
            return sources[row].getFormattedValue();
        }
        else if ( column == 2 ) {
            return sources[row].getFormattedUnits();
        }
        else {
            throw new IllegalArgumentException("Bad columnIndex: "+column);
        }
    }

    public Color getColorAt( int row, int column ) {
        ValueSource source = sources[row];
        if( column == 0 ) {
            return source.getLabelColor();
        }
        else if ( column== 1 ) {
            return source.getValueColor();
        }
        else if ( column == 2 ) {
            // Units are always black, unlike label and value, which turn the invalid colour.
            return Color.black;
        }
        else {
            throw new IllegalArgumentException("Bad columnIndex: "+column);
        }
    }
}
