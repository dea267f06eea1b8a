/*
 * Keeps a SQLite table of package names and data-type strings loaded from
 * CleaningUtils.loadManualCleaningEntries. The table is built when the database is first created.
 * On a version upgrade it is dropped and rebuilt from the same source, so no rows survive an
 * upgrade. The constructor opens the database writable at once. onCreate, onUpgrade and onOpen
 * each store the handle they receive in the public database field, which populateEntries writes
 * through.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarilia.optimizer.pm.model.PmJsonDataEntry;

public final class ManualCleaningDbHelper extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    private Context context;

    public ManualCleaningDbHelper(Context context) {
        super(context, "m_opt.db", null, 18);
        this.context = context;
        // context must be assigned before this call, because it can run onCreate or onUpgrade, and
        // those read context to load the entries.
        database = getWritableDatabase();
    }

    @Override
    public final void close() {
        synchronized (this) {
            database.close();
            super.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // populateEntries writes through this field, and getWritableDatabase has not yet returned,
        // so the field must hold the handle passed here.
        database = sqLiteDatabase;
        database.execSQL(" CREATE TABLE pm_entry_table(pm_entry_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "pm_entry_packagename TEXT,"
                + "pm_entry_type TEXT "
                + ")");
        populateEntries();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        database = sqLiteDatabase;
        database.execSQL("DROP TABLE IF EXISTS " + "pm_entry_table");
        database.execSQL(" CREATE TABLE pm_entry_table(pm_entry_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "pm_entry_packagename TEXT,"
                + "pm_entry_type TEXT "
                + ")");
        populateEntries();
    }

    private void populateEntries() {
        PmJsonDataEntry[] listManualCleaning = CleaningUtils.loadManualCleaningEntries(context);
        long currentTimeMillis = System.currentTimeMillis();
        // All inserts commit together in one transaction. One ContentValues is reused and cleared
        // after each row so no column carries over.
        database.beginTransaction();
        ContentValues contentValues = new ContentValues();
        for (PmJsonDataEntry manualCleaning : listManualCleaning) {
            contentValues.put("pm_entry_packagename", manualCleaning.getPackageName());
            // The data types are stored as the single string FormatUtils.join returns.
            contentValues.put("pm_entry_type", FormatUtils.join(manualCleaning.getDataType()));


            database.insert("pm_entry_table", null, contentValues);
            contentValues.clear();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        new StringBuilder("Adding Manual Cleaning Entries to database - ")
                .append(System.currentTimeMillis() - currentTimeMillis).append("ms");
    }

    @Override
    public final void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
        database = sqLiteDatabase;
    }
}
