/*
 * Builds a fixed list of radio band definitions when the class is first loaded, and shares that
 * list with the rest of the package. Each public constant comes from addBand, which puts a long
 * name, a short name, a frequency offset, an array of BandSegment objects, a channel-scanner
 * format looked up by name and a default ACPFormat into a Band, then appends it to the list. Every
 * constant is a static initializer, and these run in the order they are written. So the list fills
 * in declaration order, and any field that addBand or a constant reads must be declared above it.
 * Other classes in the same package read the list through getBands.
 */
package britevan.util.chanstd;

import britevan.gui.acp.ACPFormat;
import britevan.gui.acp.ACPFormats;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.spectrum.ChannelScannerFormats;
import britevan.util.Text;

import java.util.Vector;

/**
 * Holds only static members, so the first call to getBands, or the first use of any constant, runs
 * every initializer first, and all bands are registered before the list is returned.
 */
public class Bands
{
    /**
     * Must come before the band constants, because each constant's initializer calls
     * getFormatByName on it. Declared below them, it would still be null during those calls, and
     * class initialization would fail with a NullPointerException. This one instance answers every
     * lookup by name string.
     */
    private static final ChannelScannerFormats channelScannerFormats = new ChannelScannerFormats();
    /** A vector of all the Band objects in the system. */
    private static final Vector BANDS = new Vector();
    /** US Cellular CDMA Band definition. */
	public static final Band BAND_US_CELLULAR_CDMA = addBand(Text.North_American_Cellular_CDMA, Text._n_NA_Cell_CDMA, 0,
											new BandSegment[] {new AbstractBandSegment(870000000L, 825000000L, 30000, 991, 1023, 1023),
															   new AbstractBandSegment(870000000L, 825000000L, 30000, 1, 799, 0)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_CELL);
	/** US PCS CDMA Band definition. */
	public static final Band BAND_US_PCS		= addBand(Text.North_American_PCS_CDMA, Text._n_NA_PCS_CDMA, 0,
											new BandSegment[] {new AbstractBandSegment(1930000000L, 1850000000L, 50000,  0,  299, 0),
															   new AbstractBandSegment(1930000000L, 1850000000L, 50000,   300, 399, 0),
															   new AbstractBandSegment(1930000000L, 1850000000L, 50000,   400, 699, 0),
															   new AbstractBandSegment(1930000000L, 1850000000L, 50000,   700, 799, 0),
															   new AbstractBandSegment(1930000000L, 1850000000L, 50000,   800, 899, 0),
															   new AbstractBandSegment(1930000000L, 1850000000L, 50000,   900, 1199, 0)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_PCS);
	/** Japan CDMA Band definition. */
	public static final Band BAND_JAPAN_CDMA	= addBand(Text.Japan_CDMA, Text._n_Japan_CDMA, 0,
											new BandSegment[] {new AbstractBandSegment(860000000L, 915000000L, 12500, 1, 799, 0),
															   new AbstractBandSegment(843000000L, 898000000L, 12500, 801, 1039, 800),
															   new AbstractBandSegment(832000000L, 887000000L, 12500, 1041, 1199, 1040),
															   new AbstractBandSegment(838000000L, 893000000L, 12500, 1201, 1600, 1200)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_CELL);
	/** Korea PCS CDMA Band definition. */
	public static final Band BAND_KOREAN_PCS	= addBand(Text.Korean_PCS_CDMA, Text._n_Korean_PCS, 0,
											new BandSegment[] {new AbstractBandSegment(1840000000L, 1750000000L, 50000, 0, 599, 0)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_PCS);
	/** Secondary "Alternate" 800MHz CDMA definition. */
	public static final Band BAND_SECONDARY_800	= addBand(Text.Secondary_800_CDMA, Text._n_Sec_800_CDMA, 0,
											new BandSegment[] {new AbstractBandSegment(851000000L, 806000000L, 25000, 0, 719, 0),
															   new AbstractBandSegment(935000000L, 896000000L, 25000, 720, 919, 720)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_CELL);
	/** IMT 2000 CDMA definition. */
	public static final Band BAND_IMT_2000		= addBand(Text.IMT_dash_2000_cdma2000, Text._n_IMT_dash_2000, 0,
											new BandSegment[] {new AbstractBandSegment(2110000000L, 1920000000L, 50000, 0, 1199, 0)},
											channelScannerFormats.getFormatByName("CDMA"), ACPFormats.CDMA_PCS);
	/** GSM 850MHz band definition */
	public static final Band BAND_GSM_850	= addBand(Text.GSM_dash_850, Text._n_GSM_dash_850, 0,
											new BandSegment[] {new AbstractBandSegment(869200000L, 824200000L, 200000, 128, 251, 128)},
											channelScannerFormats.getFormatByName("GSM/EDGE/GPRS"), ACPFormats.GSM);
	/** GSM 900MHz band definition (a&b). */
	public static final Band BAND_GSM_900	= addBand(Text.GSM_dash_900, Text._n_GSM_dash_900, 0,
											new BandSegment[] {new AbstractBandSegment(935000000L, 890000000L, 200000, 1, 124, 0)},
											channelScannerFormats.getFormatByName("GSM/EDGE/GPRS"), ACPFormats.GSM);
	/** Extended GSM 900MHz band definition (a&b). */
	public static final Band BAND_EGSM_900	= addBand(Text.EGSM_dash_900, Text._n_EGSM_dash_900, 0,
											new BandSegment[] {new AbstractBandSegment(935000000L, 890000000L, 200000, 0, 124, 0),
													           new AbstractBandSegment(935000000L, 890000000L, 200000, 975, 1023, 1024)},
											channelScannerFormats.getFormatByName("GSM/EDGE/GPRS"), ACPFormats.GSM);
	/** GSM DCS 1800MHz band definition. */
	public static final Band BAND_GSM_PCS_1800	= addBand(Text.GSM_DCS_dash_1800, Text._n_GSM_DCS_dash_1800, 0,
											new BandSegment[] {new AbstractBandSegment(1805200000L, 1710200000L, 200000, 512, 885, 512)},
											channelScannerFormats.getFormatByName("GSM/EDGE/GPRS"), ACPFormats.GSM);
	/** GSM PCS 1900MHz band definition. */
	public static final Band BAND_GSM_PCS_1900	= addBand(Text.GSM_PCS_dash_1900, Text._n_GSM_PCS_dash_1900, 0,
											new BandSegment[] {new AbstractBandSegment(1930200000L, 1850200000L, 200000, 512, 810, 512)},
											channelScannerFormats.getFormatByName("GSM/EDGE/GPRS"), ACPFormats.GSM);
	/** Segment definition for US Cellular Band definitions to use. */
	private static final BandSegment[] US_CELLULAR_SEGMENTS
					   = new BandSegment[] {new AbstractBandSegment(870000000L, 825000000L, 30000, 991, 1023, 1023),
					   						new AbstractBandSegment(870000000L, 825000000L, 30000, 1, 799, 0)};
	/** US Cellular TDMA Band definition. */
	public static final Band BAND_US_CELLULAR_TDMA = addBand(Text.North_American_Cellular_TDMA, Text._n_NA_Cell_TDMA, 0,
											US_CELLULAR_SEGMENTS,
											channelScannerFormats.getFormatByName("TDMA North America"), ACPFormats.TDMA);
	/** US PCS TDMA band definition. */
	public static final Band BAND_US_PCS_TDMA	= addBand(Text.North_Amrican_PCS_TDMA, Text._n_NA_PCS_TDMA, 0,
											new BandSegment[] {new AbstractBandSegment(1930200000L, 1849980000L, 30000, 1, 1999, 0)},
											channelScannerFormats.getFormatByName("TDMA North America"), ACPFormats.TDMA);
	/** iDEN 800MHz band definition. */
	public static final Band BAND_IDEN_800 = addBand(Text.iDEN_dash_800, Text._n_iDEN_dash_800, 0,
											new BandSegment[] {new AbstractBandSegment(851000000L, 806000000L, 12500, 1, 1519, 0)},
											channelScannerFormats.getFormatByName("IDEN-800"), ACPFormats.IDEN_800);
	/** iDEN 900MHz band definition. */
	public static final Band BAND_IDEN_900 = addBand(Text.iDEN_dash_900, Text._n_iDEN_dash_900, 250,
											new BandSegment[] {new AbstractBandSegment(935006250L, 896006250L, 12500, 1, 398, 0)},
											channelScannerFormats.getFormatByName("IDEN-900"), ACPFormats.IDEN_900);
	/** NA CELLULAR AMPS band definition. */
	public static final Band BAND_US_CELLULAR_AMPS	= addBand(Text.North_American_Cellular_AMPS, Text._n_NA_Cell_AMPS, 0,
											US_CELLULAR_SEGMENTS,
											channelScannerFormats.getFormatByName("AMPS North America"), ACPFormats.AMPS);
	/**
	 * Typical NMT-450 band frequency plan.
	 */
	public static final Band BAND_NMT_450
								   = addBand(Text.NMT_dash_450, Text._n_NMT_dash_450, 0,
											 new BandSegment[] { new AbstractBandSegment(460000000L, 450000000L, 25000,    1,    300,  1),
																 new AbstractBandSegment(421000000L, 411000000L, 25000,  539,   871,512),
																 new AbstractBandSegment(461000000L, 451010000L, 20000, 1039,  1473,1024),
																 new AbstractBandSegment(489000000L, 479000000L, 20000, 1792,  2016,1792)},
											 channelScannerFormats.getFormatByName("NMT-450"), ACPFormats.NMT_450);
	/** UMTS band definition. <p>
	 *  Only covers the "core" UMTS band currently)
	 */
	public static final Band BAND_UMTS = addBand(Text.UARFCN_UMTS, Text._n_UMTS, 0,
	   										  new BandSegment[] { new AbstractBandSegment(   600000L,    600000L, 200000,    3,  13500,    3)},
	   										  channelScannerFormats.getFormatByName("W-CDMA(UMTS)"), ACPFormats.UMTS, 10550);
	/** UMTS Band B definition */
	public static final Band BAND_UMTS_B = addBand(Text.UARFCN_Band_B_UMTS, Text._n_UMTS_dash_B, 0,
												   new BandSegment[] { new AbstractBandSegment(1850100000L, 1850100000L, 200000,    0,    699,   0)},
												   channelScannerFormats.getFormatByName("W-CDMA(UMTS)"), ACPFormats.UMTS, 12);

// Private methods

	private static Band addBand(String bandName, String bandShortName, int freqOffset, BandSegment[] bandSegments, ChannelScannerFormat channelScannerFormat, ACPFormat defaultACPFormat)
	{
		// Overload for bands that give no default segment index; it passes -1. Only BAND_UMTS
		// (10550) and BAND_UMTS_B (12) call the seven-argument form directly with their own value.
		return addBand(bandName, bandShortName, freqOffset, bandSegments, channelScannerFormat, defaultACPFormat, -1);
	}

	/**
	 * The single construction path for every band constant, so a band added through it is both
	 * returned to its field and registered in the list.
	 */
	private static Band addBand(String bandName, String bandShortName, int freqOffset, BandSegment[] bandSegments, ChannelScannerFormat channelScannerFormat, ACPFormat defaultACPFormat, int defaultSegmentIndex)
	{
		// The segment array is passed on as given. BAND_US_CELLULAR_TDMA and BAND_US_CELLULAR_AMPS
		// pass the same US_CELLULAR_SEGMENTS array, which must be declared above both or they
		// would pass null. BAND_US_CELLULAR_CDMA builds its own array with the same values.
		Band band = new Band(bandName, bandShortName, freqOffset, bandSegments, channelScannerFormat, defaultACPFormat, defaultSegmentIndex);
		// BANDS must already exist when this runs, so it is declared above the first band
		// constant; moved below, it would be null during the earlier initializers. Bands are
		// appended from BAND_US_CELLULAR_CDMA first to BAND_UMTS_B last, with no check for
		// duplicates.
		BANDS.addElement(band);
		// Returning the same Band that was appended makes each public constant and its list entry
		// one object, so an identity comparison with a constant matches the element in the list.
		return band;
	}

// Package-private methods

	/** 
	 * Returns a vector containing the Band objects.   
	 */
	static Vector getBands()
	{
		// Returns the same Vector that addBand fills, not a copy, with elements in the order the
		// constants are declared. The Vector is raw, so callers cast each element to Band.
		return BANDS;
	}
}
