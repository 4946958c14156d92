/*
 * A Swing component that shows one image loaded from the classpath when it is built. It paints the
 * image stretched to its size, centred, or at the top-left; in the last two modes the image is
 * shifted by the x and y offsets. The static loadImage and waitForImage resolve a resource path
 * and block until the toolkit has loaded the image.
 */
package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.JComponent;

public class ImageIcon extends JComponent {

    private static final Logger logger = LogManager.getLogger(ImageIcon.class);

    private final Image image;
    private boolean scaleToFit;
    private boolean center;
    private int xOffset;
    private int yOffset;

    public ImageIcon(String name) {
        image = loadImage(name, this);
    }


    public static Image loadImage(String name, Component component) {
        if (logger.isDebugEnabled()) {
            logger.debug("loading image " + name);
        }
        // A leading slash makes getResource resolve the name from the classpath root instead of
        // the class's package.
        URL url = component.getClass().getResource("/"+name);
        if (url == null)
            throw new MissingResourceException("Could not load image",name,null);
        // Toolkit.getImage loads asynchronously, so the wait below is needed before the image's
        // size can be read.
        Image img = component.getToolkit().getImage(url);
        waitForImage(img, component);
        return img;
    }

    /**
     * Blocks until the image has loaded; logs an error if that takes
     * longer than 10 seconds.
     */
    public static void waitForImage(Image img, Component component) {
        MediaTracker mt = new MediaTracker(component);
        mt.addImage(img,0);
        try {
            // A timeout only logs; the image is still returned, possibly incomplete, so its width
            // and height may be -1.
            if (!mt.waitForID(0,10000)) {
                logger.error("Timed out waiting for image to load");
            }
        } catch(InterruptedException ie) {
            // On interruption the error is rethrown unchecked and the image is not removed from
            // the tracker.
            throw new RuntimeException("Interrupted while loading image");
        }
        mt.removeImage(img);

        if (logger.isDebugEnabled()) {
          logger.debug("image loaded.");
        }
    }

    public Dimension getPreferredSize() {
        return getImageSize();
    }

    /**
     * Returns the dimensions of this component's image.
     */
    public Dimension getImageSize() {
        return new Dimension(image.getWidth(this),image.getHeight(this));
    }

    public void paintComponent(Graphics g) {
        if (scaleToFit) {
            // Stretched to the component's size; offsets and centring don't apply in this mode.
            g.drawImage(image,0,0,getWidth(),getHeight(),null);
        } else {
            int x,y;
            if (center) {
                Dimension csize = getImageSize();
                // The position goes negative when the image is larger than the component, which
                // keeps the centres aligned and crops the image on both sides.
                x = (getWidth() - csize.width)/2;
                y = (getHeight() - csize.height)/2;                
            } else {
                x=0;
                y=0;
            }
            g.drawImage(image,x+xOffset,y+yOffset,null);
        }
    }


    public Image getImage() {
        return image;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

}
