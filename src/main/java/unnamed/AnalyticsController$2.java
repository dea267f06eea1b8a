package unnamed;

final class AnalyticsController$2 implements Runnable {
    final AnalyticsController controller;

    AnalyticsController$2(final AnalyticsController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            // The disabled worker is installed before the old one is disabled. If disable throws,
            // the old worker has still been replaced.
            final EventWorker oldWorker = this.controller.worker;
            this.controller.worker = new DisabledEventWorker();
            oldWorker.disable();
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }
}
