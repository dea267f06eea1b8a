/*
 * Asks the package manager to free cache space through its freeStorageAndNotify method, found by
 * reflection, then reports the result to a listener and to StorageSavingsTracker. doInBackground
 * makes the call and blocks on a one-count latch until the package manager's observer calls back.
 * onPostExecute then passes the size along. The call is made only before Marshmallow, and
 * otherwise 0 is reported. The reported size is the defaultResult given to the constructor, not a
 * measured amount.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

public class FreeStorageTask extends TrackedTask {
    private static final String TAG = "aac";
    private final Context context;
    private final PackageManager packageManager;
    private Long resultValue;
    /**
     * Counted down once, by onRemoveCompleted. freeStorage waits on it so the result is not
     * reported before the package manager finishes.
     */
    private CountDownLatch removeLatch = new CountDownLatch(1);
    private ResultListener listener;

    public FreeStorageTask(Context context, Long defaultResult, ResultListener listener) {
        this.context = context;
        resultValue = defaultResult;
        packageManager = context.getPackageManager();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return freeStorage();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs after doInBackground with its Long. The listener gets it as a SYSTEM_CACHE stage
        // progress, and the same value is added to the stored savings.
        Long freedSize = (Long) result;
        if (listener != null) {
            ScanProgress progress = new ScanProgress(ScanProgress.Stage.SYSTEM_CACHE);
            progress.size = freedSize;
            listener.onResult(progress);
        }
        StorageSavingsTracker.addStorageSaved(context, freedSize);
        super.onPostExecute(freedSize);
    }

    private Long freeStorage() {

        Long result = 0L;

        if (PackageSizeHelper.getInstance().isBeforeMarshmallow()) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // The request is the current free space plus twice the total memory, so it always
            // exceeds what is free now. For example, 3 GB free with 1 GB of memory asks for 5 GB.
            long requiredFreeSpace = MemoryInfoUtils.getTotalMemory() * 2;

            Method freeStorageMethod = findMethod("freeStorageAndNotify");
            try {
                Object[] params = new Object[2];
                // Below API 18 only the int getters exist. Casting the block count to long before
                // multiplying keeps the product from overflowing int.
                params[0] = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ? requiredFreeSpace +
                        ((long) stat.getFreeBlocks() * stat.getBlockSize()) : requiredFreeSpace +
                        (stat.getFreeBlocksLong() * stat.getBlockSizeLong());
                params[1] = new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String s, boolean b) throws RemoteException {
                        removeLatch.countDown();
                    }
                };
                freeStorageMethod.invoke(packageManager, params);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                // the call failed: nothing was freed and no observer call will come
                return result;
            }
            try {
                // Blocks this background thread until the observer fires. An interrupt is
                // swallowed, and resultValue is still reported.
                removeLatch.await();
            } catch (InterruptedException e) {
            }
            result = resultValue;
        }

        return result;
    }

    private Method findMethod(String methodName) {
        // Returns the first public method with that name, whatever its parameters, or null when
        // the class has none.
        for (Method m : packageManager.getClass().getMethods()) {
            if (m.getName().equals(methodName)) {
                return m;
            }
        }
        return null;
    }
}
