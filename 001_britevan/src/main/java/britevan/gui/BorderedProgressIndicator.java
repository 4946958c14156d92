package britevan.gui;

/**
 * A progress indicator shown inside the progress indicator border. Start and stop are passed on to
 * the wrapped indicator.
 */
public class BorderedProgressIndicator extends BorderWrapper implements ProgressIndicator {
    private final DefaultProgressIndicator progressIndicator;

    /**
     * Wraps the indicator and starts it, so the caller only has to stop it when it is done.
     */
    public BorderedProgressIndicator(DefaultProgressIndicator progressIndicator) {
        // The indicator is drawn inside the shared BORDER of ProgressIndicator.
        super(progressIndicator, BORDER, true);
        this.progressIndicator = progressIndicator;
        // A new wrapper already animates; start is only needed again after stop.
        progressIndicator.start();
    }

    public void start() {
        progressIndicator.start();
    }

    public void stop() {
        progressIndicator.stop();
    }
}
