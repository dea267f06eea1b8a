/*
 * Maps each optimization setting to its service class and funnels all three through update. update
 * stops the service when the setting is off and otherwise starts it the way the running Android
 * release requires.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.brarilia.optimizer.base.services.BoostOnSleepService;
import com.brarilia.optimizer.batterydoctor.services.BatteryLevelActivationService;
import com.brarilia.optimizer.batterydoctor.services.WifiProfileActivationService;

/**
 * Starts or stops the foreground service behind each optimization setting. Each service checks
 * its own setting again when it starts.
 */
public final class OptimizationPreferences {

    public static void updateAutomaticOptimizerStatus(Context context, boolean enabled) {
        update(context, BoostOnSleepService.class, enabled);
    }

    public static void updateBatteryProfileSettings(Context context, boolean enabled) {
        update(context, BatteryLevelActivationService.class, enabled);
    }

    public static void updateWifiProfileSettings(Context context, boolean enabled) {
        update(context, WifiProfileActivationService.class, enabled);
    }

    private static void update(Context context, Class<?> service, boolean enabled) {
        Intent intent = new Intent(context, service);
        if (!enabled) {
            // stopService on a service that isn't running does nothing, so no state check is
            // needed.
            context.stopService(intent);
        } else if (AndroidVersion.isAfterNougatMr1()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
