package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.l$1;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EnumSet;
import de.greenrobot.event.EventBus;

public class FacebookAdLoader {

    private static final String TAG = "yf";

    /**
     * Holds at most one ad that finished loading after its container was gone; it is rendered once
     * and then dropped.
     */
    private static com.facebook.ads.l cachedAd;

    private static long lastAdLoadTime;

    private FacebookAdLoader() {
        // not intended to be instantiated
    }

    /**
     * Load and display a Facebook native ad ({@link com.facebook.ads.l}), and if it fails to load
     * or a Facebook ad should not be shown, an AdMob ad is loaded instead.
     */
    public static void loadAd(Context context, final ViewGroup container,
                              final String facebookPlacementId, final String adMobAdUnitId) {
        // if ads are disabled, don't show one
        if (!isAdsEnabled(context)) {
            return;
        }

        // A Facebook ad is tried only when that app is installed, isTargetedAdsAllowed returns true, and
        // either no no-fill time is stored or the stored one is over a day (86,400,000 ms) old.
        // Every other path loads an AdMob ad.
        boolean showFacebookAd = false;
        if (facebookOrAudienceNetworkInstalled(context)) {
            boolean showNoFillCheck;
            if (isTargetedAdsAllowed(context)) {
                long lastNoFillCheckTime = SharedPrefsHelper.getLongPref(context,
                        "pref_ads_facebook_no_fill_check");
                if (lastNoFillCheckTime != 0) {
                    if (System.currentTimeMillis() - lastNoFillCheckTime > DateUtils.DAY_IN_MILLIS) {
                        // if it has been one day since the last no-fill, show it again
                        showNoFillCheck = true;
                        // With the time removed, later calls keep trying until another no-fill is
                        // recorded.
                        SharedPrefsHelper.removePref(context,
                                "pref_ads_facebook_no_fill_check");
                    } else {
                        // wait a day before showing again
                        showNoFillCheck = false;
                    }
                } else {
                    showNoFillCheck = true;
                }
            } else {
                showNoFillCheck = false;
            }

            if (showNoFillCheck) {
                showFacebookAd = true;
            }
        }

        if (!showFacebookAd) {
            AdMobUtility.loadNativeAd(context, container, adMobAdUnitId);
            return;
        }

        final Context appContext = context.getApplicationContext();

        // 1000 * 60 * 60 * 3 = 10,800,000 ms. The cache is cleared after use, so each cached ad is
        // shown at most once.
        if (cachedAd != null &&
                (System.currentTimeMillis() - lastAdLoadTime < 1000 * 60 * 60 * 3)) {
            // reuse the cached ad if it was loaded less than 3 hours ago
            renderAd(appContext, container, cachedAd);
            cachedAd = null;
            lastAdLoadTime = 0;
            return;
        }

        // Held weakly. If the container is collected before the ad arrives, the success callback
        // caches the ad and the failure callback passes null to AdMobUtility. The ad and its
        // callbacks hold only the application context, so a cached ad keeps no activity alive.
        final WeakReference<ViewGroup> containerRef = new WeakReference<>(container);
        final com.facebook.ads.l ad = new com.facebook.ads.l(appContext, facebookPlacementId);
        ad.d = new com.facebook.ads.d() {
            // called when loading the ad failed
            @Override
            public void a(com.facebook.ads.c error) {
                // Only error 1001 records the no-fill time; other errors fall back to AdMob
                // without it.
                if (error.i == 1001) {
                    // if there is no ad, remember it so that we can try less often
                    SharedPrefsHelper.setLongPref(appContext,
                            "pref_ads_facebook_no_fill_check", System.currentTimeMillis());
                }
                // try to show AdMob ad
                if (isAdsEnabled(appContext)) {
                    AdMobUtility.loadNativeAd(appContext,
                            containerRef.get(),
                            adMobAdUnitId);
                }
            }

            // called when the ad has been loaded
            @Override
            public void a(com.facebook.ads.a loadedAd) {
                // A null ad, or an object other than the one requested, goes through the failure
                // callback with code -1000, so it falls back to AdMob without recording a no-fill.
                if (loadedAd == null || loadedAd != ad) {
                    a(new com.facebook.ads.c(-1000,
                            "[facebook]null or invalid ad object received!"));
                    return;
                }

                // A successful load clears any recorded no-fill time.
                SharedPrefsHelper.removePref(appContext,
                        "pref_ads_facebook_no_fill_check");

                ViewGroup adContainer = containerRef.get();
                if (adContainer != null) {
                    renderAd(appContext, adContainer, ad);
                } else {
                    // keep the ad, we can potentially use it in the next load attempt (limited to
                    // 3 hours)
                    lastAdLoadTime = System.currentTimeMillis();
                    cachedAd = ad;
                }
            }

            // called when the ad has been clicked
            @Override
            public void a() {
                postAdEvent();
            }
        };
        EnumSet<com.facebook.ads.l.b> cacheFlags = com.facebook.ads.l.b.e;
        // start the one-time load request of the ad
        if (ad.f) {
            // Checked before ad.f is set, so the same object is never loaded twice.
            throw new IllegalStateException("loadAd cannot be called more than once");
        }
        ad.j = System.currentTimeMillis();
        ad.f = true;
        AdTemplate template = AdTemplate.NATIVE_UNKNOWN;
        ad.e = new AdLoadController(ad.b_3, ad.c, template, PlacementType.NATIVE, com.facebook.ads.l.a);
        ad.e.setListener(new l$1(ad, cacheFlags));
        ad.e.loadAd();
    }

