package unnamed;

/**
 * Holds the storage size details in bytes.
 */
public final class StorageStats {
    public long totalBytes;
    long availableBytes;
    /**
     * Computed as totalBytes minus availableBytes, not minus freeBytes.
     */
    public long usedBytes;
    long freeBytes;
}
