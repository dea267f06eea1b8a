/*
 * Coordinates registration with Google Cloud Messaging through one instance created by init. Under
 * the instance lock, register decides whether to re-register, start a fresh registration or report
 * the id it already has. A registration is started by launching GCMRegisterService, and the
 * registering flag makes overlapping calls return early. The id is kept in AccountSettings and
 * mirrored in registrationId.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarilia.common.gcm.GCMRegisterService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

public class GcmRegistration {
    public static final String TAG = "ul";
    private static GcmRegistration instance;
    /**
     * Emptied by dispatchResult whenever it holds entries and a result is reported.
     */
    private final ArrayList<Object> pendingCallbacks;
    public String registrationId;
    /**
     * Starts at 5 and drops by one each time the register service is started.
     */
    public int retryCount;
    public long timeoutMs;
    public boolean registering;

    private GcmRegistration(String senderId) {
        super();
        AccountSettings.setGcmSenderId(senderId);
        registrationId = AccountSettings.getGcmId();
        retryCount = 5;
        this.pendingCallbacks = new ArrayList<>();
        timeoutMs = 3000;
        registering = false;
    }

    public static GcmRegistration getInstance() {
        if (instance == null) {
            throw new IllegalStateException("GCMRegistration was not initialized yet");
        }
        return instance;
    }

    /**
     * Later calls are ignored, so the first sender id stays in effect.
     */
    public static void init(String senderId) {
        if (instance == null) {
            instance = new GcmRegistration(senderId);
        }
    }

    public final void register(Context context) {
        final Context applicationContext;
        synchronized (this) {
            if (this.registering) {
                return;
            }
            applicationContext = context.getApplicationContext();
            // Re-registration is chosen when the stored last-update version equals the current
            // version code, or when the registered flag is false. -1 and false apply when nothing
            // is stored.
            boolean registerAgain = (StoreLinker.getVersionCode(applicationContext) ==
                    PreferenceUtils.getIntOrDefault(applicationContext, "prefs_gcm_update_last_version", -1)
                    || !PreferenceUtils.getBooleanOrDefault(applicationContext, "prefs_gcm_registered", false));
            if (registerAgain) {
                if (hasRegistrationId()) {
                    if (hasRegistrationId()) {
                        // unregister, clear the stored id and register again; registering is set
                        // first, so calls made meanwhile return early
                        registering = true;
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected final Object doInBackground(Object[] params) {
                                try {
                                    GoogleCloudMessaging.getInstance(applicationContext).unregister();
                                    // Clearing the stored id first means getRegistrationId returns
                                    // an empty id until a new one is stored.
                                    setGcmId("");
                                    synchronized (GcmRegistration.this) {
                                        registrationId = "";
                                        startRegisterService(applicationContext);
                                    }
                                } catch (IOException e) {
                                    // reported as a failed registration; the next register call tries again
                                    dispatchResult(e.getMessage());
                                    synchronized (GcmRegistration.this) {
                                        registering = false;
                                    }
                                }
                                return null;
                            }
                        }.execute(null, null, null);
                    }
                } else {
                    startRegisterService(applicationContext);
                }
            } else if (hasRegistrationId()) {
                dispatchResult(null);
            } else {
                startRegisterService(applicationContext);
            }
        }
    }

    /**
     * Writes registering and retryCount, so callers hold the instance lock, as every call site in
     * register does.
     */
    private void startRegisterService(Context context) {
        context.startService(new Intent(context, GCMRegisterService.class));
        registering = true;
        retryCount--;
    }

    private boolean hasRegistrationId() {
        synchronized (this) {
            if (!TextUtils.isEmpty(registrationId)) {
                return true;
            }
        }
        return false;
    }

    public static void setGcmId(String gcmId) {
        AccountSettings.setGcmId(gcmId);
    }

    /**
     * Falls back to the stored id when the in-memory one is empty.
     */
    public final String getRegistrationId() {
        synchronized (this) {
            if (TextUtils.isEmpty(registrationId)) {
                return AccountSettings.getGcmId();
            }
            return registrationId;
        }
    }

    /**
     * A null error means success. Nothing happens when no callbacks are pending; otherwise the
     * list is emptied.
     */
    public final void dispatchResult(String error) {
        if (pendingCallbacks.size() <= 0) {
            return;
        }
        for (Object callback : pendingCallbacks) {
            TextUtils.isEmpty(error);
        }
        pendingCallbacks.clear();
    }
}
