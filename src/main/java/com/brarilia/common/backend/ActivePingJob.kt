/*
 * Schedules and runs a recurring background job that refreshes the app instance with the OAuth
 * backend. scheduleActivePing copies the caller's holder into a DataHolderSnapshot, stores it as
 * JSON in the job extras, and hands the job to FirebaseJobDispatcher. When the job fires,
 * onStartJob parses that JSON back, picks a token and starts a RefreshAppInstanceTask with this
 * service as its listener. The listener callbacks then call jobFinished with the parameters saved
 * in onStartJob, so onStartJob must run before either callback.
 */
package com.brarilia.common.backend

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.brarilia.oauth2.model.listener.AppInstanceUpdateListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import com.google.gson.JsonSyntaxException
import unnamed.OAuthController
import unnamed.OAuthController.RefreshAppInstanceTask
import com.google.gson.Gson

/**
 * Execute pings that require future action.
 */
internal class ActivePingJob : JobService(), AppInstanceUpdateListener {

    /**
     * Set first thing in onStartJob and read by both listener callbacks to report completion; a
     * callback arriving before onStartJob would hit an uninitialized lateinit.
     */
    private lateinit var jobParameters: JobParameters
    private lateinit var oAuthController: OAuthController

    companion object {

        private const val DATA_HOLDER_EXTRA = "data_holder_extra"

        val TAG = ActivePingJob::class.java.simpleName

        /**
         * @param dataHolder details of tokens, ids, to be used by the [ActivePingJob]
         * @return true if the [ActivePingJob] was scheduled
         */
        fun scheduleActivePing(context: Context, dataHolder: OAuthDataHolder): Boolean {
            // The snapshot is serialized instead of the live holder, so the extras carry only the
            // values copied into DataHolderSnapshot's fields.
            val jsonDataHolder = Gson().toJson(DataHolderSnapshot(dataHolder))
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))

            val dataHolderExtra = Bundle().apply {
                putString(DATA_HOLDER_EXTRA, jsonDataHolder)
            }

