/*
 * Gson model of a request's "meta" object, holding e-mail, SMS and verification flags and contact
 * values. Only sendVerifyEmail can be set from outside.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other members, sendEmail starts as false rather than null.
 */
data class MetaObjectModel(
        @SerializedName("send_email")
        private var sendEmail: Boolean? = false,
        @SerializedName("email")
        private var email: String? = null,
        @SerializedName("send_sms")
        private var sendSms: Boolean? = null,
        @SerializedName("phone_number")
        private var phoneNumber: String? = null,
        @SerializedName("send_verify_email")
        var sendVerifyEmail: Boolean? = null
)
