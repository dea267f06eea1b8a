package unnamed;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents an item in the Clean listview which combines one or more same file sets. Can also house a single file
 * group with only one file which was discovered via scanning external storage.
 *
 */
public final class CacheEntry implements Serializable, Comparable {
    public Category             category;
    public AmApplicationInfo    appInfo;
    /**
     * Never null: both constructors assign it.
     */
    public List<CacheFileGroup> groups;
    public boolean              selected;

    /**
     * Constructs a new CacheEntry.
     * <p>
     *
     * @param category
     *            the group that the new item belongs in
     */
    public CacheEntry(Category category) {
        // The list is synchronized because SystemCacheScanTask adds groups from several pool
        // threads.
        groups = Collections.synchronizedList(new ArrayList<CacheFileGroup>());
        this.category = category;
    }
    
    /**
     * The category is left null here for the caller to set. The singleton list is immutable, so
     * addGroup on such an entry throws UnsupportedOperationException.
     */
    public CacheEntry(File singleFile) {
        // note: groups should never be null, otherwise you will get null pointer exceptions
        CacheFileGroup singleFileGroup = new CacheFileGroup(this);
        singleFileGroup.files.add(singleFile);
        // Size 0 makes getSize compute the file length on first use.
        singleFileGroup.size = 0;
        groups = Collections.singletonList(singleFileGroup);
    }

    /**
     * Adds a new file group to the item.
     * <p>
     *
     * @param fileGroup
     *            the new file group to add to the item
     */
    public final void addGroup(CacheFileGroup fileGroup) {
        groups.add(fileGroup);
    }

    @Override
    public final int compareTo(Object another) {
        CacheEntry other = (CacheEntry) another;
        // Larger totals sort first. Each call recomputes the totals from the groups.
        if (getTotalSize() < other.getTotalSize()) {
            return 1;
        } else if (getTotalSize() > other.getTotalSize()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the sum total of all the subitems.
     * <p>
     *
     * @return the sum total of all the subitems, in bytes
     */
    public final long getTotalSize() {
        long total = 0;

        for (CacheFileGroup cacheFile : groups) {
            total += cacheFile.getSize();
        }

        return total;
    }

    /**
     * Various categories which classify CacheEntry objects.
     *
     */
    public static enum Category {
        USER_CACHE(R.string.cat_user_cache),
        SYSTEM_CACHE(R.string.cat_system_cache),
        COMMON_MEDIA_FILES(R.string.cat_media_files), 
        SAVED_AUDIO_FILES(R.string.cat_audio_files), 
        OTHER(R.string.cat_others);
        
        private int labelRes;
        Category(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }
}
