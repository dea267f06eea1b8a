// Stand-in for Firebase Remote Config under the names RemoteConfigManager uses (firebase-config is not served and
// its server can't be reached): values come from the registered defaults, and a fetch completes unsuccessfully,
// as when offline.
package unnamed;

import android.content.Context;

import com.brarilia.optimizer.base.AppClass;
import com.google.android.gms.internal.config.zzv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteConfig {
    private static RemoteConfig instance;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    public final ConfigHolder configHolder = new ConfigHolder();
    public final Context context;
    private final Map<String, Map<String, Object>> defaults = new HashMap<>();

    private RemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            // The context comes from AppClass.getInstance(); Firebase's getInstance() takes it
            // from the default FirebaseApp and throws if that app was not initialised.
            instance = new RemoteConfig(AppClass.getInstance());
        }
        return instance;
    }

    public static class ConfigHolder {
        private boolean developerModeEnabled;

        public boolean isDeveloperModeEnabled() {
            return developerModeEnabled;
        }

        public void zza(boolean developerModeEnabled) {
            this.developerModeEnabled = developerModeEnabled;
        }
    }

    public class Info {
        public RemoteConfigSettings getConfigSettings() {
            RemoteConfigSettings.Builder builder = new RemoteConfigSettings.Builder();
            builder.developerModeEnabled = configHolder.isDeveloperModeEnabled();
            return builder.build();
        }
    }

    public void onDeveloperModeChanged() {
    }

    public Info getInfo() {
        return new Info();
    }

    public void setDefaults(Map<String, Object> values, String namespace) {
        lock.writeLock().lock();
        try {
            defaults.put(namespace, new HashMap<>(values));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The config server can't be reached: the task completes at once, unsuccessfully.
     */
    public PendingTask<Void> fetch(long cacheExpirationSeconds, zzv request) {
        // Both arguments are ignored; in Firebase, a fetch made within the cache expiration can
        // succeed from cached values without reaching the server.
        return PendingTask.failed(new IllegalStateException("The remote config server is not reachable"));
    }

    /**
     * Nothing was ever fetched, so nothing is activated.
     */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key, String namespace) {
        lock.readLock().lock();
        try {
            Map<String, Object> values = defaults.get(namespace);
            Object value = values == null ? null : values.get(key);
            return value == null ? "" : String.valueOf(value);
        } finally {
            lock.readLock().unlock();
        }
    }
}
