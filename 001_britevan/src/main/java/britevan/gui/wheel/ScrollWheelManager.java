package britevan.gui.wheel;

import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;

/**
 * Consolidator, accelerator and motion flag are static, so all managers share one wheel state; the
 * last constructed manager resets it.
 */
public abstract class ScrollWheelManager  
{
    /*
        This class is responsible for consolidating wheel turns reported by
        subclasses and sending the resulting events off to listeners.
    */

    // Interval between checks for consolidated wheel events, in milliseconds...

    private final long EVENT_GENERATION_FREQUENCY = 100;

    // Amount of time from the last wheel tick before it is assumed the wheel
    // movement has stopped...

    private static final int WHEEL_MOVE_COMPLETE_DELAY = 450;

    // Amount of time from the last wheel tick before the wheel motion is
    // forgotten. The delta between these two delays is a grace period to absorb
    // delays in the system...

    private static final int WHEEL_MOVE_RESET_DELAY = 3500;

    // Logger used for this class...

    private static final Logger logger = LogManager.getLogger(ScrollWheelManager.class);

    // Deregister this instance...

    static
    {
        // Runs once at class load, so instance() is null until registerInstance is called.
        deregisterInstance();
    }

    // The single scroll wheel manager instance used by the system...

    private static ScrollWheelManager instance;

    // The consolidator assembling data from the scroll wheels...

    private static WheelRotationConsolidator consolidator;

    // True when the wheel is in motion...

    private static boolean wheelMoveInProcess = false;

    // The current wheel acclerator...

    private static WheelAccelerator accelerator;

    // The thread generating events...

    private WheelEventGenerator consolidationThread;

    // Counter enabling us to avoid incessant looping in our event generation thread

    private int firedEventsInProcess;

    // Array of scroll wheel listeners...

    private ScrollWheelListener[] listeners = new ScrollWheelListener[0];

    /**
     * Each manager starts its own daemon generator thread that never exits.
     */
    public ScrollWheelManager()
    {
        // Discarding the shared consolidator drops any rotation gathered through a previous
        // manager.
        firedEventsInProcess = 0;

        // Discard any consolidated rotation...

        consolidator = null;

        // Start our event generating thread...

        consolidationThread = new WheelEventGenerator(this);
        consolidationThread.start();
    }

    // Instance access methods...

    public static ScrollWheelManager instance()
    {
        return(instance);
    }

    /**
     * Replaces any earlier instance; it is not stopped.
     */
    public static void registerInstance(ScrollWheelManager manager)
    {
        instance = manager;
    }

    public static void deregisterInstance()
    {
        instance = null;
    }

    // Wheel accelerator methods...

    public static WheelAccelerator getAccelerator()
    {
        // Lazily falls back to no acceleration if no subclass has set one.
        if (accelerator == null)
            accelerator = new DefaultWheelAccelerator();

        return(accelerator);
    }

    protected static void setAccelerator(WheelAccelerator accelerator)
    {
        ScrollWheelManager.accelerator = accelerator;
    }

    // Event listener management methods...

    public synchronized void addScrollWheelListener(ScrollWheelListener wheelListener)
    {
        // Copy-on-write: fire methods iterate over a snapshot, so adding during delivery does not
        // affect the current event.
        ScrollWheelListener[] newArray = new ScrollWheelListener[listeners.length + 1];

        System.arraycopy(listeners, 0, newArray, 0, listeners.length);

        newArray[listeners.length] = wheelListener;

        listeners = newArray;
    }

    /**
     * Removes only the first identical reference; an unknown listener is ignored.
     */
    public synchronized void removeScrollWheelListener(ScrollWheelListener wheelListener)
    {
        int index = -1;

        for (int i=0; i < listeners.length; i++)
        {
            if (listeners[i] == wheelListener)
            {
                index = i;
                break;
            }
        }

        if (index < 0)
            return;

        ScrollWheelListener[] newArray = new ScrollWheelListener[listeners.length - 1];

        System.arraycopy(listeners, 0, newArray, 0, index);

        System.arraycopy(listeners, index + 1, newArray, index, listeners.length - index - 1);

        listeners = newArray;
    }

