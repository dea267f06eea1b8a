/*
 * Posts notifications by id through the system NotificationManager, which each helper looks up
 * once.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications through the system NotificationManager.
 */
public class NotificationHelper {
    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context context) {
        // Builds a new helper on every call, holding the application context so it never keeps an
        // activity alive.
        return new NotificationHelper(context.getApplicationContext());
    }

    /**
     * Posting again with the same id replaces the earlier notification.
     */
    public void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }
}
