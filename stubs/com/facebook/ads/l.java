// Stand-in for the Facebook Audience Network native ad (com.facebook.ads.l as FacebookAdLoader names it; the SDK is
// not served): the fields FacebookAdLoader's copy of the SDK's load sets, and the ad's getters, which are never
// reached because no ad ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

import unnamed.AdLoadController;

public class l implements a {
    /** passed on to the ad loader */
    public static final int a = 1;

    public final Context b_3;
    public final String c;
    public d d;
    public AdLoadController e;
    public boolean f;
    public long j;

    public l(Context context, String placementId) {
        b_3 = context;
        c = placementId;
    }

    public String e() {
        return null;
    }

    public String f() {
        return null;
    }

    public String g() {
        return null;
    }

    public a c() {
        return null;
    }

    public static void a(a image, ImageView view) {
    }

    public void a(View view, List<View> clickableViews) {
    }

    public void q() {
    }

    /** the ad's image */
    public static class a {
    }

    /** which media the SDK caches */
    public enum b {
        ICON, IMAGE;

        public static final EnumSet<b> e = EnumSet.allOf(b.class);
    }
}
