/*
 * Loads one AdMob native ad into a caller's container and fills the ad's view from its assets.
 * loadNativeAd builds an AdLoader with two callbacks, one for app-install ads and one for content
 * ads. Each callback inflates its layout, fills it through populateAppInstallView or
 * populateContentView, then shows the container and appends the view. The request comes from
 * getAdRequest, which adds the non-personalized flag when targeted ads are not allowed. The
 * container is hidden and emptied right after loading starts, so it shows only once an ad arrives,
 * and each opening of an ad is posted on the default EventBus.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView
import java.lang.ref.WeakReference
import de.greenrobot.event.EventBus

object AdMobUtility {

    private val TAG = "AdMobUtility"
    private val TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110"
    private val NON_PERSONALIZED_KEY = "npa"

    @JvmStatic
    fun loadNativeAd(context: Context, container: ViewGroup?, adUnitId: String?) {
        // A null container or a null or empty unit id ends the call before any loader is built, so
        // nothing is requested and the container is left as it was.
        if (container == null || TextUtils.isEmpty(adUnitId)) {
            return
        }

        // The loader callbacks hold the container only weakly, so a pending load does not keep a
        // released container alive; if it is gone when an ad arrives, the ad is not shown.
        val weakAdContainer = WeakReference(container)

        val adLoader = AdLoader.Builder(context, adUnitId)
            .forAppInstallAd { ad ->
                weakAdContainer.get()?.apply {
                    // Inflated with no parent so it can be added to the container below; the cast
                    // requires the layout's root to be a NativeAppInstallAdView.
                    val adView = LayoutInflater.from(context).inflate(R.layout.ad_unified_app_install, null) as NativeAppInstallAdView
                    populateAppInstallView(ad, adView)
                    visibility = View.VISIBLE
                    // Each loaded ad is appended rather than swapped in; the container is emptied
                    // only when loadNativeAd runs.
                    addView(adView)
                }
            }
            .forContentAd { ad ->
                weakAdContainer.get()?.apply {
                    val adView = LayoutInflater.from(context).inflate(R.layout.ad_unified_content, null) as NativeContentAdView
                    populateContentView(ad, adView)
                    visibility = View.VISIBLE
                    addView(adView)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdOpened() {
                    // Only ad openings are forwarded, and each one posts a new AdOpenedEvent.
                    EventBus.getDefault().post(AdOpenedEvent())
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // failures are ignored, the container stays hidden
                }
            })
            .build()

        val adRequest = getAdRequest(context)
        adLoader.loadAd(adRequest)
        // Runs after loadAd is called; an ad callback later sets the container back to VISIBLE, so
        // if loading fails it stays GONE and empty.
        container.apply {
            visibility = View.GONE
            removeAllViews()
        }
    }

    private fun getAdRequest(context: Context): AdRequest {
        val adRequestBuilder = AdRequest.Builder()

        // Non-personalized ads (npa=1 for the AdMob adapter) are requested only when
        // FacebookAdLoader.isTargetedAdsAllowed returns false. Otherwise the request carries no extras.
        if (!FacebookAdLoader.isTargetedAdsAllowed(context)) {
            val extras = Bundle()
            extras.putString(NON_PERSONALIZED_KEY, "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        return adRequestBuilder.build()
    }

    /**
     * Registers each asset view with the ad view and then fills it; every view looked up here must
     * exist in the layout with the type it is cast to, or the cast throws.
     */
    fun populateAppInstallView(ad: NativeAppInstallAd, adView: NativeAppInstallAdView) {
        adView.setNativeAd(ad)

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline))
        adView.setImageView(adView.findViewById(R.id.appinstall_image))
        adView.setBodyView(adView.findViewById(R.id.appinstall_body))
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action))
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars))
        adView.setStoreView(adView.findViewById(R.id.appinstall_store))

        (adView.getHeadlineView() as TextView).apply {
            text = ad.getHeadline()
        }

        (adView.getBodyView() as TextView).apply {
            text = ad.getBody()
        }

        (adView.getCallToActionView() as Button).apply {
            text = ad.getCallToAction()
        }

        val images = ad.getImages()
        // Only the first image is shown; with none, the image view is hidden instead of keeping an
        // older drawable.
        if (images.size > 0) {
            (adView.getImageView() as ImageView).apply {
                setImageDrawable(images[0].getDrawable())
                visibility = View.VISIBLE
            }
        } else {
            adView.getImageView().visibility = View.GONE
        }

        // A missing rating counts as 0, and any rating of 0 or below hides the stars; for example
        // 4.5 sets the bar to 4.5 and shows it.
        var starsRated = ad.getStarRating()?.toFloat() ?: 0f

        if(starsRated <= 0) {
            adView.getStarRatingView().visibility = View.GONE
        } else {
            (adView.getStarRatingView() as RatingBar).apply {
                rating = starsRated

                var stars = progressDrawable as LayerDrawable
                // Tints the third layer of the bar's progress drawable black, which requires that
                // drawable to be a LayerDrawable with at least three layers.
                stars.getDrawable(2).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
                visibility = View.VISIBLE
            }
        }

        // A null or empty store name hides the store view.
        if (TextUtils.isEmpty(ad.getStore())) {
            adView.getStoreView().visibility = View.GONE
        } else {
            (adView.getStoreView() as TextView).apply {
                visibility = View.VISIBLE
                text = ad.getStore()
            }
        }
    }

    /**
     * Follows the same order as the app-install view, but binds logo and advertiser views instead
     * of stars and store; the advertiser text is set with no empty check.
     */
    fun populateContentView(ad: NativeContentAd, adView: NativeContentAdView) {
        adView.setNativeAd(ad)

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline))
        adView.setImageView(adView.findViewById(R.id.contentad_image))
        adView.setBodyView(adView.findViewById(R.id.contentad_body))
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action))
        adView.setLogoView(adView.findViewById(R.id.contentad_logo))
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser))

        (adView.getHeadlineView() as TextView).apply {
            text = ad.getHeadline()
        }

        (adView.getBodyView() as TextView).apply {
            text = ad.getBody()
        }

        (adView.getCallToActionView() as TextView).apply {
            text = ad.getCallToAction()
        }

        (adView.getAdvertiserView() as TextView).apply {
            text = ad.getAdvertiser()
        }

        val images = ad.getImages()
        if (images.size > 0) {
            (adView.getImageView() as ImageView).apply {
                setImageDrawable(images[0].getDrawable())
                visibility = View.VISIBLE
            }
        } else {
            adView.getImageView().visibility = View.GONE
        }

        val logoImage = ad.getLogo()
        // A null logo hides the logo view; otherwise its drawable is shown.
        if (logoImage == null) {
            adView.getLogoView().visibility = View.GONE
        } else {
            (adView.getLogoView() as ImageView).apply {
                setImageDrawable(logoImage.getDrawable())
                visibility = View.VISIBLE
            }
        }
    }

}
