package net.drasavel.bukkit.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * A executor wrapper that takes an executor and turns it into an executor
 * retaining the execution order of tasks on each key.
 * <p/>
 * Tasks submitted with the same key are run one after another in the order
 * they were submitted; tasks of different keys may run in parallel on the delegate.
 */
public class OrderingExecutor {

    private static final Logger log = Logger.getLogger(OrderingExecutor.class.getName());

    private final Executor delegate;
    /**
     * A key has an entry only while an OrderedTask for it is scheduled or running. Every access
     * synchronizes on this map. Keys match by equals and hashCode.
     */
    private final Map<Object, Queue<Runnable>> keyedTasks = new HashMap<>();

    /**
     * Instantiates this executor to wrap the argument delegate and orders it
     *
     * @param delegate The executor to wrap
     */
    public OrderingExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    /**
     * Executes the argument task on the delegate if no other tasks are using
     * the argument {@code key} or queues the task for execution when other
     * tasks of the argument {@code key} have completed
     *
     * @param task The task to execute
     * @param key  The key whose tasks keep their order
     */
    public void execute(Runnable task, Object key) {
        Objects.requireNonNull(key, "key is null");
        Objects.requireNonNull(task, "task is null");
        // This is decided under the lock, but the delegate is called after the lock is released.
        boolean first = false;

        synchronized (keyedTasks) {
            // Queue the runnable
            Queue<Runnable> dependencyQueue = keyedTasks.get(key);
            if (dependencyQueue == null) {
                first = true;
                dependencyQueue = new LinkedList<>();
                keyedTasks.put(key, dependencyQueue);
            }
            dependencyQueue.add(task);
        }

        // Only the submission that created the queue starts a runner. Later submissions for the
        // key just append to it.
        if (first)
            delegate.execute(new OrderedTask(key));
    }

    @Override
    public String toString() {
        return "OrderingExecutor{" + "delegate=" + delegate + '}';
    }

    /**
     * Serves the dependency queue of one key: runs its queued tasks in order
     * and removes the key once the queue is empty, so the next task submitted
     * for the key schedules a new run on the delegate.
     */
    class OrderedTask implements Runnable {

        private final Object key;

        public OrderedTask(Object key) {
            this.key = key;
        }

        @Override
        public void run() {
            do {
                Runnable nextTask;
                synchronized (keyedTasks) {
                    Queue<Runnable> dependencyQueue = keyedTasks.get(key);
                    if (dependencyQueue == null)
                        return;

                    // The key is removed under the same lock execute uses. A task added before
                    // removal is still polled by this loop. A task added after removal finds no
                    // queue and starts a new runner.
                    if (dependencyQueue.isEmpty()) {
                        keyedTasks.remove(key);
                        return;
                    }
                    nextTask = dependencyQueue.poll();
                }
                // The task runs outside the lock, so other keys can submit meanwhile. A failing
                // task is logged and the loop moves on to the next task of the same key.
                try {
                    nextTask.run();
                } catch (Exception e) {
                    log.severe("Task processing error in task " + this + ", executor " + OrderingExecutor.this);
                    e.printStackTrace();
                }
            } while (true);
        }

    }

}
