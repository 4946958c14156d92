/*
 * Draws rectangular 3D borders whose edges fade from configured shade colours into the background,
 * and caches the rendered edges for reuse. paintBorder either fills a plain rectangle, when the
 * disableBorders system property is "true", or gets a RenderedBorder from a two-level static
 * cache. That cache is keyed first by config, then by size and focus, and a border is rendered on
 * a miss. Rendering shades an ARGB pixel array and cuts it into four edge images. The cache keeps
 * an estimated byte total and evicts the least recently painted border once that total reaches the
 * limit.
 */
package britevan.gui;

import britevan.util.HydroBorderPainterConfig;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Renders 3D raised borders and caches the rendered images for reuse.
 */
 
public class HydroBorderPainter {
    private static final Logger logger = LogManager.getLogger(HydroBorderPainter.class);
    private static final boolean disableBorders = "true".equals(System.getProperty("disableBorders"));

    /**
     * Limit in estimated bytes, checked before each insert; estimatedSizeBytes defines how each
     * entry is counted.
     */
    private static final int MAX_CACHE_SIZE=200000;

    /**
     * A cache of RenderedBorder objects, so that we can reuse them.
     *
     * The cache is a Hashtable of configs to Hashtables.
     *
     * Each inner Hashtable maps a size key to a RenderedBorder.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Counters kept in step with the cache by storeInCache, cleanupCache and flushCache.
     */
    private static int cachedImages = 0;
    private static int cacheSize = 0;

    /**
     * Paint a border at position (x,y) with width & height, onto graphics.
     */
    public static void paintBorder(Component c, Graphics g, int x, int y, int width,
                                   int height, boolean focusTrue,
                                   HydroBorderPainterConfig conf) {
        // The OR of the two ints is negative exactly when either has its sign bit set, so one test
        // rejects a negative width or height.
        if((width | height) < 0) {
            throw new IllegalArgumentException(
                "Invalid dimension: " + width + "," + height);
        }

        if (disableBorders) {
            g.setColor(conf.getBackgroundColor());
            g.fillRect(x,y,width,height);
            if (focusTrue) {
                // Inverts the background's RGB bits and forces full alpha, e.g. background
                // 0xFFC0C0C0 gives 0xFF3F3F3F, so the focus outline contrasts with the fill.
                g.setColor(new Color(0xFF000000 | ~conf.getBackgroundColor().getRGB()));
                // Draws borderWidth nested outlines, each inset one more pixel, so the outline is
                // borderWidth pixels thick.
                for ( int i = conf.getBorderWidth()-1; i>=0;i-- ) {
                    g.drawRect(x+i,y+i,width-(i<<1),height-(i<<1));
                }
            }
        } else {
            getBorder(c, conf, width, height, focusTrue).paint(g, x,y);
        }
    }

    private static RenderedBorder getBorder(Component c,
                                            HydroBorderPainterConfig conf,
                                            int width, int height, boolean focusTrue) {
        Hashtable componentRenders = (Hashtable)cache.get(conf);
        // The focus flag sits in the sign bit, so focused and unfocused borders of the same size
        // get distinct keys.
        int doit = focusTrue ? 0x80000000 : 0;
        // Width goes in the high 16 bits and height is added below it: width 100, height 30 gives
        // 100*65536+30 = 6553630, with 0x80000000 ORed in when focused.
        Integer _key = new Integer(((width<<16) + height)  | doit);

        // if there is no hashtable for this render style, create one.
        if (componentRenders == null) {
            componentRenders = new Hashtable(4);
            cache.put(conf, componentRenders);
        }

        // get the border
        RenderedBorder border = (RenderedBorder)componentRenders.get(_key);

        // if there is no border yet, render one.
        if (border == null) {
            // Rendered only on a miss; later calls with the same config, size and focus reuse
            // these images.
            border = renderBorder(width, height, focusTrue, conf, c);
            storeInCache(componentRenders, _key, border);
        }

        return border;
    }

    /**
     * Evicts first, so the size check sees the total before this border is added; the new border
     * is then counted in both cachedImages and cacheSize.
     */
    private static void storeInCache(Hashtable componentRenders, Object _key, RenderedBorder border) {
        // clean up the cache if necessary
        cleanupCache();

        componentRenders.put(_key, border);
        cachedImages++;
        cacheSize += border.estimatedSizeBytes();
        if (logger.isDebugEnabled()) {
            logger.debug("created new image, cachedImages=" + cachedImages + " cacheSize=" + cacheSize);
        }
    }


