/*
 * Base activity that logs in with Facebook and then either fetches the user's profile or shares a
 * link, reporting each outcome to abstract callbacks. onCreate wires one CallbackManager to both
 * the login and share callbacks and reads the share text, URL and share_action flag from the
 * intent. On a fresh start it then uses an existing access token or starts the login flow. Login
 * and share results return through onActivityResult into the CallbackManager. The shareAction flag
 * decides whether a successful login leads to shareLink or to fetchUserProfile.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareLoginActivity extends TerminationAwareActivity {

    private static String TAG = "tt";

    private CallbackManager callbackManager;
    private ShareDialog shareDialogHelper;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    private boolean pendingShare;
    private String contentExtra;
    private String titleExtra;
    private String urlExtra;
    private boolean shareAction = false;

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // When the dialog was used, a null success result is reported as not shared; a share
            // posted through ShareApi counts as shared on any success.
            if (pendingShare && result == null) {
                onShareFinished(false);
                return;
            }

            onShareFinished(true);
        }

        @Override
        public void onCancel() {
            onShareCancelled();
        }

        @Override
        public void onError(FacebookException error) {
            onShareFailed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Created before either callback is registered, because both the login manager and the
        // share dialog deliver their results through it.
        this.callbackManager = new CallbackManagerImpl();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                Profile.setCurrentProfile(profile);
            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null token, as after logout, is not written back.
                if (currentAccessToken != null) {
                    AccessToken.setCurrentAccessToken(currentAccessToken);
                }
            }
        };

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (!shareAction) {
                            fetchUserProfile(AccessToken.getCurrentAccessToken());
                        } else {
                            shareLink();
                        }
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancelled();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Only authorization errors reach onLoginFailed; other Facebook errors
                        // produce no callback.
                        if (e instanceof FacebookAuthorizationException) {
                            onLoginFailed();
                        }
                    }
                });

        shareDialogHelper = new ShareDialog(this);
        shareDialogHelper.registerCallback(callbackManager, shareCallback);

        // Tracking starts here and stops in onDestroy, matching the lifetime of the two trackers.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        Intent startIntent = getIntent();
        Bundle intentExtras = startIntent.getExtras();
        // Each extra is read only if present, so missing keys keep their defaults: null strings
        // and shareAction false.
        if (intentExtras != null) {
            if (intentExtras.containsKey("content_extra")) {
                contentExtra = intentExtras.getString("content_extra");
            }
            if (intentExtras.containsKey("title_extra")) {
                titleExtra = intentExtras.getString("title_extra");
            }
            if (intentExtras.containsKey("url_extra")) {
                urlExtra = intentExtras.getString("url_extra");
            }
            if (intentExtras.containsKey("share_action")) {
                shareAction = intentExtras.getBoolean("share_action");
            }
        }

        // manage configuration changes by not starting from a previous state
        // but rather just obtaining a new access token
        boolean mustDoLogin = (savedInstanceState == null);
        // After a recreation, savedInstanceState is non-null because onSaveInstanceState always
        // stores a flag, so neither login nor sharing starts again. Results from a flow already
        // under way still arrive through onActivityResult.
        if (mustDoLogin) {
            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

            if (currentAccessToken != null) {
                // an access token is present, share or fetch the user's profile with it
                if (shareAction) {
                    shareLink();
                } else {
                    fetchUserProfile(currentAccessToken);
                }
            } else {
                // no access token, log in again (through the activity)
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("public_profile", "email", "user_birthday"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("extra_started_automatically", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the CallbackManager, which dispatches login and share results
        // to the callbacks registered in onCreate.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
    }

    private void fetchUserProfile(AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A missing response object, a missing email key or an empty email all fall
                    // through to clearing the token and calling onLoginFailed, so no profile
                    // without an email is passed on.
                    if (!TextUtils.isEmpty(object == null ? null : object.getString("email"))) {
                        onProfileFetched(AccessToken.getCurrentAccessToken().getUserId(), object);
                        return;
                    }
                } catch (JSONException e) {
                    // if we cannot get the email, we can't use the account
                }

                // Clearing the current token means the next fresh start asks the user to log in
                // again instead of reusing it.
                AccessToken.setCurrentAccessToken(null);
                onLoginFailed();
            }
        });

        Bundle parameters = new Bundle();
        // Limits the "me" request to these fields; the check above needs the email field.
        parameters.putString("fields", "id,first_name,last_name,email,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public abstract void onProfileFetched(String userId, JSONObject profile);

    public abstract void onLoginFailed();

    public abstract void onLoginCancelled();

    public final void shareLink() {
        // Uses the native dialog when it can show link content. Otherwise it posts directly
        // through ShareApi, but only when a current profile exists; with neither, nothing is
        // shared and no callback runs.
        pendingShare = ShareDialog.canShow(ShareLinkContent.class);
        // Set so that a login triggered later also ends in a share instead of a profile fetch.
        shareAction = true;

        // contentExtra is used as a format pattern with the URL as its argument, so a pattern with
        // one %s gets the URL in its place. A null contentExtra makes String.format throw
        // NullPointerException.
        String content = String.format(contentExtra, urlExtra);
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(urlExtra))
                .build();
        if (pendingShare) {
            shareDialogHelper.show(shareLinkContent);
        } else if (profile != null) {
            share(shareLinkContent);
        }
    }

    private void share(ShareContent content) {
        ShareApi.share(content, shareCallback);
    }

    public abstract void onShareFinished(boolean shared);

    public abstract void onShareCancelled();

    public abstract void onShareFailed();
}
