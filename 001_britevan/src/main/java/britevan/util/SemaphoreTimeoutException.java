package britevan.util;

/**
 * Indicates that the semaphore has exceeded its timeout.
 * 
 */
public class SemaphoreTimeoutException extends RuntimeException {

    /**
     * Unchecked, so callers of pass(long) are not forced to catch it.
     */
    public SemaphoreTimeoutException(String message) {
        super(message);
    }

}
