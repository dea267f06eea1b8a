// Stand-in for Firebase JobDispatcher (not served): how long a scheduled job is kept.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
