package britevan.gui.tablelayout;

/**
 * Constraints for TableLayout, made through the factory methods for a single cell or a span of
 * cells. The component fills the cells it occupies.
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints {

    /**
     * Private so that instances come only from newCell and newSpan.
     */
    private TableLayoutConstraints(int col1, int row1, int col2, int row2) {
        super(col1, row1, col2, row2);
    }

    /**
     * The single cell at the given column and row.
     */
    public static TableLayoutConstraints newCell(int col, int row) {
        return new TableLayoutConstraints(col, row, col, row);
    }

    /**
     * The cells from column col1, row row1 to column col2, row row2, both ends included.
     */
    public static TableLayoutConstraints newSpan(int col1, int row1, int col2, int row2) {
        // The ends are passed on as given, with no check that col1 <= col2 or row1 <= row2.
        return new TableLayoutConstraints(col1, row1, col2, row2);
    }
}
