/*
 * Builds PmEntry objects for installed apps that have a row in pm_entry_table. Rows are first read
 * into a map keyed by package name. Then every app from PackageUtils.getAllApps is looked up in
 * that map, and a hit yields a PmEntry holding the stored types plus the app's current label and
 * icon. Rows for packages that are not installed produce nothing, and the results follow the order
 * of getAllApps.
 */
package unnamed;

import android.database.Cursor;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.model.AmApplicationInfo;
import com.brarilia.optimizer.pm.model.PmEntry;
import com.brarilia.optimizer.pm.model.PmJsonDataEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PmEntryRepository {

    public static List<PmEntry> loadEntries(){
        ManualCleaningDbHelper dbHelper = AppClass.getDbHelper();
        Cursor cursor = dbHelper.database
                .query("pm_entry_table",
                        new String[]{
                                "pm_entry_id",
                                "pm_entry_packagename",
                                "pm_entry_type" }, null, null, null,
                        null, null);

        // first pass through the cursor to map all stored entries by package name
        long startTime = System.currentTimeMillis();
        // Presized to the row count, so filling it needs no rehashing.
        Map<String, PmJsonDataEntry> pmEntryMap = new HashMap<String, PmJsonDataEntry>(
                cursor.getCount());
        PmJsonDataEntry item;
        int typeIndex;
        try {
            while (cursor.moveToNext()) {
                item = new PmJsonDataEntry();
                item.setPackageName(cursor.getString(cursor
                        .getColumnIndex("pm_entry_packagename")));

                typeIndex = cursor
                        .getColumnIndex("pm_entry_type");
                // getColumnIndex gives -1 for a missing column; with this three-column projection
                // the type column is at index 2.
                if (typeIndex > 0) {
                    // Types are stored as comma-separated enum names, so a value holding two names
                    // becomes a two-element array; valueOf throws on a name that is not a
                    // PmEntry.Type constant.
                    String[] typeNames = cursor.getString(typeIndex).split(",");
                    PmEntry.Type[] types = new PmEntry.Type[typeNames.length];
                    for (int i = 0; i < typeNames.length; i++) {
                        types[i] = PmEntry.Type.valueOf(typeNames[i]);
                    }

                    item.setDataType(types);
                }

                // A duplicate package name overwrites the earlier row.
                pmEntryMap.put(item.getPackageName(), item);
            }
        } finally {
            // Runs even when valueOf throws, so the cursor is released on failure too.
            cursor.close();
        }
        long elapsed = System.currentTimeMillis() - startTime;
        new StringBuilder(
                "Converting ManualCleaningEntries from database - ").append(
                elapsed).append("ms");

        List<PmEntry> pmEntries = new ArrayList<PmEntry>();

        // second - build an entry for each installed app which has a matching stored entry
        startTime = System.currentTimeMillis();
        List<AmApplicationInfo> allApps = PackageUtils.getAllApps();
        for (AmApplicationInfo thisApp : allApps) {

            // speed optimization - use the map instead of looping through the list every time
            PmJsonDataEntry matchingEntry = pmEntryMap.get(thisApp.packageName);
            if (matchingEntry != null) {
                
                PmEntry entry = new PmEntry();
                entry.setDataType(matchingEntry.getDataType());
                // A fresh info object is built rather than reusing thisApp, carrying only the
                // package name, label and icon.
                AmApplicationInfo application = new AmApplicationInfo();
                application.packageName = thisApp.packageName;
                application.label = PackageUtils.getAppLabel(thisApp.packageName);
                application.icon = PackageUtils.getAppIcon(thisApp.packageName);
                entry.setApplication(application);
                
                pmEntries.add(entry);
            }
        }
        elapsed = System.currentTimeMillis() - startTime;
        PmEntryRepository.class.getSimpleName();
        new StringBuilder("Filtering ManualCleaningEntries - ").append(elapsed)
                .append("ms");
        
        return pmEntries;
        
    }
    
}
