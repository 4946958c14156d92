package britevan.util;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * Similar functionality to ResourceBundle.  Translates resources
 * to a number of Java objects.
 * <p>
 * Searches the classpath for a resources file directly
 * under the specified package, and caches them to avoid overhead
 * of repeated file location.  If no resources can be found under the
 * specified package, the last package name segment is dropped and
 * the search is repeated until no segments remain.  The dropped
 * segments become the prefix of every key looked up in the file found.
 */
public class Resources {

    ////////////////////////////
    // Class Fields
    ////////////////////////////

    private static Hashtable resourcesFiles;
    
    static {
        // The cache is keyed by classpath path and shared by every Resources instance.
        resourcesFiles = new Hashtable();        
    }
    
    ////////////////////////////
    // Instance Fields
    ////////////////////////////

    /**
     * The ResourceFile from which this file retrieves resource values.
     */
    private ResourceFile file;

    /**
     * The prefix prepended to resource keys: the name segments that
     * were dropped while searching for the resources file, each followed by a dot.
     */
    private String keyPrefix;
        
    ////////////////////////////
    // Constructors
    ////////////////////////////
    
    private Resources(String name) {
        // Splits the name into its dot-separated segments.
        StringTokenizer tok = new StringTokenizer(name, ".");
        String[] names = new String[tok.countTokens()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tok.nextToken();
        }
        
        file = null;
        
        // Walks down a given package path til it finds a resources file.
        StringBuffer buf = new StringBuffer(64);
        // Tries the longest path first; e.g. for "a.b.c" it tries /a/b/c.properties, then
        // /a/b.properties, then /a.properties.
        for (int i = names.length; i > 0; i--) {
            // Builds the package path.
            for (int j = 0; j < i; j++) {
                buf.append('/');
                buf.append(names[j]);
            }
            buf.append(".properties");
            String tryPath = buf.toString();
            // The buffer is reset so it can be reused below for the key prefix.
            buf.setLength(0);
            // Looks in cache for a resources file.
            ResourceFile resourceFile = (ResourceFile) resourcesFiles.get(tryPath);
            if (resourceFile == null) {
                final InputStream stream = getClass().getResourceAsStream(tryPath);
                if (stream != null) {
                    try {
                        resourceFile = new ResourceFile(stream);
                    } catch (IOException exc) {
                        exc.printStackTrace();
                        throw new MissingResourceException("IO error reading resources for " + name, name, null);
                    }
                    // Only files that were found are cached, so a missing path is probed again on
                    // every construction.
                    resourcesFiles.put(tryPath, resourceFile);
                }
            }
            // Uses the ResourceFile found at tryPath if there is one there.
            if (resourceFile != null) {
                // Constructs the key prefix from the remaining segments.
                for (int j = i; j < names.length; j++) {
                    // If a.b.c resolves to /a.properties, the prefix becomes "b.c.", and key x is
                    // looked up as b.c.x.
                    buf.append(names[j]);
                    buf.append('.');
                }
                keyPrefix = buf.toString();
                file = resourceFile;
                break;
            }
        }
        if (file == null) {
            throw new MissingResourceException("Couldn't find resources for " + name, name, null);
        }
    }
    
    ////////////////////////////
    // Accessors
    ////////////////////////////
    
    public static Resources getResources(String name) {
        // A new instance is built on each call; only the ResourceFile objects are shared through
        // the cache.
        return new Resources(name);
    }
    
    private String fullKey(String key) {
        return keyPrefix + key;
    }

    public String getString(String key) {
        return (String) file.get(fullKey(key), StringParser.instance);
    }
    
    public int getInt(String key) {
        return ((Integer) file.get(fullKey(key), IntParser.instance)).intValue();
    }
    
    public Color getColor(String key) {
        return (Color) file.get(fullKey(key), ColorParser.instance);
    }

    public Font getFont(String key) {
        return (Font) file.get(fullKey(key), FontParser.instance); 
    }
    
