/*
 * A selectable channel-scanner format holding a bandwidth and a time interval, together with the
 * label, long label and integer value kept by IntegerValue.
 */
package britevan.gui.spectrum;

import britevan.gui.valueobject.IntegerValue;

public class ChannelScannerFormat extends IntegerValue {

    private final int bandwidth;
    private final int timeInterval;

    public ChannelScannerFormat(String label, String longLabel, int bw, int timeInt, int value) {
        super(label, longLabel, value);
        this.bandwidth = bw;
        this.timeInterval = timeInt;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public String toString() {
        // Joins the label, long label, bandwidth, time interval and value object into one
        // comma-separated string.
        return getLabel()+" "+getLongLabel()+", "+bandwidth+", "+timeInterval+", "+
            getValueObject().toString();
    }
}
