package unnamed;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of files worth its combined size which are labeled and viewable as one item in the app. For most CacheEntry
 * objects, use one instance of this object.
 *
 */
public final class CacheFileGroup implements Serializable {
    /**
     * The owner must be non-null, because getSize reads its category.
     */
    private CacheEntry       owner;
    public List<File>        files;
    public long              size;
    public String            label;
    /**
     * Transient, so the icon is null after deserialization.
     */
    public transient Drawable icon;

    /**
     * Constructs a new CacheFileGroup.
     * <p>
     *
     * @param owner
     *            the cache entry which this group belongs to
     */
    public CacheFileGroup(CacheEntry owner) {
        this.owner = owner;
        files = new ArrayList<File>();
    }

    /**
     * Gets the size of this file group.
     *
     * @return calculates the sum of its subset of files or returns the internal size member if > 0
     */
    public final long getSize() {
        // 0 means not yet computed, and the sum is cached on the first call. SYSTEM_CACHE groups
        // are never summed, so a zero preset stays 0. A group whose files total 0 bytes is summed
        // again on every call.
        if (size == 0 && owner.category != CacheEntry.Category.SYSTEM_CACHE) {
            // sum up the sizes of all files
            long totalSize = 0;

            for (File file : this.files) {
                totalSize += file.length();
            }

            size = totalSize;
        }

        return size;
    }
}
