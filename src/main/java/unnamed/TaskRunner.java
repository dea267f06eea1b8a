package unnamed;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.RejectedExecutionException;

/**
 * A class to clearly indicate that the call to a task is meant to use the <code>THREAD_POOL_EXECUTOR</code> Executor on
 * Android devices.
 */
public class TaskRunner {
    private static final String TAG = "abk";

    /**
     * We use the <code>AsyncTask.THREAD_POOL_EXECUTOR</code> for Android devices at API level 11 and above. This is just to
     * 'stylize' the pattern.
     *
     * @param task the task to execute; ignored if null
     */
    public static void executeTask(AsyncTask task) {
        if (task == null) {
            return;
        }

        // From API 11, execute() runs tasks one after another, so the pool executor is picked
        // explicitly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // If the pool rejects the task, it is dropped and never runs.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ignored) {
            }
        } else {
            task.execute();
        }
    }

    /**
     * Passing true interrupts the task's thread if it is running.
     */
    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
