/*
 * Builds the JSON request bodies for device, transaction, relationship and registration calls,
 * each nesting values under a top-level "data" object with "attributes" and/or "relationships" in
 * a JSON:API-like layout. Every builder creates fresh JSONObjects through nested apply blocks, so
 * nothing is shared between calls. Optional values are either skipped by explicit null checks or
 * passed to put, which in org.json removes the key when the value is null.
 */
package unnamed

import com.brarilia.oauth2.model.TransactionDataHolder

import org.json.JSONObject

object JsonApiGenerator {
    val tag: String
        get() = "JsonApiGenerator"

    /**
     * Produces {"data":{"attributes":{"hardware_id":...},"id":deviceId}}; unlike the transaction
     * body, no "type" is set.
     */
    fun buildDeviceJson(deviceId: String, hardwareId: String): JSONObject {
        return JSONObject().apply {
            put("data", JSONObject().apply {
                put("attributes", JSONObject().apply {
                    put("hardware_id", hardwareId)
                })
                put("id", deviceId)
            })
        }
    }

    fun buildTransactionJson(email: String?,
                             transactionData: TransactionDataHolder): JSONObject {
        return JSONObject().apply {
            put("data", JSONObject().apply {
                put("attributes", JSONObject().apply {
                    // The gateway value is fixed; every other attribute comes from the
                    // TransactionDataHolder.
                    put("payment_gateway", "GOOG")
                    put("order_id", transactionData.orderId)
                    put("price", transactionData.price)
                    put("currency", transactionData.currency)
                    put("runtime", transactionData.runtime)

                    put("subscription_type", transactionData.subscriptionType)
                    put("subscription", transactionData.subscription)
                    put("purchase_type", transactionData.purchaseType)
                })
                put("relationships", JSONObject().apply {
                    put("app", JSONObject().apply {
                        put("data", JSONObject().apply {
                            put("id", transactionData.appAcronym)
                            put("type", "apps")
                        })
                    })
                })
                put("type", "transactions")
            })
            put("meta", JSONObject().apply {
                put("third_party_details", JSONObject().apply {
                    put("package_name", transactionData.packageName)
                    put("purchase_id", transactionData.purchaseSkuId)
                    put("token", transactionData.token)
                })
                // Email is added only when non-null, so otherwise meta holds just
                // third_party_details.
                if (email != null) {
                    put("email", email)
                }
            })
        }
    }

    /**
     * The id and type describe the related app, not a top-level resource; data carries only
     * relationships.
     */
    fun buildRelationshipJson(id: String, type: String): JSONObject {
        return JSONObject().apply {
            put("data", JSONObject().apply {
                put("relationships", JSONObject().apply {
                    put("app", JSONObject().apply {
                        put("data", JSONObject().apply {
                            put("type", type)
                            put("id", id)
                        })
                    })
                })
            })
        }
    }

    fun buildRegistrationJson(deviceId: String? = null, appId: String? = null,
                              userId: String? = null, regId: String? = null,
                              appVersion: String? = null): JSONObject {
        return JSONObject().apply {
            // meta is always sent as an empty object.
            put("meta", JSONObject())
            put("data", JSONObject().apply {
                put("relationships", JSONObject().apply {
                    // A null deviceId or appId drops the id key and leaves {"data":{}}, whereas a
                    // null userId leaves user as {} with no data key at all.
                    put("device", JSONObject().apply {
                        put("data", JSONObject().apply {
                            put("id", deviceId)
                        })
                    })
                    put("app", JSONObject().apply {
                        put("data", JSONObject().apply {
                            put("id", appId)
                        })
                    })
                    put("user", JSONObject().apply {
                        if (userId != null) {
                            put("data", JSONObject().apply {
                                put("id", userId)
                            })
                        }
                    })
                })
                put("attributes", JSONObject().apply {
                    // state is always "active"; with all defaults the attributes are just
                    // {"state":"active"}, since reg_id and app_version appear only when supplied.
                    put("state", "active")
                    if (regId != null) {
                        put("reg_id", regId)
                    }
                    if (appVersion != null) {
                        put("app_version", appVersion)
                    }
                })
            })
        }
    }
}
