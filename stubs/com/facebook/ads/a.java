// Stand-in for the Audience Network's Ad type (the SDK is not served).
package com.facebook.ads;

public interface a {
}
