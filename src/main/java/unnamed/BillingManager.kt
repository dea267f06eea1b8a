/*
 * Keeps a list of verified store purchases and reports it to a listener. Construction starts a
 * billing connection, and when that succeeds it runs queryPurchases. That method gathers in-app
 * items, adds subscriptions when the feature is supported, and passes the combined result to
 * handleQueryResult, which clears the list and routes the items through onPurchasesUpdated.
 * onPurchasesUpdated is also the client's own callback for purchase flows, so both paths keep only
 * purchases whose signature checks out against the key from getLicenseKey. The connected flag, set
 * and cleared by the connection listener, decides whether a query runs at once or waits for a new
 * connection.
 */
package unnamed

import android.content.Context
import android.util.Base64
import android.util.Log
import com.brarilia.common.licensing.models.billing.Purchase
import com.brarilia.optimizer.iab.utilities.Security
import java.io.IOException
import java.util.Arrays

class BillingManager(private val context: Context, private val updatesListener: UpdatesListener) : Tagged, PurchasesUpdatedListener {

    /**
     * Receives the manager's own mutable list rather than a snapshot, so later updates change what
     * an earlier call was given.
     */
    interface UpdatesListener {
        fun onPurchasesLoaded(purchases: List<Purchase>)
    }

    /**
     * Stays -1 until the first setup result arrives; afterwards it holds the last setup code,
     * whether OK or not.
     */
    var responseCode = -1
    private val billingClient = BillingClient.newBuilder(context).setListener(this).build()
    private var connected: Boolean = false

    /**
     * Only a successful query clears this, so purchases reported by a purchase flow are appended
     * to whatever the last query left.
     */
    private val purchases = mutableListOf<Purchase>()

    init {
        connect { queryPurchases() }
    }

    /**
     * On OK, a null list still notifies the listener with the current contents; other codes only
     * log and leave the list unchanged.
     */
    override fun onPurchasesUpdated(code: Int, list: List<unnamed.Purchase>?) {
        when (code) {
            BillingClient.BillingResponse.OK -> {
                list?.forEach { purchase ->
                    if (isPurchaseVerified(context, purchase)) {
                        Logger.info(this, "Got a verified purchase: $purchase")
                        // Stored with an empty first argument alongside the raw JSON and signature
                        // from the client.
                        purchases += Purchase("", purchase.originalJson, purchase.signature)
                    } else {
                        Logger.info(this, "Got a purchase: $purchase; but signature is bad. Skipping...")
                    }
                }
                updatesListener.onPurchasesLoaded(purchases)
            }
            BillingClient.BillingResponse.USER_CANCELED -> Logger.info(this, "user canceled purchase flow  - skip")
            else -> Logger.info(this, "unexpected responseCode:$code")
        }
    }

    fun queryPurchases() {
        // When subscriptions are supported, the in-app response code is not checked here; a non-OK
        // in-app result is rejected later in handleQueryResult, which also drops any subscriptions
        // merged into it.
        val query = {
            val startTime = System.currentTimeMillis()
            val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            Logger.info(this, "query purchases elapsed ${System.currentTimeMillis() - startTime}ms")
            if (areSubscriptionsSupported()) {
                val subscriptionsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                Logger.info(this, "query purchases & subscriptions elapsed ${System.currentTimeMillis() - startTime}ms")
                Logger.info(this, "subscriptionsResultCode ${subscriptionsResult?.responseCode} count=${subscriptionsResult?.purchasesList?.size}")

                if (subscriptionsResult != null && subscriptionsResult.responseCode == BillingClient.BillingResponse.OK) {
                    // Subscriptions are appended to the in-app result's own list, so
                    // handleQueryResult sees one combined list.
                    result?.purchasesList?.addAll(subscriptionsResult.purchasesList)
                } else {
                    Logger.error(this, "error querying subscriptions (responseCode=${subscriptionsResult?.responseCode})")
                }
            } else if (result?.responseCode == BillingClient.BillingResponse.OK) {
                Logger.info(this, "subscriptions skipped (not supported)")
            } else {
                Logger.error(this, "error querying purchases (responseCode=${result?.responseCode})")
            }
            handleQueryResult(result)
        }
        if (connected) {
            query()
        } else {
            // Without a connection, the query runs from onBillingSetupFinished only if setup
            // returns OK; otherwise it is not run.
            connect(query)
        }
    }

