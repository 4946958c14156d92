package britevan.util;

import javax.swing.SwingUtilities;

/**
 * An {@link EventDispatchThread} allows for the convenient execution of {@link Runnable} instances
 * on the Swing event thread.  An attempt is first made to execute the {@code Runnable} in the current
 * thread if the thread is the Swing event thread.  If the current thread is not the Swing event 
 * thread, then the {@link SwingUtilities#invokeLater(Runnable)} method is called to run the 
 * {@code Runnable} on the Swing event thread.
 */
public class EventDispatchThread {

    /** Private logger instance */
    private final static Logger logger = LogManager.getLogger(EventDispatchThread.class);
  
    /**
     * Runs the {@link Runnable} instance on the Swing event thread.
     * 
     * @param name The name of the Runnable.  This is used for logging purposes.
     * @param r The Runnable to run.
     */
    public static void runOnEventThread(String name, Runnable r) {
        // Run directly when already on the event dispatch thread
        if (SwingUtilities.isEventDispatchThread())
        {
            // Throwables are caught so a failing runnable run directly does not propagate into the
            // event-thread caller's code.
            try
            {
                r.run();
            }
            catch (Throwable t)
            {
                logger.error("runOnEventThread(): Error during execution of runnable '"+name+"'", t);
            }
        }
        else {
            // Off the event thread, exceptions are not caught here; they surface on the event
            // thread.
            invokeLater(r, name);
        }
    }
    
    /**
     * This is a convenience method for calling {@link SwingUtilities#invokeLater(Runnable)}.
     * {@link RuntimeConfiguration#isUnitTestMode()} is checked first to decide if the 
     * {@link Runnable} instance is simply executed instead.
     * 
     * @param r The {@code Runnable} to be run in the Swing event dispatch thread.
     * @param name The name of the {@code Runnable} to be executed.  Not used here.
     */
    public static void invokeLater(Runnable r, String name) {
        // In unit test mode the runnable runs synchronously on the caller's thread, so tests see
        // its effects without waiting for Swing.
        if(RuntimeConfiguration.isUnitTestMode())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
