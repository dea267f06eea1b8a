/*
 * Builds one share intent per entry of SHARE_PACKAGES, in array order. An installed and enabled
 * app gets a plain-text SEND intent aimed at its package, with text formatted around the store
 * download link. Any other app gets a VIEW intent for the matching web share URL from SHARE_URLS.
 * The two arrays are parallel, and the SHARE_INDEX constants name their positions.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareIntentHelper {
    private static final String TAG = "aby";
    private static final String[] SHARE_PACKAGES = { "com.facebook.katana", "com.twitter.android", "com.google.android.apps.plus" };
    private static final String[] SHARE_URLS = { "https://m.facebook.com/sharer.php?u=", "https://twitter.com/intent/tweet?text=", "https://plus.google.com/share?url=" };
    /**
     * These indices must match positions in SHARE_PACKAGES and SHARE_URLS, because buildShareUrls
     * compares against SHARE_INDEX_TWITTER.
     */
    public static int SHARE_INDEX_FACEBOOK = 0;
    public static int SHARE_INDEX_TWITTER = 1;
    public static int SHARE_INDEX_GOOGLE_PLUS = 2;

    public static List<Intent> getShareIntents(final Context context) {
        List<Intent> shareIntents = new ArrayList<Intent>();
        // The three string resources pair with SHARE_PACKAGES by index.
        Map<String, String> shareTexts = buildShareTexts(SHARE_PACKAGES, new int[] { 2131887217, 2131887219, 2131887218 }, context);
        Map<String, String> shareUrls = buildShareUrls(SHARE_PACKAGES, context);
        PackageManager pManager = context.getPackageManager();
        String text;
        for (String sharePackage : SHARE_PACKAGES) {
            ApplicationInfo info = null;
            try {
                // NameNotFoundException leaves info null, which selects the web fallback below.
                info = pManager.getApplicationInfo(sharePackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException ignored) {

            }

            // Share directly into the installed app, otherwise fall back to its web share page
            Intent intent;
            if (info != null && info.enabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // When there is no text map, every installed app gets the first string resource
                // without formatting.
                text = shareTexts != null ? shareTexts.get(sharePackage) : context.getString(2131887217);
                intent.setPackage(sharePackage);
                intent.putExtra("android.intent.extra.TEXT", text);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(shareUrls.get(sharePackage)));
            }

            shareIntents.add(intent);
        }
        return shareIntents;
    }


    private static Map<String, String> buildShareTexts(String[] sharePackages, int[] shareTexts, final Context context) {
        // Returns null unless exactly three packages are given, matching the three text resources.
        if (sharePackages.length != 3) {
            return null;
        } else {
            Map<String, String> result = new HashMap<String, String>();
            for (int i = 0; i < sharePackages.length; ++i) {
                result.put(sharePackages[i], String.format(context.getString(shareTexts[i]), StoreLinks.getDownloadLink(context)));
            }

            return result;
        }
    }
    /**
     * Each value is SHARE_URLS[i] followed by the store URL for this app. At SHARE_INDEX_TWITTER
     * the share text, formatted with an empty link and URL-encoded as UTF-8, goes in front of the
     * store URL. If encoding fails, the store URL is used alone.
     */
    private static Map<String, String> buildShareUrls(String[] sharePackages, final Context context) {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < sharePackages.length; ++i) {
            String sharePackage = sharePackages[i];
            String url = StoreLinks.getStoreUrlPrefix(context) + context.getPackageName();
            if (i == SHARE_INDEX_TWITTER) {
                try {
                    url = URLEncoder.encode(String.format(context.getString(2131887219), ""), "utf-8") + url;
                } catch (UnsupportedEncodingException ignored) {

                }
            }

            String shareUrl = SHARE_URLS[i];
            StringBuilder sb = new StringBuilder();
            sb.append(shareUrl);
            sb.append(url);
            result.put(sharePackage, shareUrl + url);
        }

        return result;
    }
}
