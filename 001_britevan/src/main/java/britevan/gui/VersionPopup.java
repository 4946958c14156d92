/*
 * Draws one line of white text at a given screen position: the build version read from a classpath
 * resource, then this machine's IP address. The text is built once when the class loads. Font
 * metrics are taken from the first Graphics painted on and reused after that.
 */
package britevan.gui;

import britevan.measurement.NetworkConfiguration;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VersionPopup {
    private static final Logger logger = LogManager.getLogger(VersionPopup.class);

    private final static Font FONT = new Font("SansSerif", Font.PLAIN, 12);

    private static FontMetrics FONT_M;

    /**
     * Computed once at class load, so a later change of the version resource or address is not
     * picked up.
     */
    private static String versionString = getVersion() + " - " + 
					    NetworkConfiguration.create().getIpAddress();

    public void paint(Graphics g, int screenX, int screenY) {
	g.setFont(FONT);
	if (FONT_M == null){
	    FONT_M = g.getFontMetrics();
	}
	g.setColor(Color.white);
	// Adding the ascent makes screenY the top of the text rather than its baseline.
	g.drawString(versionString,
		     screenX,
		     screenY + FONT_M.getAscent());
    }

    /** Fetches the version information from the britevan/version.txt file,
     *  or "development build" if not found.
     */
    public static String getVersion() {
        InputStream is = VersionPopup.class.getResourceAsStream
            ("/britevan/version.txt");

        if (is == null) {
            return "development build";
        }
        InputStreamReader read = new InputStreamReader(is);
        try {
            StringBuffer buf = new StringBuffer();
            char[] cs = new char[64];
            int count = 0;
            // Reads in 64-char chunks until read returns -1; trim drops surrounding whitespace
            // such as a final newline.
            while ((count=read.read(cs)) >= 0) {
                buf.append(cs,0,count);
            }
            return buf.toString().trim();
        } catch (IOException ioe) {
            logger.error("could not read version file", ioe);
            return "version file failure";
        } finally {
            // Runs on both success and failure; a close error is ignored because the result is
            // already decided.
            try {
                read.close();
            } catch (IOException ioe) {
                // Ignore
            }
        }
    }
}
