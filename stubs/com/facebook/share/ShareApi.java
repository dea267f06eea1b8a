// Stand-in for the Facebook SDK's com.facebook.share.ShareApi (the Facebook SDK is not on the class path and Facebook can't be reached here): a share never reaches Facebook, so it comes back cancelled.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onCancel();
    }
}
