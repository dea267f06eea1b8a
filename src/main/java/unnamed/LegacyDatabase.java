/*
 * Reads and writes settings in the "MobileSecurityDb" file, keyed by the plain setting name. Each
 * value is the hex string from CryptoProvider, with the setting name feeding the IV. init creates
 * the CryptoProvider for the salt and then loads or creates the registered path, which itself
 * reads and writes through this class. A value that fails to decrypt sends a local reset
 * broadcast.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import android.support.v4.content.LocalBroadcastManager;

public class LegacyDatabase {
    private static final String TAG = "ue";
    private static LegacyDatabase instance;
    /**
     * Package-visible so SecureDatabase can decrypt legacy rows it reads straight from a cursor.
     */
    final CryptoProvider crypto;
    private final Context context;
    private final DatabaseHelper helper;
    private SQLiteDatabase database;

    private LegacyDatabase(Context context, String salt, DatabaseHelper.DatabaseCallback callback) {
        this.context = context.getApplicationContext();
        this.helper = new DatabaseHelper(this.context, "MobileSecurityDb", callback);
        this.crypto = CryptoProvider.init(salt);
    }

    /**
     * The instance must be stored before initRegisteredPath runs, because that method goes through
     * getInstance.
     */
    public static void init(Context context, String salt, DatabaseHelper.DatabaseCallback callback) {
        instance = new LegacyDatabase(context, salt, callback);
        CryptoProvider.initRegisteredPath();
    }

    public static void initDefault(Context context) {
        init(context, DeviceSalt.getSalt(context), null);
    }

    public static LegacyDatabase getInstance() {
        LegacyDatabase legacyDatabase;
        synchronized (LegacyDatabase.class) {
            if (instance == null) {
                throw new RuntimeException("database must be first be initialized by calling 'init'");
            }
            legacyDatabase = instance;
        }
        return legacyDatabase;
    }

    /**
     * database is set only by getWritableDatabase, so that must have run before this call.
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

    /**
     * Reopens through the helper when no connection is held or the last one was closed.
     */
    public final SQLiteDatabase getWritableDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.helper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * A missing row, a null column, a failed decryption or a swallowed SQLite error all give
     * defaultValue. The registered-path row is returned as stored.
     */
    public final String getValue(String key_unhashed, TableSchema tableSchema, String defaultValue) {
        if (tableSchema == null) {
            return defaultValue;
        }
        Cursor results = null;
        String value = defaultValue;
        try {
            results = this.getWritableDatabase().query(
                    tableSchema.getTableName(),
                    new String[]{tableSchema.getKeyColumn(), tableSchema.getValueColumn()},
                    tableSchema.getKeyColumn() + "=?", new String[]{String.valueOf(key_unhashed)}, null, null, null);
            if (results != null && results.moveToFirst()) {
                value = results.getString(results.getColumnIndex(tableSchema.getValueColumn()));
                if (!"settingRegisteredPath".equals(key_unhashed) && value != null) {
                    value = CryptoProvider.getInstance().decrypt(value, key_unhashed);
                    if (value == null) {
                        // Broadcasts the reset action, but this caller still gets defaultValue.
                        resetApp();
                    }
                }
            }
        } catch (SQLiteException ignore) {
        }
        if (results != null) {
            results.close();
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Tries an update first and inserts only if no row matched. Returns the updated row count, 1
     * after an insert, or 0 when the insert fails or SQLite throws. A null value is encrypted as
     * empty text.
     */
    public final int setValue(String key_unhashed, String value_unhashed, TableSchema tableSchema) {
        if (key_unhashed == null || tableSchema == null) {
            throw new IllegalArgumentException();
        }
        int updatedRows = 0;
        ContentValues values = new ContentValues();
        values.put(tableSchema.getKeyColumn(), key_unhashed);
        values.put(tableSchema.getValueColumn(), CryptoProvider.getInstance().encrypt(value_unhashed, key_unhashed));
        try {
            updatedRows = this.getWritableDatabase()
                    .update(tableSchema.getTableName(), values,
                            tableSchema.getKeyColumn() + "=?", new String[]{key_unhashed});
            if (updatedRows == 0 && this.getWritableDatabase().insert(tableSchema.getTableName(), null, values) != -1) {
                updatedRows = 1;
            }
        } catch (SQLiteException ignore) {
        }

        return updatedRows;
    }

    final void resetApp() {
        Intent intent = new Intent("com.brarilia.common.RESET_APP");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Checks only that the file exists, not what it contains.
     */
    public static boolean databaseExists(Context c) {
        File dbFile = c.getDatabasePath("MobileSecurityDb");
        return dbFile.exists();
    }

    public static void deleteDatabase(Context c) {
        c.deleteDatabase("MobileSecurityDb");
    }
}
