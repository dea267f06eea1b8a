/*
 * Base activity that signs the user in with Google and hands the subclass an email and token.
 * onCreate builds the sign-in options and an auto-managed GoogleApiClient. onStart then tries a
 * silent sign-in, and handleSignInResult either starts FetchTokenTask, launches the interactive
 * sign-in screen whose result returns through onActivityResult, or reports failure. FetchTokenTask
 * fetches the token off the main thread and then calls onGoogleTokenReceived or
 * onGoogleSignInFailed. One progress dialog is shown while each step runs and is hidden before any
 * subclass callback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class GoogleSignInActivity extends TerminationAwareActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "tu";

    /**
     * Request code that links the interactive sign-in started in handleSignInResult to its result
     * in onActivityResult; results with other request codes are passed over.
     */
    private static final int RC_SIGN_IN = 112;

    private ProgressDialog progressDialog;
    private GoogleApiClient googleApiClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is created here, before anything can call showProgress, because showProgress
        // does not check for null the way hideProgress does.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Loading));
        progressDialog.setIndeterminate(true);

        String gplusserverClientId = getServerClientId();
        // An empty or null id passes, and so does any id that ends in the Google client id suffix
        // after trimming, e.g. "123-abc.apps.googleusercontent.com". Any other value throws, so
        // the activity is never created.
        boolean serverIdValid = TextUtils.isEmpty(gplusserverClientId)
                || gplusserverClientId.trim()
                .endsWith(".apps.googleusercontent.com");
        if (!serverIdValid) {
            throw new RuntimeException("Google server client id invalid!");
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(gplusserverClientId)
                .requestEmail()
                .requestServerAuthCode(gplusserverClientId)
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
        // Runs on every start, so returning to the activity repeats the attempt. A cached result
        // is handled at once; otherwise the callback handles the result when it is ready.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            handleSignInResult(opr.get());
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    handleSignInResult(result);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The interactive result goes through the same branching as the silent one, so its
            // status code decides whether it ends in a token fetch, a new prompt or
            // onGoogleSignInFailed.
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Hidden first because every branch either ends here or hands over to a step that shows
        // its own progress.
        hideProgress();
        if (result.getStatus().isSuccess()) {
            // Successful sign-in
            GoogleSignInAccount acct = result.getSignInAccount();
            FetchTokenTask fetchTokenTask = new FetchTokenTask(this);
            // Fetching the token needs network I/O, so it runs in the AsyncTask instead of on the
            // main thread.
            fetchTokenTask.execute(acct);
        } else if (result.getStatus().getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
            // status code 4: sign-in required
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Only the SIGN_IN_REQUIRED status prompts the user; any other failure status is
            // reported without a prompt.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // Signed out, show unauthenticated UI.
            onGoogleSignInFailed();
        }
    }

    public abstract void onGoogleSignInFailed();

    public abstract void onGoogleTokenReceived(String email, String token);

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        hideProgress();
        onGoogleSignInFailed();
    }

    /**
     * A static nested class, so the task holds no implicit reference to the activity. It keeps
     * only a weak reference plus the application context, which outlives the activity.
     */
    static final class FetchTokenTask extends AsyncTask<GoogleSignInAccount, Void, String> {

        // a reference to the activity so we don't leak memory
        private final WeakReference<GoogleSignInActivity> activityRef;
        private Context appContext;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step has finished.
         */
        private GoogleSignInAccount account;

        public FetchTokenTask(GoogleSignInActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.appContext = activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GoogleSignInActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgress();
            }
        }

        @Override
        protected String doInBackground(GoogleSignInAccount... params) {
            account = params[0];
            String idToken = null;
            try {
                // Requests an OAuth token for the profile and email scopes. Any auth or I/O
                // failure becomes null, which onPostExecute reports as a failed sign-in.
                idToken = GoogleAuthUtil.getToken(appContext, account.getEmail(), "oauth2:profile email");
            } catch (GoogleAuthException | IOException e) {
                idToken = null;
            }
            return idToken;
        }

        @Override
        protected void onPostExecute(String idToken) {
            GoogleSignInActivity activity = activityRef.get();
            // If the activity was collected while the token was being fetched, the result is
            // dropped and no callback runs.
            if (activity != null) {
                activity.hideProgress();
                if (idToken == null) {
                    activity.onGoogleSignInFailed();
                } else {
                    activity.onGoogleTokenReceived(account.getEmail(), idToken);
                }
            }
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Guards against a null dialog, and dismisses only when the dialog is showing, so repeated
        // calls from several paths do no harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @return the google server_client_id
     */
    public abstract String getServerClientId();

}
