/*
 * Fetches the user record to decide whether to prompt for email confirmation, and resends the
 * confirmation email, once GDPR consent is complete. Each start method sends an Intent with an
 * action string, and onHandleIntent dispatches on that action inside OAuthManager's init callback.
 * The fetch runs a CreateUserTask with this service as its UserCreationListener, so the outcome
 * arrives in onUserCreationSuccess or onUserCreationError. Those callbacks post
 * ShowConfirmEmailEvent on the default EventBus, and a completed resend posts
 * ResentEmailDoneEvent.
 */
package com.brarilia.optimizer.authentication.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.android.volley.VolleyError
import com.brarilia.common.backend.oe.OeRequest
import com.brarilia.oauth2.model.listener.UserCreationListener
import com.brarilia.optimizer.base.AppClass
import com.google.gson.JsonSyntaxException
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import unnamed.ApiRequestConfig
import unnamed.AuthTokenHelper
import unnamed.DeployPayloadFactory
import unnamed.ErrorReporter
import de.greenrobot.event.EventBus
import unnamed.OAuthController
import unnamed.OAuthInformationHolder
import unnamed.OAuthManager
import com.android.volley.toolbox.RequestFuture
import unnamed.RequestQueueHolder
import unnamed.AppPreferences
import unnamed.UpdateUserResponse
import unnamed.UserModel
import com.google.gson.Gson

/**
 * FetchAndUpdateUserIntentService is an [IntentService] subclass to handle asynchronously task requests in
 * a service on a separate handler thread. It perform 2 tasks for now:
 * 1. to fetch the optinId for email verification purpose
 * 2. to resend the confirm email
 *
 */
class FetchAndUpdateUserIntentService : IntentService(TAG),
        UserCreationListener {

    override fun onHandleIntent(intent: Intent?) {
        // A null intent carries no action, so nothing is done.
        intent ?: return
        val action = intent.action
        val userConsentGiven = AppPreferences.isGdprConsentComplete(this)

        if (userConsentGiven) {
            OAuthManager.initWithCallback {
                // Actions other than the two constants fall through and do nothing.
                when {
                    ACTION_FETCH == action -> fetchUser(this@FetchAndUpdateUserIntentService)
                    ACTION_RESEND == action -> resendEmailVerification(this@FetchAndUpdateUserIntentService)
                }
            }
        }
    }

    /**
     * The response is parsed into UserModel with Gson, and any parse or runtime failure posts the
     * default event with shouldShow false.
     */
    override fun onUserCreationSuccess(jsonObject: JSONObject?) {
        try {
            jsonObject ?: return
            val userModel = Gson().fromJson(jsonObject.toString(), UserModel::class.java)
            // If meta or attributes is null, no event is posted at all.
            if (userModel.data?.meta != null) {
                userModel.data?.attributes?.let {
                    val optinId = it.optin
                    // An optin of "double_confirmed" posts nothing, and any other value posts
                    // shouldShow true, provided the reminder is allowed.
                    if (optinId != "double_confirmed") {
                        if(OAuthInformationHolder.isConfirmRegisteredEmailReminderAllowed(this)) {
                            EventBus.getDefault().post(ShowConfirmEmailEvent(shouldShow = true))
                        }
                    }
                }
            }
        } catch (sy: JsonSyntaxException) {
            EventBus.getDefault().post(ShowConfirmEmailEvent())
        } catch (e: Exception) {
            EventBus.getDefault().post(ShowConfirmEmailEvent())
        }
    }

    /**
     * A null error is ignored.
     */
    override fun onUserCreationError(e: VolleyError?) {
        e ?: return
        // With no network response the default event is posted, and the fallback Int.MIN_VALUE can
        // never match 401.
        val statusCode = e.networkResponse?.statusCode
            ?: run {
                EventBus.getDefault().post(ShowConfirmEmailEvent())
                Int.MIN_VALUE
            }

        val errorDetails = OAuthManager.parseErrorDetails(e)
        // The third parsed entry is compared as the backend error code.
        val errorCode = errorDetails[2]

        // A 401 carrying any code other than 910 posts nothing, and every non-401 status posts the
        // default event.
        if (statusCode == 401) {
            // error 910 means the user was deleted, so log out
            if (errorCode == "910") {
                AppClass.getInstance().logout()
                EventBus.getDefault().post(ShowConfirmEmailEvent(userWasDeleted = true))
            }
        } else {
            EventBus.getDefault().post(ShowConfirmEmailEvent())
        }
    }

    /**
     * Both flags default to false, so ShowConfirmEmailEvent() means do not show and the user was
     * not deleted.
     */
    data class ShowConfirmEmailEvent(val shouldShow: Boolean = false, val userWasDeleted: Boolean = false)
    data class ResentEmailDoneEvent(val emailResent: Boolean = true)

    companion object {
        private val TAG = FetchAndUpdateUserIntentService::class.java.simpleName
        private val ACTION_RESEND = "resend_email"
        private val ACTION_FETCH = "fetch_user"

        fun startFetchUser(context: Context) {
            val intent = Intent(context, FetchAndUpdateUserIntentService::class.java)
            intent.action = ACTION_FETCH
            context.startService(intent)
        }

        /**
         * An empty permanent token is reported as an error and no request is made.
         */
        internal fun fetchUser(context: FetchAndUpdateUserIntentService) {
            val dataHolder = OAuthInformationHolder.createDataHolder(context)
            if (dataHolder.permanentAccessToken.isEmpty()) {
                ErrorReporter.report(IllegalStateException("handleActionFetch - permanentToken is empty for registered user even after successful oauth init"))
                return
            }

            val oAuthController = OAuthController(dataHolder)
            // The service is passed as the task's listener, so the result reaches the callbacks
            // above.
            oAuthController.execute(OAuthController.CreateUserTask(oAuthController, context))
        }

        fun startResendEmail(context: Context) {
            val intent = Intent(context, FetchAndUpdateUserIntentService::class.java)
            intent.action = ACTION_RESEND
            context.startService(intent)
        }

        /**
         * Sends the request built from the user id and waits synchronously for the response
         * through a Volley RequestFuture, which serves as both the success and the error listener.
         */
        internal fun resendEmailVerification(context: FetchAndUpdateUserIntentService) {
            val token = AuthTokenHelper.getToken(context, "aobd0")
            val userId = OAuthInformationHolder.createDataHolder(context).oEuserId
            val headers = ApiRequestConfig.getHeaders(token)
            val url = ApiRequestConfig.getBaseUrl() + "users/" + userId
            val future = RequestFuture.newFuture<UpdateUserResponse>()
            val deployPayload = DeployPayloadFactory.buildPayload(userId)
            val request = OeRequest(url, headers, deployPayload,
                    UpdateUserResponse::class.java, future, future)

            val reqHolder = RequestQueueHolder.getInstance(context)
            reqHolder.add(request)
            try {
                // get blocks for at most the configured number of seconds. A timeout, an
                // interruption or a request error throws and lands in the catch below.
                val response = future.get(ApiRequestConfig.getTimeoutSeconds(), TimeUnit.SECONDS)
                // A response without data.meta is treated as not resent, so no event is posted.
                if (response.data?.meta != null) {
                    //successfully resent the email
                    EventBus.getDefault().post(ResentEmailDoneEvent())
                }
            } catch (e: Exception) {
                // a failed or timed out resend is ignored
            }
        }
    }
}
