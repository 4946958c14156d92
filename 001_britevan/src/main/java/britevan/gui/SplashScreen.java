/*
 * Shows a bordered start-up image with a version line and, once the instrument reports its model,
 * a model-specific overlay on top. The constructor sends a system id request, and the reply
 * arrives on systemIdListener. That listener moves to the event dispatch thread to load the
 * overlay image named after the model and repaint. Until the reply comes, only the background
 * image and the version text are painted.
 */
package britevan.gui;

import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class SplashScreen extends JComponent {

    static Class splashScreenClass;

    private static final Resources res = Resources.getResources((splashScreenClass == null ?
            (splashScreenClass = loadClass("britevan.gui.SplashScreen")) :
            splashScreenClass).getName());

    private static final HydroBorderPainterConfig BORDER_CONFIG = res.getBorderConfig("border");

    private VersionPopup versionPopup;
    private Image backgroundImage;
    private Image modelSpecificOverlay;

    private static final String UNKNOWN_MODEL_ID_DEFAULTS_TO = "Remote";

    public SplashScreen() {
        versionPopup = new VersionPopup();
        // systemIdListener is declared below, but as an instance field initializer it is already
        // set when the constructor body runs.
        MeasurementFactory.instance().getCommandProcessor().sendSystemIdCommand(
                systemIdListener);

        backgroundImage = ImageIcon.loadImage("images/ModeScreen.jpg", this);
    }

    private CommandListener systemIdListener = new CommandListener() {
        public void commandReceived(final Command command) {
            EventDispatchThread.invokeLater(new Runnable() {
                public void run() {
                    loadSplashImage(command.getProperty("model"));
                }
            }, "SplashScreen.systemIdListener");
            // The listener removes itself from the "setSystemId" listeners after it handles a
            // reply.
            MeasurementFactory.instance().getCommandProcessor().removeCommandListener("setSystemId",
                    this);
        }
    };

    public void paintComponent(Graphics g) {
        int componentWidth = this.getWidth();
        int componentHeight = this.getHeight();

        // these are used by the border
        int x = 0;
        int y = 0;
        int width = componentWidth;
        int height = componentHeight;

        // paint the standard  Hydro border
        HydroBorderPainter.paintBorder(this, g, x, y, width, height, true, BORDER_CONFIG);

        // draw only inside the border
        int borderwidth = BORDER_CONFIG.getBorderWidth();
        g.translate(borderwidth, borderwidth);
        // Translating by the border width and clipping to the inner rectangle keep the images and
        // text inside the border. For example, a 240-pixel-high component with a 5-pixel border
        // leaves a 230-pixel inner area, so the version line is painted at y = 230 - 17 = 213.
        g.setClip(0, 0, componentWidth - (borderwidth * 2), componentHeight - (borderwidth * 2));

        componentWidth -= borderwidth * 2;
        componentHeight -= borderwidth * 2;

        // image behind the stack
        drawImage(g, backgroundImage);
        if (modelSpecificOverlay != null) {
            drawImage(g, modelSpecificOverlay);
        }
        // version
        int versionSpaceHeight = 17;

        versionPopup.paint(g, 10, componentHeight - versionSpaceHeight);
    }

    private void drawImage(Graphics g, Image image) {
        int componentWidth = this.getWidth();
        int componentHeight = this.getHeight();
        int overlayWidth = image.getWidth(null);
        int overlayHeight = image.getHeight(null);

        // Centering uses the full component size, not the inner size reduced in paintComponent,
        // and is measured from the translated origin; e.g. a 320-pixel-wide component and a
        // 300-pixel-wide image give x = 10 + 12 = 22.
        g.drawImage(image, (componentWidth - overlayWidth) / 2 + 12,
                ((componentHeight - overlayHeight) / 2) - 5, null);
    }

    private void loadSplashImage(String modelID) {
        // A missing, empty or "unknown" (any case) model falls back to "Remote", which loads
        // images/ModeScreen_overlay-Remote.png.
        if (modelID == null || modelID.length() == 0 || modelID.equalsIgnoreCase("unknown")) {
            modelID = UNKNOWN_MODEL_ID_DEFAULTS_TO;
        }

        modelSpecificOverlay = ImageIcon.loadImage("images/ModeScreen_overlay-" + modelID + ".png",
                this);
        repaint();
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
