/*
 * Routes analytics work to a worker object through a scheduled executor, so callers never touch
 * the worker directly. The worker starts as a DisabledEventWorker. StartSessionTask gathers device
 * and app details into a SessionInfo and swaps in a SessionAnalyticsManager backed by a queue
 * file, and DisableTask swaps the disabled worker back. enable, processEvent and the Update and
 * Flush tasks each call whatever worker is current when they run. Every task catches its own
 * exceptions, so a failure inside the worker does not escape to the executor or the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

public final class AnalyticsController implements LifecycleListener {

    final Kit kit;
    final Context context;
    final FilesConfig filesConfig;
    final SessionContext sessionContext;
    final PreferenceStore preferenceStore;
    final ScheduledExecutorService executor;
    final EventStorage eventStorage;
    /**
     * Current worker. Each task reads it when it runs, so work queued before a swap reaches the
     * worker in place at run time, not the one present when it was queued.
     */
    EventWorker worker = new DisabledEventWorker();

    public AnalyticsController(
            final Kit kit,
            final Context context,
            final FilesConfig filesConfig,
            final SessionContext sessionContext,
            final PreferenceStore preferenceStore,
            final ScheduledExecutorService executor,
            final EventStorage eventStorage) {

        this.kit = kit;
        this.context = context;
        this.filesConfig = filesConfig;
        this.sessionContext = sessionContext;
        this.preferenceStore = preferenceStore;
        this.executor = executor;
        this.eventStorage = eventStorage;
    }

    @Override
    public final void enable() {

        // Runs asynchronously, so enable returns before the worker has been enabled.
        this.submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    AnalyticsController.this.worker.enable();

                } catch (Exception e) {
                    LoggerProvider.getLogger();
                }
            }
        });
    }

    public final void processEvent(final SessionEvents.Event event, final boolean synchronous, final boolean flush) {

        final Runnable eventRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    AnalyticsController.this.worker.processEvent(event);
                    // The flush comes after processEvent in the same task, so the event just
                    // handled is part of what is flushed.
                    if (flush) {
                        AnalyticsController.this.worker.flush();
                    }
                } catch (Exception e) {
                    LoggerProvider.getLogger();
                }
            }
        };
        // In synchronous mode the caller blocks on Future.get until the task has finished, so the
        // event (and the flush, if asked for) is done on return. A rejected submit or an
        // interrupted wait is caught here and the call simply returns.
        if (synchronous) {
            try {
                this.executor.submit(eventRunnable).get();
            } catch (Exception e) {
                LoggerProvider.getLogger();
            }
        } else {
            this.submit(eventRunnable);
        }
    }

    /**
     * Any submit failure, such as rejection by a shut-down executor, is caught, so the runnable is
     * dropped without an exception reaching the caller.
     */
    final void submit(Runnable runnable) {
        try {
            this.executor.submit(runnable);
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }

    /**
     * Passes an event and a session id to the worker that is current when the task runs.
     */
    static final class UpdateTask implements Runnable {

        final AnalyticsController controller;
        final AnalyticsEvent event;
        final String sessionId;

        UpdateTask(final AnalyticsController controller, final AnalyticsEvent event, final String sessionId) {
            this.controller = controller;
            this.event = event;
            this.sessionId = sessionId;
        }

        @Override
        public final void run() {
            try {
                this.controller.worker.update(this.event, this.sessionId);
            } catch (Exception e) {
                LoggerProvider.getLogger();
            }
        }

    }

    static final class DisableTask implements Runnable {
        final AnalyticsController controller;

        DisableTask(final AnalyticsController controller) {
            this.controller = controller;
        }

        @Override
        public final void run() {
            try {
                final EventWorker oldWorker = this.controller.worker;
                // The disabled worker is installed before the old one is disabled, so the field
                // does not keep pointing at a worker that is being shut down.
                this.controller.worker = new DisabledEventWorker();
                oldWorker.disable();
            } catch (Exception e) {
                LoggerProvider.getLogger();
            }
        }
    }

    static final class StartSessionTask implements Runnable {
        final AnalyticsController controller;

        StartSessionTask(final AnalyticsController controller) {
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
                // Three states: null when no advertising info is available, otherwise the tracking
                // flag.
                Boolean advertisingTrackingEnabled = deviceIdentifiers1.hasAdvertisingInfo() ? deviceIdentifiers1.isAdvertisingTrackingEnabled() : null;
                String fontToken = deviceIdentifiers.get(DeviceIdentifiers.IdType.FONT_TOKEN);
                String appIdentifier = CommonUtils.getAppIdentifier(sessionContext.context);

                StringBuilder sb = new StringBuilder();
                sb.append(DeviceIdentifiers.sanitize(Build.VERSION.RELEASE)).append("/").append(DeviceIdentifiers.sanitize(Build.VERSION.INCREMENTAL));

                String osVersion = sb.toString();
                String deviceModel = DeviceIdentifiers.getModelName();
                // A new random UUID on every run, so each session start gets its own id.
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
                // Building the files manager is refused on the main thread. The exception is
                // caught below and the current worker stays as it was.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
                } else {
                    // Events are converted through EventTransform and JsonTransform and queued in
                    // a QueueFile inside the file store's files directory.
                    final EventFilesManager eventFilesManager = new EventFilesManager(
                            filesConfig.context,
                            new EventTransform(),
                            new JsonTransform(),
                            new QueueFile(
                                    filesConfig.context,
                                    filesConfig.fileStore.getFilesDir(),
                                    "session_analytics.tap",
                                    "session_analytics_to_send"));
                    // Registers the controller as a listener so the files manager can call back
                    // into it.
                    eventFilesManager.addListener(this.controller);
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

    static final class FlushTask implements Runnable {
        final AnalyticsController controller;

        FlushTask(final AnalyticsController controller) {
            this.controller = controller;
        }

        @Override
        public final void run() {
            try {
                // Flushes whichever worker is current. With the disabled placeholder, the effect
                // is whatever DisabledEventWorker.flush does.
                this.controller.worker.flush();
            } catch (Exception e) {
                LoggerProvider.getLogger();
            }
        }

    }
}
