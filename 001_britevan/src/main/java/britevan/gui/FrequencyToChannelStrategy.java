package britevan.gui;

import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Format frequencies as channel frequencies.  Frequencies that are
 * "forward" channels of the current band are shown as forward channels,
 * all others as "reverse" channels.
 */
public class FrequencyToChannelStrategy extends NumberFieldStrategy {
    public FrequencyToChannelStrategy(ValueInterface stdActuator, BandSelector selector) {
        this.bandSelector  = selector;
        // Adjustments step by channel of the selected standard rather than by raw frequency.
        setAdjustmentStrategy(new ChannelAdjustmentStrategy(stdActuator, bandSelector));
    }

    /**
     * Return the number as a formatted string.
     * @param l the number to format.
     * @return the formatted number
     */
    public String format(long l) {
        return convert( l );
    }

    private BandSelector getBandSelector()
    {
        return bandSelector;
    }

    /**
     * Converts a frequency to its forward or reverse channel text.
     */
    private String convert( long frequency ) {
        // Whether the frequency is forward is judged against the band current for this selector at
        // each call, so the same number can render differently after a band change.
        if( Band.getCurrentBand( getBandSelector() ).isFrequencyFwdChannel( frequency ) )
            return ChannelFrequencyConversion.createForward(getBandSelector()).toString(frequency);
        else
            return ChannelFrequencyConversion.createReverse(getBandSelector()).toString(frequency);
    }
    
    private final BandSelector bandSelector;
}
