package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.RuntimeConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.Timer;

/***
 * For debugging, it is often useful to be able to know which timers
 * are running. This class wraps a standard Java class and keeps track
 * of timers as they are created and stopped.
 */
public class WrappedTimer
{
    private static final Logger logger = LogManager.getLogger(WrappedTimer.class);

    /**
     * Shared by all timers. Vector is synchronized, so timers can be added and removed from
     * different threads.
     */
    private static final Vector activeTimers = new Vector();

    // This variable controls whether the wrapped timer saves the
    // stack trace that describes when it was created.
    private static boolean saveCreationTrace = false;

    // The javax Timer being wrapped.
    private final Timer timer;

    // The stack trace at the time the WrappedTimer
    // was created.
    private final Exception creationTrace;

    private final ActionListener listener;

    public WrappedTimer (int initialDelay, ActionListener l)
    {
        if (saveCreationTrace) {
            // Taking a stack trace is costly, so it is only captured when saveCreationTrace is on.
            creationTrace = new Exception();
        } else {
            creationTrace = null;
        }
        listener = l;
        timer = new Timer(initialDelay, l);
        // Every timer is registered on construction and only leaves the list through stop() or
        // setRepeats(false).
        addTimer(this);
    }

    private static void addTimer(WrappedTimer wt)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding timer " + wt.toString()
                         + "\nNumber of active timers is "
                         + activeTimers.size());
        }

        activeTimers.addElement(wt);
    }

    private static void removeTimer(WrappedTimer wt)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Removing timer " + wt.toString()
                         + "\nNumber of active timers is "
                         + activeTimers.size());
        }
        activeTimers.removeElement(wt);
    }

    public static void dumpActiveTimers(PrintWriter out)
    {
        for (int i = 0; i < activeTimers.size(); i++) {
            out.print((WrappedTimer)activeTimers.elementAt(i));
        }
    }

    public static Vector getActiveTimers()
    {
        return activeTimers;
    }

    public void start()
    {
        if (useRealTimers()) {
            getTimer().start();
        } else {
            // In unit test mode the listener runs at once on the caller's thread, and the delay is
            // ignored.
            listener.actionPerformed(new ActionEvent(timer, 0, null));
            // There is no scheduling here !
            // If the timer needs to be run at a specific time,
            // it must be started by something directly.
        }
    }

    public void stop()
    {
        if (useRealTimers()) {
            getTimer().stop();
        }
        removeTimer(this);
    }

    public void setRepeats(boolean repeats)
    {
        getTimer().setRepeats(repeats);
        // A one-shot timer is dropped from the active list as soon as it is configured, even
        // before it fires.
        if (!repeats) {
            removeTimer(this);
        }
    }

    public void setInitialDelay(int initialDelay)
    {
        getTimer().setInitialDelay(initialDelay);
    }

    public void restart()
    {
        // In unit test mode restart does nothing, because there is no real timer to reset.
        if (useRealTimers()) {
            getTimer().restart();
        }
    }

    public void setDelay(int delay)
    {
        getTimer().setDelay(delay);
    }

    private Timer getTimer()
    {
        return timer;
    }

    public String toString()
    {
        if (creationTrace != null) {
            StringWriter sw = new StringWriter();
            creationTrace.printStackTrace(new PrintWriter(sw));
            String traceString = sw.toString();

            // Keep only the third line of the trace: the frame of the
            // code that constructed this timer.
            traceString = traceString.substring
                (traceString.indexOf('\n', traceString.indexOf('\n') + 1) + 1,
                 traceString.indexOf('\n',
                                     traceString.indexOf('\n',
                                                         traceString.indexOf('\n') + 1) + 1));
            return traceString.trim();
        } else {
            return "WrappedTimer(no trace)";
        }
    }

    private static boolean useRealTimers()
    {
        return !RuntimeConfiguration.isUnitTestMode();
    }
}
