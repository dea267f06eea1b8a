/*
 * Has one abstract method, so a lambda can implement it.
 */
package unnamed;

/**
 * Told by a TaskTracker once every task it tracks has finished.
 */
public interface TaskTrackerListener {
    void onAllTasksFinished();
}
