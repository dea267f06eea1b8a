package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public final class MessageUtils {

    public static Spanned fromHtml(String source) {

        // From N onward the flags overload is used, in the legacy mode. Older versions use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static CharSequence boldResource(final Context context, final int stringResId) {
        // The resource text is not escaped, so any HTML markup in it is interpreted too.
        return fromHtml("<b>" + context.getString(stringResId) + "</b>");
    }

    public static CharSequence bold(final String text) {
        // The text is not escaped: "<" or "&" in it is parsed as markup.
        return fromHtml("<b>" + text + "</b>");
    }

    /**
     * @see {@link android.widget.Toast#LENGTH_SHORT }
     */
    public static void showShortToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * @see {@link android.widget.Toast#LENGTH_SHORT }
     */
    public static void showShortToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @see {@link android.widget.Toast#LENGTH_LONG }
     */
    public static void showLongToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * @see {@link android.widget.Toast#LENGTH_LONG }
     */
    public static void showLongToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a long Toast with the text message and no gravity set
     */
    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // NO_GRAVITY with zero offsets replaces the toast's default position.
        toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        toast.show();
    }
}
