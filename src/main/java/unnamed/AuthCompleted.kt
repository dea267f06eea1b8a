package unnamed

/**
 * Posted when the sign-in screen has the result of a login or registration. errorCode (the HTTP status) is null on
 * success.
 */
class AuthCompleted(val authType: String?, val isLogin: Boolean, val errorCode: Int? = null,
                    val errorTitle: String? = null, val errorMessage: String? = null)
