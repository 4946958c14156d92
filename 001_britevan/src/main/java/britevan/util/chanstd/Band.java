/*
 * Models a band as one or more channel segments plus its display formats, and provides channel
 * lookup, stepping and frequency conversion over them. The constructor derives the lowest and
 * highest channel numbers across all segments. Lookups scan segments in array order and build a
 * forward channel first, converting it to reverse or neutral on request. The static methods index
 * into the Bands registry; when an index is out of range, they log an error and fall back to the
 * US PCS band.
 */
package britevan.util.chanstd;

import britevan.gui.acp.ACPFormat;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.util.LogManager;
import britevan.util.Logger;

public final class Band {

    /**
     * The class object is looked up by name once and cached in bandClass; loadClass turns a lookup
     * failure into NoClassDefFoundError.
     */
    private static final Logger logger = LogManager.getLogger( Band.bandClass == null ? (Band.bandClass = loadClass("britevan.util.chanstd.Band")) : Band.bandClass );

    /**
     * Passed as defaultChannel to mean that none was given, in which case getDefaultChannel uses
     * minChannel.
     */
    private final static int INVALID_CHANNEL_NUMBER = -1;

    private final String strVal;
    private final String shortLabel;
    private final BandSegment[] bandSegments;
    private final ChannelScannerFormat channelScannerFormat;
    private final ACPFormat acpFormat;
    private final int channelOffset;
    /**
     * Judged from the first segment only: true when its forward and reverse base frequencies are
     * equal.
     */
    private final boolean forwardAndReverseSameFrequencies;
    private final int defaultChannel;
    private final int minChannel;
    private final int maxChannel;

    Band(String strVal, String shortLabel, int channelOffset,
	    BandSegment[] bandSegments,
	    ChannelScannerFormat channelScannerFormat,
	    ACPFormat acpFormat,
	    int defaultChannel) {
	this.strVal = strVal;
	this.channelOffset = channelOffset;
	this.shortLabel = shortLabel;
	this.bandSegments = bandSegments;
	this.channelScannerFormat = channelScannerFormat;
	this.acpFormat = acpFormat;
	this.defaultChannel = defaultChannel;
	// An empty segment array fails here, before the min and max scan.
	BandSegment firstSeg = bandSegments[0];
	forwardAndReverseSameFrequencies = firstSeg.getBandBaseFwdFrequency() == firstSeg.getBandBaseRevFrequency();
	int min = Integer.MAX_VALUE;
	int max = Integer.MIN_VALUE;
	BandSegment minBandSegment = null;
	BandSegment maxBandSegment = null;
	// Segments may come in any order and leave gaps; minChannel is the smallest start and
	// maxChannel the largest end, even when these lie in different segments.
	for (int i = 0; i < bandSegments.length; i++) {
	    BandSegment bandSegment = bandSegments[i];
	    if ( bandSegment.getStartChannelNumber() < min) {
		min = bandSegment.getStartChannelNumber();
		minBandSegment = bandSegment;
	    }
	    if ( bandSegment.getEndChannelNumber() > max) {
		max = bandSegment.getEndChannelNumber();
		maxBandSegment = bandSegment;
	    }
	}
	if (minBandSegment == null)
	    throw new RuntimeException("Can't happen! Must have a band segment! (no min)");
	if (maxBandSegment == null)
	    throw new RuntimeException("Can't happen! Must have a band segment! (no max)");
	minChannel = min;
	maxChannel = max;
    }

    /**
     * A default channel that lies in no segment is reported as an unchecked RuntimeException
     * rather than InvalidChannelException.
     */
    public IChannel getDefaultChannel() {
	try {
	    if ( defaultChannel != INVALID_CHANNEL_NUMBER)
		return getChannelFwdByChannelNumber( defaultChannel);
	    else
		return getChannelFwdByChannelNumber( minChannel);
	} catch (InvalidChannelException e) {
	    throw new RuntimeException( "Could not get default channel: " + defaultChannel);
	}
    }

