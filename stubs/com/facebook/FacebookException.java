// Stand-in for the Facebook SDK's com.facebook.FacebookException (the Facebook SDK is not on the class path and Facebook can't be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
