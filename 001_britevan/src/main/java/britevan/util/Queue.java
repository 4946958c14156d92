/*
 * Bounded FIFO queue over a circular array, where head and tail each wrap to 0 at the array end.
 * Because head equals tail both when empty and when full, size alone tells those states apart. A
 * single object lock guards enqueue, dequeue, size and toString.
 */
package britevan.util;

/**
 * Thread-safe general purpose fixed-capacity queue implementation.
 * 
 */
public class Queue {
    private Object[] elements;
    private int head;  // next element to dequeue
    private int tail;  // next place to enqueue
    private int size;

    public Queue(int capacity) {
        elements = new Object[capacity];
    }

    public synchronized int size() {
        return size;
    }

    public int capacity() {
        return elements.length;
    }

    /**
     * Never blocks: a full queue returns false. Null is refused because dequeue uses null to mean
     * empty.
     */
    public synchronized boolean enqueue(Object o) {
        if (o == null) {
            throw new NullPointerException("Attempt to enqueue null object");
        } else if (size == elements.length) {
            return false;

        } else {
            elements[tail] = o;
            size++;
            tail++;
            // Wrap example with capacity 3: tail goes 2 to 3, then resets to 0.
            if (tail == elements.length) {
                tail = 0;
            }
            return true;
        }
    }

    /**
     * Returns an object at the head of the queue, or null if the queue is empty.
     */
    public synchronized Object dequeue() {
        if (size == 0) {
            return null;

        } else {
            int i = head;
            head++;
            if (head == elements.length) {
                head = 0;
            }
            size--;
            // The returned slot is not cleared, so it keeps its reference until a later enqueue
            // overwrites it.
            return elements[i];
        }
    }

    public synchronized String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Queue(cap=" + elements.length
            + ",size=" + size
            + ",head=" + head
            + ",tail=" + tail);
        buf.append(",elements={");
        // Lists every array slot in index order, including stale ones, not in queue order.
        for (int i = 0; i < elements.length; i++) {
            if (i != 0) {
                buf.append(',');
            }
            buf.append(elements[i]);
        }
        buf.append("})");
        return buf.toString();
    }   
}