    private static void cleanupCache() {

        // Nothing is evicted until the total reaches the limit, and at most one border is evicted
        // per call, so one insert can leave the total above the limit.
        if (cacheSize < getMaxCacheSizeBytes()) {
            return;
        }
        
        // push old images out of cache.
        
        // find the oldest RenderedBorder in the cache,
        // and remove it.
        
        long oldestTime = Long.MAX_VALUE;
        HydroBorderPainterConfig oldestConf = null;
        Hashtable oldestComponentRenders = null;
        Object oldestKey = null;
        
        // Scans every border under every config for the smallest lastUsedTime, which is set on
        // creation and refreshed on each paint, i.e. the least recently painted border.
        Enumeration e = cache.keys();
        while(e.hasMoreElements()) {
            HydroBorderPainterConfig conf = (HydroBorderPainterConfig)e.nextElement();
            Hashtable componentRenders = (Hashtable)cache.get(conf);
            Enumeration ee = componentRenders.keys();
            while(ee.hasMoreElements()) {
                Object _key = ee.nextElement();
                RenderedBorder border = (RenderedBorder) componentRenders.get(_key);
                if (border.getLastUsedTime() < oldestTime) {
                    oldestTime = border.getLastUsedTime();
                    oldestConf = conf;
                    oldestComponentRenders = componentRenders;
                    oldestKey = _key;                    
                }
            }
        }
        
        if (oldestKey != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("cleanupCache() removing oldest border from cache");
            }
            RenderedBorder border = (RenderedBorder) oldestComponentRenders.remove(oldestKey);
            // Flushes the four edge images before the border's estimated size is subtracted from
            // the total.
            border.flushImages();
            cachedImages--;
            cacheSize -= border.estimatedSizeBytes();
            // An emptied inner table is removed, so configs with no borders left don't stay in the
            // outer table.
            if(oldestComponentRenders.size() == 0) {
                cache.remove(oldestConf);
            }
        }
    }

    /**
     * Removes all borders from the cache.
     */
    public static void flushCache() {
        // Both counters are reset along with the table, so later size checks start from zero.
        cache.clear();
        cachedImages = 0;
        cacheSize = 0;
    }

    public static int getNumberOfImagesInCache() { return cachedImages;}
    public static int getCacheSizeBytes() {return cacheSize;}
    public static int getMaxCacheSizeBytes() {return MAX_CACHE_SIZE;}


    /**
     * Renders a border of size width, height into top, bottom, left and right images.
     */
    private static RenderedBorder renderBorder(int width, int height, boolean focusTrue,
                                               HydroBorderPainterConfig conf, Component c) {
        // One ARGB int per pixel, row-major and width wide; it starts filled with the background,
        // and the four shade passes blend into it.
        int colors[] = new int[width*height];
        for(int row = 0 ; row < colors.length; row++) {
            colors[row] = conf.backgroundColor;
        }

        int borderWidth = conf.borderWidth;

        int which = 0;
        // which is 0 or 1; XORing it into each colour index swaps each pair, so unfocused uses
        // colours 0,1,2,3 for top, bottom, left, right and focused uses 1,0,3,2.
        if ( focusTrue ) {
            which++;
        }

        // Each pass fades from its start weight to its end weight across the border's thickness;
        // for the bottom with borderWidth 3 the rows get 0, 32500 and 65000 of 65536, so the
        // outermost row is almost the shade colour. Passes blend rather than overwrite, so corner
        // pixels get two blends, the later pass applied on top.
        shadeH(height-borderWidth, borderWidth, conf.colors[1^which], 0x0, 65000, colors, width); // bottom
        shadeV(width-borderWidth, borderWidth, conf.colors[3^which], 0x0, 45000, colors, width, height); // right
        shadeH(0x0, borderWidth, conf.colors[0^which], 65000, 0, colors, width);
        shadeV(0x0, borderWidth, conf.colors[2^which], 45000, 0, colors, width, height);

        // Top and bottom strips span the full width including corners; left and right lie between
        // them, height minus twice borderWidth tall, and all four read the shared array.
        Image top = createSubImage(0,0,width,borderWidth, colors, width, c);
        Image bottom = createSubImage(0,height-borderWidth,width,borderWidth, colors, width, c);
        int borderModifier = borderWidth*2;
        Image left = createSubImage(0,borderWidth,borderWidth, height-borderModifier, colors, width, c);
        Image right = createSubImage(width-borderWidth,borderWidth,borderWidth, height-borderModifier, colors, width, c);
        return new RenderedBorder(width, height, conf.getBackgroundColor(), borderWidth, top, bottom, left, right);
    }


    private static Image createSubImage(int x, int y, int w, int h, int pixels[], int fullDataW, Component c) {
        // Offset x+y*fullDataW picks the sub-rectangle's first pixel, and a scan of fullDataW
        // steps a whole row of the full array for each image row.
        MemoryImageSource mis = new MemoryImageSource(w,h,pixels,x+y*fullDataW,fullDataW);
        return Toolkit.getDefaultToolkit().createImage(mis);
    }

    private static void shadeH(int y, int h, int shadeTo, int start, int end, int[] data, int width) {
        int pos = y*width;
        // range is at least 1, so a one-pixel border doesn't divide by zero; its single row then
        // gets the start weight only.
        int range = Math.max(h-1,1);
        int diff = end-start;
        for(int row = 0; row < h; row++) {
            // Weight goes linearly from start at row 0 to end at row h-1.
            int agl = start + ((diff * row)/range);
            for(int col = 0; col<width; col++) {
                data[pos] = blend(data[pos], shadeTo, agl);
                pos++;
            }
        }
    }

    /**
     * Column counterpart of shadeH: column col of the strip starting at x gets weight
     * start+(end-start)*col/range, applied down the full height by stepping pos one row (width) at
     * a time.
     */
    private static void shadeV(int x, int w, int shadeTo, int start, int end, int[] data, int width, int height) {
        int diff = end-start;
        int range = Math.max(w-1,1);
        for(int col= 0; col < w; col++) {
            int agl = start + ((diff * col)/range);            
            int pos = x+col;
            for(int row = 0; row<height; row++) {
                data[pos] = blend(data[pos], shadeTo, agl);
                pos += width;
            }
        }
    }

    /**
     * percent is a weight out of 65536: each channel moves (shade-base)*percent>>16 toward shade.
     * With base 128, shade 0 and 65000, (0-128)*65000>>16 is -127, giving 1. Alpha is always 0xFF.
     */
    private static int blend(int baseColor, int shade, int percent) {
        int retVal = 
            ((baseColor&0xFF) + ((((shade&0xFF) - (baseColor&0xFF)) * percent)>>16))
            | ((((baseColor>>8)&0xFF) + (((((shade>>8)&0xFF) - ((baseColor>>8)&0xFF)) * percent)>>16))<<8)
            | ((((baseColor>>16)&0xFF) + (((((shade>>16)&0xFF) - ((baseColor>>16)&0xFF)) * percent)>>16))<<16)
            | 0xFF000000;
        return retVal;
    }

    /**
     * Holds the four edge images of one rendered border and what paint needs to fill the interior;
     * lastUsedTime decides eviction.
     */
    private static class RenderedBorder {

        private final int width;
        private final int height;
        private final Color background;
        private final int borderWidth;
        private final Image top;
        private final Image bottom;
        private final Image left;
        private final Image right;
        private long lastUsedTime;

        public RenderedBorder(int width,
                              int height,
                              Color background,
                              int borderWidth,
                              Image top,
                              Image bottom,
                              Image left,
                              Image right) {
            this.width = width;
            this.height = height;
            this.background = background;
            this.borderWidth = borderWidth;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            updateTime();
        }

        private void updateTime() {
            lastUsedTime = System.currentTimeMillis();
        }

        /**
         * Paints this RenderedBorder by copying its images onto
         * the graphics.
         */
        void paint(Graphics g, int x, int y) {

            int borderWidthModifier = borderWidth*2;
            g.setColor(background);
            // The interior is not cached; it is filled with the background on each paint, then the
            // edge images are drawn around it.
            g.fillRect(x+borderWidth, y+borderWidth, width-borderWidthModifier, height-borderWidthModifier);
            g.drawImage(top, x, y, null);
            g.drawImage(left, x, y+borderWidth, null);
            g.drawImage(bottom, x, y+height-borderWidth, null);
            g.drawImage(right, x+width-borderWidth, y+borderWidth,null);
            // Refreshing the time on paint keeps recently drawn borders out of eviction.
            updateTime();
        }

        public void flushImages() {
            left.flush();
            right.flush();
            top.flush();
            bottom.flush();
        }

        public int estimatedSizeBytes() {
            int borderWidthModifier = borderWidth*2;
            // Counts only the border ring at 4 bytes per pixel: 100x30 with borderWidth 3 is (3000
            // - 94*24)*4 = 2976 bytes.
            return (width*height - (width-borderWidthModifier)*(height-borderWidthModifier)) * 4;
        }

        public long getLastUsedTime() {
            return lastUsedTime;
        }
    }

}