    private fun connect(onConnected: (() -> Unit)?) {
        try {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // Only clears the flag; no reconnect is started here, so the next
                    // queryPurchases call starts one.
                    connected = false
                }

                override fun onBillingSetupFinished(code: Int) {
                    Logger.info(this@BillingManager, "setup finished with response code $code")

                    if (code == BillingClient.BillingResponse.OK) {
                        connected = true
                        onConnected?.invoke()
                    }
                    // Assigned after the callback has run, so code inside onConnected still sees
                    // the previous value.
                    responseCode = code
                }
            })
        } catch (e: IncompatibleClassChangeError) {
            // The error is reported and connected stays false, so a later queryPurchases tries to
            // connect again.
            ErrorReporter.log("error while connecting to billing manager. probably phone is missing google play services")
            ErrorReporter.logException(e)
        }
    }

    private fun areSubscriptionsSupported(): Boolean {
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val supported = responseCode == BillingClient.BillingResponse.OK
        Logger.info(this, "subscriptions supported: $supported (responseCode $responseCode)")
        return supported
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private fun handleQueryResult(result: unnamed.Purchase.PurchasesResult?) {
        // Returns without notifying the listener, which keeps whatever list it last received.
        if (result == null || result.responseCode != BillingClient.BillingResponse.OK) {
            val message = "Billing client was null or result code (${result?.responseCode}) was bad - quitting"
            // The warning text is only built when loggable; it is not written anywhere
            if (Log.isLoggable(tag, Log.WARN)) {
                message.toString()
            }
            return
        }

        Logger.info(this, "Query inventory was successful.")

        // Update the purchases inventory with new list of purchases
        purchases.clear()
        // Going through the purchase-flow handler gives query results the same signature check and
        // listener notification.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.purchasesList)
    }

    companion object {
        /**
         * An IOException while getting the key or checking the signature counts as an unverified
         * purchase.
         */
        private fun isPurchaseVerified(context: Context, purchase: unnamed.Purchase): Boolean = try {
            val key = getLicenseKey(context)

            val purchaseData = purchase.originalJson
            val signature = purchase.signature

            Security.verifyPurchase(key, purchaseData, signature)
        } catch (e: IOException) {
            false
        }

        // The license key is stored as two halves, each XOR-ed with the package name
        @JvmStatic
        fun getLicenseKey(context: Context): String {
            val packageName = context.packageName
            val part1 = "U+1sDFF7b3tLqCf2g2RsaHtgcmDtbCFhRutzayztcXVpzKxS8+0LI8dGhI9m65MgaODHQj8FKNpP/BbzXUtTR+45M4ak8Sae5gIQe6S2YeX+WUomKQoUQc/+sTeHPJitJN5g0Sea3zPGsSVlhPQzblI/HUBizwM4P9tEDtB8jkYYwg1EW2dBsP7iHZaoP5NmVCY6"
            val part2 = "5CF1qXTRFpf5THE+vFU+6PvDLAM6gUBtaKyC443e2IKtHWDgTAkRY4BV6FlmSTWWvY1cUwFTYBTrftvJwC0hxKI228di8vXJflUBhAovCQ+ldgXEk6iG4EYJjK9g38smC69TaTF6FhHgOlxnXgIwWkOqdgrx+o200OM7ntKRfims5uFrzVrE4mttZ3rB5CxscXRo"

            val license1 = Base64.decode(part1, Base64.NO_WRAP)
            val license12 = with(Security) { license1.xorByteArray(packageName) }
            val license2 = Base64.decode(part2, Base64.NO_WRAP)
            val license22 = with(Security) { license2.xorByteArray(packageName) }

            // The first half goes first and the second follows it; for example, halves of 10 and
            // 12 bytes give a 22-byte key with the second half starting at index 10.
            val license = Arrays.copyOf(license12, license12.size + license22.size)
            System.arraycopy(license22, 0, license, license12.size, license22.size)

            return Base64.encodeToString(license, Base64.NO_WRAP)
        }
    }
}
