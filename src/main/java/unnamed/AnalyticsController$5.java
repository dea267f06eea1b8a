package unnamed;

final class AnalyticsController$5 implements Runnable {
    final AnalyticsController controller;

    AnalyticsController$5(final AnalyticsController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            // Flushes whichever worker is current when this task runs.
            this.controller.worker.flush();
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }

}
