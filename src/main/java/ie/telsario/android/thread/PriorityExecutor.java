/*
 * Fixed-size thread pool whose queue orders waiting work by priority. newTaskFor wraps each
 * Callable in a PriorityFutureTask that carries its getPriority value, and the queue's comparator
 * sorts higher values first.
 */
package ie.telsario.android.thread;

import ie.telsario.android.service.merlin.network.PriorityTask;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

    public PriorityExecutor(int corePoolSize) {
        super(corePoolSize, corePoolSize, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(5, new PriorityFutureTask.PriorityTaskComparator()));
    }

    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Every submitted Callable must implement PriorityTask, or this cast throws
        // ClassCastException.
        return new PriorityFutureTask<T>(((PriorityTask) callable).getPriority(), callable);
    }
}
