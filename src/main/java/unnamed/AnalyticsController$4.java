package unnamed;

import android.os.Build;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

final class AnalyticsController$4 implements Runnable {
    final AnalyticsController controller;

    AnalyticsController$4(final AnalyticsController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            SessionContext sessionContext = this.controller.sessionContext;

            Map<DeviceIdentifiers.IdType, String> deviceIdentifiers = sessionContext.deviceIdentifiers.getDeviceIdentifiers();
            String installationId = sessionContext.deviceIdentifiers.installationId;
            String deviceUuid = sessionContext.deviceIdentifiers.getDeviceUuid();
            String androidId = deviceIdentifiers.get(DeviceIdentifiers.IdType.ANDROID_ID);
            String advertisingId = deviceIdentifiers.get(DeviceIdentifiers.IdType.ANDROID_ADVERTISING_ID);
            DeviceIdentifiers deviceIdentifiers1 = sessionContext.deviceIdentifiers;
            // Tri-state: null means no advertising info, not false.
            Boolean advertisingTrackingEnabled = deviceIdentifiers1.hasAdvertisingInfo() ? deviceIdentifiers1.isAdvertisingTrackingEnabled() : null;
            String fontToken = deviceIdentifiers.get(DeviceIdentifiers.IdType.FONT_TOKEN);
            String appIdentifier = CommonUtils.getAppIdentifier(sessionContext.context);

            StringBuilder sb = new StringBuilder();
            // The OS version is joined as release + "/" + incremental, each passed through
            // sanitize.
            sb.append(DeviceIdentifiers.sanitize(Build.VERSION.RELEASE)).append("/").append(DeviceIdentifiers.sanitize(Build.VERSION.INCREMENTAL));

            String osVersion = sb.toString();
            String deviceModel = DeviceIdentifiers.getModelName();
            // Each run of this task makes a new random session id.
            String sessionId = UUID.randomUUID().toString();

            SessionInfo sessionInfo = new SessionInfo(
                    installationId,
                    sessionId,
                    deviceUuid,
                    androidId,
                    advertisingId,
                    advertisingTrackingEnabled,
                    fontToken,
                    appIdentifier,
                    osVersion,
                    deviceModel,
                    sessionContext.versionCode,
                    sessionContext.versionName
            );

            final FilesConfig filesConfig = this.controller.filesConfig;
            // Building the files manager is refused on the main thread. The exception is caught
            // below, so the current worker stays in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
            } else {
                // Events are queued in the "session_analytics.tap" file under the file store's
                // directory. Files waiting to be sent go under "session_analytics_to_send".
                final EventFilesManager eventFilesManager = new EventFilesManager(
                        filesConfig.context,
                        new EventTransform(),
                        new JsonTransform(),
                        new QueueFile(
                                filesConfig.context,
                                filesConfig.fileStore.getFilesDir(),
                                "session_analytics.tap",
                                "session_analytics_to_send"));
                // The controller is registered as a listener before the new worker is installed.
                eventFilesManager.addListener(this.controller);
                // The worker is replaced only after every step above has succeeded.
                this.controller.worker = new SessionAnalyticsManager(
                        this.controller.kit,
                        this.controller.context,
                        this.controller.executor,
                        eventFilesManager,
                        this.controller.preferenceStore,
                        sessionInfo,
                        this.controller.eventStorage);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }

}
