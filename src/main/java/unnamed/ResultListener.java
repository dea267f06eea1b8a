package unnamed;

/**
 * A no-op listener receiver for an AsyncTask which returns a ScanProgress object.
 *
 */
public abstract class ResultListener {
    /**
     * Called when a AsyncTask completes running successfully.
     * 
     * @param progress
     *            the total size loaded
     */
    public void onResult(ScanProgress progress) {
    }
}
