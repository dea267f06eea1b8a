/*
 * Utilities for the private-data cleaning features: they load the manual-cleaning entry list from
 * a bundled JSON asset, count and delete call-log rows, and clear or count clipboard contents. The
 * call-log delete runs only after the write permission is confirmed. clearClipboard leaves an
 * empty text clip, which getClipboardItemCount then reports as zero.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import com.brarilia.optimizer.pm.model.PmJsonDataEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.google.gson.Gson;

public class CleaningUtils {
  private static final String TAG = "aat";

  /**
   * Returns an empty array when the asset cannot be opened or read. A malformed file instead
   * throws Gson's unchecked parse exception out to the caller.
   */
  public static PmJsonDataEntry[] loadManualCleaningEntries(Context context) {
    long startTime = System.currentTimeMillis();
    try {
      Gson jsonMapper = new Gson();
      InputStream input = context.getAssets().open("pm_mcleaning.json");
      // Gson reads the whole stream and rejects trailing data, then casts to the array type.
      PmJsonDataEntry[] entries = jsonMapper.fromJson(new InputStreamReader(input), PmJsonDataEntry[].class);
      input.close();
      new StringBuilder("Reading ManualCleaningEntries from file - ").append(System.currentTimeMillis() - startTime).append("ms");
      return entries;
    } catch (IOException e) {
      return new PmJsonDataEntry[0];
    }
  }

  /**
   * True only when the permission request reports granted and at least one row was then deleted.
   * The && skips the delete entirely when the permission is not granted.
   */
  public static boolean requestPermissionAndDeleteCallLogs(BaseActivity activity) {
    return PermissionUtils.requestPermission(activity,
        "android.permission.WRITE_CALL_LOG",
        String.format(activity.getString(2131887070), PermissionUtils.getPermissionGroupName(activity, "android.permission.WRITE_CALL_LOG"))) && deleteCallLogs(activity) > 0;
  }

  public static int deleteCallLogs(Context context) {
    int deletedRows = 0;
    try {
      // A null selection and null arguments delete every row of the call log. A missing permission
      // or a rejected URI yields 0 instead of an exception.
      deletedRows = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
    } catch (IllegalArgumentException | SecurityException ignored) {
    }
    return deletedRows;
  }

  public static int getCallLogCount(Context context) {
    // try-with-resources closes the cursor, and a null cursor counts as 0 rows.
    try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
      return cursor == null ? 0 : cursor.getCount();
    }
  }

  public static void clearClipboard(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
    } else {
      ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
    }
  }

  public static int getClipboardItemCount(Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = clipboard.getPrimaryClip();
    int count = clipboard.hasPrimaryClip() ? clip.getItemCount() : 0;
    // A primary clip whose first item has empty text, such as the one clearClipboard leaves,
    // counts as no items.
    if (clipboard.hasPrimaryClip() && TextUtils.isEmpty(clip.getItemAt(0).getText())) {
      return 0;
    }
    return count;
  }
}
