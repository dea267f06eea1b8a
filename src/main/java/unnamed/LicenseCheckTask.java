/*
 * Scheduled task that syncs licenses for a product and reports the outcome on the default
 * EventBus. A run acts only on the checkLicensesTag tag. It reads products, the SKU-to-product
 * map, acronym, email, product type and subscription runtime from the task extras, then calls
 * LicenseSync.syncLicenses with the OAuth holder the subclass supplies. It posts a LicenseEvent,
 * or an AssociatedOtherEmailEvent when the account is tied to another email. When the products or
 * map extra is missing, those fields keep the values from an earlier run on the same instance.
 */
package unnamed;

import android.os.Bundle;

import com.brarilia.common.licensing.utils.ProductType;
import com.brarilia.common.licensing.utils.SubscriptionType;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;

import java.io.Serializable;
import java.util.HashMap;
import de.greenrobot.event.EventBus;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public abstract class LicenseCheckTask extends GcmTaskService {
    private static final String TAG = "us";

    private HashMap<String, String> products = new HashMap<>();
    private HashMap<String, ProductType> skuToProductMap = new HashMap<>();
    private String acronym;

    private ProductType productType;

    private String email;

    @Override
    public final int runTask(TaskParams taskParams) {
        if (taskParams.getTag().equals("checkLicensesTag")) {
            // Posted before any validation, so listeners see a start event even for runs that fail
            // on missing extras.
            EventBus.getDefault().post(new LicenseCheckStartedEvent());
            Bundle bundle = taskParams.getExtras();
            if (bundle == null) {
                EventBus.getDefault().post(new LicenseEvent(false, LicenseEvent.ErrorType.UNKNOWN, null));
                // Return codes follow GcmNetworkManager: 0 is RESULT_SUCCESS and 2 is
                // RESULT_FAILURE, so failed checks are not rescheduled.
                return 2;
            }
            // Lets getSerializable resolve the app's classes inside the serialized maps.
            bundle.setClassLoader(getClassLoader());
            Serializable serializable = bundle.getSerializable("extra_products");
            if (serializable != null) {
                products = (HashMap) serializable;
            }
            Serializable serializable2 = bundle.getSerializable("extra_sku_to_product_map");
            if (serializable2 != null) {
                skuToProductMap = (HashMap) serializable2;
            }
            acronym = bundle.getString("extra_acronym");
            email = bundle.getString("extra_brarilia_email", "");
            String string = bundle.getString("extra_product_type");
            // getInt returns 0 when the runtime extra is absent.
            int i = bundle.getInt("extra_subscription_runtime");
            // A missing acronym or product type fails the run with an UNKNOWN error event.
            if (products == null || acronym == null || string == null) {
                EventBus.getDefault().post(new LicenseEvent(false, LicenseEvent.ErrorType.UNKNOWN, null));
                return 2;
            }
            productType = new ProductType(string);
            productType.subscriptionType = new SubscriptionType(i);
            LicenseSync.SyncResult syncResult = LicenseSync.syncLicenses(this, products, skuToProductMap, acronym, productType, getOAuthDataHolder(), email);
            if (syncResult instanceof LicenseSync.SyncResult.Success) {
                LicenseSync.SyncResult.Success success = (LicenseSync.SyncResult.Success) syncResult;
                LicenseEvent licenseEvent = new LicenseEvent(true, null, success.licenses);
                // accepted records whether the sync changed anything.
                licenseEvent.accepted = success.hasChanges;
                EventBus.getDefault().post(licenseEvent);
                return 0;
            } else if (syncResult instanceof LicenseSync.SyncResult.Failure) {
                LicenseSync.SyncResult.Failure failure = (LicenseSync.SyncResult.Failure) syncResult;
                if (failure.errorType == LicenseEvent.ErrorType.ASSOCIATED_OTHER_EMAIL) {
                    EventBus.getDefault().post(new AssociatedOtherEmailEvent(failure.account));
                } else {
                    EventBus.getDefault().post(new LicenseEvent(false, failure.errorType, null));
                }
                return 2;
            } else {
                // Any other result type ends the run as a failure without posting an event.
                return 2;
            }
        }
        return 2;
    }

    public abstract OAuthDataHolder getOAuthDataHolder();
}
