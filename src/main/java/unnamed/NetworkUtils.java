package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class for working with network information.
 *
 */
public final class NetworkUtils {
    /**
     * @return Returns true if the device is connected to a network, else false. Also returns true
     * if the context or the connectivity service is not available.
     * Note that having access to a network does not necessarily mean that the device
     * can also access the Internet
     */
    public static boolean isNetworkConnected(Context context) {
        // An unknown state counts as connected: a null context or a missing connectivity service
        // both return true.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network means not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
