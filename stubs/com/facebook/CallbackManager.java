// Stand-in for the Facebook SDK's com.facebook.CallbackManager (the Facebook SDK is not on the class path and Facebook can't be reached here): hands activity results to the SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
