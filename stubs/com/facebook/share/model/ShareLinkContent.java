// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (the Facebook SDK is not on the class path and Facebook can't be reached here): a link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent() {
    }

    public static final class Builder {
        /**
         * Ignored: the built content holds no URL.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
