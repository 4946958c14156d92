package britevan.gui;

import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

/**
 * A display that shows that a lengthy operation is going on. It animates between start and stop.
 */
public interface ProgressIndicator {
    /**
     * Resources shared by the progress indicators: the message font and colour and the border.
     */
    Resources res = Resources.getResources(ProgressIndicator.class.getName());

    /**
     * The border drawn around a progress indicator, also used by the calibration and verification
     * screens for their panels.
     */
    HydroBorderPainterConfig BORDER = res.getBorderConfig("border");

    /**
     * Starts the animation.
     */
    void start();

    /**
     * Stops the animation.
     */
    void stop();
}
