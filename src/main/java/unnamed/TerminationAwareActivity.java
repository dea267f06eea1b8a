/*
 * Base activity that closes itself when the app-wide termination broadcast arrives and controls
 * whether touches get through while another window covers it. It also records its class name as
 * the referrer while it is resumed. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;

public abstract class TerminationAwareActivity extends BaseActivity {

    private TerminationReceiver terminationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        terminationReceiver = new TerminationReceiver();
        IntentFilter intentFilter = new IntentFilter("com.brarilia.android.action.APPLICATION_TERMINATION");
        registerReceiver(terminationReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View view = getWindow().getDecorView();
        // When obscured touches are not allowed, touches that arrive while another window overlays
        // this one are discarded.
        boolean allowBackgroundTouch = TouchFilterSettings.isObscuredTouchAllowed(this);
        if (allowBackgroundTouch) {
            view.setFilterTouchesWhenObscured(false);
        } else {
            view.setFilterTouchesWhenObscured(true);
        }

        // onPause clears this, so the referrer is empty while no activity of this kind is resumed.
        ReferrerHolder.setReferrer(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();

        ReferrerHolder.setReferrer("");
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions, such as one for a receiver that was never registered, are swallowed so
            // that super.onDestroy still runs.
            unregisterReceiver(terminationReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    final class TerminationReceiver extends BroadcastReceiver {
        private TerminationReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Calls the enclosing activity's finish, so every live instance of a subclass closes
            // when the broadcast arrives.
            finish();
        }
    }
}
