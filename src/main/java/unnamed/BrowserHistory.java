/*
 * Counts and clears the built-in browser's history on releases before API 23 (M). Every
 * android.provider.Browser member it uses is reached through reflection by name. getHistoryCount
 * gets a cursor from queryVisitedUrls and resolves the URL column through getBookmarkColumnName,
 * then subtracts rows that match a fixed list of preset sites. clearBrowserHistory calls
 * clearHistory only after canClearHistory agrees. Each reflective helper swallows its failures and
 * returns null or false, so on M and later the count is 0 and clearing reports false.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrowserHistory {
    private static final String TAG = "abl";

    // Some default sites not to count
    private static final String[] defaultUrls = new String[]{
            "http://www.google.com/",
            "http://www.yahoo.com/",
            "http://www.msn.com/",
            "http://twitter.com/",
            "http://www.facebook.com/",
            "http://www.wikipedia.org/",
            "http://www.ebay.com/",
            "http://www.cnn.com/",
            "http://www.nytimes.com/",
            "http://espn.com/",
            "http://www.amazon.com/",
            "http://www.weather.com/",
            "http://www.bbc.co.uk/"
    };

    /**
     * Starts from the cursor's total row count and subtracts one for each row whose URL is null or
     * exactly equals an entry of defaultUrls; for example, 20 rows with 2 preset matches give 18.
     * Returns 0 for a null resolver or when no cursor comes back.
     */
    public static int getHistoryCount(ContentResolver contentResolver) {
        int entryCount = 0;
        if (contentResolver == null) {
            return entryCount;
        }

        Cursor c = queryVisitedUrls(contentResolver);
        if (c == null) {
            return entryCount;
        }

        entryCount = c.getCount();
        final String urlCol = getBookmarkColumnName("URL");

        boolean isDefaultSite;
        // An empty cursor fails moveToFirst and leaves the count at 0. If the column name can't be
        // resolved, no row is checked and the raw row count is returned.
        if (c.moveToFirst() && !TextUtils.isEmpty(urlCol)) {
            do {
                String url = c.getString(c.getColumnIndex(urlCol));
                isDefaultSite = false;
                for (String str : defaultUrls) {
                    if (url == null || url.equals(str)) {
                        isDefaultSite = true;
                        break;
                    }
                }
                if (isDefaultSite) {
                    --entryCount;
                }
            } while (c.moveToNext());
        }

        c.close();
        return entryCount;
    }

    /**
     * Looks up the static Browser.getAllVisitedUrls(ContentResolver) and invokes it with a null
     * receiver. Any exception yields null, including a missing method or an error thrown inside
     * the call, and so does API 23 or later.
     */
    private static Cursor queryVisitedUrls(ContentResolver contentResolver) {
        // Browser.getAllVisitedUrls is only used before API 23.
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Method getAllVisitedUrls = Browser.class.getMethod("getAllVisitedUrls", ContentResolver.class);

                if (getAllVisitedUrls != null) {
                    cursor = (Cursor) getAllVisitedUrls.invoke(null, contentResolver);
                }
            } catch (Exception ignored) {
            }
        }

        new StringBuilder("getAllVisitedUrls null? ").append(cursor == null);

        return cursor;
    }

    /**
     * Reads the named static String constant from the nested Browser$BookmarkColumns type;
     * Field.get ignores its argument for a static field. Returns null on API 23 or later, or when
     * the class or field is missing or can't be accessed.
     */
    private static String getBookmarkColumnName(String fieldName) {
        // Browser.BookmarkColumns is only used before API 23.
        String urlColumn = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class bookmarkColumnsClass;
                bookmarkColumnsClass = Class.forName("android.provider.Browser$BookmarkColumns");

                if (bookmarkColumnsClass != null) {
                    Field urlField = bookmarkColumnsClass.getDeclaredField(fieldName);
                    urlField.setAccessible(true);

                    urlColumn = (String) urlField.get(Browser.class);
                }
            } catch (ClassNotFoundException | SecurityException | NoSuchFieldException
                    | IllegalAccessException e) {
            }
        }

        return urlColumn;
    }

    /**
     * Browser.clearHistory is only used before API 23.
     *
     * @param context the context
     * @return history clearance state
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean clearBrowserHistory(Context context) {
        // Clearing is attempted only when canClearHistory reports true. On API 23 and later both
        // helpers return false, so the result there is always false.
        final ContentResolver contentResolver = context.getContentResolver();
        boolean historyCleared = false;

        if (canClearHistory(contentResolver)) {
            historyCleared = clearHistory(contentResolver);
        }
        return historyCleared;
    }

    /**
     * Reports true as soon as the reflective invoke returns without throwing. An exception thrown
     * by clearHistory itself arrives as InvocationTargetException and leaves the result false.
     */
    private static boolean clearHistory(ContentResolver contentResolver) {
        // Browser.clearHistory is only used before API 23.
        boolean historyCleared = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Method clearHistory = Browser.class.getMethod("clearHistory", ContentResolver.class);

                if (clearHistory != null) {
                    clearHistory.invoke(null, contentResolver);
                    historyCleared = true;
                }
            } catch (SecurityException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        return historyCleared;
    }

    /**
     * Returns Browser.canClearHistory's answer for the resolver. Returns false on API 23 or later,
     * or when the lookup or the invocation throws one of the caught exceptions.
     */
    private static boolean canClearHistory(ContentResolver contentResolver) {
        // Browser.canClearHistory is only used before API 23.
        boolean canClear = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Method canClearHistory = Browser.class.getMethod("canClearHistory", ContentResolver.class);

                if (canClearHistory != null) {
                    canClear = (Boolean) canClearHistory.invoke(null, contentResolver);
                }
            } catch (SecurityException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        return canClear;
    }


}
