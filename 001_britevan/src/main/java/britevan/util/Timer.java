package britevan.util;

/**
 * Provided a quick mechanism for timing code blocks, computing average execution time, dumping totals, etc.
 * 
 */
public final class Timer
{
  /** name of this timer */
  private final String name;

  /** start time */
  private long start;

  /** stop time */
  private long stop;

  /** total time */
  private long total;

  /** count of start-stop's */
  private int count;

  /** time of next dump */
  private long nextDump;

  /** started stated */
  private boolean started;

  /** milliseconds between dumps */
  private static final int DUMP_FREQ = 10000;

  /** is timer enabled? */
  private static boolean enabled;

  /** the timer system property enables timing  */
  static {
    // Timing is off unless the JVM is started with the timer property set to exactly "true"; any
    // other value, or none, leaves it disabled.
    enabled = "true".equals(System.getProperty("timer"));
  }

  /**
   * The first periodic dump is due DUMP_FREQ milliseconds after construction, not after the first
   * start.
   */
  public Timer(String name) {
    this.name = name;
    nextDump = System.currentTimeMillis() + DUMP_FREQ;
  }

  public void start() {
    if (enabled) {
      // A start without a matching stop is reported with a stack trace and leaves the original
      // start time in place.
      if (started) {
        System.err.println("Error: Timer started twice: " + this);
        Thread.dumpStack();
      } else {
        started = true;
        start = System.currentTimeMillis();
      }
    }
  }

  /**
   * When timing is disabled, start and stop do nothing, so counts and totals stay zero.
   */
  public void stop() {
    if (enabled) {
      if (!started) {
        System.err.println("Error: Timer stopped twice: " + this);
        Thread.dumpStack();
      } else {
        // Millisecond clock resolution means blocks shorter than a millisecond often add zero to
        // the total.
        stop = System.currentTimeMillis();
        total += (stop - start);
        started = false;
        count++;
        maybeDump(stop);
      }
    }
  }

  private void maybeDump(long now) {
    // Dumps happen only from stop, at most once per DUMP_FREQ, so an idle timer never prints.
    if (now > nextDump) {
      nextDump = now + DUMP_FREQ;
      dump(now);
    }
  }

  public void dump() {
    if (enabled) {
      dump(System.currentTimeMillis());
    }
  }

  private void dump(long now) {    
    System.out.println("Dump, now=" + now + " " + this);
  }

  /**
   * Gets the average in microseconds.  Helpful if the actual timer value
   * is actually very small.
   */
  public int averageMicros() {
    int avg = -1;
    // Total is in milliseconds, so multiplying by 1000 gives microseconds; for example 5 ms over 2
    // runs gives 2500. Returns -1 when nothing has been timed.
    if (count != 0) avg = (int)((total * 1000)/count);  // average in microseconds
    return avg;
  }

  public long totalMillis() {
    return total;
  }

  public String toString() {
    return name + ": avg=" + averageMicros() + "us total=" + total + "ms count=" + count;
  }

  public static void setEnabled(boolean newEnabled) {
    enabled = newEnabled;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
