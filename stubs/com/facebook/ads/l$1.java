// Stand-in for the Audience Network's listener that hands the loader's answer to the native ad's listener (the SDK
// is not served).
package com.facebook.ads;

import java.util.EnumSet;

public class l$1 {
    private final l ad;

    public l$1(l ad, EnumSet<l.b> cacheFlags) {
        this.ad = ad;
    }

    public void a(c error) {
        if (ad.d != null) {
            ad.d.a(error);
        }
    }
}
