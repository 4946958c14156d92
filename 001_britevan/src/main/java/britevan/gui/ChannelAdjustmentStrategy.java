/*
 * Moves a frequency by whole channels within the band the selector currently returns, and gives
 * back the new channel's center frequency. Up and down steps use the configured channel step, read
 * on each call, while scroll takes a signed count directly. All three go through doStep, which
 * turns the frequency into a channel number and walks to neighbouring channel numbers one at a
 * time. It then maps the result back through the forward or reverse channel table that matches the
 * original frequency.
 */
package britevan.gui;

import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.IChannel;
import britevan.util.chanstd.InvalidChannelException;
import britevan.util.chanstd.InvalidFrequencyException;

public class ChannelAdjustmentStrategy
    implements AdjustmentStrategy {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    private final ValueInterface channelStep;
    private final BandSelector bandSelector;
    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public ChannelAdjustmentStrategy(ValueInterface channelStep,
                                     BandSelector bandSelector) {
        this.channelStep = channelStep;
        this.bandSelector = bandSelector;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Adjustment strategy methods
    //////////////////////////////////////////////////////////////////////////////
    public long stepUp(long frequency) {
        return doStep(frequency, getStep());
    }

    public long stepDown(long frequency) {
        return doStep(frequency, -getStep());
    }

    //////////////////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////////////////
    private long doStep(long frequency, int step) {
        Band band = Band.getCurrentBand(bandSelector);
        // The forward or reverse side is fixed from the starting frequency, so the result is
        // looked up in the same table the input came from.
        boolean fwdChannel = band.isFrequencyFwdChannel(frequency);
        double previousNumber;
        try {
            previousNumber
                = band.convertFrequencyToChannelNumber(frequency);
        }
        catch (InvalidFrequencyException e) {
            // A frequency that maps to no channel number is not stepped; it snaps to the band's
            // default channel instead.
            return band.getDefaultChannel().getCenterFrequency();
        }

        try {
            double requestedChannelNumber = previousNumber;
            // A step of zero counts as up but runs no iterations, so the frequency is just
            // re-centred on its own channel; a step of -3, for example, makes three getPrevChannel
            // calls.
            boolean isStepUp = step >= 0;
            int stepCount;
            stepCount = Math.abs(step);

            boolean isUp = isStepUp;

            for (int i = 0; i < stepCount; i++) {

                if (isUp) {
                    requestedChannelNumber
                        = band.getNextChannel(requestedChannelNumber);
                }
                else {
                    requestedChannelNumber
                        = band.getPrevChannel(requestedChannelNumber);
                }
            } // for

            IChannel channel =
                (fwdChannel) ?
                band.getChannelFwdByChannelNumber(requestedChannelNumber) :
                band.getChannelRevByChannelNumber(requestedChannelNumber);

            return channel.getCenterFrequency();
        }
        catch (InvalidChannelException e) {
            // If any neighbour lookup or the final channel lookup fails, the input frequency comes
            // back unchanged.
            return frequency;
        }
    }

    private int getStep() {
        return channelStep.intValue();
    }

    //////////////////////////////////////////////////////////////////////////////
    // Scrolling
    //////////////////////////////////////////////////////////////////////////////

    public long scroll(long frequency, int steps) {
        // Unlike stepUp and stepDown, steps is not scaled by the channel step; its sign alone
        // picks the direction.
        return doStep(frequency, steps);
    }
}
