/*
 * Shows a scrolling waterfall of traces. addTrace stores each trace as a row in a circular history
 * of 600 rows with a timestamp, and colours it into a pixel buffer that backs an animated image.
 * The pixel buffer is also circular, with pixHead marking its oldest row, so paintComponent draws
 * it in two pieces and the newest row ends up at the bottom. Changing the palette or the min/max
 * range marks the buffer dirty, and the next paint recolours every visible row from the history;
 * resizing or releasing the buffer rebuilds it the same way.
 */
package britevan.gui.analyzer;

import britevan.gui.marker.Marker;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;

/**
 * Displays a 2D time-scrolling intensity grid.  Includes a palette selector.
 */
public class SpectralChart extends JComponent {
    /**
     * Marks history cells that hold no trace; these cells are drawn in the background colour.
     */
    private static final int NO_DATA = Integer.MIN_VALUE;
    private static final int BG_COLOR = 0xff000000;
    private static final int VERTICAL_MARGIN = 5;
    private static final int BORDER_WIDTH = 1;
    private MemoryImageSource memSrc;
    private Image memImg;
    private int memImgH;
    private int memImgW;
    private int[] pix;
    private boolean pixDirty;
    /**
     * Row in pix that receives the next trace, which is also the oldest row, shown at the top.
     */
    private int pixHead;
    /**
     * Row in data that receives the next trace; the newest stored row is the one just before it.
     */
    private int dataHead;
    /**
     * Number of stored rows, capped at historySize.
     */
    private int dataCount;
    private int traceLength;
    private final int historySize = 600;
    private int[] data;
    private long[] dataTimes;
    private boolean xAxisLinear = true;
    private int min;
    private int max;
    private Palette palette;
    private PaletteView paletteView = new PaletteView();
    private Marker[] markers;

    public SpectralChart(int traceLength) {
        this.traceLength = traceLength;
        // The history is one flat array of historySize rows, each traceLength values wide.
        data = new int[traceLength * historySize];
        dataTimes = new long[historySize];
        wipeData();
    }

    private void wipeData() {
        for (int i = 0; i < data.length; i++) {
            data[i] = NO_DATA;
        }
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
        paletteView.setPalette(palette);
        markPixDirty();
        paletteView.repaint();
        repaint();
    }

    public Palette getPalette() {
        return palette;
    }

    public void setXAxisLinearity(boolean xAxisLinear) {
        this.xAxisLinear = xAxisLinear;
    }

    protected void paintComponent(Graphics g) {
        initPix();  // init pixel buffer if needed
        if (pixDirty) {
            render();
        }
        g.setColor(Color.white);
        g.drawRect(getImageLeft() - BORDER_WIDTH, getImageTop() - BORDER_WIDTH,
                getImageWidth(), getImageHeight() + BORDER_WIDTH);
        // Rows from pixHead to the end are the oldest and go at the top, and rows before pixHead
        // follow below them.
        drawRows(g, pixHead, memImgH - pixHead, getImageTop());
        if (pixHead != 0) {
            drawRows(g, 0, pixHead, getImageTop() + memImgH - pixHead);
        }
        drawMarkers(g);
    }

    private void drawMarkers(Graphics g) {
        if (markers != null) {
            for (int i = 0; i < markers.length; i++) {
                markers[i].paintUsingVerticalLine(this, g, getImageLeft(),
                        getImageTop(), getImageWidth(), getImageHeight(),
                        xAxisLinear);
            }
        }
    }

    private void drawRows(Graphics g, int fromY, int height, int toY) {
        g.drawImage(memImg, getImageLeft(), toY, memImgW, toY + height,
                0, fromY, memImgW, fromY + height, null);
    }

    private void render() {
        int toPix = 0;
        // Starts memImgH rows before dataHead so that the last visible row is the newest, and the
        // double modulo wraps negative offsets. With dataHead 10, memImgH 100, traceLength 4 and
        // 2400 data cells, -360 becomes 2040, which is row 510.
        int fromData = (dataHead - memImgH) * traceLength;
        fromData = ((fromData % data.length) + data.length) % data.length;
        for (int i = 0; i < memImgH; i++) {
            renderRow(fromData, toPix);
            toPix += memImgW;
            fromData += traceLength;
            fromData = (fromData >= data.length) ? fromData - data.length : fromData;
        }
        // The buffer now holds its rows in display order, so its oldest row is at index 0.
        pixHead = 0;
        pixDirty = false;
        memSrc.newPixels();
    }

