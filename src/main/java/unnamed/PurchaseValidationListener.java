/*
 * Wraps the handler that onPurchased passes in. Whether the backend validation succeeds or fails,
 * it first dismisses the activity's spinner and clears purchaseInProgress, then forwards the call.
 * The activity's state is therefore reset before grantLicense or the failure screen runs, and a
 * null inner listener only skips the forwarding.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.brarilia.oauth2.model.listener.NetworkResultListener;

import org.json.JSONObject;

final class PurchaseValidationListener implements NetworkResultListener {
    final BaseUpgradeActivity activity;
    final NetworkResultListener listener;

    PurchaseValidationListener(BaseUpgradeActivity activity, NetworkResultListener resultWrapper) {
        this.activity = activity;
        listener = resultWrapper;
    }

    @Override
    public final void executeOnSuccess(JSONObject response) {
        activity.progressHelper.dismiss();
        activity.purchaseInProgress = false;
        if (listener != null) {
            listener.executeOnSuccess(response);
        }
    }

    @Override
    public final void executeOnError(VolleyError volleyError) {
        activity.progressHelper.dismiss();
        activity.purchaseInProgress = false;
        if (listener != null) {
            listener.executeOnError(volleyError);
        }
    }
}
