/*
 * Opens the named settings database, using StoreLinker.getVersionCode as the schema version. A new
 * file gets its settings table from AccountSettings, and onUpgrade leaves existing tables
 * untouched when that version changes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "uf";

    private DatabaseCallback callback;

    public DatabaseHelper(Context c, String name, DatabaseCallback callback) {
        this(c, name, StoreLinker.getVersionCode(c), callback);
    }

    private DatabaseHelper(Context c, String name, int version, DatabaseCallback callback) {
        super(c, name, null, version);
        this.callback = callback;
    }

    public void onCreate(SQLiteDatabase db) {
        AccountSettings.createSettingsTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public interface DatabaseCallback {
    }
}
