// Stand-in for AdMob's AdRequest (play-services-ads is not served).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** no ad was available */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Drops the extras; AdMob sends them along.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
