package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to show a rate me dialog that leads the user to the app's store page.
 * <p/>
 * This helper keeps in preferences whether the user has rated the app, how many
 * interactions the user had and when the dialog was last shown, so that we
 * only show the dialog once per 10 days.
 *
 */
public final class RateMeHelper {

    /**
     * Returns if the rate you app pop-up should be shown or not
     */
    public static synchronized boolean shouldShowRateDialog(Context context) {
        // Ratings already reported
        if (PreferenceUtils.getBooleanOrDefault(context, "app_rated", false)) {
            return false;
        }

        // Too few user interactions so far
        if (PreferenceUtils.getIntOrDefault(context, "userInteractions", 0) < 3) {
            // At least 3 recorded interactions are needed.
            return false;
        }

        // Check last time dialog was displayed
        long lastDialogDisplayTime = PreferenceUtils.getLong(context, "last_dialog_display_time_pref");
        long tenDaysInMillis = TimeUnit.DAYS.toMillis(10);
        // A stored 0 is treated as never shown. Otherwise at least 10 days (864,000,000 ms) must
        // have passed. A clock set back gives a negative difference, so the dialog is not shown.
        return lastDialogDisplayTime == 0 || (System.currentTimeMillis() - lastDialogDisplayTime) >= tenDaysInMillis;
    }

    /**
     * Increment the number of times the user has done an interaction
     */
    public static void incrementUserInteractions(Context context) {
        // Read, increment and write of the stored count, with 0 as the starting value.
        int currentUserInteractions = PreferenceUtils.getIntOrDefault(context, "userInteractions", 0);
        int newUserInteractions = currentUserInteractions + 1;
        PreferenceUtils.putInt(context, "userInteractions", newUserInteractions);
    }

    /**
     * customMessage is a string resource id, or 0 for no body text.
     */
    public static void showRateDialog(final BaseActivity activity, int customMessage) {
        final String category = null;
        final String action = null;

        final EventProperties analyticsEvent = new EventProperties();
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (category != null && action != null) {
                    // Track closing interactions only when category and action are set.
                    EventType et = new EventType(category, action, "RateMeDialog_Click");
                    analyticsEvent.addProperty("action", "negative");
                    MixpanelTracker.getInstance().track(et, analyticsEvent);
                }
            }
        };
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (category != null && action != null) {
                    // Track closing interactions only when category and action are set.
                    EventType et = new EventType(category, action, "RateMeDialog_Click");
                    analyticsEvent.addProperty("action", "positive");
                    MixpanelTracker.getInstance().track(et, analyticsEvent);
                }

                Context context = v.getContext();
                // The store URL is the store prefix followed by this app's package name.
                Uri uri = Uri.parse(StoreLinker.getStoreUrlPrefix(context) + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK because the view's context need not be an activity.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.startActivity(context, goToMarket);
                // Set right after starting the store, so shouldShowRateDialog returns false from
                // then on.
                PreferenceUtils.putBoolean(context, "app_rated", true);
            }
        };

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity)
                .setTitle(2131887065)
                .setNegativeButton(R.string.not_now, negativeListener)
                .setPositiveButton(R.string.rateMeDialog_possitiveBtn, positiveListener);

        final AlertDialogFragment dialog = builder.dialog;
        final Context context = builder.context;
        // The stars row is appended to customContent, which is created on first use as a vertical
        // layout.
        if (dialog.customContent == null) {
            dialog.customContent = new LinearLayout(context);
            dialog.customContent.setOrientation(LinearLayout.VERTICAL);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogItem = inflater.inflate(R.layout.dialog_image_view, dialog.customContent, false);

        // The tag is the item's index, 0 for this single item.
        dialogItem.setTag(0);
        final ImageView imageView = dialogItem.findViewById(R.id.iv_dialog);
        // Set the stars image
        imageView.setImageResource(R.drawable.stars);
        dialog.customContent.addView(dialogItem);

        // Only stores the flag. It takes effect when the fragment's onCreate runs after show.
        AlertDialogFragment.Builder alertBuilder = builder.notCancelable();
        // Body text is the given string resource, or none when it is 0
        if (customMessage == 0) {
            // A null message leaves the description view hidden.
            alertBuilder.setMessageAndGravity(null, Gravity.CENTER);
        } else {
            alertBuilder.setMessage(customMessage);
        }

        alertBuilder.show(activity.getSupportFragmentManager());
        // The display time is recorded when show is called, which starts the 10-day wait.
        PreferenceUtils.putLong(activity, "last_dialog_display_time_pref", System.currentTimeMillis());
    }
}
