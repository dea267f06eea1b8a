/*
 * Opens the "battery_doctor" SQLite database at schema version 4, and ProfileDao creates and
 * migrates its tables.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarilia.optimizer.base.AppClass;

public final class BatteryDoctorDbHelper extends SQLiteOpenHelper {

	public BatteryDoctorDbHelper() {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade with the old and new
		// numbers.
		super(AppClass.getInstance(), "battery_doctor", null, 4);
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
		ProfileDao.createTable(db);
    }

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ProfileDao.onUpgrade(db, oldVersion, newVersion);
    }
}
