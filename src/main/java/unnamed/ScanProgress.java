/*
 * The counters should change through addSize and advance, which take the instance lock.
 */
package unnamed;

/**
 * The running total of a scan or clean stage: bytes found (or freed) and items done. Pool threads of one scan share
 * one instance, so the counters change under its lock.
 */
public final class ScanProgress {
    public enum Stage {
        EXTERNAL_STORAGE, CACHE_SIZE, SYSTEM_CACHE, USER_CACHE
    }

    public final Stage stage;
    public long size;
    public int singleItemCount;
    public int itemCount;

    public ScanProgress(Stage stage) {
        this.stage = stage;
    }

    /**
     * Locked because += reads and then writes: two unlocked threads adding 10 and 20 could leave
     * 10 or 20 instead of 30.
     */
    public synchronized void addSize(long bytes) {
        size += bytes;
    }

    public synchronized void advance() {
        itemCount++;
    }
}
