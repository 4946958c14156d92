/*
 * Reads cable definitions from a classpath resource at construction and sorts each one into an RG
 * or a Heliax list, with lookups by cable key. loadCables reads the resource byte by byte, splits
 * it on newlines and passes each line to getCableFromLine. getCableFromLine parses
 * key=type|description|velocity|attenuation1|frequency1|attenuation2|frequency2, or returns null
 * for lines it cannot use. addCable drops nulls and files the rest by type. Index lookups give 0
 * for an unknown key, and cable lookups give null.
 */
package britevan.gui.dtf;

import britevan.gui.valueobject.IntegerValue;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class Cables
{
	private static final Logger logger = LogManager.getLogger(Cables.class);
	
	private Vector rgCables     = new Vector(53);
	private Vector heliaxCables = new Vector(23);
	
	public Cables()
	{
		loadCables();	
	}
	
	public Vector getRGCables() {
	    return rgCables;
	}
	
	public Vector getHeliaxCables() {
	    return heliaxCables;
	}
	
	/**
	 * Linear scan where the first match wins; an unknown key gives 0, the same result as a match
	 * at the first position.
	 */
	public int getIndexByCableKey( int cableKey, Vector cables )
	{
		for (int i = 0; i < cables.size(); i++) {
		    Cable desc = (Cable) cables.elementAt(i);
			if (desc.getCableKey() == cableKey) {
	            return i;
	        }
	    }
		return 0;
	}
	
	// NOTE: This returns 0, as index, if key is not found.
	public int getRGIndexByCableKey( int cableKey ) {
	    return getIndexByCableKey(cableKey, rgCables);
	}
	
	public int getHeliaxIndexByCableKey( int cableKey )
	{
		return getIndexByCableKey(cableKey, heliaxCables);
	}
	
	// Larger of the RG and Heliax indexes; 0 if the key is in neither list.
	public int getIndexByCableKey( int cableKey ) {
	    int rg_index = getIndexByCableKey(cableKey, rgCables);
	    int heliax_index = getIndexByCableKey(cableKey, heliaxCables);
	    return Math.max(rg_index, heliax_index);
	}
	
	private void addCable( Cable c)
	{
	    if (c == null) {
	        return;
	    }
		// A type other than 1 or 2, such as TYPE_CUSTOM, is added to neither list.
		if (c.isRG()) {
			rgCables.addElement(c);
		}
		if (c.isHeliax()) {
			heliaxCables.addElement(c);
		}
	}
	
	static Cable getCableFromLine( String line )
	{
		try {
	        // trim also strips the '\r' that CRLF endings leave behind, since loadCables splits
	        // only on '\n'.
	        line = line.trim();
			if (line.length() == 0) {
	            return null;
			}
	        if (line.startsWith("#")) {
	            return null;
			}
	        
	        int equalSignIndex = line.indexOf("=");
	        if (equalSignIndex < 0) {
		        return null;
			}
	        // Example: "7=1|RG-58|66|10|100|20|400" gives key 7, an RG cable with velocity 66,
	        // attenuation 10 at 100 MHz and 20 at 400 MHz.
	        int key = Integer.parseInt(line.substring(0, equalSignIndex));
	        String fields = line.substring(equalSignIndex + 1);
	        
	        StringTokenizer st = new StringTokenizer(fields, "|");
	        if (!st.hasMoreTokens()) {
		        return null;
			}
        
	        int cableType       = Integer.parseInt(st.nextToken());
	        String description  = st.nextToken();
	        short velocity      = Short.parseShort(st.nextToken());
	        int attenuation1    = Integer.parseInt(st.nextToken());
	        int frequency1Mhz   = Integer.parseInt(st.nextToken());
	        int attenuation2    = Integer.parseInt(st.nextToken());
	        int frequency2Mhz   = Integer.parseInt(st.nextToken());

		    return new Cable(
	            key, 
		        cableType, 
		        description,
		        attenuation1,
		        frequency1Mhz,
		        attenuation2,
		        frequency2Mhz,
		        velocity
	        );
		} catch (Exception e) {
	        // A non-numeric field, or a line with fewer than seven fields
	        // (NoSuchElementException), ends here; the error is logged and the line is skipped.
	        logger.error("getCableFromLine() exception", e); 
            return null;
		}
	}

	private void loadCables()
	{
		try
        {
            InputStream cableTypeConfigStream = getClass()
                .getResourceAsStream("/britevan/dtf_cables.properties");

            StringBuffer currentLine = new StringBuffer();
            while (true)
            {
                // Each byte is cast straight to char, so only single-byte characters come through
                // unchanged.
                int i = cableTypeConfigStream.read();
                if (i == -1)
                    break;

                if (i == '\n')
                {
                    handleCableLine(currentLine);
                    currentLine.setLength(0);
                } else
                {
                    currentLine.append((char) i);
                }
            }
            // Handles the last line when the resource does not end with a newline; an empty buffer
            // here parses to null and is dropped.
            handleCableLine(currentLine);
        } catch (IOException e)
        {
            logger.error("Error reading in cable types.", e);
        }
	}
	
    private void handleCableLine(StringBuffer currentLine)
    {
        addCable(getCableFromLine(currentLine.toString()));
    }
	
    // Returns null when no RG or Heliax cable has the given key.
    public Cable getCable( int cableKey ) {
        Cable c = getCableFrom(cableKey, rgCables);
        if (c != null) {
            return c;
        }
        return getCableFrom(cableKey, heliaxCables);
    }
    
	public Cable getRGCable( int cableKey )
	{
	    return getCableFrom(cableKey, rgCables);
	}
	
	public Cable getHeliaxCable( int cableKey )
	{
	    return getCableFrom(cableKey, heliaxCables);
	}
		
	/**
	 * Unlike getIndexByCableKey, a miss returns null, which callers can tell apart from a hit.
	 */
	private static Cable getCableFrom( int cableKey, Vector v)
	{
		for (int i = 0; i < v.size(); i++)
        {
			Cable c = (Cable) v.elementAt(i);
			if (c.getCableKey() == cableKey)
				return c;
		}
		return null;
	}
	
	/**
	 * Lists both groups under headings, one cable per line, using each cable's own toString.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		int size = rgCables.size();
		sb.append("\nRG Cables ----------------------\n");
		IntegerValue d = null;
    	for (int i = 0; i < size; i++) {
		    d = (Cable) rgCables.elementAt(i);
			sb.append( d.toString()+"\n");
		}

		size = heliaxCables.size();
		sb.append("\nHeliax Cables ----------------------\n");
		for (int i = 0; i < size; i++) {
			d = (Cable) heliaxCables.elementAt(i);
        	sb.append( d.toString()+"\n");
	    }
		
		return sb.toString();
	}
}
