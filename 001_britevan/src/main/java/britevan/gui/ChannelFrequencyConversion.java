/*
 * Converts between channel numbers typed as text and center frequencies, always against the band
 * the selector currently returns. Two variants exist, one looking channels up in the forward table
 * and one in the reverse table, and each supplies its own units text and nearest-channel rule.
 * Parsing falls back in two stages: a number naming no valid channel gives the closest channel's
 * frequency, and text that is not a number gives the default channel's frequency. Formatting goes
 * the other way and yields a question mark when the frequency or channel is invalid.
 */
package britevan.gui;

import britevan.gui.valueobject.Conversion;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.IChannel;
import britevan.util.chanstd.InvalidChannelException;
import britevan.util.chanstd.InvalidFrequencyException;

public abstract class ChannelFrequencyConversion
    extends Conversion {

    //////////////////////////////////////////////////////////////////////////////
    // Other fields
    //////////////////////////////////////////////////////////////////////////////
    private final BandSelector bandSelector;

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    private ChannelFrequencyConversion(BandSelector bandSelector) {
        // The constructor is private, so only the nested forward and reverse classes extend this
        // one, and callers get instances from createForward or createReverse.
        this.bandSelector = bandSelector;
    }

    public static ChannelFrequencyConversion createForward(BandSelector bandSelector) {
        return new ForwardChannelFrequencyConversion(bandSelector);
    }

    public static ChannelFrequencyConversion createReverse(BandSelector bandSelector) {
        return new ReverseChannelFrequencyConversion(bandSelector);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Conversion methods
    //////////////////////////////////////////////////////////////////////////////
    public long longValue(String text) {
        // Declared before the try so the InvalidChannelException handler can reach the parsed
        // number; that exception only comes from getLong, which runs after parsing has succeeded.
        double channelNumber = 0;
        try {
            channelNumber = Double.valueOf(text).doubleValue();

            return getLong(channelNumber);
        }
        catch (InvalidChannelException e) {
            // For example, text such as "12.5" parses, but if this variant's table has no channel
            // at 12.5 the nearest channel's frequency is returned instead.
            return getClosestFrequency(channelNumber);
        }
        catch (NumberFormatException e) {
            return getDefaultFrequency();
        }
    }

    protected abstract long getClosestFrequency(double channelNumber);

    private long getDefaultFrequency() {
        return getDefaultChannel().getCenterFrequency();
    }

    public BandSelector getBandSelector() {
        return bandSelector;
    }

    public String toString(long value) {
        return getChannelValue(value);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Concrete methods
    //////////////////////////////////////////////////////////////////////////////

    public String getChannelValue(long frequency) {
        try {
            double channelNumber =
                Band.getCurrentBand(bandSelector)
                .convertFrequencyToChannelNumber(frequency);

            // The frequency is first turned into a channel number and then looked up in this
            // variant's table, so a frequency the band accepts but this table lacks still gives a
            // question mark.
            IChannel channel = getChannel(Band.getCurrentBand(bandSelector),
                                          channelNumber);

            return channel.toString();
        }
        catch (InvalidFrequencyException e) {
            return Text.Questionmark;
        }
        catch (InvalidChannelException e) {
            return Text.Questionmark;
        }
    }

    private IChannel getDefaultChannel() {
        return Band.getCurrentBand(bandSelector).getDefaultChannel();
    }

    private long getLong(double channelNumber)
        throws InvalidChannelException {
        return getChannel(Band.getCurrentBand(bandSelector), channelNumber).getCenterFrequency();
    }


    //////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    //////////////////////////////////////////////////////////////////////////////
    protected abstract IChannel getChannel(Band band, double channelNumber)
        throws InvalidChannelException;

    public abstract String getChannelUnits();

    private static class ForwardChannelFrequencyConversion
        extends ChannelFrequencyConversion {

        //////////////////////////////////////////////////////////////////////////////
        // Constructors
        //////////////////////////////////////////////////////////////////////////////
        public ForwardChannelFrequencyConversion(BandSelector bandSelector) {
            super(bandSelector);
        }

        //////////////////////////////////////////////////////////////////////////////
        // Abstract method overrides
        //////////////////////////////////////////////////////////////////////////////
        protected IChannel getChannel(Band band, double channelNumber)
            throws InvalidChannelException {
            return band.getChannelFwdByChannelNumber(channelNumber);
        }

        public String getChannelUnits() {
            return Text.Fwd;
        }

        /**
         * Forward variant: the band's closest channel is used as it is.
         */
        protected long getClosestFrequency(double channelNumber) {
            return Band.getCurrentBand(getBandSelector()).getClosestChannel(
                channelNumber).getCenterFrequency();
        }
    }

    private static class ReverseChannelFrequencyConversion
        extends ChannelFrequencyConversion {

        //////////////////////////////////////////////////////////////////////////////
        // Constructors
        //////////////////////////////////////////////////////////////////////////////
        public ReverseChannelFrequencyConversion(BandSelector bandSelector) {
            super(bandSelector);
        }

        //////////////////////////////////////////////////////////////////////////////
        // Abstract method overrides
        //////////////////////////////////////////////////////////////////////////////
        protected IChannel getChannel(Band band, double channelNumber)
            throws InvalidChannelException {
            return band.getChannelRevByChannelNumber(channelNumber);
        }

        public String getChannelUnits() {
            return Text.Rev;
        }

        protected long getClosestFrequency(double channelNumber) {
            IChannel nearestChannel = Band.getCurrentBand(
                        getBandSelector()).getClosestChannel(
                    channelNumber);
            // Reverse variant: the closest channel is converted to its reverse counterpart before
            // its center frequency is taken.
            IChannel revChannel = nearestChannel.convertToReverse();
            return revChannel.getCenterFrequency();
        }
    }

    public String getLabel() {
        // If the current band's forward and reverse frequencies coincide, the generic Enter text
        // is returned; otherwise the variant's units text, Fwd or Rev.
        if (Band.getCurrentBand(bandSelector).isForwardAndReverseSameFrequencies()) {
            return Text.Enter;
        }
        return getChannelUnits();

    }

}
