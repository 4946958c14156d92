package britevan.gui.spectrum;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/** Class for List of formats and selection of them **/
public class ChannelScannerFormats {

    private static final Logger logger = LogManager.getLogger(ChannelScannerFormats.class);

    private static final String DATA_FILE_NAME = "/britevan/channelscannerformats.dat";

    private Vector formats;


    public ChannelScannerFormats() {
	this(DATA_FILE_NAME);
    }

    ChannelScannerFormats(String dataFileName) {
	loadFormats(dataFileName);
    }

    public Vector getFormats() {
	return formats;
    }

    /** line format:
     *  label, long label, bandwidth, time interval
     *  no commas allowed in strings
     **/
    private static ChannelScannerFormat parseLine(String s, int c) {
	try {
	    s = s.trim();
	    if (s.length() == 0 || s.startsWith("#"))
		return null;

	    StringTokenizer st = new StringTokenizer(s, ",");
	    String label =  st.nextToken();
	    String longLabel =  st.nextToken();
	    // Extra fields after the fourth are ignored, and a missing one throws, so the line is
	    // skipped.
	    int bw = Integer.parseInt(st.nextToken());
	    int timeInt = Integer.parseInt(st.nextToken());
	    return new ChannelScannerFormat(label, longLabel, bw, timeInt, c);
	} catch (Exception e) {
	    logger.error("error parsing channel scanner format, line = " + s, e);
	}
	return null;
    }

    /** Load formats from a text file, skipping any line that starts with "#".
     *  This way, you may disable a rule in the input file.
     **/
    private void loadFormats(String dataFileName) {

	// Created before reading starts, so that an I/O error leaves an empty list instead of null.
	formats = new Vector();

        InputStream is = null;
	try {
            is = ChannelScannerFormats.class.getResourceAsStream(dataFileName);
            if (is == null) {
                throw new RuntimeException("Could not locate resource "+dataFileName+" - is it in your classpath?");
            }
	    BufferedInputStream bis = new BufferedInputStream(is);

	    StringBuffer listLine = new StringBuffer(80);
	    // read the resource line by line, one format per line
	    int ch=-1;
	    // Reads bytes one at a time and casts each to a char, so only single-byte text is read
	    // correctly; a carriage return before a newline is dropped by trim in parseLine.
	    while((ch=bis.read()) != -1) {
		if (ch=='\n') {
		    addFormat(listLine);
		    listLine.setLength(0);  // clear
                } else {
		    listLine.append((char)ch);
                }
	    }
	    // Handles a last line that has no trailing newline.
	    addFormat(listLine);

	} catch (IOException e) {
	    logger.error("Error reading in channel scanner formats.",e);
	} finally {
	    try {
		is.close();
	    } catch (Exception e) { 
		// close failures are ignored
	    }
	}
    }

    private void addFormat(StringBuffer listLine) {
	// The index is the count of formats already accepted, so values stay contiguous even when
	// lines are skipped.
	ChannelScannerFormat format = parseLine(listLine.toString(), formats.size());
	if (format!=null)
	    formats.addElement(format);
    }

    /** Given a format name (either the label or long label),
     * return that format object.  Throws a RuntimeException
     * if no format matches.
     */
    public ChannelScannerFormat getFormatByName(String name) {
	// Matching ignores case and checks both the short and long label; the first match wins.
	for (int i = 0; i < formats.size(); i++) {
	    ChannelScannerFormat sf = (ChannelScannerFormat)formats.elementAt(i);
	    if (sf.getLabel().equalsIgnoreCase(name) || sf.getLongLabel().equalsIgnoreCase(name))
		return sf;
	}

	logger.error("could not find format named: " + name);
	throw new RuntimeException("could not find format named: " + name);
    }
}
