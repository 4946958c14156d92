package britevan.gui.tablelayout;

/**
 * The table layout manager, taking its column and row sizes as floats. The size codes are those of
 * TableLayoutConstants: FILL, PREFERRED and MINIMUM, fractions below 1 and pixel sizes.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

    /**
     * @param size two arrays: the column sizes, then the row sizes
     */
    public TableLayout(float[][] size) {
        super(toDouble(size));
    }

    private static double[][] toDouble(float[][] size) {
        // Each inner array is copied at its own length, so column and row counts may differ.
        double[][] result = new double[size.length][];
        for (int i = 0; i < size.length; i++) {
            result[i] = new double[size[i].length];
            for (int j = 0; j < size[i].length; j++) {
                // Widening is exact, but a fraction such as 0.1f arrives as 0.10000000149011612
                // rather than 0.1.
                result[i][j] = size[i][j];
            }
        }
        return result;
    }
}
