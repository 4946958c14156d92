/*
 * Renders a channel-scanner format as one list row with three columns: long label, bandwidth and
 * time interval.
 */
package britevan.gui.spectrum;

import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.widgets.DefaultEListCellRenderer;

public class ChannelScannerFormatCellRenderer extends DefaultEListCellRenderer {

    private final NumberFieldStrategy frequencyStrategy = new FrequencyStrategy();

    public ChannelScannerFormatCellRenderer() {
        // The column widths 60, 20 and 20 go to the long label, bandwidth and time interval
        // columns in that order.
        super(new int[] { 60, 20, 20 });
    }

    protected String[] columnValues(Object value) {
        ChannelScannerFormat format = (ChannelScannerFormat)value;
        // The bandwidth is formatted by FrequencyStrategy, and the time interval is given a
        // microsecond suffix.
        return new String[] { format.getLongLabel(),
                              frequencyStrategy.format(format.getBandwidth()),
                              format.getTimeInterval()+" us" };
    }
}
