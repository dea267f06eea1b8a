package unnamed;

import android.content.Context;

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
     * Starts disabled. Tasks run on the executor replace it later, and each task reads the current
     * worker when it runs.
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

        this.submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Any exception is caught here, so a failing worker never reaches the caller.
                    AnalyticsController.this.worker.enable();

                } catch (Exception e) {
                    LoggerProvider.getLogger();
                }
            }
        });
    }

    /**
     * flush runs only after the event has been processed, in the same task.
     */
    public final void processEvent(final SessionEvents.Event event, final boolean synchronous, final boolean flush) {

        final Runnable eventRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    AnalyticsController.this.worker.processEvent(event);
                    if (flush) {
                        AnalyticsController.this.worker.flush();
                    }
                } catch (Exception e) {
                    LoggerProvider.getLogger();
                }
            }
        };
        // Synchronous calls block until the task has finished. Interruption or rejection is
        // caught, and the event may then be lost.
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
     * A rejected submission is dropped without reaching the caller.
     */
    final void submit(Runnable runnable) {
        try {
            this.executor.submit(runnable);
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }
}
