/*
 * Runs PmEntryRepository.loadEntries in doInBackground, off the main thread, and passes the
 * resulting list to the listener once the task finishes.
 */
package unnamed;

import android.content.Context;

import com.brarilia.optimizer.pm.model.PmEntry;

import java.util.List;

public final class PmEntryLoadTask extends TrackedTask {

    private Listener listener;
    private Context  context;

    public PmEntryLoadTask(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return PmEntryRepository.loadEntries();
    }

    @Override
    protected void onPostExecute(Object result) {
        List<PmEntry> pmEntries = (List<PmEntry>) result;

        // The listener gets the list before the TrackedTask superclass's onPostExecute runs.
        listener.onResult(pmEntries);

        super.onPostExecute(pmEntries);
    }

    public interface Listener {
        void onResult(List<PmEntry> pmEntries);
    }
}
