package britevan.gui.metrics;

import java.awt.Color;

import javax.swing.table.TableModel;

/**
 * A TableModel will color individual cells of MetricsTables.
 * @see MetricsTable for where this would be called from.
 */
public interface TechnicolorTableModel extends TableModel {
    /**
     * Supplies the colour for each cell alongside getValueAt.
     */
    public Color getColorAt(int row,int column);
}
