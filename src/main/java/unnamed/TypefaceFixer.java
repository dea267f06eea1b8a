package unnamed;

import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TypefaceFixer {

    private static final String TAG = "acc";

    /**
     * Replaces the application default font with the specified typeface, through the static Typeface field
     * named {@code defaultFontFamily} and/or the system font map, depending on the api level.
     */
    public static void setFont(final String defaultFontFamily, final Typeface customTypeface) {

        int apiLevel = Build.VERSION.SDK_INT;

        if (apiLevel > Build.VERSION_CODES.LOLLIPOP) {

            setStaticTypefaceField(defaultFontFamily, customTypeface);
            replaceSystemFontMap(customTypeface);

        } else if (apiLevel == Build.VERSION_CODES.LOLLIPOP) {

            replaceSystemFontMap(customTypeface);

        } else {
            setStaticTypefaceField(defaultFontFamily, customTypeface);
        }
    }

    /**
     * Set the static Typeface field with the given name; missing or inaccessible fields are ignored.
     */
    private static void setStaticTypefaceField(final String defaultFontFamily, final Typeface customTypeface) {

        try {
            // The field is static, so null is passed as the receiver when setting it.
            Field staticFieldDefaultFont = Typeface.class.getDeclaredField(defaultFontFamily);
            staticFieldDefaultFont.setAccessible(true);
            staticFieldDefaultFont.set(null, customTypeface);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Maps the sans-serif family names to the given typeface in Typeface's system font map.
     */
    private static void replaceSystemFontMap(final Typeface customTypeface) {

        final Map<String, Typeface> newMap = new HashMap<>();
        newMap.put("sans-serif", customTypeface);
        newMap.put("sans-serif-light", customTypeface);
        newMap.put("sans-serif-condensed", customTypeface);
        newMap.put("sans-serif-thin", customTypeface);
        newMap.put("sans-serif-medium", customTypeface);

        try {
            final Field staticFieldSysFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            staticFieldSysFontMap.setAccessible(true);

            Map<String, Typeface> oldFields = (Map<String, Typeface>) staticFieldSysFontMap.get(null);
            if (oldFields != null) {
                // This changes the existing map in place. The set call below matters only when the
                // map was null.
                oldFields.putAll(newMap); // joins both: the oldFields and newMap
            } else {
                oldFields = newMap;
            }

            staticFieldSysFontMap.set(null, oldFields);

            // Access is turned off again once the map has been written.
            staticFieldSysFontMap.setAccessible(false);

        } catch (NoSuchFieldException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter.report(e);
        }
    }

}
