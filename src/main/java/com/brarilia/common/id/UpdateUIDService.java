/*
 * Runs as a background job that sends the locally stored user id to the backend for this device's
 * registered server id. It checks registration and reads the id, device id and access token, and
 * asks for a retry if any is missing. It then enqueues the request and blocks on a future for the
 * reply. On success it stores any device id the server returns, refreshes the profile, schedules a
 * sync and posts an event.
 */
package com.brarilia.common.id;

import android.content.Context;
import android.text.TextUtils;

import com.brarilia.common.backend.oe.OeRequest;
import com.brarilia.common.id.models.UidUpdatePayload;
import com.brarilia.common.id.models.UidUpdateResponse;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.SimpleJobService;

import java.util.concurrent.TimeUnit;

import unnamed.AccessTokenProvider;
import unnamed.PreferenceUtils;
import unnamed.ServerConfig;
import unnamed.RequestQueues;
import unnamed.ResponseFuture;
import unnamed.EventDispatcher;
import unnamed.RegistrationStore;
import unnamed.UidUpdatedEvent;
import unnamed.ProfileUpdater;
import unnamed.SyncScheduler;

public class UpdateUIDService extends SimpleJobService {
    public static final String TAG = UpdateUIDService.class.getSimpleName();

    @Override
    public int onRunJob(JobParameters job) {
        Context context = getApplicationContext();
        if (!RegistrationStore.isRegistered()) {
            return JobService.RESULT_FAIL_RETRY; // NO OP
        }

        String registeredServerDeviceId = RegistrationStore.getServerDeviceId();
        String uid = PreferenceUtils.readString(context, "brariliaId");

        String accessToken = AccessTokenProvider.getAccessToken();

        // A device id of "0" counts as unregistered, the same as an empty one.
        if (TextUtils.isEmpty(registeredServerDeviceId) || TextUtils.isEmpty(uid) ||
                "0".equals(registeredServerDeviceId) || TextUtils.isEmpty(accessToken)) {
            return JobService.RESULT_FAIL_RETRY; // NO OP
        }

        // Removes every "/android" from the base URL, so "base/android/" gives
        // "base/devices/<id>?access_token=<token>".
        String url = String.format("%sdevices/%s?access_token=%s", ServerConfig.backendUrl.replace("/android", ""),
                registeredServerDeviceId, accessToken);
        UidUpdatePayload updatePayload = new UidUpdatePayload(uid);

        // The future is passed as both the success and error listener, so get either returns the
        // reply or throws.
        ResponseFuture<UidUpdateResponse> responseFuture = new ResponseFuture<>();

        // 2 is the request method id
        OeRequest<UidUpdateResponse> request = new OeRequest<>(2, url, updatePayload,
                UidUpdateResponse.class, responseFuture, responseFuture);
        RequestQueues.getInstance(context).add(request);

        try {
            // Blocks this job thread for up to 4000 ms, and a timeout throws into the catch below;
            // a null reply still counts as success.
            UidUpdateResponse updateResponse = responseFuture.get(4000L, TimeUnit.MILLISECONDS);
            if (updateResponse != null) {
                String receivedServerDeviceId = updateResponse.getDeviceId();
                if (!TextUtils.isEmpty(receivedServerDeviceId)) {
                    String message = String.format("serverDeviceId=%s receivedServerDeviceId=%s", registeredServerDeviceId, receivedServerDeviceId);
                    // The device id the server returns replaces the stored one.
                    RegistrationStore.putString("settingRegisteredServerDeviceId", receivedServerDeviceId);
                }
            }
            ProfileUpdater.update(context);
            SyncScheduler.schedule(context);
            EventDispatcher.getInstance().post(new UidUpdatedEvent());
            return JobService.RESULT_SUCCESS;
        } catch (Exception e) {
            return JobService.RESULT_FAIL_RETRY;
        }
    }

    public static void init() {}
}
