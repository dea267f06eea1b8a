package com.brarilia.optimizer.authentication.services

import android.content.Context
import android.os.Bundle
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.AppInstanceUpdateListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import org.json.JSONObject
import unnamed.AuthTokenHelper
import unnamed.GcmRegistration
import unnamed.OAuthController
import unnamed.OAuthInformationHolder
import unnamed.OAuthManager
import unnamed.AppPreferences

/**
 * UpdateAppInstanceJob is an [JobService] subclass to handle asynchronously task requests in
 * a job service. The [UpdateAppInstanceJob] service has 2 concerns:
 *
 * 1. To fetch the appInstance for currect device identified by deviceId
 * 2. Given a appInstanceId and new gcm token id, this service updates the appInstaceId to the new given token id
 */
class UpdateAppInstanceJob : JobService(), AppInstanceUpdateListener, NetworkResultListener {

    /**
     * Set in executeJob before any task starts, so every listener callback below can finish the
     * right job.
     */
    private lateinit var jobParameters: JobParameters

    override fun onStartJob(job: JobParameters): Boolean {
        val userConsentGiven = AppPreferences.isGdprConsentComplete(this)

        if (userConsentGiven)
            // If init fails, the job is finished with no retry.
            OAuthManager.initWithCallbacks({
                executeJob(this@UpdateAppInstanceJob, job)
            }, {
                jobFinished(job, false)
            })

        // False tells the dispatcher no work is pending. True obliges a later jobFinished call
        // from one of the paths below.
        return userConsentGiven
    }

    override fun onUpdateSuccess() {
        jobFinished(jobParameters, false)
    }

    /**
     * Failures ask the dispatcher to reschedule the job.
     */
    override fun onUpdateError() {
        jobFinished(jobParameters, true)
    }

    override fun executeOnSuccess(response: JSONObject) {
        // Registration is started once the app instances have been fetched. The job then ends with
        // no retry.
        GcmRegistration.getInstance().register(this)

        jobFinished(jobParameters, false)
    }

    override fun executeOnError(error: VolleyError) {
        jobFinished(jobParameters, true)
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // ask for the stopped job to be retried
        return true
    }

    companion object {
        private val TAG = UpdateAppInstanceJob::class.java.simpleName
        private val UPDATE_FCM_KEY = "update_fcm_key"
        private val FETCH_APP_INSTANCE = "fetch_app_instance"
        val tag: String
            get() = TAG

        /**
         * this method executes the given job other actions handles by the same job service,
         * for example http call to update the gcm key
         *
         * @param jobService current service
         * @param jobParameters this has the info like which action should be triggered given the tag
         */
        private fun executeJob(jobService: UpdateAppInstanceJob, jobParameters: JobParameters) {
            val jobTag = jobParameters.tag

            jobService.jobParameters = jobParameters

            val dataHolder = OAuthInformationHolder.createDataHolder(jobService)
            val oAuthController = OAuthController(dataHolder)
            val token = AuthTokenHelper.getToken(jobService, "aobd0")
            // When a task starts, its listener callback finishes the job. When preconditions fail,
            // the job is finished here with no retry.
            var shouldCallJobFinished = true

            if (UPDATE_FCM_KEY == jobTag) {
                val appInstanceId = dataHolder.appInstanceId
                val gcmToken = oAuthController.dataHolder.fcmToken
                // Needs an auth token, an FCM token and a non-empty app instance id. Otherwise
                // nothing is sent.
                if (null != token && null != gcmToken && !appInstanceId.isEmpty()) {
                    oAuthController.execute(OAuthController.UpdateAppInstanceTask(oAuthController,
                            appInstanceId, gcmToken, jobService))
                    shouldCallJobFinished = false
                }
            } else if (FETCH_APP_INSTANCE == jobTag) {
                val deviceId = dataHolder.oEdeviceId

                // Only the auth token is checked. deviceId is passed as it is.
                if (null != token) {
                    oAuthController.execute(OAuthController.FetchAppInstancesTask(oAuthController,
                            "aobd0", "optimizer", deviceId, jobService))
                    shouldCallJobFinished = false
                }
            } else {
                shouldCallJobFinished = false
            }

            if (shouldCallJobFinished)
                jobService.jobFinished(jobParameters, false)
        }

        /**
         * Schedules a one-off job for any network, within 0 to 60 seconds. It replaces a pending
         * job with the same tag and retries with exponential backoff. The tag picks the branch in
         * executeJob, and extras stay empty. mustSchedule throws if scheduling fails.
         */
        fun scheduleFcmKeyUpdate(context: Context) = schedule(context, UPDATE_FCM_KEY)

        /**
         * The same one-off job with the fetch_app_instance tag: fetches the app instances, then registers for push.
         */
        fun startOneOff(context: Context) = schedule(context, FETCH_APP_INSTANCE)

        private fun schedule(context: Context, tag: String) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            val extras = Bundle()

            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(UpdateAppInstanceJob::class.java)
                    .setTag(tag)
                    .setLifetime(2)
                    .setRecurring(false)
                    .setTrigger(Trigger.executionWindow(0, 60))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setExtras(extras)
                    .build())
        }
    }
}