    private void renderRow(int fromData, int toPixHead) {
        int span = max - min + 1;
        int[] palRGB = palette.getRGB();
        for (int i = 0; i < memImgW; i++) {
            // Columns are sampled across the trace so that the first and last columns show its
            // first and last values. With traceLength 401 and 201 columns, column 100 shows sample
            // 200.
            int datVal = data[fromData +
                    (traceLength - 1) * i / (memImgW - 1)];
            int colorVal;
            if (datVal == NO_DATA) {
                colorVal = BG_COLOR;
            } else {
                datVal = (datVal < min) ? min : datVal;
                datVal = (datVal > max) ? max : datVal;
                // Values are clamped to min..max and scaled with span = max-min+1 so that the
                // index stays below the palette length. With min 0, max 99 and 1024 entries, a
                // value of 99 maps to entry 1013.
                colorVal = palRGB[(datVal - min) * palRGB.length / span];
            }
            pix[toPixHead++] = colorVal;
        }
    }

    public void clear() {
        wipeData();
        // dataHead is kept, so the next trace continues at the same history row while every other
        // cell reads as NO_DATA.
        dataCount = 0;
        releaseImageBuffer();
    }

    public void addTrace(int[] trace) {
        int fromData = dataHead * traceLength;
        // The trace must hold at least traceLength values; only that many are copied.
        System.arraycopy(trace, 0, data, fromData, traceLength);
        dataTimes[dataHead] = System.currentTimeMillis();
        if (pix != null) {
            // With a live buffer, only the new row is coloured and pushed to the image,
            // overwriting the oldest displayed row.
            renderRow(fromData, pixHead * memImgW);
            memSrc.newPixels(0, pixHead, memImgW, 1);
            pixHead = (pixHead + 1) % memImgH;  // find an effective way to roll pixels
        }
        dataHead = (dataHead + 1) % historySize;
        if (dataCount < historySize) {
            dataCount++;
        }
    }

    public long getVisibleDuration() {
        // The count is limited by both the stored rows and the visible height. head is the newest
        // stored row and tail is the oldest row still on screen, both wrapped into the history,
        // and fewer than two rows give no duration.
        int count = Math.min(dataCount, memImgH);
        if (count < 2) {
            return 0;
        }
        int head = dataHead - 1;
        if (head < 0) {
            head += historySize;
        }
        int tail = head - count + 1;
        if (tail < 0) {
            tail += historySize;
        }
        return dataTimes[head] - dataTimes[tail];
    }

    public void setMax(int max) {
        this.max = max;
        markPixDirty();
    }

    public void setMin(int min) {
        this.min = min;
        markPixDirty();
    }

    private void markPixDirty() {
        pixDirty = true;
    }

    private boolean initPix() {
        int width = getImageWidth();
        int height = getImageHeight();
        // The buffer is rebuilt only when it was released or the image size changed.
        if (memImg != null && memImgW == width && memImgH == height) {
            return false;
        }
        memImgW = width;
        memImgH = height;
        pix = new int[width * height];
        for (int i = 0; i < pix.length; i++) {
            pix[i] = 0xff000000;
        }
        memSrc = new MemoryImageSource(width, height, pix, 0, width);
        // Animated mode lets newPixels push later writes to pix into the image.
        memSrc.setAnimated(true);
        memImg = createImage(memSrc);
        pixHead = 0;
        // Fills the new buffer from the stored history so that earlier traces reappear after a
        // resize.
        render();
        return true;
    }

    private int getImageWidth() {
        return getWidth() - 2 * BORDER_WIDTH;
    }

    private int getImageHeight() {
        // The height excludes the one-pixel border and a margin above and below.
        return getHeight() - 2 * BORDER_WIDTH - 2 * VERTICAL_MARGIN;
    }

    private int getImageTop() {
        return BORDER_WIDTH + VERTICAL_MARGIN;
    }

    private int getImageLeft() {
        return BORDER_WIDTH;
    }

