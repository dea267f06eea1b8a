/*
 * Base activity that drives in-app billing through IabHelper and reports back through abstract
 * hooks. onCreate builds the helper, copies the SKUs from getSkus and starts setup; a successful
 * setup starts an inventory query, whose result goes to onInventoryLoaded. Subclasses call
 * launchPurchaseFlow and consumePurchases, which turn loading on; the finished callbacks report
 * failures through onError and do nothing once onDestroy has disposed and nulled the helper. A
 * purchase is delivered only when its developer payload matches the one sent with the flow.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.utils.IabHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BillingActivity extends TerminationAwareActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnQueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener {
    protected static final String TAG = "ux";
    /**
     * Filled on the first purchase launch and reused, so later flows and the payload check in
     * onPurchaseFinished use the same value.
     */
    private String developerPayload;
    protected IabHelper helper;
    /**
     * SKUs passed to the inventory query; never null after onCreate.
     */
    private List<String> skus = new ArrayList();

    public abstract void onError(IabResult iabResult);

    public abstract void onInventoryLoaded(Inventory inventory);

    public abstract void onPurchased(Purchase purchase);

    public abstract void setLoading(boolean loading);

    public abstract String getDeveloperPayload();

    public abstract Collection<String> getSkus();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new IabHelper(this);
        helper.checkNotDisposed();
        helper.debugLog = DebugConfig.enabled;
        Collection requestedSkus = getSkus();
        if (requestedSkus != null) {
            // Copies the subclass's collection so the query uses a snapshot; a null collection
            // yields an empty list.
            skus = new ArrayList(requestedSkus);
        } else {
            skus = new ArrayList();
        }
        // Setup completes asynchronously in onSetupFinished, which is where the inventory query
        // starts.
        this.helper.startSetup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.helper != null) {
            this.helper.dispose();
            this.helper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder sb = new StringBuilder("onActivityResult(");
        sb.append(requestCode);
        sb.append(",");
        sb.append(resultCode);
        sb.append(",");
        sb.append(data);
        // The helper gets first claim on the result of its purchase flow, and only results it does
        // not handle reach the superclass; with a null helper the result is dropped.
        if (this.helper != null && !this.helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onSetupFinished(IabResult iabResult) {
        if (!iabResult.isSuccess()) {
            onError(iabResult);
        } else if (this.helper != null) {
            setLoading(true);
            try {
                this.helper.queryInventoryAsync(this.skus, this);
            } catch (IabHelper.IabAsyncInProgressException unused) {
                // -1012 is the error code used whenever another async helper operation is already
                // running.
                onError(new IabResult(-1012, "Error querying inventory. Another async operation in progress."));
            }
        }
    }

    @Override
    public final void onPurchaseFinished(IabResult iabResult, Purchase purchase) {
        StringBuilder sb = new StringBuilder("Purchase finished: ");
        sb.append(iabResult);
        sb.append(", purchase: ");
        sb.append(purchase);
        if (this.helper != null) {
            if (iabResult.isFailure()) {
                onError(iabResult);
            } else if (purchase.getDeveloperPayload().equals(this.developerPayload)) {
                setLoading(false);
                onPurchased(purchase);
            } else {
                onError(new IabResult(-1003, null));
                setLoading(false);
            }
        }
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        if (this.helper != null) {
            // On failure, loading is left as is; only a successful query clears it, after the
            // inventory is delivered.
            if (iabResult.isFailure()) {
                onError(iabResult);
                return;
            }
            onInventoryLoaded(inventory);
            setLoading(false);
        }
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        StringBuilder sb = new StringBuilder("Consumption finished. Purchase: ");
        sb.append(purchase);
        sb.append(", result: ");
        sb.append(iabResult);
        if (this.helper != null) {
            // A failed consumption still clears loading, unlike a failed inventory query.
            if (!iabResult.isSuccess()) {
                onError(iabResult);
            }
            setLoading(false);
        }
    }

    @Override
    public final void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        StringBuilder sb = new StringBuilder("Multiple Consumption finished. Purchase: ");
        sb.append(purchases);
        sb.append(", result: ");
        sb.append(results);
        if (this.helper != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Error while consuming: ");
            boolean failed = false;
            // Stops at the shorter of the two lists; only failed results are added to the text,
            // which goes to onError under the helper's unknown-error code.
            for (int i = 0; i < purchases.size() && i < results.size(); i++) {
                purchases.get(i);
                IabResult iabResult = results.get(i);
                if (!iabResult.isSuccess()) {
                    sb2.append(iabResult);
                    failed = true;
                }
            }
            // All failed results are reported together as one -1008 error; if every pair
            // succeeded, nothing is reported.
            if (failed) {
                onError(new IabResult(-1008, sb2.toString()));
            }
            setLoading(false);
        }
    }

    /**
     * Launches a subscription purchase for the SKU str; the result comes back through
     * handleActivityResult into onPurchaseFinished.
     */
    protected final void launchPurchaseFlow(String str) {
        setLoading(true);
        try {
            // The helper is used without a null check, so this must be called between onCreate and
            // onDestroy.
            IabHelper iabHelper = this.helper;
            // The subclass is asked for a payload only while none is cached, so one activity
            // instance keeps one payload across purchases.
            if (TextUtils.isEmpty(this.developerPayload)) {
                this.developerPayload = getDeveloperPayload();
            }
            iabHelper.launchSubscriptionPurchaseFlow(this, str, this, this.developerPayload);
        } catch (IabHelper.IabAsyncInProgressException unused) {
            onError(new IabResult(-1012, "Error launching purchase flow. Another async operation in progress."));
        }
    }

    /**
     * Consumes all given purchases in one async call; the outcome arrives in
     * onConsumeMultiFinished.
     */
    protected final void consumePurchases(List<Purchase> purchases) {
        setLoading(true);
        try {
            this.helper.consumeAsync(purchases, this);
        } catch (IabHelper.IabAsyncInProgressException unused) {
            onError(new IabResult(-1012, "Error consuming purchase. Another async operation in progress."));
        }
    }
}
