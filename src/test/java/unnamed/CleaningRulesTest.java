/*
 * Checks storage-cleaner pieces that need no installed packages: the large-file filter and
 * file-type tests, how cache entries total and sort, and that the package-removed receiver is
 * declared. Files are created on the Robolectric external storage with real lengths, so filters
 * and totals read actual sizes.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the storage cleaner that hold without the package lists: file filters, sizes and order, the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CleaningRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders first and writes the given number of zero bytes, so File.length
     * matches.
     */
    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void largeFileRulesKeepOnlyBigMediaAndJunk() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "big");
        dir.mkdirs();
        // The limit is exclusive: exactly 10000000 bytes is rejected and one more is accepted.
        // Extensions match in any case, an unknown one such as bin is rejected at any size, and
        // directories pass so a walk can descend into them.
        java.io.FileFilter filter = FileUtils.getLargeFileFilter(10000000L);
        assertTrue(filter.accept(sized(new File(dir, "movie.MP4"), 10000001)));
        assertTrue(filter.accept(sized(new File(dir, "old.zip"), 20000000)));
        assertFalse(filter.accept(sized(new File(dir, "exact.jpg"), 10000000)));
        assertFalse(filter.accept(sized(new File(dir, "data.bin"), 20000000)));
        assertTrue(filter.accept(dir));
        assertTrue(FileUtils.isVideoFileType("mkv") && !FileUtils.isImageFileType("mp3"));
    }

    private static File sized(File file, long length) throws IOException {
        // setLength gives the file the wanted length without writing its contents.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void entriesSortLargestFirstAndSystemCacheKeepsItsPresetSize() throws IOException {
        CacheEntry system = new CacheEntry(CacheEntry.Category.SYSTEM_CACHE);
        CacheFileGroup preset = new CacheFileGroup(system);
        preset.files.add(write(new File(Environment.getExternalStorageDirectory(), "s"), 500));
        system.addGroup(preset);
        // The system-cache total comes from the group's size field, not its files: 0 while unset
        // despite the 500-byte file, 700 once set.
        assertEquals(0, system.getTotalSize());
        preset.size = 700;
        CacheEntry big = new CacheEntry(write(new File(Environment.getExternalStorageDirectory(), "big.bin"), 900));
        big.category = CacheEntry.Category.OTHER;
        List<CacheEntry> entries = new ArrayList<>(Arrays.asList(system, big));
        Collections.sort(entries);
        assertEquals(Arrays.asList(big, system), entries);
        assertEquals(700, system.getTotalSize());
    }

    @Test
    public void packageRemovedReceiverIsRegistered() {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.brarilia.vpn"));
        // The manifest must declare a receiver matching ACTION_PACKAGE_REMOVED with package data;
        // onReceive is then called directly and must not throw.
        assertFalse(shadowOf(app).getReceiversForIntent(removed).isEmpty());
        new PackageRemovedReceiver().onReceive(app, removed);
    }
}
