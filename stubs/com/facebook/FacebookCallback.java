// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the Facebook SDK is not on the class path and Facebook can't be reached here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
