/*
 * Talks to the backend license endpoints through the shared Volley queue. URLs are built from the
 * API base with "/android" removed and carry an access token in the query string. queryLicense
 * fetches one license asynchronously and merges it into the stored license list. fetchLicenses
 * lists all licenses and hands them, filtered, to a callback, and fetchLicensesByStatus does the
 * same synchronously and wraps the outcome in a Result. The remaining helpers build a provisional
 * license locally and decode purchase extra data from Base64 JSON.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.brarilia.common.backend.oe.OeRequest;
import com.brarilia.common.licensing.models.PurchaseExtraInfo;
import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.models.restful.LicenseArray;
import com.brarilia.common.licensing.models.restful.SingleLicenseResponse;
import com.google.gson.JsonSyntaxException;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.android.volley.toolbox.RequestFuture;

public class LicenseApi {
    private static final String TAG = "uv";

    /**
     * str is passed to AuthTokenHelper.getToken to pick the token, and str2 is the license id
     * placed in the path; an empty id sends nothing.
     */
    public static void queryLicense(Context context, String str, String str2) {
        if (!TextUtils.isEmpty(str2)) {
            Response.Listener r0 = new Response.Listener() {
                @Override
                public final void onResponse(Object obj) {
                    SingleLicenseResponse singleLicenseResponse = (SingleLicenseResponse) obj;
                    String str = LicenseApi.TAG;
                    StringBuilder sb = new StringBuilder("queryLicense onResponse ");
                    sb.append(singleLicenseResponse);
                    if (singleLicenseResponse != null) {
                        License license = singleLicenseResponse.getLicense();
                        StringBuilder sb2 = new StringBuilder("addOrReplaceLocalLicense ");
                        sb2.append(license);
                        if (license != null) {
                            String id = license.getId();
                            // The stored license with the same id is replaced, or the new one is
                            // appended when none matches. For example, stored ids [a, b] and
                            // response id b give [a, new b], while response id c gives [a, b, c].
                            List<License> licenses2 = AccountSettings.getLicenses();
                            boolean z = false;
                            int i = 0;
                            while (true) {
                                if (i >= licenses2.size()) {
                                    break;
                                }
                                z = id.equals(((License) licenses2.get(i)).getId());
                                StringBuilder sb3 = new StringBuilder("check license id: ");
                                sb3.append(((License) licenses2.get(i)).getId());
                                if (z) {
                                    licenses2.set(i, license);
                                    break;
                                }
                                i++;
                            }
                            // z holds the last comparison, so it is true only when the loop broke
                            // on a match; an empty stored list leaves it false.
                            if (!z) {
                                licenses2.add(license);
                            }
                            AccountSettings.setLicenses(licenses2);
                            EventBus.getDefault().post(new LicenseEvent(true));
                        }
                    }
                }
            };
            // On failure the stored licenses stay unchanged and no event is posted.
            Response.ErrorListener r1 = new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError volleyError) {
                    String str = LicenseApi.TAG;
                    StringBuilder sb = new StringBuilder("queryLicense onErrorResponse ");
                    // Integer.MIN_VALUE marks an error that carries no network response, so it has
                    // no HTTP status.
                    sb.append(volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : Integer.MIN_VALUE);
                    sb.append(", ");
                    sb.append(ErrorMessages.getErrorMessage(volleyError));
                }
            };
            RequestQueueHolder.getInstance(context).add(new OeRequest(Request.Method.GET, String.format("%s%s/%s/?access_token=%s", new Object[]{ServerConfig.apiBaseUrl.replace("/android", ""), "licenses", str2, AuthTokenHelper.getToken(context, str)}), null, SingleLicenseResponse.class, r0, r1));
        }
    }

    /**
     * Returns the request URL, including its access token; the licenses arrive later on the
     * callback through LicenseResponseHandler, already filtered.
     */
    public static String fetchLicenses(Context context, String str, LicenseCallback licenseCallback) {
        String token = AuthTokenHelper.getToken(context, str);
        LicenseResponseHandler licenseResponseHandler = new LicenseResponseHandler(licenseCallback);
        String format = String.format("%s%s/?access_token=%s", new Object[]{ServerConfig.apiBaseUrl.replace("/android", ""), "licenses", token});
        RequestQueueHolder.getInstance(context).add(new OeRequest(Request.Method.GET, format, null, LicenseArray.class, licenseResponseHandler, licenseResponseHandler));
        return format;
    }

    /**
     * str is the status filter value and str2 is the OAuth token itself; the calling thread blocks
     * for up to 15 seconds waiting on the future.
     */
    public static Result<List<License>> fetchLicensesByStatus(Context context, String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            // Every error result uses code -1 and differs only by its message.
            return new Result.Error(-1, "empty oauth token");
        }
        String format = String.format("%s%s?filter[status]=%s&access_token=%s", new Object[]{ServerConfig.apiBaseUrl.replace("/android", ""), "licenses", str, str2});
        RequestFuture newFuture = RequestFuture.newFuture();
        RequestQueueHolder.getInstance(context).add(new OeRequest(Request.Method.GET, format, null, LicenseArray.class, newFuture, newFuture));
        try {
            List<License> filterLatestLicenses = LicenseResponseHandler.filterLatestLicenses(((LicenseArray) newFuture.get(15, TimeUnit.SECONDS)).getLicenses());
            return new Result.Success(filterLatestLicenses);
        } catch (InterruptedException unused) {
            return new Result.Error(-1, "operation interrupted");
        } catch (ExecutionException unused2) {
            return new Result.Error(-1, "operation execution exception");
        } catch (TimeoutException unused3) {
            return new Result.Error(-1, "operation timed out");
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder("operation general error ");
            sb2.append(e.getMessage());
            return new Result.Error(-1, sb2.toString());
        }
    }

    public static License createLicense(String str) {
        return buildLicenseJson(str);
    }

    private static License buildLicenseJson(String str) {
        // The expiry is set 30 days ahead: 2592000000 ms = 30 × 24 × 3600 × 1000.
        String format = License.iso8601format.format(new Date(System.currentTimeMillis() + 2592000000L));
        // Builds the license JSON by hand and parses it with Gson. The result is for app id str,
        // with type paid, the id "generated-at-purchase", an empty key and a devices limit of 1.
        StringBuilder sb = new StringBuilder("{\"relationships\": {\"app\": {\"data\": {\"type\": \"apps\", \"id\": \"");
        sb.append(str);
        sb.append("\"}}, \"user\": {\"data\": {\"type\": \"users\", \"id\": 0}}}, \"attributes\": {\"runtime_unit\": \"months\", \"expiration_date\": \"");
        sb.append(format);
        sb.append("\", \"key\": \"\", \"devices_limit\": 1, \"runtime\": 240, \"type\": \"");
        sb.append("paid");
        sb.append("\"}, \"type\": \"licenses\", \"id\": \"generated-at-purchase\"}");
        try {
            return (License) new Gson().fromJson(sb.toString(), License.class);
        } catch (JsonSyntaxException unused) {
            return null;
        }
    }

    /**
     * Flag 0 is Base64.DEFAULT. Bad Base64 throws IllegalArgumentException and bad JSON throws
     * JsonSyntaxException, and both give null; the decoded bytes are read with the default
     * charset.
     */
    public static PurchaseExtraInfo decodePurchaseExtraInfo(String str) {
        try {
            return (PurchaseExtraInfo) new Gson().fromJson(new String(Base64.decode(str, 0)), PurchaseExtraInfo.class);
        } catch (JsonSyntaxException | IllegalArgumentException unused) {
            return null;
        }
    }
}
