// Stand-in for the Facebook SDK's com.facebook.share.Sharer (the Facebook SDK is not on the class path and Facebook can't be reached here).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
