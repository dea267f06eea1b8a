package unnamed;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * TextShrinker tries to resize the given text to fit the given width by modifying the text size using the given paint.
 */
public final class TextShrinker {

    /**
     * Only ever shrinks the text, never grows it. Null or empty text leaves the paint untouched.
     */
    public static void shrinkTextToFit(final String text, final float requestedWidth, final Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        final float currentWidth = paint.measureText(text);
        if (currentWidth > requestedWidth) {
            // One pass with no re-measure, which assumes width scales with text size. Width 200
            // against a requested 150 gives ratio 0.75, so size 20 becomes 15.
            final float ratio = requestedWidth / currentWidth;
            paint.setTextSize(paint.getTextSize() * ratio);
        }
    }

}
