/*
 * Volley listener pair for license list requests. A successful LicenseArray is reduced to one
 * current license per product acronym and passed to the LicenseCallback, and any Volley error is
 * passed on as a message. filterLatestLicenses is also called directly for synchronous requests.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.models.restful.LicenseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class LicenseResponseHandler implements Response.ErrorListener, Response.Listener {
    private static final String TAG = "uu";
    private LicenseCallback callback;

    @Override
    public final void onResponse(Object obj) {
        LicenseArray licenseArray = (LicenseArray) obj;
        // A null body is reported as an error, not as an empty list.
        if (licenseArray != null) {
            List licenses = licenseArray.getLicenses();
            callback.onLicenses(filterLatestLicenses(licenses));
            return;
        }
        callback.onError("response is null");
    }

    public LicenseResponseHandler(LicenseCallback licenseCallback) {
        if (licenseCallback == null) {
            // Fails at construction, so the response handlers can use callback without a null
            // check.
            throw new IllegalArgumentException("passed callback shouldn't be null");
        }
        callback = licenseCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        callback.onError(ErrorMessages.getErrorMessage(volleyError));
    }

    /**
     * Keeps, per product acronym, the greatest license by compareTo among those not expired, with
     * the first one kept on a tie. For example, if a kept license is followed by a greater but
     * expired one, the kept one stays.
     */
    public static List<License> filterLatestLicenses(List<License> list) {
        HashMap hashMap = new HashMap();
        for (License license : list) {
            String productAcronym = license.getProductAcronym();
            if (hashMap.containsKey(productAcronym)) {
                if (license.compareTo((License) hashMap.get(productAcronym)) <= 0) {
                    continue;
                }
            }
            // Runs before the expiry test, so the test sees the adjusted expiration date.
            license.clearKey();
            license.adjustExpirationDate();
            Date date = new Date();
            Date expirationDate = license.getExpirationDate();
            // A null expiration date counts as never expiring, and a date equal to now is kept;
            // only dates strictly before now are dropped.
            if (!(expirationDate != null && new Date(expirationDate.getTime()).compareTo(date) < 0)) {
                hashMap.put(productAcronym, license);
            }
        }
        StringBuilder sb = new StringBuilder("processLicenses, licenses size: ");
        sb.append(hashMap.size());
        // The result follows HashMap iteration order, not input order.
        return new ArrayList(hashMap.values());
    }
}