    public void releaseImageBuffer() {
        // Once the buffer is dropped, addTrace only stores rows; the next paint rebuilds the
        // buffer through initPix.
        memSrc = null;
        memImg = null;
        pix = null;
    }

    public void setMarkers(Marker[] markers) {
        this.markers = markers;
    }

    public JComponent getPaletteComponent() {
        return paletteView;
    }

    private static class PaletteView extends JComponent {
        private Palette palette;

        public void setPalette(Palette palette) {
            this.palette = palette;
            repaint();
        }

        protected void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            Color[] colors = palette.getColors();
            for (int y = 0; y < height; y++) {
                // Rows map top to bottom onto the palette in reverse, so the last colour is at the
                // top. With 1024 colours and a height of 100, row 0 shows colour 1023.
                int i = y * colors.length / height;  // i from 0 to len-1
                g.setColor(colors[colors.length - 1 - i]);
                g.drawLine(0, y, width, y);
            }
        }
    }

    public static class Palette {
        private int[] rgb;
        private Color[] colors;

        public Palette(int[] rgb) {
            this.rgb = rgb;
            colors = new Color[rgb.length];
            for (int i = 0; i < rgb.length; i++) {
                colors[i] = new Color(rgb[i]);
            }
        }

        public int[] getRGB() {
            return rgb;
        }

        public Color[] getColors() {
            return colors;
        }
    }

    public static abstract class PaletteMaker {
        private final String description;

        public PaletteMaker(String description) {
            this.description = description;
        }

        public Palette createPalette() {
            return new Palette(getPaletteData());
        }

        public String getDescription() {
            return description;
        }

        protected abstract int[] getPaletteData();

        protected int[] makeBlendedPalette(int[] colors, int length) {
            int[] result = new int[length];
            for (int result_i = 0; result_i < result.length; result_i++) {
                // Spreads the colors.length-1 gaps over length entries: the quotient picks the gap
                // and the remainder gives the position inside it as a 16-bit fraction. With 2
                // colours and length 64, entry 32 gives fraction 32768, which is halfway; base_i
                // never exceeds colors.length-2.
                int blend_base = result_i * (colors.length - 1);
                int base_i = blend_base / result.length;
                int blend = blend_base % result.length;
                result[result_i] = blend(colors[base_i], colors[base_i + 1], (blend << 16) / result.length);
            }
            return result;
        }
    }

    private static PaletteMaker[] paletteMakers = {
        new PaletteMaker("Full Color") {
            protected int[] getPaletteData() {
                int[] paletteElmts = new int[] {
                    0x00000000, 0x000000FF, 0x0000E8D2, 0x0000DD00,
                    0x00FFFF00, 0x00FF0000, 0x00FFFFFF
                };
                int numElmts = 1024;
                return makeBlendedPalette(paletteElmts, numElmts);
            }
        },
        new PaletteMaker("Grayscale") {
            protected int[] getPaletteData() {
                int[] paletteElmts = new int[] {
                    0x00000000, 0x00FFFFFF
                };
                int numElmts = 64;
                return makeBlendedPalette(paletteElmts, numElmts);
            }
        },
    };

    public static PaletteMaker[] getAllPalettes() {
        return paletteMakers;
    }

    public static ValueInterface[] createPaletteValues() {
        PaletteMaker[] makers = getAllPalettes();
        ValueInterface[] values = new ValueInterface[makers.length];
        for (int i = 0; i < makers.length; i++) {
            // Each value carries its index, which matches the order of getAllPalettes.
            values[i] = Value.createValue(makers[i].getDescription(), i);
        }
        return values;
    }

    private static int blend(int color1, int color2, int fraction) {
        // Each of blue, green and red moves from color1 toward color2 by fraction/65536, and alpha
        // is forced opaque; a fraction of 0 returns color1 with full alpha.
        return (((color1&0xff) + ((((color2&0xff)-(color1&0xff))*fraction)>>16))&0xff) |
                (((((color1>>8)&0xff) + (((((color2>>8)&0xff) -
                        ((color1>>8)&0xff)) * fraction)>>16))&0xff)<<8) |
                (((((color1>>16)&0xff) + (((((color2>>16)&0xff)-
                        ((color1>>16)&0xff)) * fraction)>>16))&0xff)<<16) |
                0xff000000;
    }
}
