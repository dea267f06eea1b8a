/*
 * Stores settings in "MobileSecurity.db", with each key replaced by HashUtils.hashSha512 of its
 * name and each value encrypted into a blob by BlobCipher. init reads the device salt and fills a
 * new database with 30 random rows when no key blob row exists. It then copies any legacy database
 * through LegacyDatabase and CryptoProvider and deletes it. The key blob, stored under the hashed
 * name "settingKeys", is read and written raw in the fixed "settings" table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Random;
import android.support.v4.content.LocalBroadcastManager;

public class SecureDatabase {
    private static final String TAG = "ug";
    private static SecureDatabase instance = null;
    private final Context context;
    private final DatabaseHelper helper;
    private final BlobCipher blobCipher;
    private SQLiteDatabase database;

    private SecureDatabase(Context context) {
        this.context = context.getApplicationContext();
        helper = new DatabaseHelper(this.context, "MobileSecurity.db", null);
        blobCipher = BlobCipher.getInstance();
    }

    /**
     * Runs only when the legacy file exists. Every row is decrypted with the legacy CryptoProvider
     * and written again through setValue, then the file is deleted, so a second run has nothing to
     * copy.
     */
    private void migrateLegacy(Context context, String salt) {
        if(LegacyDatabase.databaseExists(context)) {
            LegacyDatabase.init(context, salt, new DatabaseHelper.DatabaseCallback() {});

            String settingName;
            String settingValueHex;
            final String SETTINGS_TABLE = "settings";
            // A null projection returns every column, and the loop reads the first two as the
            // setting name and the hex value.
            final Cursor allSettings = LegacyDatabase.getInstance().getWritableDatabase().query(SETTINGS_TABLE,null, null, null, null, null, null);
            if(allSettings.moveToFirst()) {
                while(!allSettings.isAfterLast()) {
                    settingName = allSettings.getString(0);
                    settingValueHex = allSettings.getString(1);
                    String value = LegacyDatabase.getInstance().crypto.decrypt(settingValueHex, settingName);
                    // A row that fails to decrypt sends the reset broadcast but is still copied,
                    // with an empty value.
                    if (value == null) {
                        LegacyDatabase.getInstance().resetApp();
                    }
                    if(value == null) value = "";
                    try {
                        setValue(settingName, value, AccountSettings.SETTINGS_TABLE);
                    }
                    catch (SQLiteConstraintException slc) {
                        new StringBuilder("settingName ").append(settingName).append(" settingsValue ").append(value);
                    }
                    allSettings.moveToNext();
                }
            }
            allSettings.close();
            // Deleted after the cursor is closed. Rows that failed are not tried again.
            LegacyDatabase.deleteDatabase(context);
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * The key blob is checked before migration, so rows copied from the legacy database do not
     * affect whether random rows are written.
     */
    public static void init(Context context) throws IllegalStateException {
        String salt = DeviceSalt.getSalt(context);
        instance = new SecureDatabase(context);
        byte[] keyBlob = instance.getKeyBlob();
        if(keyBlob == null) {//no key blob stored yet
            //fill it with random entries
            Random random = new Random(System.currentTimeMillis());
            for(int i = 0; i < 30; i++) {
                // Each key combines a Gaussian draw with the current time. A repeated key would
                // update the same row rather than add one.
                String key = String.valueOf(random.nextGaussian()) + String.valueOf(System.currentTimeMillis()) + "i";
                String value = String.valueOf(random.nextGaussian());
                instance.setValue(key, value, AccountSettings.SETTINGS_TABLE);
            }
        }
        instance.migrateLegacy(context, salt);
    }

    public static SecureDatabase getInstance() {
        SecureDatabase secureDatabase;
        synchronized (SecureDatabase.class) {
            if (instance == null) {
                throw new RuntimeException("database must be first be initialized by calling 'init'");
            }
            secureDatabase = instance;
        }
        return secureDatabase;
    }

    /**
     * database is set only by getWritableDatabase, which must have run first.
     */
    public final synchronized boolean isOpen() {
        return this.database.isOpen();
    }

    protected void finalize() throws Throwable {
        if (this.database != null) {
            this.database.close();
        }
        super.finalize();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.helper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * A blob of 7 bytes or fewer is treated as absent and gives defaultValue. A blob that
     * BlobCipher cannot decrypt sends the reset broadcast and returns null, not defaultValue.
     */
    public final String getValue(String key_unhashed, TableSchema tableSchema, String defaultValue) {
        if (tableSchema == null) {
            return defaultValue;
        }
        // The column holds hashed names, so the plain name is hashed the same way setValue hashes
        // it before matching.
        final String key = HashUtils.hashSha512(key_unhashed);
        Cursor results = null;
        String value = defaultValue;
        try {
            results = this.getWritableDatabase().query(
                    tableSchema.getTableName(),
                    new String[]{tableSchema.getKeyColumn(), tableSchema.getValueColumn()},
                    tableSchema.getKeyColumn() + "='" + key + "'", null, null, null, null);
            if (results != null && results.moveToFirst()) {
                final byte[] encryptedValue = results.getBlob(results.getColumnIndex(tableSchema.getValueColumn()));
                if(encryptedValue != null && encryptedValue.length > 7) {
                    value = this.blobCipher.decrypt(encryptedValue);

                    if(value == null) {
                        Intent intent = new Intent("com.brarilia.common.RESET_APP");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        } catch (SQLiteException ignore) {
        }
        if (results != null) {
            results.close();
        }
        return value;
    }

    /**
     * Returns the stored bytes without passing them through BlobCipher, or null when no row exists
     * or SQLite throws.
     */
    public final byte[] getKeyBlob() {
        final String key = HashUtils.hashSha512("settingKeys");
        Cursor results = null;
        byte[] value = null;
        try {
            results = this.getWritableDatabase().query("settings",
                    new String[]{"settingName", "settingValue"},
                    "settingName='" + key + "'", null, null, null, null);
            if (results != null && results.moveToFirst()) {
                value = results.getBlob(results.getColumnIndex("settingValue"));
            }
        } catch (SQLiteException ignore) {}

        if (results != null) {
            results.close();
        }

        return value;
    }

    /**
     * BlobCipher encrypts the value before the write. Returns the updated row count, 1 after an
     * insert, or 0 on failure.
     */
    public final int setValue(String key_unhashed, String value, TableSchema tableSchema) {
        if (key_unhashed == null || tableSchema == null) {
            throw new IllegalArgumentException();
        }

        String key = HashUtils.hashSha512(key_unhashed);
        ContentValues values = new ContentValues();
        values.put(tableSchema.getKeyColumn(), key);
        byte[] encValue = blobCipher.encrypt(value);
        values.put(tableSchema.getValueColumn(), encValue);
        int updatedRows = 0;
        try {
            updatedRows = this.getWritableDatabase()
                    .update(tableSchema.getTableName(), values,
                            tableSchema.getKeyColumn() + "=?", new String[]{key});
            if (updatedRows == 0 && this.getWritableDatabase().insert(tableSchema.getTableName(), null, values) != -1L) {
                updatedRows = 1;
            }
        } catch (SQLiteException ignore) {
        }

        return updatedRows;
    }

    /**
     * Writes the blob unencrypted into the same row that getKeyBlob reads, using the same
     * update-then-insert rule as setValue.
     */
    public final int setKeyBlob(byte[] keysBlob) {
        String key = HashUtils.hashSha512("settingKeys");
        ContentValues values = new ContentValues();
        values.put("settingName", key);
        values.put("settingValue", keysBlob);

        int updatedRows = 0;
        try {
            updatedRows = this.getWritableDatabase()
                    .update("settings", values,
                            "settingName" + "=?", new String[]{key});
            if (updatedRows == 0 && this.getWritableDatabase().insert("settings", null, values) != -1L) {
                updatedRows = 1;
            }
        } catch (SQLiteException ignore) {
        }

        return updatedRows;
    }
}
