/*
 * Success gives the token, while failure gives an int code rather than a Volley error.
 */
package com.brarilia.oauth2.model.listener;

/**
 * Result of a reCAPTCHA check.
 */
public interface ReCaptchaListener {
    void onCaptchaSuccess(String token);

    void onCaptchaError(int code);
}
