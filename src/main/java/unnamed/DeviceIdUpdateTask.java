/*
 * Background task that sends this device's stored uid to the backend and adopts the device id the
 * server returns. schedule enqueues a one-off run through GcmNetworkManager, but only when Google
 * Play services reports success. runTask then performs a blocking PUT through the shared Volley
 * queue, and its result code tells the scheduler to retry while account data is not ready or the
 * request fails in transport.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brarilia.common.backend.oe.OeRequest;
import com.brarilia.common.id.models.UidUpdatePayload;
import com.brarilia.common.id.models.UidUpdateResponse;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import de.greenrobot.event.EventBus;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class DeviceIdUpdateTask extends GcmTaskService {
    private static final String JOB_TAG = "uq";

    public static void schedule(Context context) {
        // 0 is ConnectionResult.SUCCESS; without Play services nothing is scheduled.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0) {
            GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);

            // The run is allowed in a window of 1 to 30 seconds after scheduling, under the fixed
            // JOB_TAG.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(DeviceIdUpdateTask.class)
                    .a()
                    .setExecutionWindow(1L, 30L)
                    .c()
                    .setTag(JOB_TAG)
                    .d()
                    .build();
            gcmNetworkManager.schedule(task);
        }
    }

    @Override
    public final int runTask(TaskParams taskParams) {
        // GcmTaskService calls runTask on a worker thread, which is what allows the blocking wait
        // below.
        return updateDeviceId(getApplicationContext());
    }

    private static int updateDeviceId(Context applicationContext) {
        // Returns RESULT_RESCHEDULE for not-ready states and transport failures, RESULT_FAILURE for other exceptions.
        if (!AccountSettings.isDatabaseOpen()) {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
        String deviceId = AccountSettings.getDeviceId();
        String uid = PreferenceUtils.getStringOrDefault(applicationContext, "brariliaId", "");
        // An empty device id, a device id of "0" or an empty stored uid means there is nothing to
        // send yet, so the run is rescheduled.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(uid) || "0".equals(deviceId)) {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
        String appId = OperationPrefs.getAppId(applicationContext);
        String accessToken = AuthTokenHelper.getToken(applicationContext, appId);
        // Every "/android" in the base URL is removed so the devices path hangs off the API root;
        // for example, a base ending in "/android/" becomes one ending in "/". The access token
        // goes in the query string.
        String url = String.format("%sdevices/%s?access_token=%s", ServerConfig.apiBaseUrl.replace("/android", ""), deviceId, accessToken);
        UidUpdatePayload payload = new UidUpdatePayload(uid);
        RequestFuture<UidUpdateResponse> future = RequestFuture.newFuture();
        OeRequest<UidUpdateResponse> request = new OeRequest<>(Request.Method.PUT, url, payload, UidUpdateResponse.class, future, future);
        RequestQueueHolder.getInstance(applicationContext).add(request);
        try {
            // Waits at most 4 seconds; a timeout is treated like a transport failure and
            // rescheduled.
            UidUpdateResponse uidUpdateResponse = future.get(4000L, TimeUnit.MILLISECONDS);
            if (uidUpdateResponse != null) {
                String receivedDeviceId = uidUpdateResponse.getDeviceId();
                if (!TextUtils.isEmpty(receivedDeviceId)) {
                    String.format("serverDeviceId=%s receivedServerDeviceId=%s", deviceId, receivedDeviceId);
                    // The stored device id is replaced only when the server returns a non-empty
                    // one.
                    AccountSettings.setDeviceId(receivedDeviceId);
                }
            }
            // After any successful response, even one without a device id, the cached device ids
            // and the hardware id are reset and DeviceIdUpdatedEvent is posted.
            DeviceSalt.clearDeviceIds(applicationContext);
            HardwareIds.resetHardwareId(applicationContext);
            EventBus.getDefault().post(new DeviceIdUpdatedEvent());
            return GcmNetworkManager.RESULT_SUCCESS;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        } catch (Exception e2) {
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }
}
