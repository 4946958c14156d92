/*
 * Draws a fixed-size LED image for a status source, centered in the component. It shows the image
 * of its on type while the source is enabled and gray otherwise. Each Type loads its image once,
 * on the first paint that needs it, from the resources keyed by its color name, and keeps it for
 * every LED of that type.
 */
package britevan.gui.backhaul;

import britevan.gui.ImageIcon;
import britevan.util.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

class LED
        extends JComponent {

    public static class Type {
        public static final Type green = new Type("green");
        public static final Type red = new Type("red");
        public static final Type gray = new Type("gray");

        private final String color;
        private Image image;

        private Type(String color) {
            this.color = color;
        }

        /**
         * Loads the image lazily; because the Type constants are static, the cached image is
         * shared by every LED of that Type.
         */
        private Image getImage(Component cp) {
            if (image == null) {
                image = ImageIcon.loadImage(res.getString(color), cp);
            }
            return image;
        }

    }

    /**
     * Resources are looked up under this class's fully qualified name.
     */
    private static final Resources res =
            Resources.getResources(
                    (LED.ledClass == null ? (LED.ledClass = classForName("britevan.gui.backhaul.LED")) : LED.ledClass).getName());

    static final int width = 13;
    static final int height = 14;

    private final Type onType;
    private final StatusProvider dataSource;

    public LED(Type onType, StatusProvider dataSource) {
        this.onType = onType;
        this.dataSource = dataSource;
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void paintComponent(Graphics g) {
        // The on type is ignored while the provider is disabled, so a disabled source always shows
        // gray.
        Type type = !dataSource.isEnabled() ? Type.gray : onType;
        Dimension size = getSize();
        // Centers the 13x14 image; in a 20x20 component it is drawn at (3, 3).
        g.drawImage(type.getImage(this), (size.width - width) / 2,
                (size.height - height) / 2, null);
    }

    static Class ledClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