    /**
     * Runs on the GUI event thread via fireEventInGuiEventThread; turnTheWheel may call it from
     * any thread.
     */
    protected final synchronized void fireScrollWheelMoved(final ScrollWheelEvent wheelEvent)
    {
        // Use a local variable - do not want to call a synchronized method repeatedly...

         ScrollWheelListener[] local = listeners;

        if (logger.isKeyPressEnabled())
            logger.keyPress("scroll by units/rot " + wheelEvent.getUnitsMoved()+ "/" + wheelEvent.getWheelRotation());

        // Notify the listeners in reverse order, as they called to add themselves
        // in forward order and we want the last added listener to be the first notified...

        for (int i = local.length - 1; i >= 0 && !wheelEvent.isConsumed(); i--)
        {
            ScrollWheelListener listener = local[i];

            if (logger.isDebugEnabled())
                logger.debug(" * listener[" + i + "]=" + listener.getClass().getName());

            listener.scrollWheelMoved(wheelEvent);
        }

        try
        {
            // Queued after the listeners ran, so the counter drops only once this event is fully
            // handled.
            EventDispatchThread.invokeLater
            (
               new Runnable()
               {
                   public void run()
                   {
                       recordFiredEventCompletion();
                   }
               },
               "ScrollWheelManager.fireScrollWheelMoved"
            );

            // Incremented only if queuing succeeded, so a failed queue never leaves the counter
            // stuck high.
            firedEventsInProcess++;
        }
        catch (RuntimeException e)
        {
            logger.error("Exception trying to record event completion", e);
        }
    }

    protected final synchronized void fireScrollWheelMoveComplete()
    {
        // Use a local variable - do not want to call a synchronized method repeatedly...

         ScrollWheelListener[] local = listeners;

        // Fire a move complete event...

        if (logger.isKeyPressEnabled())
            logger.keyPress("scroll complete");

        // Notify the listeners in reverse order, as they called to add themselves
        // in forward order and we want the last added listener to be the first notified...

        for (int i = local.length - 1; i >= 0; i--)
        {
            ScrollWheelListener listener = local[i];

            if (logger.isDebugEnabled())
                logger.debug(" * listener[" + i + "]=" + listener.getClass().getName());

            listener.scrollWheelMoveComplete();
        }
    }

    /**
     * Delivers a synthetic move and completion synchronously in the caller's thread, bypassing
     * consolidation and the throttle.
     */
    public final void turnTheWheel(final ScrollWheelEvent wheelEvent)
    {
        fireScrollWheelMoved(wheelEvent);

        fireScrollWheelMoveComplete();
    }

    protected void fireEventInGuiEventThread(final ScrollWheelEvent wheelEvent)
    {
        try
        {
            EventDispatchThread.invokeLater
            (
               new Runnable()
               {
                   public void run()
                   {
                       fireScrollWheelMoved(wheelEvent);
                   }
               },
               "ScrollWheelManager.fireEventInGuiEventThread"
            );
        }
        catch (RuntimeException e)
        {
            logger.error("Exception while notifying listeners of event", e);
        }
    }

    // General RPG processing method - in practice, only called by subclasses.
    // Takes a positive or negative data value and adds it to the current consolidation.

    protected synchronized void processWheelTurn(int wheelUnits)
    {
        // Zero never starts a consolidation or wakes the generator.
        if (wheelUnits == 0)
            return;

        // The first nonzero turn records the start time used by the completion and reset delays.
        if (consolidator == null)
        {
            // Allocate the wheel move consolidator...

            consolidator = new WheelRotationConsolidator
            (
                getTicksPerUnit(),
                getMinElapsedTime(),
                System.currentTimeMillis(),
                wheelUnits,
                0
            );
        }
        else
        {
            // Add in these units to our consolidation...

            consolidator.addRotation(wheelUnits);
        }

        // If this is the start of a wheel turn, wake the event generating thread...

        if (!wheelMoveInProcess)
        {
            if (logger.isKeyPressEnabled())
                logger.keyPress("interrupting consolidator thread");

            // Wakes the generator from its sleep so the first event goes out without waiting up to
            // 100 ms.
            consolidationThread.interrupt();
        }

        wheelMoveInProcess = true;
    }

