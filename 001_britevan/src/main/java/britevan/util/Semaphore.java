/*
 * Counting semaphore guarded by its own lock. release adds a permit and wakes one waiter. Each
 * pass form waits while no permit exists and then takes one. Interruption becomes a
 * RuntimeException.
 */
package britevan.util;

/**
 * General purpose semaphore implementation.
 */
public class Semaphore {

    private int value;
    
    /**
     * Starts with zero permits, so the first pass blocks until a release.
     */
    public Semaphore() {
    }
    
    public Semaphore(int initialValue) {
        value = initialValue;
    }
    
    public synchronized void release() {
        value++;
        notify();
    }
    
    public synchronized void pass() {
        try {
            while (value == 0) {
                wait();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted exception: " + e);
        }
        value--;

    }
    
    public synchronized void pass(long maxTime) throws SemaphoreTimeoutException { 
        long timeLeft = maxTime;
        // Each wakeup recomputes the remaining time, since wait may return early. For example,
        // with maxTime 100 and a wake at 40 ms, another 60 ms of waiting follows.
        long endTime = System.currentTimeMillis() + maxTime;
        try {
            while (value == 0 && timeLeft > 0) {
                wait(timeLeft);
                timeLeft = endTime - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted exception: " + e);
        }
        // A permit that arrives just as the time runs out is still taken.
        if (value == 0 || maxTime <= 0) {
            throw new SemaphoreTimeoutException("Semaphore timed out (" + maxTime + "ms)");
        }
        value--;
    }

    /**
     * Drops all permits without waking waiters.
     */
    public synchronized void clear() {
        value = 0;
    }
    
    public String toString() {
        return "Semaphore(value=" + value + ")";
    }
}
