/*
 * Tracks a group of TrackedTask instances so a caller can start them together, cancel them, or
 * block until all have finished. addTask sets each task's owner and counts it. A finishing task
 * calls onTaskFinished from onPostExecute, which removes it; when the count reaches zero, that
 * call notifies the listener and wakes threads in awaitCompletion.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TaskTracker<T extends unnamed.TrackedTask> {
    private static final String TAG = "yx";
    private final List<T> tasks = new ArrayList<>();
    private int activeCount;
    private TaskTrackerListener listener;

    public TaskTracker(TaskTrackerListener listener) {
        this.listener = listener;
    }

    public final synchronized void addTask(T task) {
        task.owner = this;
        activeCount++;

        synchronized (tasks) {
            tasks.add(task);
        }
    }


    public final void executeAll() {
        synchronized (tasks) {
            for (T task : tasks) {
                unnamed.TaskRunner.executeTask(task);
            }
        }
    }


    /**
     * Returns at once when nothing is pending. Otherwise it waits on this tracker's monitor until
     * onTaskFinished calls notifyAll. onPostExecute runs on the main thread, so this must be
     * called from another thread.
     */
    public final synchronized void awaitCompletion() {
        if (activeCount <= 0) {
            return;
        }
        try {
            wait();
        } catch (InterruptedException ignored) {
        }
    }

    public final void cancelAll() {
        synchronized (tasks) {
            for (T task : tasks) {
                task.cancel(true);
            }
        }
    }


    public final synchronized void onTaskFinished(T task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
        activeCount--;
        if (activeCount != 0) {
            return;
        }
        if (listener != null) {
            listener.onAllTasksFinished();
        }
        notifyAll();
    }

    public final synchronized boolean isEmpty() {
        return tasks.isEmpty();
    }
}
