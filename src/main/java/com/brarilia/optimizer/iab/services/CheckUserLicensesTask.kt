/*
 * Schedules a GCM one-off task that runs this LicenseCheckTask subclass, passing product and
 * account details as extras. Nothing is scheduled when there is no network or OAuth is disabled;
 * instead LicenseEvent(false) is posted. The same event is posted when OAuthManager calls the
 * second callback. An instance of the task supplies its OAuth data through getOAuthDataHolder.
 */
package com.brarilia.optimizer.iab.services

import android.content.Context
import android.os.Bundle
import com.brarilia.common.licensing.utils.ProductType
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.OneoffTask
import java.util.HashMap
import unnamed.AppPreferences
import unnamed.LicenseCheckTask
import unnamed.LicenseEvent
import unnamed.NetworkUtils
import unnamed.OAuthInformationHolder
import unnamed.OAuthManager
import de.greenrobot.event.EventBus

class CheckUserLicensesTask : LicenseCheckTask() {

	companion object {
		private val tag = CheckUserLicensesTask::class.java.simpleName

		@JvmStatic
		fun checkUserLicenses(context: Context, skuToMyaMap: HashMap<String, String>,
							  skuToProductMap: HashMap<String, ProductType>, productAcronym: String, productType: ProductType, brariliaEmail: String) {
			// With no connection the event is posted at once, and no task is scheduled.
			if (!NetworkUtils.isNetworkConnected(context)) {
				postLicensesUnavailable()
				return
			}
			//check if oauth is enabled, then run the gms task
			if (AppPreferences.isOAuthEnabled(context)) {
				// The first callback builds the extras and schedules the task; the second reports
				// that licenses are unavailable.
				OAuthManager.initWithCallbacks(
						{
							val extras = Bundle()
							extras.putString("extra_acronym", productAcronym)
							// HashMap is Serializable, which is what lets both maps go into the
							// Bundle.
							extras.putSerializable("extra_products", skuToMyaMap)
							extras.putSerializable("extra_sku_to_product_map", skuToProductMap)
							extras.putString("extra_brarilia_email", brariliaEmail)
							extras.putString("extra_product_type", productType.type)
							extras.putInt("extra_subscription_runtime", productType.subscriptionType.runtime)

							// this scheduler comes from the gms package
							val firstLicenseTask = OneoffTask.Builder()
									.setService(CheckUserLicensesTask::class.java)
									.setTag("checkLicensesTag")
									.setExecutionWindow(0L, 3L)
									.a()
									.b()
									.d()
									.setExtras(extras)
									.build()
							GcmNetworkManager.getInstance(context).schedule(firstLicenseTask)
						},
						{
							postLicensesUnavailable()
						}
				)
			} else {
				postLicensesUnavailable()
			}
		}

		private fun postLicensesUnavailable() {
			EventBus.getDefault().post(LicenseEvent(false))
		}
	}

	/**
	 * The data holder is built from this running task instance.
	 */
	override fun getOAuthDataHolder(): OAuthDataHolder = OAuthInformationHolder.createDataHolder(this)
}
