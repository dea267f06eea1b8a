package unnamed;

final class AnalyticsController$1 implements Runnable {

    final AnalyticsController controller;
    final AnalyticsEvent event;
    final String sessionId;

    AnalyticsController$1(final AnalyticsController controller, final AnalyticsEvent event, final String sessionId) {
        this.controller = controller;
        this.event = event;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        try {
            // Updates whichever worker is current when this task runs, not when it was created.
            this.controller.worker.update(this.event, this.sessionId);
        } catch (Exception e) {
            LoggerProvider.getLogger();
        }
    }

}
