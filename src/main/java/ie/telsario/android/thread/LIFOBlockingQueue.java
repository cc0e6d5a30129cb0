package ie.telsario.android.thread;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A bounded deque used newest-first. Every insert goes to the front, so takes from the head get
 * the most recent task. A full queue drops its oldest entry rather than rejecting or blocking.
 */
public class LIFOBlockingQueue<E> extends LinkedBlockingDeque<E> {

    private static final long serialVersionUID = -6380449900784115531L;

    public LIFOBlockingQueue(int queueSize) {
        super(queueSize);
    }

    public boolean offer(E task) {
        if (this.remainingCapacity() == 0) {
            // when the queue is full, drop the oldest entry from the back to make room at the front
            this.removeLast();
        }

        // Inserting at the front, not the back, is what makes this queue last-in-first-out.
        return super.offerFirst(task);
    }

    public boolean offer(E task, long timeout, TimeUnit unit) throws InterruptedException {
        if (this.remainingCapacity() == 0) {
            // when the queue is full, drop the oldest entry from the back to make room at the front
            this.removeLast();
        }

        return super.offerFirst(task, timeout, unit);
    }

    public boolean add(E task) {
        if (this.remainingCapacity() == 0) {
            // when the queue is full, drop the oldest entry from the back to make room at the front
            this.removeLast();
        }

        return super.offerFirst(task);
    }

    public void put(E task) throws InterruptedException {
        if (this.remainingCapacity() == 0) {
            // when the queue is full, drop the oldest entry from the back to make room at the front
            this.removeLast();
        }

        super.putFirst(task);
    }

}
