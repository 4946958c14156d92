/*
 * Status line panel that shows a text message on the left and a power supply indicator on the
 * right, both inside the standard bordered wrapper. Its height comes from the resources bundle,
 * and setStatus updates the label on the event dispatch thread.
 */
package britevan.gui;

import britevan.util.EventDispatchThread;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class StatusBar extends JPanel implements StatusHandler {

    static Class statusBarClass;

    private static final Resources res = Resources.getResources((statusBarClass == null ?
            (statusBarClass = loadClass("britevan.gui.StatusBar")) :
            statusBarClass).getName());

    private static final int HEIGHT = res.getInt("height");

    private ELabel statusLabel;
    private PowerSupplyIndicator powerSupplyIndicator;

    public StatusBar() {
        super(new BorderLayout());
        final JPanel container = new JPanel(new BorderLayout());
        final HydroBorderPainterConfig borderConfig = res.getBorderConfig("border");
        powerSupplyIndicator = new PowerSupplyIndicator();
        // The indicator takes the border's background color so it matches the rest of the bar.
        powerSupplyIndicator.setBackground(borderConfig.getBackgroundColor());
        container.add(powerSupplyIndicator, BorderLayout.EAST);
        statusLabel = new ELabel("",
                res.getColor("color"),
                res.getFont("font"));
        statusLabel.setVAlignment(2);
        container.add(statusLabel, BorderLayout.WEST);
        add(new BorderWrapper(container, borderConfig, true));
    }

    public Dimension getPreferredSize() {
        return new Dimension(1, HEIGHT); //Only height used.
    }


    public void setStatus(final String status) {
        // The update is queued with invokeLater so callers on other threads never touch the label
        // directly; validate then lays out the bar again for the new text.
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setChunk(0, status);
                validate();
            }
        }, "StatusBar.setStatus");
    }

    public PowerSupplyIndicator getPowerSupplyIndicator() {
        return powerSupplyIndicator;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch( ClassNotFoundException x ) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
