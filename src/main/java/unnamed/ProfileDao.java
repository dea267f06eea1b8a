/*
 * Stores power profiles in the SQLite table profiles and converts rows to and from ProfileInfo
 * objects. createTable and onUpgrade work on a database passed in by the caller. Every other
 * public method opens its own BatteryDoctorDbHelper and database on each call. toValues and
 * fromCursor are the only mapping between columns and fields, so a column change has to touch
 * both, plus the two CREATE TABLE statements and the rebuild in onUpgrade. Lookups return the
 * first matching row or null, and boolean columns read back as true only when the stored integer
 * is 1.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;

import java.util.LinkedList;
import java.util.List;

public class ProfileDao {

    private static final String TAG = "zm";

    /**
     * Creates the table if it is absent and seeds it with ProfileManager.getAllProfiles().
     * insertAll writes each new row id back into those same objects.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS profiles ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL UNIQUE, " +
                "desc TEXT, " +
                "type TEXT NOT NULL, " +
                "activate_via_wifi INTEGER NOT NULL, " +
                "wifi_ssid_to_activate TEXT, " +
                "boost_enabled INTEGER NOT NULL, " +
                "wifi_enabled INTEGER NOT NULL, " +
                "mobile_data_enabled INTEGER NOT NULL, " +
                "bluetooth_enabled INTEGER NOT NULL, " +
                "brightness_mode INTEGER NOT NULL, " +
                "manual_brightness_level INTEGER NOT NULL, " +
                "screen_sleep_ms INTEGER NOT NULL, " +
                "screen_auto_rotate INTEGER NOT NULL, " +
                "ringer_vibration_enabled INTEGER NOT NULL, " +
                "activate_via_battery_percent INTEGER NOT NULL, " +
                "battery_percent_to_activate INTEGER NOT NULL" +
                ");"
        );

        insertAll(db, ProfileManager.getAllProfiles());
    }

    /**
     * Takes one of two migration branches by oldVersion. It then rebuilds the table with the
     * current schema if either branch ran or if the column disabled_icon_id was present at the
     * start.
     */
    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Checked before any ALTER, so it describes the table as it was found.
        boolean recreateTable = columnExists(db, "disabled_icon_id");

        // Below version 3: adds type and boost_enabled, gives the rows with ids 1, 2 and 4 their
        // modes, and sets every row's battery_percent_to_activate to the low-battery threshold.
        if (oldVersion < 3) {
            // Existing rows all take CUSTOM as their type. Only ids 1, 2 and 4 are changed to
            // other modes below.
            db.execSQL("ALTER TABLE profiles ADD COLUMN type TEXT NOT NULL DEFAULT " + PowerMode.CUSTOM.name());
            db.execSQL("ALTER TABLE profiles ADD COLUMN boost_enabled INTEGER NOT NULL DEFAULT 1");
            updateType(db, 1, PowerMode.EMERGENCY_MODE);
            updateType(db, 2, PowerMode.BATTERY_SAVER);
            updateType(db, 4, PowerMode.INVISIBLE);
            ContentValues contentValues = new ContentValues();
            contentValues.put("battery_percent_to_activate", BatteryUtils.getLowBatteryThreshold());
            // A null where clause applies the update to every row.
            db.update("profiles", contentValues, null, null);
            recreateTable = true;
        } else if (oldVersion < 4 && ProfileManager.hasActiveProfile()) {
            Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE id =? AND pocket_enabled =?", new String[]{
                    Integer.toString(ProfileManager.getCurrentProfileId()),
                    Integer.toString(1)
            });

            // Any matching row means the current profile had the flag set to 1. A null cursor
            // counts as off.
            boolean pocketEnabled = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }

            PocketDetection detection = new PocketDetection(AppClass.getInstance());
            detection.setPocketDetectionEnabled(pocketEnabled);
            detection.enablePocketDetection();
            recreateTable = true;
        }

        // All steps run in one transaction. An SQLiteException skips setTransactionSuccessful and
        // is swallowed, so endTransaction rolls back to the table as it was before the rename, and
        // the upgrade still returns normally.
        if (recreateTable) {
            db.beginTransaction();
            try {
                // Save data in memory, since we'll use a temporary table.
                boolean includeHidden = true;
                // includeHidden also keeps rows that ProfileManager.isVisible would reject, so
                // hidden profiles survive the rebuild. fromCursor reads only current columns, so
                // columns missing from the new schema, such as pocket_enabled, are dropped.
                List<ProfileInfo> profiles = queryProfiles(db, includeHidden);

                final String backupTableName = "profiles" + "_bak";
                db.execSQL("ALTER TABLE " + "profiles" + " RENAME TO " + backupTableName);

                // Recreate the table with the latest columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS profiles ( " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT NOT NULL UNIQUE, " +
                        "desc TEXT, " +
                        "type TEXT NOT NULL, " +
                        "activate_via_wifi INTEGER NOT NULL, " +
                        "wifi_ssid_to_activate TEXT, " +
                        "boost_enabled INTEGER NOT NULL, " +
                        "wifi_enabled INTEGER NOT NULL, " +
                        "mobile_data_enabled INTEGER NOT NULL, " +
                        "bluetooth_enabled INTEGER NOT NULL, " +
                        "brightness_mode INTEGER NOT NULL, " +
                        "manual_brightness_level INTEGER NOT NULL, " +
                        "screen_sleep_ms INTEGER NOT NULL, " +
                        "screen_auto_rotate INTEGER NOT NULL, " +
                        "ringer_vibration_enabled INTEGER NOT NULL, " +
                        "activate_via_battery_percent INTEGER NOT NULL, " +
                        "battery_percent_to_activate INTEGER NOT NULL" +
                        ");"
                );

                // ...and place the data back, each row under its old id: the stored current-profile
                // id and the fixed ids 1, 2 and 4 refer to rows by id.
                for (ProfileInfo profile : profiles) {
                    ContentValues values = toValues(profile);
                    values.put("id", profile.id);
                    // With CONFLICT_REPLACE, a later profile with the same id or the same UNIQUE
                    // name overwrites the earlier row instead of aborting the rebuild.
                    db.insertWithOnConflict("profiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }

                db.execSQL("DROP TABLE " + backupTableName);

                db.setTransactionSuccessful();
            } catch (SQLiteException ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    private static boolean columnExists(SQLiteDatabase db, String column) {
        boolean exists = false;
        try {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + "profiles" + ")", null);
            if (cursor != null && cursor.moveToFirst()) {
                final int nameColumnIdx = cursor.getColumnIndexOrThrow("name");
                // The loop ends on a match or when moveToNext fails after the last column row.
                // getCount stays the same throughout, so it never ends the loop by itself.
                while (cursor.getCount() > 0) {
                    if (column.equals(cursor.getString(nameColumnIdx))) {
                        exists = true;
                        break;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                cursor.close();
            }
        } catch (SQLiteException ignored) {
        }
        return exists;
    }

    /**
     * Writes the new row id into profileInfo, or -1 if the insert fails. With CONFLICT_REPLACE, a
     * profile whose name already exists replaces that row and gets a newly generated id.
     */
    public static void insert(ProfileInfo profileInfo) {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        profileInfo.id = (int) db.insertWithOnConflict("profiles", null, toValues(profileInfo), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes each generated row id back into its ProfileInfo, or -1 on failure.
     */
    private static void insertAll(SQLiteDatabase db, List<ProfileInfo> profiles) {
        // A null list is a no-op. An empty list commits an empty transaction.
        if (profiles == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (ProfileInfo profile : profiles) {
                // Duplicate names within the list leave only the last of them in the table,
                // because each insert replaces the earlier row.
                profile.id = (int) db.insertWithOnConflict("profiles", null, toValues(profile), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException ignored) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one row stores this type's enum name.
     */
    public static boolean hasProfileOfType(PowerMode type) {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "type" + " =?";
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, new String[]{type.name()});
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * These finders go through findByColumn and return the first matching row or null.
     */
    public static ProfileInfo findById(int id) {
        return findByColumn("id", Integer.toString(id));
    }

    public static ProfileInfo findByType(PowerMode type) {
        return findByColumn("type", type.name());
    }

    /**
     * The name column is UNIQUE, so at most one row can match.
     */
    public static ProfileInfo findByName(String name) {
        return findByColumn("name", name);
    }

    /**
     * True when any profile has wifi activation set to 1.
     */
    public static boolean hasWifiActivation() {
        final String enabledValue = Integer.toString(1);
        String selection = "activate_via_wifi" + " =?";
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, new String[]{enabledValue});
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Matches only profiles with wifi activation on and exactly this SSID. If several match, the
     * first row the query returns wins.
     */
    public static ProfileInfo findByWifiSsid(String wifiSsid) {
        final String enabledValue = Integer.toString(1);
        String selection = "activate_via_wifi" + " =? AND " + "wifi_ssid_to_activate" + " =?";
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, new String[]{enabledValue, wifiSsid});
        if (cursor != null && cursor.moveToFirst()) {
            return fromCursor(cursor, true);
        }
        return null;
    }

    /**
     * True when any profile has battery activation set to 1.
     */
    public static boolean hasBatteryActivation() {
        final String enabledValue = Integer.toString(1);
        String selection = "activate_via_battery_percent" + " =?";
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, new String[]{enabledValue});
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Exact match on the stored percent: percent 15 finds only a row storing 15 with battery
     * activation on, not one storing 20.
     */
    public static ProfileInfo findByBatteryPercent(int percent) {
        final String enabledValue = Integer.toString(1);
        String selection = "activate_via_battery_percent" + " =? AND " + "battery_percent_to_activate" + " =?";
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectionArgs = new String[]{
                enabledValue,
                Integer.toString(percent)
        };
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, selectionArgs);
        if (cursor != null && cursor.moveToFirst()) {
            return fromCursor(cursor, true);
        }
        return null;
    }

    /**
     * column is joined into the SQL text and value is a bound argument, so only the fixed column
     * names from the finders above pass through here. fromCursor closes the cursor when a row is
     * found.
     */
    private static ProfileInfo findByColumn(String column, String value) {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = column + " =?";
        Cursor cursor = db.rawQuery("SELECT * FROM profiles WHERE " + selection, new String[]{value});
        if (cursor != null && cursor.moveToFirst()) {
            return fromCursor(cursor, true);
        }
        return null;
    }

    /**
     * Visible profiles only, in the order the query returns them. Sorting is left to callers, such
     * as BatteryFragment with profileOrder.
     */
    public static List<ProfileInfo> getAll() {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        return queryProfiles(dbHelper.getReadableDatabase(), false);
    }

    private static List<ProfileInfo> queryProfiles(SQLiteDatabase db, boolean includeHidden) {
        Cursor cursor = db.rawQuery("SELECT * FROM profiles", null);
        // A LinkedList keeps the rows in query order. An empty table gives an empty list, never
        // null.
        List<ProfileInfo> recoveredProfiles = new LinkedList<>();
        if (cursor != null && cursor.moveToFirst()) {
            boolean isVisible;
            do {
                ProfileInfo profile = fromCursor(cursor, false);
                // A row is kept when includeHidden is set or ProfileManager.isVisible accepts it.
                isVisible = profile != null && (includeHidden || ProfileManager.isVisible(profile));
                if (isVisible) {
                    recoveredProfiles.add(profile);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return recoveredProfiles;
    }

    /**
     * The aggregate query returns one row, and the loop keeps the last value read. -1 remains only
     * when the query returns no row at all.
     */
    public static int getMaxId() {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(id) AS max_id FROM profiles", null);
        int maxId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                maxId = cursor.getInt(0);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return maxId;
    }

    /**
     * Overwrites every mapped column of the row with this id. The id field of profileInfo is not
     * written, so the row keeps its id.
     */
    public static void update(int id, ProfileInfo profileInfo) {
        updateValues(id, toValues(profileInfo));
    }

    private static void updateValues(int id, ContentValues values) {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, giving a row a name another row already uses deletes that other
        // row instead of failing.
        db.updateWithOnConflict("profiles", values, "id" + " = ?", new String[]{Integer.toString(id)}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Used only inside onUpgrade, on the database being upgraded, so it doesn't open a helper of
     * its own.
     */
    private static void updateType(SQLiteDatabase db, int id, PowerMode type) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        db.updateWithOnConflict("profiles", values, "id" + " = ?", new String[]{Integer.toString(id)}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each setter below writes one column of the row with this id through updateValues and leaves
     * the other columns unchanged.
     */
    public static void setName(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        updateValues(id, values);
    }

    public static void setBoostEnabled(int id, boolean boostEnabled) {
        ContentValues values = new ContentValues();
        values.put("boost_enabled", boostEnabled);
        updateValues(id, values);
    }

    public static void setWifiEnabled(int id, boolean wifiEnabled) {
        ContentValues values = new ContentValues();
        values.put("wifi_enabled", wifiEnabled);
        updateValues(id, values);
    }

    public static void setMobileDataEnabled(int id, boolean mobileDataEnabled) {
        ContentValues values = new ContentValues();
        values.put("mobile_data_enabled", mobileDataEnabled);
        updateValues(id, values);
    }

    public static void setBluetoothEnabled(int id, boolean bluetoothEnabled) {
        ContentValues values = new ContentValues();
        values.put("bluetooth_enabled", bluetoothEnabled);
        updateValues(id, values);
    }

    public static void setBrightnessMode(int id, int brightnessMode) {
        ContentValues values = new ContentValues();
        values.put("brightness_mode", brightnessMode);
        updateValues(id, values);
    }

    public static void setManualBrightnessLevel(int id, int brightnessValue) {
        ContentValues values = new ContentValues();
        values.put("manual_brightness_level", brightnessValue);
        updateValues(id, values);
    }

    /**
     * Stored as given, in milliseconds, with no range check here.
     */
    public static void setScreenSleepMs(int id, int screenSleepMs) {
        ContentValues values = new ContentValues();
        values.put("screen_sleep_ms", screenSleepMs);
        updateValues(id, values);
    }

    public static void setScreenAutoRotate(int id, boolean screenRotationOn) {
        ContentValues values = new ContentValues();
        values.put("screen_auto_rotate", screenRotationOn);
        updateValues(id, values);
    }

    public static void setRingerVibrationEnabled(int id, boolean vibrationOn) {
        ContentValues values = new ContentValues();
        values.put("ringer_vibration_enabled", vibrationOn);
        updateValues(id, values);
    }

    public static void setActivateViaBatteryPercent(int id, boolean percentEnabled) {
        ContentValues values = new ContentValues();
        values.put("activate_via_battery_percent", percentEnabled);
        updateValues(id, values);
    }

    public static void setActivateViaWifi(int id, boolean activationOn) {
        ContentValues values = new ContentValues();
        values.put("activate_via_wifi", activationOn);
        updateValues(id, values);
    }

    public static void setWifiSsidToActivate(int id, String ssid) {
        ContentValues values = new ContentValues();
        values.put("wifi_ssid_to_activate", ssid);
        updateValues(id, values);
    }

    /**
     * No where clause: battery activation is switched off for every profile at once.
     */
    public static void clearBatteryActivation() {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("activate_via_battery_percent", 0);
        db.update("profiles", values, null, null);
    }

    /**
     * No where clause: wifi activation is switched off for every profile at once.
     */
    public static void clearWifiActivation() {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("activate_via_wifi", 0);
        db.update("profiles", values, null, null);
    }

    /**
     * An id that matches no row leaves the table unchanged.
     */
    public static void deleteById(int profileId) {
        BatteryDoctorDbHelper dbHelper = new BatteryDoctorDbHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("profiles", "id" + " = ?", new String[]{Integer.toString(profileId)});
    }

    /**
     * Maps fields to columns for inserts and updates. id is left out, so inserts get a generated
     * id and updates keep the row's own id.
     */
    private static ContentValues toValues(ProfileInfo profileInfo) {
        ContentValues values = new ContentValues();
        values.put("name", profileInfo.name);
        values.put("desc", profileInfo.description);
        // A null type throws here, before any database call.
        values.put("type", profileInfo.type.name());
        values.put("activate_via_wifi", profileInfo.wifiActivationEnabled);
        values.put("wifi_ssid_to_activate", profileInfo.wifiActivationTarget);
        values.put("boost_enabled", profileInfo.boostEnabled);
        values.put("wifi_enabled", profileInfo.wifiEnabled);
        values.put("mobile_data_enabled", profileInfo.dataEnabled);
        values.put("bluetooth_enabled", profileInfo.bluetoothEnabled);
        values.put("brightness_mode", profileInfo.brightnessMode);
        values.put("manual_brightness_level", profileInfo.brightness);
        values.put("screen_sleep_ms", profileInfo.screenSleepMs);
        values.put("screen_auto_rotate", profileInfo.autoRotateEnabled);
        values.put("ringer_vibration_enabled", profileInfo.vibrationEnabled);
        values.put("activate_via_battery_percent", profileInfo.batteryActivationEnabled);
        values.put("battery_percent_to_activate", profileInfo.batteryActivationLevel);
        return values;
    }

    /**
     * Reads the row the cursor is on. closeCursor is true for single lookups and false in
     * queryProfiles, whose loop still needs the cursor open.
     */
    private static ProfileInfo fromCursor(Cursor cursor, boolean closeCursor) {
        if (cursor != null) {
            // PowerMode.valueOf throws IllegalArgumentException if the stored type text matches no
            // constant, so the type column must hold enum names.
            ProfileInfo info = new ProfileInfo(cursor.getString(cursor.getColumnIndex("name")), PowerMode.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
            info.id = cursor.getInt(cursor.getColumnIndex("id"));
            info.description = cursor.getString(cursor.getColumnIndex("desc"));
            info.wifiActivationEnabled = cursor.getInt(cursor.getColumnIndex("activate_via_wifi")) == 1;
            info.wifiActivationTarget = cursor.getString(cursor.getColumnIndex("wifi_ssid_to_activate"));
            info.boostEnabled = cursor.getInt(cursor.getColumnIndex("boost_enabled")) == 1;
            info.wifiEnabled = cursor.getInt(cursor.getColumnIndex("wifi_enabled")) == 1;
            info.dataEnabled = cursor.getInt(cursor.getColumnIndex("mobile_data_enabled")) == 1;
            info.bluetoothEnabled = cursor.getInt(cursor.getColumnIndex("bluetooth_enabled")) == 1;
            info.brightnessMode = cursor.getInt(cursor.getColumnIndex("brightness_mode"));
            info.brightness = cursor.getInt(cursor.getColumnIndex("manual_brightness_level"));
            info.screenSleepMs = cursor.getInt(cursor.getColumnIndex("screen_sleep_ms"));
            info.autoRotateEnabled = cursor.getInt(cursor.getColumnIndex("screen_auto_rotate")) == 1;
            info.vibrationEnabled = cursor.getInt(cursor.getColumnIndex("ringer_vibration_enabled")) == 1;
            info.batteryActivationEnabled = cursor.getInt(cursor.getColumnIndex("activate_via_battery_percent")) == 1;
            info.setBatteryActivationPercent(cursor.getInt(cursor.getColumnIndex("battery_percent_to_activate")));

            if (closeCursor) {
                cursor.close();
            }
            return info;
        }
        return null;
    }
}
