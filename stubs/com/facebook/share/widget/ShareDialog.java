// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (the Facebook SDK is not on the class path and Facebook can't be reached here): there is no Facebook app to show the dialog, so a share comes back cancelled.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Cancels at once on the calling thread, not through the callback manager.
     */
    public void show(ShareContent content) {
        callback.onCancel();
    }
}
