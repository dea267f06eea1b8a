package com.brarilia.oauth2.model

import com.brarilia.common.GSONModel

/**
 * Immutable value holding one purchase's order, price, subscription and store details; as a data
 * class it gets equals, hashCode and copy.
 */
data class TransactionDataHolder(val orderId: String, val price: String, val currency: String, val runtime: Int, val subscriptionType: String,
                                 val subscription: Int, val purchaseType: String, val appAcronym: String, val packageName: String,
                                 val purchaseSkuId: String, val token: String):GSONModel
