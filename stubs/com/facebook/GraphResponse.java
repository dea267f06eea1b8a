// Stand-in for the Facebook SDK's com.facebook.GraphResponse (the Facebook SDK is not on the class path and Facebook can't be reached here).
package com.facebook;

public final class GraphResponse {
}
