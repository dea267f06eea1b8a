// Stand-in for Google Play services' OnCompleteListener (see RemoteConfig.java).
package unnamed;

public interface TaskCompleteListener<T> {
    void onComplete(PendingTask<T> task);
}
