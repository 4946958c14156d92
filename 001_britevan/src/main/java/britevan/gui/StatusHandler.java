package britevan.gui;

/**
 * Receives a status string for display.
 */
public interface StatusHandler {

    /**
     * May be called from any thread; StatusBar queues the update itself.
     */
    void setStatus(String status);
}