            return try {
                dispatcher.run {
                    // The execution window is in seconds: 60*60*24 = 86400 to 60*60*26 = 93600, so
                    // each run falls 24 to 26 hours after the previous one. The fixed tag plus
                    // replace-current means scheduling again overwrites the existing job rather
                    // than adding a second one.
                    val job = dispatcher.newJobBuilder()
                            .setService(ActivePingJob::class.java)
                            .setTag("active_ping_tag")
                            .setLifetime(Lifetime.FOREVER)
                            .setRecurring(true)
                            .setTrigger(Trigger.executionWindow(60 * 60 * 24, 60 * 60 * 26))
                            .setReplaceCurrent(true) // update duplicate jobs if any
                            .setConstraints(
                                    Constraint.ON_ANY_NETWORK
                            )
                            .setExtras(dataHolderExtra)
                            .build()

                    // mustSchedule throws ScheduleFailedException instead of returning a result
                    // code, and the catch below turns that into false.
                    mustSchedule(job)
                }
                true
            } catch (ex: FirebaseJobDispatcher.ScheduleFailedException) {
                false
            }
        }

        /**
         * Returns null for a null or empty string and for malformed JSON, so a missing or
         * corrupted extra ends the job instead of crashing it.
         */
        private fun parseDataHolder(jsonDataHolder: String?): OAuthDataHolder? {
            return if (!jsonDataHolder.isNullOrEmpty()) {
                try {
                    Gson().fromJson<DataHolderSnapshot>(jsonDataHolder, DataHolderSnapshot::class.java)
                } catch (ex: JsonSyntaxException) {
                    null
                }
            } else {
                null
            }
        }
    }

    override fun onStartJob(job: JobParameters): Boolean {
        this.jobParameters = job

        // Inside apply, this is the nullable extra string, so missing extras still reach
        // parseDataHolder as null; that is also why the listener below has to be named as
        // this@ActivePingJob.
        job.extras?.getString(DATA_HOLDER_EXTRA).apply {
            val dataHolder = parseDataHolder(this)
            if (dataHolder == null) {
                return false
            }
            oAuthController = OAuthController(dataHolder)

            // The permanent token wins, and the anonymous one is used only when the permanent
            // token is missing or empty.
            val accessToken: String? =
                    if (dataHolder.permanentAccessToken.isNullOrEmpty()) {
                        dataHolder.anonymousAccessToken
                    } else {
                        dataHolder.permanentAccessToken
                    }
            val appInstanceId = dataHolder.appInstanceId

            // Both a token and an app instance id must be non-empty; otherwise returning false
            // tells the dispatcher that no work is pending.
            if (!accessToken.isNullOrEmpty() && !appInstanceId.isNullOrEmpty()) {
                // The task reports back through onUpdateSuccess or onUpdateError, and returning
                // true below keeps the job open until one of them calls jobFinished.
                oAuthController.execute(
                        RefreshAppInstanceTask(oAuthController, appInstanceId!!, this@ActivePingJob))

            } else {
                return false
            }
        }
        // Ping in progress.
        return true
    }

    override fun onUpdateError() {
        // needsReschedule is false in both outcomes, so a failed refresh is not retried early; the
        // recurring trigger still fires in the next window.
        jobFinished(jobParameters, false)
    }

    override fun onUpdateSuccess() {
        jobFinished(jobParameters, false)
    }

    /**
     * Returning false asks the dispatcher not to retry if it stops the job mid-ping.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Ping jobs are not interrupted yet.
        return false
    }

    data class TokenRefreshedEvent(val dataHolder: OAuthDataHolder)

    /**
     * A dummy implementation of an [OAuthDataHolder]. Only authentication related data are preserved.
     *
     * @param dataHolder the dataHolder to be serialized and saved
     */
    private class DataHolderSnapshot(dataHolder: OAuthDataHolder) : OAuthDataHolder {

        /**
         * Each field copies the source holder's value once, at construction; Gson serializes these
         * private fields, so they define what survives in the job extras.
         */
        private var expirationDate: Long = dataHolder.expirationDate
        private var savedDate: Long = dataHolder.savedDate
        private var anonymousAccessToken: String? = dataHolder.anonymousAccessToken
        private var permanentAccessToken: String? = dataHolder.permanentAccessToken
        private var refreshToken: String? = dataHolder.refreshToken
        private val appInstance: String? = dataHolder.appInstance
        private val appInstanceId: String? = dataHolder.appInstanceId
        private val oEdeviceId: String? = dataHolder.oEdeviceId
        private val hardwareId: String? = dataHolder.hardwareId
        private val oEuserId: String? = dataHolder.oEuserId
        private val fcmToken: String? = dataHolder.fcmToken

        /**
         * Changes to the app instance, device data or user data are ignored, while token and
         * expiry saves update only this in-memory copy, not the holder it was taken from.
         */
        override fun saveAppInstance(appInstance: String) {
            // Do nothing. Not allowed in active ping state.
        }

        override fun savePermanentAccessToken(token: String) {
            this.permanentAccessToken = token
        }

        override fun savePermanentAnonymousAccessToken(token: String) {
            this.anonymousAccessToken = token
        }

        override fun saveRefreshToken(token: String) {
            this.refreshToken = token
        }

        override fun getExpirationDate(): Long {
            return expirationDate
        }

        override fun saveExpirationDate(expirationDate: Long) {
            this.expirationDate = expirationDate
            // elapsedRealtime counts milliseconds since boot, so savedDate compares only with
            // other values taken the same way during the same boot.
            this.savedDate = SystemClock.elapsedRealtime()
        }

        override fun getSavedDate(): Long {
            return savedDate
        }

        override fun getAnonymousAccessToken(): String? {
            return anonymousAccessToken
        }

        override fun getPermanentAccessToken(): String? {
            return permanentAccessToken
        }

        override fun getRefreshToken(): String? {
            return refreshToken
        }

        override fun getAppInstance(): String? {
            return appInstance
        }

        override fun getAppInstanceId(): String? {
            return appInstanceId
        }

        override fun getOEdeviceId(): String? {
            return oEdeviceId
        }

        override fun getHardwareId(): String? {
            return hardwareId
        }

        override fun getOEuserId(): String? {
            return oEuserId
        }

        override fun getFcmToken(): String? {
            return fcmToken
        }

        override fun saveDeviceData(deviceData: String) {
            // Do nothing. Not allowed in active ping state.
        }

        override fun saveUserData(userData: String) {
            // Do nothing. Not allowed in active ping state.
        }
    }
}
