/*
 * Stand-in for the Jimi image library, which is not served by Maven Central.
 * putImage writes an image to a file in the format its extension names, handing on to
 * javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image writer.
 */
public class Jimi {

    private Jimi() {
    }

    /**
     * Writes image to the file filename in the format its extension names.
     * @param image the image to write
     * @param filename the file to write, e.g. "screen.png"
     * @throws IOException if the format is unknown or the file could not be written
     */
    public static void putImage(Image image, String filename) throws IOException {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
            Graphics g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        String format = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        if (!ImageIO.write(buffered, format, new File(filename))) {
            // Failure here is an IOException, unlike Jimi, which throws JimiException.
            throw new IOException("No writer for format " + format + ": " + filename);
        }
    }
}
