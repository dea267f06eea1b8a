// Stand-in for the Audience Network's AdError (the SDK is not served): the error code (1001 is no fill).
package com.facebook.ads;

public class c {
    public final int i;

    public c(int code, String message) {
        this.i = code;
    }
}
