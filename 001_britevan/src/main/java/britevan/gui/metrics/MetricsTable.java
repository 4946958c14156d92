/*
 * Draws a grid of strings and icons straight onto a component, taking each cell's text and colour
 * from a TechnicolorTableModel. Each column object decides its own x position and how to draw one
 * cell. paintComponent walks the grid column by column, stepping each row down 16 pixels. The
 * value and units columns both anchor on the widest units entry, measured back from the
 * component's right edge.
 */
package britevan.gui.metrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.table.TableModel;

public class MetricsTable extends JComponent {

    private TechnicolorTableModel model;
    private Font metricsFont = new Font("SansSerif", 0, 12);
    /**
     * Baseline offset added to each row's top y when drawing text; icons are painted from the row
     * top instead.
     */
    private static final int ASCENT = 12;
    private static final int ROW_HEIGHT = 16;

    LabelColumn[] columns;

    public MetricsTable(TechnicolorTableModel model) {
        this(model,null);
    }

    public MetricsTable(TechnicolorTableModel model,LabelColumn[] columns) {
        this.model = model;

        if( columns==null ) {
            if( model.getColumnCount()!=3 ) {
                throw new IllegalArgumentException("Columns must be explicitly specified for other than 3 columns");
            }
            // Default layout puts the label at the left, the value right-aligned against the
            // units, and the units just right of that, which is why exactly 3 model columns are
            // required here.
            columns=new LabelColumn[] {new LabelColumn(),new ValueColumn(),new UnitsColumn()};
        }

        this.columns = columns;
        if( columns.length != model.getColumnCount() ) throw new IllegalArgumentException("# of columns inconsistent");

        // Must be done after MetricsTable.model has been set
        for( int c=0; c < columns.length; c++ ) {
            LabelColumn column = columns[c];
            column.setModel(model);
            column.setMetricsTable(this);
        }

        // Width is a fixed 480-pixel hint, while the height gives each row 16 pixels, so 5 sources
        // ask for 80.
        setPreferredSize( new Dimension( 480, ROW_HEIGHT*this.model.getRowCount()) );
    }

    public void setMetricsFont(Font metricsFont) {
        this.metricsFont = metricsFont;
    }

    public Font getMetricsFont() {
        return metricsFont;
    }

    // protected methods
    protected void paintComponent( Graphics g2 ) {
        for( int c = 0; c < model.getColumnCount(); c++ ) {
            int y = 0;
            // x is computed once per column per paint, because for value and units columns it
            // scans every row's units width.
            int x = columns[c].getX(g2);
            for ( int row = 0; row < model.getRowCount(); row++) {
                columns[c].draw(this,g2,model.getValueAt(row,c),model.getColorAt(row,c),
                            x, y);
                y += ROW_HEIGHT;
            }
        }
    }

    /** Right justifies value column. */
    public static class ValueColumn extends LabelColumn {
        public int getX(Graphics g) {
            return getUnitsX(g);
        }
        public void draw(Component component,Graphics g,Object value,Color color,int x,int y) {
            // Shifts left by the item's own width so that the cell ends at the units anchor.
            super.draw(component,g,value,color,x-itemWidth(g,value),y);
        }
    }

    /** Draw positioned 4 pixels right of the value column's edge. */
    public static class UnitsColumn extends LabelColumn {
        public int getX(Graphics g) {
            return getUnitsX(g) + 4;
        }
    }

    /** Draw anchored to some edge. */
    public static class LabelColumn {
        protected static final int GAP = 4;

        protected TableModel model;
        protected MetricsTable metricsTable;
        private int maxUnitsWidth = 30;

        public void setModel(TableModel model) {
            this.model = model;
        }

        public void setMetricsTable(MetricsTable metricsTable) {
            this.metricsTable = metricsTable;
        }

        public void draw(Component component,Graphics g,Object value,Color color,int x,int y) {
            if (value instanceof Icon) {
                Icon icon = (Icon) value;
            icon.paintIcon(component, g, x, y);
        } else {
            g.setFont(metricsTable.getMetricsFont());
            g.setColor(color);
            g.drawString(String.valueOf(value), x, y+ASCENT);
        }
    }

    protected int itemWidth(Graphics g,Object value) {
        if (value instanceof Icon) {
            return ((Icon) value).getIconWidth();
        } else {
            return stringWidth(g,value.toString());
        }
    }

        protected int getUnitsX(Graphics g) {
            // Column 2 is the units column for every column type, so value and units share one
            // anchor. When all units cells measure 0 wide, the last nonzero width this column
            // object saw, starting at 30, is reused so the anchor does not jump. Example: table
            // width 480 and widest units 20 give 480 - 24 = 456, so values end at 456 and units
            // start at 460.
            int maxWidth = getMaxColumnWidth(g, 2);
            if (maxWidth == 0)
                maxWidth = maxUnitsWidth;
            else
                maxUnitsWidth = maxWidth;

            // Uses the component width, so the anchor stays fixed whatever area is repainted.
            return metricsTable.getWidth() - (maxWidth + GAP);
    }

    private int getMaxColumnWidth(Graphics g,int column) {
            int max = 0;
            for( int row=0; row < model.getRowCount(); row++ ) {
                // Widths are measured with whatever font the Graphics object currently holds.
                int width = itemWidth(g,model.getValueAt(row,column));
                if( max < width ) max = width;
            }
            return max;
        }

        protected int stringWidth(Graphics g,String message) {
            return g.getFontMetrics().stringWidth(message);
        }

        public int getX(Graphics g) {
            return GAP;
        }
    }
}
