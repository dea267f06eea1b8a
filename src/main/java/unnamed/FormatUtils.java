/*
 * Formatting helpers: byte counts in decimal units, comma-joined arrays, and string lookup in
 * another package's resources.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

public final class FormatUtils {

    /**
     * Formatează dimensiunea (numărul de octeți) primită ca parametru în unități de măsură adecvate.
     */
    public static String formatSize(long size) {

        // Decimal units: 1000 bytes per step, not 1024.
        int unit = 1000;

        if (size < unit) {
            return size + " B";
        }

        // The exponent is the floor of log base 1000. For example, 1,500 gives a ratio of about
        // 1.06, so exp is 1, the prefix is k, and the result is "1.5 kB".
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = String.valueOf("kMGTPE".charAt(exp - 1));
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    public static String join(Object[] array) {

        StringBuilder stringBuilder = new StringBuilder(array.length * 2);
        for (int i = 0; i < array.length; ) {
            stringBuilder.append(String.valueOf(array[i]));
            // The comma goes only between elements. For example, {1, null, "a"} gives "1,null,a",
            // and an empty array gives an empty string.
            if (++i != array.length) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up a string resource by name in another package; returns "" if it can't be resolved.
     */
    public static String getStringFromPackage(Context context, String packageName, String resourceName) {

        String result = "";
        if (!TextUtils.isEmpty(resourceName)) {
            try {
                PackageManager pm = context.getPackageManager();
                Resources resources = pm.getResourcesForApplication(packageName);
                int resId = resources.getIdentifier(resourceName, "string", packageName);
                // getIdentifier returns 0 when no such string exists, which leaves the empty
                // result.
                if (resId != 0) {
                    result = resources.getString(resId);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return result;
    }
}
