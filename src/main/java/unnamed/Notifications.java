/*
 * Splits notification set-up in two. Chained setters pass ticker, icons, title, subtext and style
 * straight to a NotificationCompat.Builder, while content intent, priority, category, visibility
 * and flags wait in public fields and a scratch Notification until build applies them last.
 * ExpandedTextStyle wraps BigTextStyle so setStyle can unwrap it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Notification builder whose content intent, delete intent, flags, priority, category and
 * visibility are set as fields; build() hands them to NotificationCompat.
 */
public final class Notifications {

    public static class Builder {
        public PendingIntent contentIntent;
        /**
         * Scratch only: build reads its flags and deleteIntent, and it is never posted itself.
         */
        public final Notification notification = new Notification();
        /**
         * Left at 0, priority means PRIORITY_DEFAULT and visibility means VISIBILITY_PRIVATE.
         */
        public int priority;
        public String category;
        public int visibility;
        private final NotificationCompat.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setSubText(CharSequence text) {
            builder.setSubText(text);
            return this;
        }

        public Builder setStyle(ExpandedTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        /**
         * Each call ORs bits in and no method removes one: adding FLAG_AUTO_CANCEL and then
         * FLAG_ONGOING_EVENT leaves both set.
         */
        public void addFlag(int flag) {
            notification.flags |= flag;
        }

        public Notification build() {
            // The fields are read only here, so they can be set in any order before build.
            Notification built = builder.setContentIntent(contentIntent)
                    .setDeleteIntent(notification.deleteIntent)
                    .setPriority(priority)
                    .setCategory(category)
                    .setVisibility(visibility)
                    .build();
            // ORed in after building, so flags the builder set itself stay alongside the added
            // ones.
            built.flags |= notification.flags;
            return built;
        }
    }

    public static class ExpandedTextStyle {
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        public ExpandedTextStyle setBigText(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
