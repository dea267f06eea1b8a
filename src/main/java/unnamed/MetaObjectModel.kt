package unnamed

/**
 * sendEmail defaults to false. Every other field defaults to null.
 */
data class MetaObjectModel(
        @clt(a = "send_email")
        private var sendEmail: Boolean? = false,
        @clt(a = "email")
        private var email: String? = null,
        @clt(a = "send_sms")
        private var sendSms: Boolean? = null,
        @clt(a = "phone_number")
        private var phoneNumber: String? = null,
        @clt(a = "send_verify_email")
        var sendVerifyEmail: Boolean? = null
)
