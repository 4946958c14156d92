package britevan.gui;

/**
 * Listener for <code>MessageScreen</code> actions.
 */
public interface MessageScreenListener {

    /**
     * exitCode is one of the EXIT_ constants.
     */
    public void messageScreenExit(int exitCode);

}
