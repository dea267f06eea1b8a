/*
 * Pins down the output of small helpers: FormatUtils' size formatting and joining, StoreLinks'
 * choice of store by installer package, TextShrinker's resizing of a Paint, and HashUtility's hex
 * digests.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void formatSizeUsesDecimalUnitsAndJoinKeepsNulls() {
        // A fixed US locale makes the decimal point in the expected strings independent of the
        // machine running the test.
        Locale.setDefault(Locale.US);
        assertEquals("999 B", FormatUtils.formatSize(999));
        // Units are decimal: 1500 bytes is 1500 / 1000 = 1.5 kB, and 2,000,000,000 is 2.0 GB with
        // one decimal place.
        assertEquals("1.5 kB", FormatUtils.formatSize(1500));
        assertEquals("2.0 GB", FormatUtils.formatSize(2_000_000_000L));
        // A null element is written as "null" rather than skipped, and an empty array joins to "".
        assertEquals("1,a,null", FormatUtils.join(new Object[]{1, "a", null}));
        assertEquals("", FormatUtils.join(new Object[0]));
    }

    @Test
    public void storeLinksFollowTheInstaller() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        // With no installer set, both the prefix and the download link use the web address.
        assertEquals("http://play.google.com/store/apps/details?id=", StoreLinks.getStoreUrlPrefix(context));
        assertEquals("http://play.google.com/store/apps/details?id=" + pkg, StoreLinks.getDownloadLink(context));
        // Changing the installer package switches both the URL scheme and the download link to
        // that store's forms.
        context.getPackageManager().setInstallerPackageName(pkg, "com.amazon.venezia");
        assertEquals("amzn://apps/android?p=", StoreLinks.getStoreUrlPrefix(context));
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + pkg, StoreLinks.getDownloadLink(context));
        context.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        assertEquals("market://details?id=", StoreLinks.getStoreUrlPrefix(context));
    }

    @Test
    public void textShrinkerOnlyShrinks() {
        Paint paint = new Paint();
        paint.setTextSize(20f);
        float width = paint.measureText("optimizer");
        // With twice the room the text needs, the size stays at 20.
        TextShrinker.shrinkTextToFit("optimizer", width * 2, paint);
        assertEquals(20f, paint.getTextSize(), 0.001f);
        TextShrinker.shrinkTextToFit("optimizer", width * 0.75f, paint);
        // 20 × 0.75 = 15, so the expected size scales by the ratio of the available width to the
        // measured width.
        assertEquals(15f, paint.getTextSize(), 0.001f);
    }

    @Test
    public void hashUtilityGivesLowercaseHex() {
        // The digest comes back as 40 lowercase hex characters, not as raw bytes or uppercase.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtility.INSTANCE.digest("SHA-1", "abc"));
    }
}
