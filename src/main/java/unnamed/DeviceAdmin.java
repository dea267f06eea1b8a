/*
 * Reports whether any active device-administrator component belongs to a given package, by
 * scanning DevicePolicyManager's active-admin list through the application-wide context.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.brarilia.optimizer.base.AppClass;

import java.util.List;

public class DeviceAdmin {
    private static final String TAG = "abo";
    
	public static boolean isDeviceAdmin(String packageName) {
		boolean isActiveDeviceAdmin = false;
        // A null or empty package name returns false without querying the policy manager.
        if (!TextUtils.isEmpty(packageName)) {
		    Context context = AppClass.getInstance();
		    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		    List<ComponentName> activeAdmins = dpm.getActiveAdmins();
		    
		    // getActiveAdmins returns null when no admin is active, which leaves the result false.
		    if (activeAdmins != null) {
		        for (ComponentName componentName : activeAdmins) {
		            if (packageName.equals(componentName.getPackageName())) {
		                isActiveDeviceAdmin = true;
		                break;
		            }
		        }
		    }
		}

        new StringBuilder("isDeviceAdmin ").append(packageName).append("? ").append(isActiveDeviceAdmin);
		
		return isActiveDeviceAdmin;
	}

}
