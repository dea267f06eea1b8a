/*
 * Wraps the shared RemoteConfig instance. On first use it switches developer mode off and
 * registers defaults for a package white list, a JSON list of purchasable products and an ad flag.
 * fetchRemoteConfig pulls remote values and activates them. After a successful fetch, the white
 * list is parsed into PackageUtils and the product JSON is saved to preferences, with a license
 * check started only when it differs from the saved copy. getAvailableForPurchase reads that saved
 * copy and falls back to the built-in default when none is stored.
 */
package unnamed;

import android.text.TextUtils;

import com.brarilia.optimizer.base.AppClass;
import com.google.android.gms.internal.config.zzv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the default cloud configuration values and fetches their remote updates.
 */
public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private static String TAG = "yw";
    public RemoteConfig remoteConfig;
    public static final List<String> WHITE_LIST = Arrays.asList(
            "com.brarilia.android",
            "com.brarilia.optimizer",
            "com.brarilia.launcher",
            "com.brarilia.applockplus",
            "com.brarilia.vpn",
            "com.brarilia.oneclasstorulethemall",
            "com.brarilia.qrcodescanner");


    public static RemoteConfigManager getInstance() {
        // The single instance is created lazily on the first call.
        if (instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    private RemoteConfigManager() {
        remoteConfig = RemoteConfig.getInstance();

        RemoteConfigSettings.Builder configSettingsBuilder = new RemoteConfigSettings.Builder();
        configSettingsBuilder.developerModeEnabled = false;
        RemoteConfigSettings configSettings = configSettingsBuilder.build();
        // The mode change is made under the write lock, which the finally block releases even if a
        // call throws. onDeveloperModeChanged runs only when the flag actually changed.
        remoteConfig.lock.writeLock().lock();
        try {
            boolean wasDeveloperModeEnabled = remoteConfig.configHolder.isDeveloperModeEnabled();
            boolean developerModeEnabled = configSettings.developerModeEnabled;
            remoteConfig.configHolder.zza(developerModeEnabled);
            if (wasDeveloperModeEnabled != developerModeEnabled) {
                remoteConfig.onDeveloperModeChanged();
            }
        } finally {
            remoteConfig.lock.writeLock().unlock();
        }

        // Builds a single-quoted array such as ['a', 'b']. The lenient org.json parser in
        // fetchRemoteConfig accepts this form.
        String whiteListVal = "['" + TextUtils.join("', '", WHITE_LIST) + "']";

        Map<String, Object> cloudHashMap = new HashMap<>();
        cloudHashMap.put("white_list", whiteListVal);
        cloudHashMap.put("availableForPurchase", getDefaultAvailableForPurchase());
        cloudHashMap.put("show_ad_during_scan", false);

        // The defaults go into the same namespace that fetchRemoteConfig later reads with
        // getString.
        remoteConfig.setDefaults(cloudHashMap, "configns:firebase");
    }

    public final void fetchRemoteConfig() {

        // Reads developer mode from the config's current settings, which the constructor sets to
        // off, so the threshold is normally 43200.
        long fetchThreshold = remoteConfig.getInfo().getConfigSettings().developerModeEnabled ? 0 : 43200;

        final PendingTask<Void> fetch = remoteConfig.fetch(fetchThreshold, new zzv(remoteConfig.context));

        // here's where the callback is assigned
        fetch.addOnCompleteListener(new TaskCompleteListener<Void>() {

                      @Override
                      public final void onComplete(PendingTask<Void> task) {
                          boolean newSkuList = false;
                          if (task.isSuccessful()) {
                              // Activating first makes the getString calls below return the
                              // fetched values rather than the previous ones.
                              remoteConfig.activateFetched();
                              String whiteListJson = remoteConfig.getString("white_list", "configns:firebase");
                              try {
                                  List<String> list = new ArrayList<>();
                                  // The list reaches PackageUtils only after every element has
                                  // been read, so an array that fails to parse leaves the white
                                  // list unchanged.
                                  JSONArray arr = new JSONArray(whiteListJson);
                                  for (int i = 0; i < arr.length(); i++) {
                                      list.add(arr.getString(i));
                                  }
                                  PackageUtils.setWhitelist(list);
                              } catch (JSONException e) {
                                  // the white list is not updated when it cannot be parsed
                              }

                              String availableForPurchase = remoteConfig.getString("availableForPurchase", "configns:firebase");

                              // The saved value defaults to "", so a non-empty remote value on the
                              // first successful fetch counts as new.
                              newSkuList = !availableForPurchase.equals(PreferenceUtils.getStringOrDefault(
                                      AppClass.getInstance(),
                                      unnamed.RemoteConfigManager.ITEM_AVAILABLE_FOR_PURCHASE, ""));
                              ErrorReporter.log("RemoteConfig - onComplete newData: " + availableForPurchase);
                              // The value is saved and the SKU cache reset on every successful
                              // fetch. Only the license check depends on a change, and it starts
                              // after the save.
                              saveAvailableForPurchase(availableForPurchase);
                              LicenseManager.resetSkuCache();
                          }
                          // newSkuList stays false when the task fails, so a failed fetch triggers
                          // nothing.
                          if (newSkuList){
                              LicenseManager.startLicenseCheck();
                          }
                      }
                  });
    }


    /**
     * The preference key matches the remote-config key used for the same value.
     */
    public static final String ITEM_AVAILABLE_FOR_PURCHASE = "availableForPurchase";

    public static void saveAvailableForPurchase(String availableForPurchase) {
        PreferenceUtils.putString(AppClass.getInstance(),
                ITEM_AVAILABLE_FOR_PURCHASE,
                availableForPurchase);
    }

    public static String getAvailableForPurchase() {
        String result = PreferenceUtils.getStringOrDefault(
                AppClass.getInstance(),
                ITEM_AVAILABLE_FOR_PURCHASE, "");
        // Falls back to the built-in default when nothing has been saved or an empty string was
        // saved.
        if (TextUtils.isEmpty(result)) {
            result = getDefaultAvailableForPurchase();
        }

        return result;
    }

    public static String getDefaultAvailableForPurchase() {
        // A JSON array of three objects, each with mya, sku and type fields.
        return "[{\n" +
                "\t\"mya\": \"aobd0\",\n" +
                "\t\"sku\": \"optimizer_yearly\",\n" +
                "\t\"type\": \"yearly\"\n" +
                "}, {\n" +
                "\t\"mya\": \"aobd0\",\n" +
                "\t\"sku\": \"aao10\",\n" +
                "\t\"type\": \"lifetime\"\n" +
                "}, {\n" +
                "\t\"mya\": \"aobd0\",\n" +
                "\t\"sku\": \"aobd0\",\n" +
                "\t\"type\": \"lifetime\"\n" +
                "}]";
    }
}
