// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl (the Facebook SDK is not on the class path and Facebook can't be reached here): no SDK screen is ever opened, so no result is its own.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
