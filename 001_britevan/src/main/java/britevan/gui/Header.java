/*
 * Wraps a given component in a BorderWrapper styled by the "border" resource config and fills the
 * panel background with that config's background color, so the area around the border matches it;
 * the height comes from the "height" resource.
 */
package britevan.gui;

import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Instrument Heading 
 *
 */
class Header extends JPanel {
    private static final Resources res = Resources.getResources(Header.class.getName());
    private static final int HEIGHT = res.getInt("height");

    
    public Header(Component headerComponent) {
    	super( new BorderLayout() );
	    HydroBorderPainterConfig headerBorderConfig = res.getBorderConfig("border");
	    BorderWrapper borderWrapper = new BorderWrapper(headerComponent, headerBorderConfig, true);
	    
	    add(borderWrapper);
	    setBackground(headerBorderConfig.getBackgroundColor());
    }
    
    
    /**
     * Preferred width is 0, so the panel's width comes from the enclosing layout; only the height
     * is fixed by the resource.
     */
    public Dimension getPreferredSize() {
        return new Dimension(0, HEIGHT);
    }
}