    // The following method can be overridden by subclasses to make it possible to adjust
    // the granularity of the wheel. It is an alternative to adjusting the settings for a
    // WheelAccelerator

    protected int getTicksPerUnit()
    {
        return(1);
    }

    // The following method can be overridden by subclasses to make it possible to adjust
    // the minimal wait time required to initiate a second wheel move event.

    protected int getMinElapsedTime()
    {
        return((int) EVENT_GENERATION_FREQUENCY);
    }

    // True while the wheel is in motion...

    public static boolean isWheelMoveInProcess()
    {
        return(wheelMoveInProcess);
    }

    // Called in the GUI event thread once the listeners have processed a fired event...

    private synchronized void recordFiredEventCompletion()
    {
        firedEventsInProcess--;
    }

    // Method to abandon all consolidated data (used by subclasses to reset device to known state)...

    protected synchronized void reset()
    {
        consolidator       = null;
        wheelMoveInProcess = false;

        if (logger.isKeyPressEnabled())
            logger.keyPress("reset complete");
    }

    /**
     * Called only from the generator thread, holding the monitor.
     */
    private synchronized void checkForReadyWheelEvent()
    {
        if (consolidator == null)
            return;

        // Do not queue up more scroll events while earlier ones are still
        // waiting to be processed...

        if (firedEventsInProcess > 1)
        {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Pending rotation always takes precedence, so completion is only checked once the
        // consolidator is drained.
        if (consolidator.getRotationEventsRecorded() > 0)
        {
            fireEventInGuiEventThread(consolidator.createEvent());
        }
        else if (consolidator != null && wheelMoveInProcess && 
                 currentTime - consolidator.getInitialTimeInMillis() > WHEEL_MOVE_COMPLETE_DELAY)
        {
            try
            {
                EventDispatchThread.invokeLater
                (
                   new Runnable()
                   {
                       public void run()
                       {
                           fireScrollWheelMoveComplete();
                       }
                   },
                   "ScrollWheelManager.fireScrollWheelMoveComplete"
                );
            }
            catch (RuntimeException e)
            {
                logger.error("Exception while notifying listeners of completion", e);
            }

            wheelMoveInProcess = false;
        }
        else if (consolidator != null && currentTime - consolidator.getInitialTimeInMillis() > WHEEL_MOVE_RESET_DELAY)
        {
            reset();
        }
    }

    // This thread inner class periodically checks for consolidated wheel movement
    // and generates the wheel event messages...

    private static class WheelEventGenerator extends Thread
    {
        /**
         * The generator holds its manager, so the manager is never collected while the thread
         * runs.
         */
        private final ScrollWheelManager manager;

        public WheelEventGenerator(ScrollWheelManager scrollWheelManager)
        {
            manager = scrollWheelManager;

            setDaemon(true);
        }

        public void run()
        {
            if (logger.isDebugEnabled())
                logger.debug("WheelEventGenerator started");

            setPriority(NORM_PRIORITY + 1);

            while (true)
            {
                try
                {
                    manager.checkForReadyWheelEvent();

                    // Polls every 100 ms; an interrupt from processWheelTurn cuts the sleep short.
                    sleep(manager.EVENT_GENERATION_FREQUENCY);
                }
                catch (InterruptedException e)
                {
                    // Ignore - we were probably notified that a wheel was moving...

                    if (logger.isKeyPressEnabled())
                        logger.keyPress("waking consolidator for start of new rotation");
                }
            }
        }
    }
}
