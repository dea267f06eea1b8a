package unnamed;

import android.content.Context;

/**
 * Helpers for working with URLs in a localized way.
 *
 */
public final class UrlFormatter {
    /**
     * Formats a URL using the resource string {@link R.string#UrlFormatter} as the format, filled
     * with the given page, the language code from {@link R.string#LanguageCode} and the given
     * locale string.
     */
    public static String formatUrl(Context context, String page, String localeString) {
        // Arguments fill the format in this order: page, language code, locale string, so the
        // resource has to take three values.
        return String.format(context.getString(R.string.UrlFormatter), page,
                context.getString(R.string.LanguageCode), localeString);
    }
}