    public HydroBorderPainterConfig getBorderConfig(String key) {
        return (HydroBorderPainterConfig) file.get(fullKey(key), BorderConfigParser.instance);
    }
    
    ////////////////////////////
    // Inner Classes
    ////////////////////////////


    
    private static final class ResourceFile{

        private Properties bundle;
        private Hashtable table;
        
        ResourceFile(InputStream stream) throws IOException {
            table = new Hashtable(64);
            bundle = new Properties();
            try {
                bundle.load(stream);
            }
            finally {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }
        
        /**
         * Parsed values are memoised; the raw string is dropped afterwards, so the first parser
         * used for a key wins.
         */
        Object get(String key, Parser parser) {
            Object val = table.get(key);
            if (val == null) {
                String str = bundle.getProperty(key);
                if (str == null) {
                    throw new RuntimeException("Resources property '" + key + "' not found");
                }
                val = parser.parse(str);
                if (val == null) {
                    throw new RuntimeException("Resources property '" + key
                        + "' unexpectedly parsed as null: '"     
                        + str + "'"
                    );
                }
                table.put(key, val);
                // Once removed, the key can only be answered from the table, which holds the
                // parsed object of the first type requested.
                bundle.remove(key);  // reduce memory
            }
            return val;
        }
    }
    
    private static interface Parser {
        Object parse(String string);
    }
    
    private static final class StringParser implements Parser {
        static Parser instance = new StringParser();
        
        public Object parse(String string) {
            return string;
        }
    }

    private static final class IntParser implements Parser {
        static Parser instance = new IntParser();
        
        public Object parse(String string) {
            return Integer.valueOf(string);
        }
    }

    private static final class ColorParser implements Parser {
        static Parser instance = new ColorParser();
        
        /**
         * Parses the string color as 24-bit hex: "0xRRGGBB" or "#RRGGBB".
         */
        public Object parse(String string) {
            return Color.decode(string);
        }
    }

    private static final class FontParser implements Parser {
        static Parser instance = new FontParser();
        
        public Object parse(String string) {
            int comma1 = string.indexOf(',');
            int comma2 = string.indexOf(',', comma1 + 1);
            // The OR of the two indices is negative if either one is -1.
            if ((comma1 | comma2) < 0) {
                throw new RuntimeException("Bad font resource format: need two commas: " + string);
            }
            String name = string.substring(0, comma1);
            String styleSpec = string.substring(comma1 + 1, comma2);
            String sizeSpec = string.substring(comma2 + 1);
            int style = 0;
            if (styleSpec.indexOf('B') >= 0) {
                style |= Font.BOLD;
            }
            if (styleSpec.indexOf('I') >= 0) {
                style |= Font.ITALIC;
            }
            return new Font(name, style, Integer.parseInt(sizeSpec));
        }
    }
    
    private static final class BorderConfigParser implements Parser {
        static Parser instance = new BorderConfigParser();
        
        /**
         * Parses six comma-separated tokens: a color, an int and four colors.
         */
        public Object parse(String string) {
            StringTokenizer tok = new StringTokenizer(string, ",");
            // Expected order is a color, an int, then four colors.
            if (tok.countTokens() != 6) {
                throw new RuntimeException("Bad border resource format:"
                    + " incorrect # of tokens"
                    + " (" + tok.countTokens() + "): " + string
                );                
            }

            return new HydroBorderPainterConfig(
                (Color) ColorParser.instance.parse(tok.nextToken()) 
                , ((Integer) IntParser.instance.parse(tok.nextToken())).intValue()
                , new Color[] {
                    (Color) ColorParser.instance.parse(tok.nextToken()) 
                    , (Color) ColorParser.instance.parse(tok.nextToken())
                    , (Color) ColorParser.instance.parse(tok.nextToken()) 
                    , (Color) ColorParser.instance.parse(tok.nextToken())
                }
            );
        }
    }
}
