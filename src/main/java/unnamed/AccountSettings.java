/*
 * A static facade over a key-value settings table that picks the store again on every call. The
 * named getters and setters wrap getSetting and setSettingValue with fixed key names and an
 * empty-string default. The license list is kept as a single JSON string. The key blob that
 * BlobCipher needs is read and written here too, always in SecureDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.models.restful.LicenseArray;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;

/**
 * Static entry point. Calls go to SecureDatabase once it is initialized and otherwise to
 * LegacyDatabase, which throws if it was never initialized.
 */
public final class AccountSettings {
    /**
     * Tells both stores which table and columns to use; the names must match those created in
     * createSettingsTable.
     */
    protected static final TableSchema SETTINGS_TABLE = new TableSchema() {
        public final String getTableName() {
            return "settings";
        }

        public final String getKeyColumn() {
            return "settingName";
        }

        public final String getValueColumn() {
            return "settingValue";
        }
    };

    /**
     * Returns false instead of throwing when no store is initialized or no connection has been
     * opened yet.
     */
    public static boolean isDatabaseOpen() {
        try {
            if (SecureDatabase.isInitialized())
                return SecureDatabase.getInstance().isOpen();
            return LegacyDatabase.getInstance().isOpen();
        } catch (RuntimeException ignore) {
            return false;
        }
    }

    /**
     * Returns whatever int the chosen store's setValue gives; the named setters below ignore it.
     */
    public static int setSettingValue(String keyName, String value) {
        if (SecureDatabase.isInitialized())
            return SecureDatabase.getInstance().setValue(keyName, value, SETTINGS_TABLE);
        return LegacyDatabase.getInstance().setValue(keyName, value, SETTINGS_TABLE);
    }

    /**
     * defaultValue is passed on to the store. Every named getter here passes an empty string, so a
     * missing setting reads as empty.
     */
    public static String getSetting(String keyName, String defaultValue) {
        if (SecureDatabase.isInitialized())
            return SecureDatabase.getInstance().getValue(keyName, SETTINGS_TABLE, defaultValue);
        return LegacyDatabase.getInstance().getValue(keyName, SETTINGS_TABLE, defaultValue);
    }

    /**
     * The key blob exists only in SecureDatabase; getInstance throws if that store is not
     * initialized.
     */
    public static byte[] getSettingKeys() {
        return SecureDatabase.getInstance().getKeyBlob();
    }

    /**
     * Replaces the stored key blob. BlobCipher caches its key, so values sealed with the old blob
     * decrypt to null once a later run loads the new one.
     */
    public static void setSettingKeys(byte[] keysBlob) {
        SecureDatabase.getInstance().setKeyBlob(keysBlob);
    }

    public static String getDeviceId() {
        return getSetting("settingRegisteredServerDeviceId", "");
    }

    public static void setDeviceId(String deviceId) {
        setSettingValue("settingRegisteredServerDeviceId", deviceId);
    }

    public static String getGcmSenderId() {
        return getSetting("gcm_sender_id", "");
    }

    public static void setGcmSenderId(String senderId) {
        setSettingValue("gcm_sender_id", senderId);
    }

    public static String getGcmId() {
        return getSetting("settingGCMId", "");
    }

    public static void setGcmId(String gcmId) {
        setSettingValue("settingGCMId", gcmId);
    }

    public static void setUserProfile(String user_profile_name) {
        setSettingValue("settingUserProfile", user_profile_name);
    }

    public static String getUserProfile() {
        return getSetting("settingUserProfile", "");
    }

    /**
     * Wraps the list in a LicenseArray before serializing, so the stored JSON is an object that
     * getLicenses reads back as a LicenseArray.
     */
    public static void setLicenses(List<License> licenses) {
        LicenseArray licenseArray = new LicenseArray();
        licenseArray.setLicenses(licenses);
        AccountSettings.setSettingValue("settingLicenses", new Gson().toJson(licenseArray));
    }

    /**
     * A missing or empty setting gives an empty list, never null.
     */
    public static List<License> getLicenses() {
        String json = getSetting("settingLicenses", "");
        // A stored value that is not valid JSON makes Gson throw here instead of giving the empty
        // list.
        return !TextUtils.isEmpty(json) ? new Gson().fromJson(json, LicenseArray.class).getLicenses() : new ArrayList<License>();
    }

    public static void createSettingsTable(SQLiteDatabase db) {
        // There is no unique constraint on settingName, so the setters update first and insert
        // only on a miss. settingValue is a blob column, holding raw bytes in SecureDatabase and
        // hex text in the legacy store.
        db.execSQL("create table settings (settingName text not null, settingValue blob not null);");
    }
}
