// Stand-in for the Audience Network's AdListener (the SDK is not served): load failed, ad loaded, ad clicked.
package com.facebook.ads;

public interface d {
    void a(c error);

    void a(a ad);

    void a();
}