    /**
     * When chan lies in no segment, it snaps to the nearest segment start or end. Example:
     * segments 1–10 and 20–30 with chan 14 give distances 13, 4, 6 and 16, so channel 10 is
     * chosen. At 15, the tie between 10 and 20 keeps 10, since only a strictly smaller distance
     * replaces the current pick.
     */
    public IChannel getClosestChannel(double chan) {
	double closestDist = Integer.MAX_VALUE;
	double closestChan = 1;

	IChannel c = null;

	try {
	    c = getChannelFwdByChannelNumber( chan);
	} catch (InvalidChannelException e) {
	    double dist = 0;
	    for (int i = 0; i < bandSegments.length; i++) {
		BandSegment bandSegment = bandSegments[i];
		int val = bandSegment.getStartChannelNumber();
		dist = Math.abs( val - chan);
		if (dist < closestDist) {
		    closestDist = dist;
		    closestChan = val;
		}
		val = bandSegment.getEndChannelNumber();
		dist = Math.abs( val - chan);
		if (dist < closestDist) {
		    closestDist = dist;
		    closestChan = val;
		}
	    }
	    c = findChannelFwdByChannelNumber( (int)closestChan);
	}

	return c;
    }

    /**
     * The first segment in array order whose inclusive channel range holds channelNo wins; null
     * means no segment holds it.
     */
    private IChannel findChannelFwdByChannelNumber( double channelNo) {
	for ( int i = 0; i < bandSegments.length; i++)
	    if ((channelNo >= bandSegments[i].getStartChannelNumber()) &&
		(channelNo <= bandSegments[i].getEndChannelNumber()))
		return new ChannelFwd( channelNo, bandSegments[i]);
	return null;
    }

    public IChannel getChannelFwdByChannelNumber(double channelNo) throws InvalidChannelException {
	IChannel chan = findChannelFwdByChannelNumber( channelNo);
	if (chan == null)
	    throw new InvalidChannelException(
		    "Channel number " +channelNo + " not valid for " + this.toString());
	return chan;
    }

    /**
     * Validity is checked through the forward lookup, so reverse and neutral channels share its
     * ranges and its exception.
     */
    public IChannel getChannelRevByChannelNumber(double channelNo) throws InvalidChannelException {
	return getChannelFwdByChannelNumber( channelNo).convertToReverse();
    }

    public IChannel getChannelNeutralByChannelNumber(double channelNo) throws InvalidChannelException {
	return getChannelFwdByChannelNumber( channelNo).convertToNeutral();
    }

    /**
     * Truncates the current channel, wraps from maxChannel or above to minChannel, and jumps a gap
     * to the lowest segment start above it. Example with segments 1–10 and 20–30: 10 gives 20, 5.5
     * gives 6, and 30 gives 1.
     */
    public int getNextChannel(double currentChannel) {
	int testChannel = (int) currentChannel;
	if (testChannel >= maxChannel)
	    return minChannel;
	testChannel++;
	if ( findChannelFwdByChannelNumber( testChannel) != null) {
	    return testChannel;
	} else {
	    //find first Channel above
	    int nextChan = Integer.MAX_VALUE;
	    for (int i = 0; i < bandSegments.length; i++) {
		int bandStart = bandSegments[i].getStartChannelNumber();
		if ((bandStart >= testChannel) && (bandStart < nextChan))
		    nextChan = bandStart;
	    }
	    return nextChan;
	}
    }

    /**
     * A whole number steps down by one, while a fractional one such as 5.5 truncates to 5 and
     * stays there, since 5 is already below it. At or below minChannel it wraps to maxChannel, and
     * a gap jumps to the highest segment end below. Example with segments 1–10 and 20–30: 20 gives
     * 10.
     */
    public int getPrevChannel(double currentChannel) {
	int testChannel = (int) currentChannel;
	if (testChannel <= minChannel)
	    return maxChannel;
	if ((currentChannel % 1) == 0)
	    testChannel--;
	if ( findChannelFwdByChannelNumber( testChannel) != null) {
	    return testChannel;
	} else {
	    //find first Channel below
	    int prevChan = Integer.MIN_VALUE;
	    for (int i = 0; i < bandSegments.length; i++) {
		int bandEnd = bandSegments[i].getEndChannelNumber();
		if ((bandEnd <= testChannel) && (bandEnd > prevChan))
		    prevChan = bandEnd;
	    }
	    return prevChan;
	}
    }

