/*
 * Provides the channel-number conversions for the band picked by a BandSelector, wrapping forward
 * and reverse ChannelFrequencyConversion objects. When the band's forward and reverse frequencies
 * coincide, only the forward conversion is offered as a unit. toString asks the current band, each
 * time it is called, whether a value is a forward-channel frequency, and formats it with the
 * matching conversion.
 */
package britevan.measurement;

import britevan.gui.ChannelFrequencyConversion;
import britevan.gui.valueobject.Conversion;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Converts Frequency, to the Forward or Reverse Link Channel Number.
 *
 */
public class ChannelUnits extends UnitsFactory
{
	private final BandSelector bandSelector;
	public ChannelUnits(BandSelector bandSelector) {
		this.bandSelector = bandSelector;
		this.forward = ChannelFrequencyConversion.createForward(bandSelector);
		this.reverse = ChannelFrequencyConversion.createReverse(bandSelector);
		// The band is read once here, so the offered conversions stay fixed even if the band
		// selection changes later, while toString re-reads the band on every call.
		Band currentBand = Band.getCurrentBand(bandSelector);
		boolean frequenciesTheSame = currentBand.isForwardAndReverseSameFrequencies();

		if (frequenciesTheSame)
			conversions = new Conversion[] { forward };
		else
			conversions = new Conversion[] { forward, reverse };
	}

	Conversion getReverse() {
		return reverse;
	}

	Conversion getForward() {
		return forward;
	}

	private final Conversion forward, reverse;
	private final Conversion[] conversions;

	public Conversion[] getUnits() { return conversions; }
	public Conversion getDefaultUnits() { return defaultUnits; }
	/**
	 * Ignores its argument, so getDefaultUnits keeps returning the shared static Conversion.
	 */
	public void setDefaultUnits( Conversion newConversion ) { }

	public String toString(long value) {
		Band currentBand = Band.getCurrentBand(bandSelector);
		if (currentBand.isFrequencyFwdChannel(value)) {
			return forward.toString(value);
		}
		else {
			return reverse.toString(value);
		}
	}

	int getIncrement()
	{
		return 1;
	}

	private static final Conversion defaultUnits = new Conversion();
}
