/*
 * Queries per-package storage sizes through PackageManager's getPackageSizeInfo, which the
 * singleton looks up once by reflection when it is built. Each query passes an
 * IPackageStatsObserver and blocks the caller on a CountDownLatch until the observer fires. It
 * then reads the value the observer wrote into the shared size field. Both query methods are
 * synchronized on the instance, so queries run one at a time.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import com.brarilia.optimizer.base.AppClass;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

public class PackageSizeHelper {
    private static final String TAG = "abs";
    /**
     * Created lazily from the application context held by AppClass on the first getInstance call.
     */
    private static PackageSizeHelper sInstance;
    private long size;
    /**
     * Stays null when the lookup fails; both queries then skip the call and return their empty
     * result.
     */
    private Method sizeMethod = null;
    private PackageManager packageManager;

    private PackageSizeHelper(Context context) {
        this.packageManager = context.getPackageManager();

        // getPackageSizeInfo is not public API, so it is looked up by reflection
        try {
            // The parameter types must match String and IPackageStatsObserver exactly. Otherwise
            // getMethod throws NoSuchMethodException, which is swallowed.
            this.sizeMethod = this.packageManager.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
        } catch (NoSuchMethodException e) {
        } catch (SecurityException e) {
        }

    }

    public static PackageSizeHelper getInstance() {
        if(sInstance == null) {
            sInstance = new PackageSizeHelper(AppClass.getInstance());
        }

        return sInstance;
    }

    /**
     * Returns code + cache + data in bytes. It returns null when the method was not found or when
     * the call threw one of the caught exceptions.
     */
    public final synchronized Long getPackageSize(String packageName) {
        // Stays null on every failure path, including an interrupt while waiting on the latch.
        Long size = null;
        if(this.sizeMethod != null) {
            final CountDownLatch latch = new CountDownLatch(1);

            try {
                this.sizeMethod.invoke(this.packageManager, new Object[]{packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        // The result goes through the shared size field, which the method's lock
                        // keeps to one query at a time. countDown happens after the write, so the
                        // read after await sees it. Example: code 10 MB + cache
                        // 2 MB + data 5 MB gives 17 MB.
                        // A package without stats counts as size 0.
                        PackageSizeHelper.this.size = pStats == null ? 0L : pStats.codeSize + pStats.cacheSize + pStats.dataSize;
                        latch.countDown();
                    }
                }});
                // Blocks until the observer has delivered the stats
                latch.await();
                size = this.size;
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (ExceptionInInitializerError e) {
            } catch (InvocationTargetException e) {
            } catch (NullPointerException e) {
            } catch (InterruptedException e) {
            }
        }

        new StringBuilder("getPackageSize ").append(packageName).append(": ").append(size);
        return size;
    }


    /**
     * True below API 26.
     */
    public static boolean isBeforeOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
    /**
     * True below API 23.
     */
    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Same reflective query as getPackageSize, but keeps only pStats.cacheSize. Every failure, and
     * a missing method, yields 0 instead of null.
     */
    public final synchronized long getCacheSize(String packageName) {
        long size = 0L;
        if(this.sizeMethod != null) {
            final CountDownLatch latch = new CountDownLatch(1);

            try {
                this.sizeMethod.invoke(this.packageManager, new Object[]{packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        PackageSizeHelper.this.size = pStats == null ? 0L : pStats.cacheSize;
                        latch.countDown();
                    }
                }});
                // The wait has no timeout, so the synchronized lock is held until the observer
                // calls countDown.
                latch.await();
                size = this.size;
            } catch (IllegalAccessException e) {
                return 0L;
            } catch (IllegalArgumentException e) {
                return 0L;
            } catch (ExceptionInInitializerError e) {
                return 0L;
            } catch (InvocationTargetException e) {
                return 0L;
            } catch (NullPointerException e) {
                return 0L;
            } catch (InterruptedException e) {
                return 0L;
            }
        }

        new StringBuilder("getCacheSize ").append(packageName).append(": ").append(size);
        return size;

    }
}
