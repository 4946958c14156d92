/*
 * Paints a vertical scrollbar from images along the right edge of a bounds rectangle, reading
 * image paths and sizes from the class's Resources. The caller sets the int model (position,
 * visible, max); paint takes the thumb length from visible relative to max and its offset from
 * position, both scaled to the track between the arrow buttons. The Component constructor loads
 * all six images and blocks on a MediaTracker until they finish, since paint reads their heights;
 * the no-argument constructor leaves them null, so paint depends on images being set first.
 */
package britevan.gui.widgets;

import britevan.util.Resources;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.URL;

public class EScrollbar {
    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static final Resources res = Resources.getResources(EScrollbar.class.getName());
    private static final int barWidth = res.getInt("barWidth");
    private static final int arrowTopOverlap = res.getInt("arrowtop.overlap");
    private static final int arrowBotOverlap = res.getInt("arrowtop.overlap");

    /**
     * Stored as given; boundedPosition clamps it into 0..max only for drawing.
     */
    private int position;
    protected int visible;
    private int max;

    private Image arrowTop;
    private Image arrowBot;
    protected Image thumbTop;
    protected Image thumbMid;
    protected Image thumbBot;
    private Image barBg;

    public EScrollbar() {
    }

    public EScrollbar(Component component) {
        this.loadImages(component);
    }

    public boolean isScrollingNecessary() {
        return visible <= max;
    }

    private void loadImages(Component component) {
        thumbTop = getImageByKey(component, "thumbtop");
        thumbMid = getImageByKey(component, "thumbmid");
        thumbBot = getImageByKey(component, "thumbbot");
        barBg = getImageByKey(component, "bg");
        arrowTop = getImageByKey(component, "arrowtop");
        arrowBot = getImageByKey(component, "arrowbot");

        // Every image uses tracker ID 0, so waitForAll blocks until all six finish loading or
        // fail; an interrupt ends the wait early and is ignored.
        MediaTracker mt = new MediaTracker(component);

        mt.addImage(thumbTop, 0);
        mt.addImage(thumbMid, 0);
        mt.addImage(thumbBot, 0);
        mt.addImage(barBg, 0);
        mt.addImage(arrowTop, 0);
        mt.addImage(arrowBot, 0);

        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }
    }

    private Image getImageByKey(Component comp, String key) {
        // The resource value is a classpath path; the leading slash makes it absolute. A missing
        // image aborts construction with a RuntimeException.
        URL url = getClass().getResource("/" + res.getString(key));

        if (url == null) {
            throw new RuntimeException("Couldn't find image for key " + key);
        }

        Image img = comp.getToolkit().getImage(url);

        return img;
    }

    public void paint(Graphics g, Rectangle bounds) {
        if (!this.isScrollingNecessary()) {
            return;
        }

        // barX comes from bounds.width alone, so bounds.x is not added.
        int barX = bounds.width - barWidth;
        int topHeight = arrowTop.getHeight(null);
        int botHeight = arrowBot.getHeight(null);
        // The gutter uses the full arrow heights, while thumb placement uses getScrollableHeight,
        // which subtracts the overlaps.
        int barHeight = bounds.height - topHeight - botHeight;

        g.drawImage(arrowTop, barX, bounds.y, barWidth, topHeight, null);
        g.drawImage(arrowBot, barX, bounds.y + bounds.height - botHeight, barWidth, botHeight, null);

        this.tileImageVertical(g, barBg, barX, bounds.y + topHeight, barWidth, barHeight);

        int topCapHeight = thumbTop.getHeight(null);
        int botCapHeight = thumbBot.getHeight(null);
        // Can be zero or negative when the thumb is clamped to the height of its two caps; then
        // only the caps are drawn.
        int midThumbHeight = this
            .getThumbSize(bounds.height) - topCapHeight - botCapHeight;
        int thumbY = bounds.y + this
            .getTopButtonHeight() + this
            .getThumbPosition(bounds.height);

        g.drawImage(thumbTop, barX, thumbY, barWidth, topCapHeight, null);
        thumbY += topCapHeight;

        if (midThumbHeight > 0) {
            g.drawImage(thumbMid, barX, thumbY, barWidth, midThumbHeight, null);
            thumbY += midThumbHeight;
        }

        g.drawImage(thumbBot, barX, thumbY, barWidth, botCapHeight, null);
    }

    private void tileImageVertical(
        Graphics g,
        Image image,
        int offsetX,
        int offsetY,
        int bandWidth,
        int bandHeight) {
        //Save original clip
        Rectangle oldClip = g.getClipBounds();

        //Set the new clip for the gutter
        g.setClip(offsetX, offsetY, bandWidth, bandHeight);

        //Vertical tiling only
        int imgHt = image.getHeight(null);

        // The last tile may run past the band, and the clip set above cuts it off.
        for (int y = offsetY; y < offsetY + bandHeight; y += imgHt) {
            g.drawImage(image, offsetX, y, bandWidth, imgHt, null);
        }

        //Restore original clip
        g.setClip(oldClip);
    }

    /**
     * Example: scrollable height 200, visible 50, max 200 gives 50*200/200 = 50; a result is
     * raised to the caps height and lowered to 200.
     */
    int getThumbSize(int height) {
        int capsHeight = thumbTop.getHeight(null) + thumbBot.getHeight(null);
        int barHeight = getScrollableHeight(height);

        return Math
            .min(Math.max(capsHeight, (visible * barHeight) / boundedMax()), barHeight);
    }

    /**
     * Example: position 75, max 200, scrollable 200, thumb 50 gives 75*150/200 = 56 with integer
     * division; position equal to max puts the thumb at the bottom.
     */
    int getThumbPosition(int height) {
        return (boundedPosition() * (getScrollableHeight(height) - getThumbSize(height)))
            / boundedMax();
    }

    private int boundedMax() {
        // Returning 1 for zero or negative max keeps the thumb formulas from dividing by zero.
        return max > 0 ? max : 1;
    }

    private int boundedPosition() {
        int pos = position;

        if (pos < 0) {
            pos = 0;
        } else {
            if (pos >= max) {
                pos = max;
            }
        }

        return pos;
    }

    protected int getScrollableHeight(int height) {
        return height - getTopButtonHeight() - getBottomButtonHeight();
    }

    int getTopButtonHeight() {
        // Subtracting the overlap lets the track start inside the arrow image, where the image
        // visibly ends.
        return arrowTop.getHeight(null) - arrowTopOverlap;
    }

    int getBottomButtonHeight() {
        return arrowBot.getHeight(null) - arrowBotOverlap;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int arg) {
        position = arg;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int arg) {
        visible = arg;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int arg) {
        max = arg;
    }
}
