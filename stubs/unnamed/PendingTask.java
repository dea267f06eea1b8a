// Stand-in for Google Play services' Task (see RemoteConfig.java): an operation that has completed, with success
// or a failure; a listener added to it is called at once.
package unnamed;

public class PendingTask<T> {
    private final Exception exception;

    private PendingTask(Exception exception) {
        this.exception = exception;
    }

    static <T> PendingTask<T> failed(Exception exception) {
        return new PendingTask<>(exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public PendingTask<T> addOnCompleteListener(TaskCompleteListener<T> listener) {
        // Called synchronously here, before this method returns; a Play services Task posts the
        // listener call to the main thread instead.
        listener.onComplete(this);
        return this;
    }
}
