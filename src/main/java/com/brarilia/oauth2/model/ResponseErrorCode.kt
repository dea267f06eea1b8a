/*
 * Gathers the error codes a backend reply can carry as constants. Generic codes are HTTP-style
 * numbers and a few numeric service codes, all held as strings. Application codes are mostly
 * readable words, with a few numeric strings. UnknownBackendError and ResponseErrorUnknown give a
 * fallback for an error that none of the codes match.
 */
package com.brarilia.oauth2.model

import unnamed.R


/**
 * Collection of the error codes a backend request may return
 */
object ResponseErrorCode {



    /**
     * Generic error codes
     */
    const val ResponseError500 = "500"
    const val ResponseError400 = "400"
    const val ResponseError1101 = "1101"
    const val ResponseError1005 = "1005"
    const val ResponseError1204 = "1204"
    const val ResponseError1203 = "1203"
    const val ResponseError401 = "401"
    const val ResponseError409 = "409"

    /**
     * Pairs the sentinel Int.MIN_VALUE with the string resource id backend_unknown_error.
     */
    val UnknownBackendError: Pair<Int, Int> = Pair(Int.MIN_VALUE, R.string.backend_unknown_error)

    /**
     * Holds the same value as the first element of UnknownBackendError, so the two must stay equal
     * if either changes.
     */
    const val ResponseErrorUnknown: Int = Int.MIN_VALUE
    /**
     * Application specific error codes
     */
    const val ResponseCodeInvalidCredentials = "invalid_credentials"

    const val ResponseCodeRequiredCaptcha = "required_captcha"
    const val ResponseCodeExpiredToken = "expired_token"
    const val ResponseCodeDisabledAccount = "disabled_account"
    const val ResponseCodeRetriesExceeded = "retries_exceeded"
    const val ResponseCodeInvalidOtp = "invalid_otp"
    const val ResponseCodeExpiredOtp = "expired_otp"
    /**
     * These numeric application codes are Strings like the rest of this group, not Ints, so they
     * must be compared as text.
     */
    const val ResponseCodePasswordComplexityIsLow = "911"
    const val ResponseCodeInvalidPurchase = "21410"
    const val ResponseCodeEmailAlreadyExist = "21111"
    const val ResponseCodePurchaseAlreadyAssociated = "21445"
    const val ResponseCodeGooglePurchaseExpired = "21447"
    const val ResponseCodeAppInstanceAlreadyExist = "appInstance_already_exist"
    const val ResponseCodeAppInstancePending = "appInstance_already_pending"

    /**
     * From the messages
     */
    const val MessageInvalidOtp = "invalid_otp"
}
