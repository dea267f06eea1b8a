/*
 * Runs on the IntentService worker thread, so the blocking register call stays off the main
 * thread. On success the id is stored through GcmRegistration and written into the shared
 * instance. The backend update job is then scheduled, and waiters are told with a null error. On
 * IOException they get the message instead. The registering flag is cleared at the end in every
 * case, under the instance's lock.
 */
package com.brarilia.common.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.brarilia.optimizer.authentication.services.UpdateAppInstanceJob;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import unnamed.GcmRegistration;
import unnamed.AccountSettings;

/**
 * Registers this app for push messages with the stored sender id, keeps the registration id and hands it to the
 * backend's app instance.
 */
public class GCMRegisterService extends IntentService {

    public GCMRegisterService() {
        super("GCMRegisterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GcmRegistration registration = GcmRegistration.getInstance();
        try {
            String registrationId = GoogleCloudMessaging.getInstance(this).register(AccountSettings.getGcmSenderId());
            GcmRegistration.setGcmId(registrationId);
            // The id field is written while holding the same monitor that guards the registering
            // flag.
            synchronized (registration) {
                registration.registrationId = registrationId;
            }
            UpdateAppInstanceJob.Companion.scheduleFcmKeyUpdate(this);
            registration.dispatchResult(null);
        } catch (IOException e) {
            registration.dispatchResult(e.getMessage());
        } finally {
            synchronized (registration) {
                registration.registering = false;
            }
        }
    }
}