    public BandSegment[] getBandSegments() {
	return bandSegments;
    }

    public final String toString() {
	return shortLabel;
    }

    public double convertFrequencyToChannelNumber ( long frequency) throws InvalidFrequencyException {

	// The value -1 marks no match yet, so only the first segment covering the frequency converts
	// it; a frequency in no segment raises InvalidFrequencyException.
	double val = -1;
	for ( int i = 0; i < this.bandSegments.length; i++) {
	    BandSegment segment = bandSegments[i];
	    if ( (val == -1) && (segment.isFrequencyInBandSegment (frequency)) )
		val = segment.frequencyToChannel( frequency);
	}
	if (val == -1)
	    throw new InvalidFrequencyException(
		    "Frequency: " + frequency +
		    " converted to bad channel number for band: " + this.toString());
	return val;
    }

    public boolean isFrequencyFwdChannel(long frequency) {
	boolean ret = false;
	// True as soon as any segment's forward span covers the frequency; reverse spans are not
	// checked.
	for (int i = 0; i < bandSegments.length; i++) {
	    if (bandSegments[i].isFrequencyFwdChannel(frequency)) {
		ret = true;
		break;
	    }
	}
	return ret;
    }

    public static final int getNumBands() {
	return Bands.getBands().size();
    }

    public static Band[] getBands() {
	// Copies the registry into a new array, so changes to the returned array leave the registry
	// untouched.
	Band[] ret = new Band[Bands.getBands().size()];
	Bands.getBands().copyInto(ret);
	return ret;
    }

    public static Band getBandByIndex(int index) throws BandNotFoundException {
	if ((index < 0) || (index >= Bands.getBands().size()))
	    throw new BandNotFoundException("Band with an index of " + index + " not found");
	return (Band) Bands.getBands().elementAt(index);
    }

    public static Band getCurrentBand(BandSelector bandSelector) {
	return getCurrentBand(bandSelector.getCurrentBandIndex());
    }

    /**
     * Never throws for a bad index: it logs the error and returns the US PCS band instead.
     */
    public static Band getCurrentBand(int index) {
	Band b;
	try {
	    b = getBandByIndex(index);
	} catch (BandNotFoundException e) {
	    b = getDefaultBandAndLogError(e);
	}
	return b;
    }



    private static Band getDefaultBandAndLogError(Exception e) {
	logger.error("No channel standard available using default", e);
	return Bands.BAND_US_PCS;
    }

    public String getLongName() {
	return strVal;
    }

    public static long getCurrentBandChannelWidth( BandSelector bandSelector) {
	return getBandChannelWidth(bandSelector.getCurrentBandIndex());
    }

    public static long getBandChannelWidth(int bandIndex) {
	Band bestMatchBand = getCurrentBand( bandIndex);
	// Only the first segment's width is reported; the other segments are not consulted.
	BandSegment bs = bestMatchBand.getBandSegments()[0];
	return bs.getChannelBandWidth();
    }

    public String getChannelScannerFormatLabel() {
	return channelScannerFormat.getLongLabel();
    }

    public ChannelScannerFormat getChannelScannerFormat() {
	return channelScannerFormat;
    }

    public ACPFormat getACPFormat() {
	return acpFormat;
    }

    public int getChannelOffset() {
	return channelOffset;
    }

    public boolean isForwardAndReverseSameFrequencies() {
	return forwardAndReverseSameFrequencies;
    }

    static Class bandClass;

    static Class loadClass( String name) {
	    try {
		return Class.forName( name);
    	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError( e.getMessage());
    	    }
    }

}
