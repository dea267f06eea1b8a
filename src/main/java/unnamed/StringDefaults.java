package unnamed;

import android.text.TextUtils;

public final class StringDefaults {

    /**
     * Returns the given charSequence if it is non-null and not empty (otherwise returns the given
     * defaultValue)
     */
    public static String valueOrDefault(String charSequence, String defaultValue) {
        // Both null and "" fall back to defaultValue; whitespace-only text is returned as is.
        if (TextUtils.isEmpty(charSequence)) {
            return defaultValue;
        }
        return charSequence;
    }
}
