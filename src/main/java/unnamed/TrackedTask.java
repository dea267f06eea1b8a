/*
 * An AsyncTask that reports its finish to the TaskTracker that addTask stores in owner. start
 * forwards its arguments to execute.
 */
package unnamed;

import android.os.AsyncTask;

public abstract class TrackedTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    TaskTracker owner;

    public final void start(Params... params) {
        super.execute(params);
    }


    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (owner != null) {
            owner.onTaskFinished(this);
        }
    }
}
