// Stand-in for the Facebook SDK's com.facebook.FacebookAuthorizationException (the Facebook SDK is not on the class path and Facebook can't be reached here): the login was refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