    /**
     * Use the data of the ad to fill the {@link View}s.
     */
    private static void renderAd(Context context, final ViewGroup container,
                                 final com.facebook.ads.l ad) {
        // The tag keeps the ad reachable for as long as the container holds it.
        container.setTag(ad);

        // Inflate the ad layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View adLayout = inflater.inflate(R.layout.facebook_native_ad_layout,
                container, false);

        // Check the TextViews and ImageView to fill in the right text
        TextView adTitle = adLayout.findViewById(R.id.ad_title);
        TextView adBody = adLayout.findViewById(R.id.ad_body);
        TextView adSocialContext = adLayout.findViewById(R.id.ad_social_context);
        ImageView adIcon = adLayout.findViewById(R.id.ad_icon);

        adTitle.setText(ad.e());
        String body = ad.f();
        // With no body text, the body view is hidden so the layout collapses.
        if (!TextUtils.isEmpty(body)) {
            adBody.setVisibility(View.VISIBLE);
            adBody.setText(body);
        } else {
            adBody.setVisibility(View.GONE);
        }

        adSocialContext.setText(ad.g());

        // Load icon to its view
        com.facebook.ads.l.a iconImage = ad.c();
        // Without an icon, the image view is hidden rather than left empty.
        if (iconImage != null) {
            com.facebook.ads.l.a(iconImage, adIcon);
            adIcon.setVisibility(View.VISIBLE);
        } else {
            adIcon.setVisibility(View.GONE);
        }

        // Adds the AdChoices view to its container
        ViewGroup adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        com.facebook.ads.b adChoicesView = new com.facebook.ads.b(context, ad);
        adChoicesContainer.addView(adChoicesView);

        // Register the social context view to listen for clicks
        ad.a(adLayout, Arrays.asList(new View[]{adSocialContext}));

        // A new listener is added on every render; an older one removes itself once the container
        // holds another ad.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (container.getTag() != ad) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else if (container.getVisibility() == View.GONE) {
                    // the container is hidden, so unregister the ad view
                    ad.q();
                }
            }
        });
        // delete old ad views and bind the new one to our ad container
        container.removeAllViews();
        container.addView(adLayout);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * @return True if ads are not disabled
     * NOTE: If a license is present, ads are disabled, and will not be loaded
     */
    public static boolean isAdsEnabled(Context context) {
        if (LicenseManager.hasAnyLicense()) {
            // a license (subscription or not) is present, no need for ads
            return false;
        }

        return AppPreferences.hasTargetedAdsSetting(context);
    }

    /**
     * @return the stored targeted-ads setting, or false if it has never been set
     */
    public static boolean isTargetedAdsAllowed(Context context) {
        Boolean targetedAdsAllowed = AppPreferences.getTargetedAdsAllowed(context);
        if (targetedAdsAllowed == null) {
            return false;
        }

        return targetedAdsAllowed;
    }

    private static boolean facebookOrAudienceNetworkInstalled(Context context) {
        try {
            // Only com.facebook.katana is checked; no other package enables the Facebook path.
            context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts an {@link AdOpenedEvent} to the {@link EventBus}
     */
    static void postAdEvent() {
        EventBus.getDefault().post(new AdOpenedEvent());
    }
}
