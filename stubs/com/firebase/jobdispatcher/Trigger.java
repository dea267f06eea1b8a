// Stand-in for Firebase JobDispatcher (not served): when a job may run, as seconds from now.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Window NOW = new Window(0, 0);

    private Trigger() {
    }

    public static Window executionWindow(int windowStart, int windowEnd) {
        return new Window(windowStart, windowEnd);
    }

    public static final class Window {
        final int windowStart;
        final int windowEnd;

        Window(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }
    }
}
