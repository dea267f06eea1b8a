// Stand-in for the fetch request of Firebase Remote Config's internals (see stubs/unnamed/RemoteConfig.java): the
// context a fetch is made for.
package com.google.android.gms.internal.config;

import android.content.Context;

public class zzv {
    public final Context context;

    public zzv(Context context) {
        this.context = context;
    }
}
