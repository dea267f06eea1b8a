// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent (the Facebook SDK is not on the class path and Facebook can't be reached here).
package com.facebook.share.model;

public abstract class ShareContent {
}
