package unnamed

/**
 * Posted when the reCAPTCHA check failed, with its status code.
 */
class CaptchaError(val errorCode: Int)
