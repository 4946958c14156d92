/*
 * Contract for one contiguous channel range: its width, offset, forward and reverse base
 * frequencies and channel limits, plus frequency membership tests and conversion back to a channel
 * number.
 */
package britevan.util.chanstd;

public interface BandSegment {

    public long getChannelBandWidth();

    public int getChannelOffset();

    public long getBandBaseFwdFrequency();

    public long getBandBaseRevFrequency();

    public int getStartChannelNumber();

    public int getEndChannelNumber();

    public boolean isFrequencyInBandSegment(long frequency);

    public boolean isFrequencyFwdChannel(long frequency);

    public double frequencyToChannel(long frequency);

}
