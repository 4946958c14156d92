package britevan.gui.acp;

import britevan.util.Text;

import java.util.Vector;

/**
 * The adjacent channel power formats, one per channel standard. Each constant is also appended to
 * FORMATS in declaration order, and its value is its position there, so getFormats() lists them in
 * that order. Bandwidths and step sizes are in Hz, measurement times in microseconds.
 */
public class ACPFormats {

    /**
     * Must be declared before the format constants, because static initializers run top to
     * bottom and every addFormat call appends to it.
     */
    private static final Vector FORMATS = new Vector();

    /** Cellular CDMA: 1.23 MHz channel, 30 kHz adjacent bandwidth at 750 kHz and 1.98 MHz. */
    public static final ACPFormat CDMA_CELL = addFormat(Text.CDMA_Cell, Text.CDMA_Cellular,
                                                        1230000, 20000, 30000, 20000, 750000, 1230000, 2, false);
    /** PCS CDMA: 1.23 MHz channel, 30 kHz adjacent bandwidth at 885 kHz and 1.98 MHz. */
    public static final ACPFormat CDMA_PCS = addFormat(Text.CDMA_PCS, Text.CDMA_PCS,
                                                       1230000, 20000, 30000, 20000, 885000, 1095000, 2, false);
    /** GSM: 200 kHz channel, 30 kHz adjacent bandwidth at 200, 400 and 600 kHz. */
    public static final ACPFormat GSM = addFormat(Text.GSM, Text.GSM_slash_EDGE_slash_GPRS,
                                                  200000, 5000, 30000, 5000, 200000, 200000, 3, true);
    /** North American TDMA: 30 kHz channels at 30 kHz spacing. */
    public static final ACPFormat TDMA = addFormat(Text.TDMA_NA, Text.TDMA_North_America,
                                                   30000, 40000, 30000, 40000, 30000, 30000, 3, true);
    /** iDEN 800 MHz: 25 kHz channels at 25 kHz spacing. */
    public static final ACPFormat IDEN_800 = addFormat(Text.iDEN_dash_800, Text.iDEN_dash_800,
                                                       25000, 90000, 25000, 90000, 25000, 25000, 3, true);
    /** iDEN 900 MHz: 25 kHz channels at 25 kHz spacing. */
    public static final ACPFormat IDEN_900 = addFormat(Text.iDEN_dash_900, Text.iDEN_dash_900,
                                                       25000, 90000, 25000, 90000, 25000, 25000, 3, true);
    /** North American AMPS: 30 kHz channels at 30 kHz spacing. */
    public static final ACPFormat AMPS = addFormat(Text.AMPS_30kHz, Text.AMPS_North_America,
                                                   30000, 10000, 30000, 10000, 30000, 30000, 3, true);
    /** NMT-450: 25 kHz channels at 25 kHz spacing. */
    public static final ACPFormat NMT_450 = addFormat(Text.NMT_dash_450, Text.NMT_dash_450,
                                                      25000, 10000, 25000, 10000, 25000, 25000, 3, true);
    /** W-CDMA (UMTS): 3.84 MHz channels at 5 and 10 MHz. */
    public static final ACPFormat UMTS = addFormat(Text.W_dash_CDMA__leftBanana_UMTS_rightBanana_,
                                                   Text.W_dash_CDMA__leftBanana_UMTS_rightBanana_,
                                                   3840000, 10000, 3840000, 10000, 5000000, 5000000, 2, false);

    /**
     * The Vector shared by all callers; it holds only ACPFormat elements.
     */
    public static Vector getFormats() {
        // The Vector shared by every caller. The value of each format is its position here, so
        // callers must not add, remove or reorder elements.
        return FORMATS;
    }

    /**
     * The value of each format is the count of formats already added, so values stay contiguous.
     */
    private static ACPFormat addFormat(String label, String longLabel,
                                       int centerChanBandwidth, int centerChanMeasTime,
                                       int adjChanBandwidth, int adjChanMeasTime,
                                       int centerToAdjacentStepSize, int adjacentToAdjacentStepSize,
                                       int numAdjacentChannels, boolean freqError) {
        // FORMATS.size() is read before the append, so the first format gets 0. CDMA_CELL is 0,
        // GSM is 2 and UMTS is 8.
        ACPFormat format = new ACPFormat(label, longLabel,
                                         centerChanBandwidth, centerChanMeasTime,
                                         adjChanBandwidth, adjChanMeasTime,
                                         centerToAdjacentStepSize, adjacentToAdjacentStepSize,
                                         numAdjacentChannels, freqError, FORMATS.size());
        // Appending only after construction keeps each value equal to the index the format lands
        // at. Formats stay in declaration order.
        FORMATS.addElement(format);
        return format;
    }
}
