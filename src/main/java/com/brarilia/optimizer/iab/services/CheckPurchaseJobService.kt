/*
 * Runs a one-off job that queries billing purchases and rebuilds local licenses from them.
 * schedulePurchaseCheck enqueues the job only when AppPreferences says a check is required.
 * onStartJob starts an asynchronous query and returns true, so the job stays open until
 * onPurchasesLoaded calls jobFinished. That callback clears the licenses, creates one local
 * license from the first verified purchase and posts CheckPurchasesDoneEvent.
 */
package com.brarilia.optimizer.iab.services

import android.content.Context
import com.brarilia.common.licensing.models.billing.Purchase
import com.brarilia.optimizer.iab.model.CheckPurchasesDoneEvent
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import unnamed.AppPreferences
import unnamed.BillingManager
import unnamed.LicenseManager
import unnamed.Logger
import unnamed.AccountSettings
import unnamed.Tagged
import de.greenrobot.event.EventBus

class CheckPurchaseJobService : JobService(), Tagged, BillingManager.UpdatesListener {
	//region vars

	private lateinit var jobParameters: JobParameters
	private lateinit var billingManager: BillingManager

	// endregion

	//region JobService overrides

	override fun onStartJob(job: JobParameters): Boolean {
		billingManager = BillingManager(applicationContext, this)
		Logger.debug(this, "onStartJob - start checking for purchases")
		billingManager.queryPurchases()
		jobParameters = job
		return true
	}

	override fun onStopJob(job: JobParameters): Boolean {
		// Returning false means a stopped job is not rescheduled.
		return false
	}

	//endregion

	//region BillingManager.UpdatesListener overrides

	override fun onPurchasesLoaded(purchases: List<Purchase>) {
		Logger.debug(this, "onPurchasesUpdated")

		if (AppPreferences.isPurchaseCheckRequired(applicationContext)) {
			// Licenses are emptied first, so if no purchase verifies the account ends up with
			// none.
			AccountSettings.setLicenses(emptyList())
			//check purchases and set licenses
			for (purchase in purchases) {
				if (LicenseManager.verifyPurchase(applicationContext, purchase)) {
					LicenseManager.generateLocalLicense(purchase.sku)
					// Only the first verified purchase creates a license. For example, with
					// purchases A (fails), B (verifies) and C (verifies), only B's sku gets one.
					break
				}
			}
			EventBus.getDefault().post(CheckPurchasesDoneEvent())
		}

		// The job is finished without retry even when no check was required.
		jobFinished(jobParameters, false)
	}
	//endregion

	companion object {
		//region job scheduling

		@JvmStatic
		fun schedulePurchaseCheck(context: Context) {

			if (AppPreferences.isPurchaseCheckRequired(context)) {
				// The job runs now on any network, replaces a pending job with the same tag, and
				// retries with exponential backoff.
				val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
				//start job immediately to check for purchases
				val purchaseCheckJobBuilder = dispatcher.newJobBuilder()
						.setService(CheckPurchaseJobService::class.java)
						.setRecurring(false)
						.setTrigger(Trigger.NOW)
						.setReplaceCurrent(true)
						.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
						.setConstraints(Constraint.ON_ANY_NETWORK)
						.setTag("check-purchase-job")
				dispatcher.schedule(purchaseCheckJobBuilder.build())
			}
		}
		//endregion

	}
}
