package ie.telsario.android.thread;

import java.io.Serializable;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** This class wraps a future task that extends from the PriorityTask interface, to enable priority execution **/
public class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<PriorityFutureTask<T>> {
    /**
     * A larger value runs earlier.
     */
    private final int priority;

    public PriorityFutureTask(int priority, Callable<T> callable) {
        super(callable);
        this.priority = priority;
    }

    @Override
    public int compareTo(PriorityFutureTask otherTask) {
        // With this at 2 and the other at 5, dif is 3, the result is 1, and this task sorts after
        // the other.
        long dif = otherTask.priority - this.priority;

        // higher priority sorts first
        return ((0L == dif) ? 0 : ((0L > dif) ? -1 : 1));
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (null == object || getClass() != object.getClass()) {
            return false;
        }

        PriorityFutureTask that = (PriorityFutureTask) object;

        if (priority != that.priority) {
            return false;
        }

        // FutureTask keeps Object's identity equality, so two distinct tasks with the same
        // priority are still unequal.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Hashing on priority alone stays consistent with equals, because equal tasks share a
        // priority.
        return priority;
    }


    /** Defines the Comparator used by the Executor to store the Future tasks in a heap **/
    public static class PriorityTaskComparator implements Comparator<Runnable>, Serializable {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            // Both arguments must be PriorityFutureTask instances, or the cast throws
            // ClassCastException.
            return ((PriorityFutureTask) lhs).compareTo((PriorityFutureTask) rhs);
        }
    }
}
