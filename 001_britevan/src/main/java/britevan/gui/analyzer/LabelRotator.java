/*
 * Paints each label turned a quarter turn so it reads bottom to top. A RotatedLabel draws its text
 * once into an offscreen image, reads the pixels back, rotates them and caches the result as an
 * image that paintLabel reuses on later paints. Labels come from the inherited labels vector
 * through createLabel, and getMaximumHeight reports the tallest rotated label so callers can size
 * the cell.
 */
package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Draws labels vertically, horizontally centered in their cells.
 */
public class LabelRotator extends AbstractLabelPainter {

    protected Label createLabel(String text, Color color, Font font) {
        return new RotatedLabel(text, color, font);
    }

    public int getMaximumHeight() {
        int maxHeight = 0;
        for (int i = 0; i < labels.size(); i++) {
            Label label = (Label)labels.elementAt(i);
            FontMetrics metrics = BarChart.getFontMetricsForFont(label.font);
            // Once a label is rotated, its vertical extent is its text width, so the widest string
            // sets the height.
            int height = metrics.stringWidth(label.text);
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    public void paintLabel(int labelIndex, Component component, Graphics graphics, int left, int top, int width, int height) {
        RotatedLabel label = (RotatedLabel)labels.elementAt(labelIndex);
        // Rendering is lazy and happens only once per label; every later paint reuses the cached
        // image.
        if (label.image == null) {
            label.render(component);
        }
        // The label is centred horizontally in the cell and aligned to its top; the image width
        // here is the font height.
        graphics.drawImage(label.image, left + (width - label.image.getWidth(null)) / 2, top, null);
    }

    static class RotatedLabel extends Label {
        Image image;

        public RotatedLabel(String text, Color color, Font font) {
            super(text, color, font);
        }

        public void render(Component component) {
            FontMetrics metrics = BarChart.getFontMetricsForFont(font);
            int width = metrics.stringWidth(text);
            int height = metrics.getHeight();

            // Render the label unrotated and grab its pixels
            Image textImage = component.createImage(width, height);
            Graphics g = textImage.getGraphics();
            try {
                // The whole image is filled with the shared background colour because every
                // grabbed pixel, not only the glyphs, ends up in the rotated image.
                g.setColor(AbstractLabelPainter.getBackgroundColor());
                g.fillRect(0, 0, width, height);
                g.setColor(color);
                g.setFont(font);
                g.drawString(text, 0, metrics.getAscent());
            } finally {
                g.dispose();
            }
            int[] pixels = new int[width * height];
            // Grabs the pixels row by row with a scan width equal to the image width. A failed or
            // interrupted grab ends rendering with a RuntimeException and leaves image null.
            PixelGrabber pixelGrabber = new PixelGrabber(textImage, 0, 0, width, height, pixels, 0, width);
            try {
                if (!pixelGrabber.grabPixels()) {
                    throw new RuntimeException("Couldn't grab pixels for rotated label");
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while grabbing pixels for rotated label");
            }

            // Rotate the pixels
            int[] dstPixels = new int[pixels.length];
            int dstWidth = height;
            int dstHeight = width;
            int p = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source pixel (x, y) moves to column y and row width-x-1, so the first letter
                    // lands at the bottom. With width 3 and height 2, pixel (0,0) goes to index
                    // 2*2+0 = 4, which is the bottom-left pixel.
                    dstPixels[(width - x - 1) * dstWidth + y] = pixels[p++];
                }
            }

            // Convert the rotated pixels back into an image
            Image dstImage = component.createImage(new MemoryImageSource(dstWidth, dstHeight, dstPixels, 0, dstWidth));
            MediaTracker tracker = new MediaTracker(component);
            tracker.addImage(dstImage, 0);
            try {
                // Waits until the memory image is fully produced so that drawImage draws it
                // complete; an interrupt simply ends the wait.
                tracker.waitForAll();
            } catch (InterruptedException e) {
            }
            image = dstImage;
        }
    }

}
