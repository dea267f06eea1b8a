/*
 * Manages at most one indeterminate, non-cancelable progress dialog per helper. The context is
 * held weakly so the helper does not keep it alive, and show replaces any dialog already open.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class ProgressDialogHelper {

    private WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;

    public ProgressDialogHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public final void show(String message) {
        dismiss();
        Context context = contextRef.get();
        if (context != null) {
            progressDialog = ProgressDialog.show(context, "", message, true, false);
        }
    }

    public final void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so dismiss can be called repeatedly.
        progressDialog = null;
    }
}
