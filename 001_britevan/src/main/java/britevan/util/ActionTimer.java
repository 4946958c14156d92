package britevan.util;

import java.awt.event.ActionListener;

/**
 * Timer for performing an action on a repeated basis. 
 * The action is performed on the timer's own thread rather than through a Swing timer.
 */
public class ActionTimer {

  /** Private logger instance */
  private final static Logger logger = LogManager.getLogger(ActionTimer.class);

  /** The action for the timer to perform whenever the time period expires */
  private final ActionListener action;
  /** The time period of the timer */
  private final long period;
  /** Whether the timer should repeat at a fixed rate as opposed to a fixed delay */
  private final boolean fixedRate;
  
  /** The next time that the timer action should take place in milliseconds */
  private long nextTrigger;

  /**
   * Construct and start an ActionTimer that fires at a fixed rate, measured from the start
   * of each action.
   * 
   * @param action The {@link ActionListener} instance that will be notified of the timer events
   * @param period The fixed rate at which actions will be performed in milliseconds
   */
  public ActionTimer(ActionListener action, long period) {
    // Delegates with fixedRate true, so the next action is timed from the start of the previous
    // one.
    this(action, period, true);
  }

  /**
   * Construct and start an ActionTimer that fires at a fixed rate or delay depending on the value 
   * of {@code fixedRate}.
   * 
   * @param action The {@link ActionListener} instance that will be notified of the timer events
   * @param period The rate or delay at which actions will be performed in milliseconds
   * @param fixedRate If {@code true}, the next action is scheduled <tt>period</tt> milliseconds
   *          after the start of the previous action, regardless of how long that action takes.<br><br>
   *          If {@code false}, the next action is scheduled <tt>period</tt> milliseconds after
   *          the previous action has completed.
   */
  public ActionTimer(ActionListener action, long period, boolean fixedRate) {
    this.action    = action;
    this.period    = period;
    this.fixedRate = fixedRate;
    // The runner is assigned before start(), so the thread's first check of timer.runner already
    // sees it non-null.
    runner = new Runner(this);
    runner.start();
  }

  /**
   * Stops the internal {@link Thread} associated with this timer and sets the 
   * {@link Runner} instance to {@code null}.
   */
  public void stop() {
    if (logger.isDebugEnabled()) logger.debug("stop()");
    synchronized (lock) {
      // Clearing runner under the lock and notifying wakes a waiting Runner at once; it then sees
      // null and returns. An action already running is not interrupted and finishes first.
      runner = null;
      lock.notifyAll();
    }
  }

  /** Lock used for controlling {@link Thread} operations with {@link Object#wait()} */
  private final Object lock = new Object();

  /**
   * @return {@code true} if the internal {@link Thread} has not been stopped.
   */
  public boolean isRunning() {
    synchronized (lock) {
      return runner != null;
    }
  }

  /** The private inner class reference.  
   * This references the Runner instance handling timed actions.  If this is set to null, 
   * then the timer stops waiting/repeating and is effectively stopped.
   */
  private Runner runner;
  
  /**
   * Class Runner<br>
   * Private class that is used by the timer to handle timed execution of actions.
   */
  private static class Runner extends Thread {
    /** Reference to the outer class */
    private final ActionTimer timer;

    /** Construct the execution instance 
     * @param timer The outer class is passed in to allow access to the properties.
     */
    private Runner(ActionTimer timer) {
      this.timer = timer;
    }

    /** {@link Thread#run()} */
    public void run() {
      if (logger.isDebugEnabled()) logger.debug("Started.");
      // The first trigger is "now", so the action fires as soon as the thread starts, not one
      // period later.
      timer.nextTrigger = System.currentTimeMillis();
      for (;;) {
        
        final long delay;
        
        synchronized (timer.lock) {
          // Checked inside the lock on every pass, so stop() takes effect before the next action,
          // never partway through a wait.
          if (timer.runner == null) return;
          // A non-positive delay means the trigger time has passed; the wait is skipped and the
          // action runs in this pass.
          delay = timer.nextTrigger - System.currentTimeMillis();
          if (delay > 0) {
            try {
              // May return early on notifyAll from stop() or a spurious wakeup; the loop then
              // recomputes the delay, so waking early never fires the action early.
              timer.lock.wait(delay);
            } 
            catch (InterruptedException e) {
              if (logger.isDebugEnabled()) logger.debug("Done.");
              return;
            }
          }
        }
        
        // Runs outside the lock so a slow action cannot block stop() or isRunning().
        if (delay <= 0) {
          if (timer.fixedRate) {
            // Fixed rate: scheduled before the action runs, so the action's duration does not
            // shift the period. An action longer than the period makes the next one fire right
            // after it.
            timer.nextTrigger = System.currentTimeMillis()+timer.period;
          }
          // The listener always receives a null event.
          timer.action.actionPerformed(null);
          if (!timer.fixedRate) {
            // Fixed delay: scheduled after the action returns, so the gap is measured from
            // completion.
            timer.nextTrigger = System.currentTimeMillis()+timer.period;
          }
        }
      }
    }
  }
}
