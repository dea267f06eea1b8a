/*
 * Runs a background license check as an Android started service. onStartCommand requires an
 * enabled preference, restores the SKU-to-acronym product map from preferences or the start
 * intent, limits runs to one per 24 hours unless forced, and hands off to a LicenseCheckTask on
 * its own thread. The task starts billing setup and a server license query together and waits on a
 * two-count latch for both. It then sends receipts for purchased products that no returned license
 * covers, saves the licenses and posts events. Successes, timeouts and failures end in reschedule,
 * which sets an alarm with a back-off count and writes the last-trigger preference that the
 * 24-hour check reads.
 */
package com.brarilia.common.licensing;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.restful.License;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.EventDispatcher;
import unnamed.Inventory;
import unnamed.JsonConverter;
import unnamed.JsonFormatException;
import unnamed.LicenseCheckEvent;
import unnamed.LicenseQueryListener;
import unnamed.LicenseStore;
import unnamed.LicensesUpdatedEvent;
import unnamed.LicensingApi;
import unnamed.Prefs;
import unnamed.PurchaseSendListener;
import unnamed.TypeReference;

public class LicensingService extends Service {
    private static final String tag = LicensingService.class.getSimpleName();

    /**
     * Read and written only through the synchronized accessors, because startProcessing reads it
     * on the calling thread while the task thread resets it.
     */
    private boolean running;

    private PowerManager.WakeLock wakeLock;

    /**
     * Indexed by back-off count, and index 0 is never used as a delay because reschedule treats 0
     * as the random 24-48 hour path. Counts 1 to 4 give 2 minutes, 1 hour, 3 hours and 6 hours,
     * and a count of 5 or more falls back to 0.
     */
    private static final long[] backoffDelays = new long[]{
            0,
            2 * 60 * 1000,  // follow up 2 minutes later
            60 * 60 * 1000,  // then 1 hour later
            3 * 60 * 60 * 1000,  // then 3 hours later
            6 * 60 * 60 * 1000,   // then 6 hours later
    };
    private String acronym;
    private HashMap<String, String> products;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by startService
        // calls and alarms.
        return null;
    }

    /**
     * Sets the flag without which onStartCommand stops the service right away.
     */
    public static void setEnabled(Context context) {
        Prefs.putBoolean(context, "licensing_service_enabled", true);
    }

    /**
     * Builds the start intent shared by the public starters and the retry alarm; the product map
     * travels as a Serializable HashMap extra.
     */
    private static Intent createIntent(Context context, HashMap<String, String> products, String acronym, int backoff, boolean forcedStart ) {
        Intent intent = new Intent(context, LicensingService.class);
        intent.putExtra("extra_products", products);
        intent.putExtra("extra_acronym", acronym);
        intent.putExtra("extra_backoff", backoff);
        intent.putExtra("extra_force_start", forcedStart);
        return intent;
    }

    public static void start2(Context context, HashMap<String, String> products, String acronym ) {
        // Products are saved before starting because onStartCommand reads preferences first and
        // only falls back to the intent extra.
        Prefs.putString(context, "licensing_service_products", toJson(products));
        context.startService(createIntent(context, products, acronym, 0, false ));
    }

    /**
     * Same as start2 but sets the force flag, so the check runs even within 24 hours of the last
     * trigger.
     */
    public static void forceStart(Context context, HashMap<String, String> products, String acronym) {
        Prefs.putString(context, "licensing_service_products", toJson(products));
        context.startService(createIntent(context, products, acronym, 0, true ));
    }

    private static String toJson(HashMap<String, String> products) {
        new StringBuilder("toJSON ").append(products);
        // The anonymous TypeReference subclass keeps the generic map type for the converter.
        return new JsonConverter().toJson(products, new TypeReference<HashMap<String, String>>() {
        }.type);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Until setEnabled has been called, every start, including alarm restarts, stops here.
        if (!Prefs.getBoolean(this, "licensing_service_enabled")) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        if (checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            // must acquire a wake lock so that the device does not go to sleep
            PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LicensingService.tag);
            // The two-minute timeout equals the task's latch wait; the lock is freed by that
            // timeout or in onDestroy.
            wakeLock.acquire(2 * 60 * 1000);
        }

        // Load the products saved in the preferences.
        try {
            String savedProductsJson = Prefs.getString(getApplicationContext(), "licensing_service_products", "");
            // If the converter throws, the catch leaves products as it was (null on a fresh
            // instance), and the intent extra below is tried instead.
            products = (HashMap<String, String>) new JsonConverter().fromJson(savedProductsJson, new LicensingService$2().type);
        } catch (NullPointerException | JsonFormatException ignored) {}

        // A null intent arrives when the system restarts this START_STICKY service, and without
        // extras there is nothing to run, so it stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        } else if (products == null || products.size() == 0) {
            if (intent.hasExtra("extra_products")) {
                products = (HashMap<String, String>) intent.getSerializableExtra("extra_products");
                if (products == null) {
                    stopSelf();
                    return START_NOT_STICKY;
                }

                // Save the products so that later starts can load them from the preferences
                Prefs.putString(getApplicationContext(), "licensing_service_products", toJson(products));
            }
        }

        boolean force = intent.getBooleanExtra("extra_force_start", false);

        // Prevent contacting the servers more often than once every 24 hours
        long lastTriggerTime = PreferenceManager.getDefaultSharedPreferences(this).
                getLong("licensing_service_last_trigger", 0);
        long now = System.currentTimeMillis();
        // Example: a stored last trigger of 0, as back-off retries write, passes; one written 10
        // hours ago fails unless forced.
        boolean canRun = now - lastTriggerTime > 24 * 60 * 60 * 1000;
        String.format("canRun=%s (%d > %d)", canRun, now, lastTriggerTime);

        if (!canRun && !force) {
            // Back-off 0 sets a fresh random 24-48 hour alarm and stamps the last trigger with
            // now, restarting the 24-hour window.
            reschedule(getApplicationContext(), 0, intent);
            stopSelf();
            return START_NOT_STICKY;
        }

        acronym = intent.getStringExtra("extra_acronym");
        startProcessing(intent.getIntExtra("extra_backoff", 0));
        return START_STICKY;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The isRunning guard keeps repeated starts from launching a second check thread while the
     * flag is set.
     */
    private synchronized void startProcessing(int backoff) {
        if (isRunning())
            return;
        setRunning(true);

        LicenseCheckTask task = new LicenseCheckTask(this, acronym, products, backoff);

        new Thread(task, "ProcessingThread[" + LicensingService.tag + "]").start();
    }

    @Override
    public void onDestroy() {
        // Checking isHeld first avoids releasing a lock that its two-minute timeout has already
        // released, which would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Static and synchronized on the class, so calls from the main thread and the task thread do
     * not interleave.
     */
    private synchronized static void reschedule(Context context, int backoff, Intent intent) {
        long now = System.currentTimeMillis();

        // The extra is written before the range check, so the alarm's intent keeps the unclamped
        // count; a count of 5 is stored as 5 while its delay is chosen as for 0.
        intent.putExtra("extra_backoff", backoff);

        if (backoff >= backoffDelays.length)
            backoff = 0;
        long trigger;
        if (backoff == 0) {
            // randomize the next check within a 24 - 48 hours interval, in whole hours
            long offset = (long) (24 + new Random().nextDouble() * 24);
            new StringBuilder("reschedule offset=").append(offset).append(" hours");
            trigger = now + offset * 60 * 60 * 1000L;
            // Recording now makes any start within the next 24 hours hit the throttle in
            // onStartCommand.
            Prefs.putLong(context, "licensing_service_last_trigger", System.currentTimeMillis());
        } else {
            // retry following an aggressive back-off
            trigger = now + backoffDelays[backoff];
            // Clearing the last trigger lets the retry alarm pass the 24-hour throttle; e.g.
            // back-off 2 fires one hour out.
            Prefs.putLong(context, "licensing_service_last_trigger", 0L);
        }

        AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT with the fixed request code 1024 cancels an earlier matching
        // PendingIntent, so its older alarm no longer fires and the new extras are used.
        PendingIntent pi = PendingIntent.getService(context, 1024, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC does not wake the device; an alarm due while asleep is delivered when the device
        // next wakes.
        alarms.set(AlarmManager.RTC, trigger, pi);
    }

    final class LicenseCheckTask implements Runnable, LicenseQueryListener, PurchaseSendListener,
            BillingHelper.OnSetupListener, BillingHelper.OnInventoryListener {
        /**
         * Built once with the starting back-off count; reschedule writes the next count into it
         * before each alarm.
         */
        private Intent retryIntent;
        private Context context;
        private String acronym;
        private HashMap<String, String> products;
        private int backoff;
        private List<License> licenses;
        private BillingHelper billingHelper;
        private Inventory inventory;
        /**
         * Holds the start time until a license callback turns it into the query duration in
         * milliseconds.
         */
        private long elapsed;

        /**
         * One count comes from the billing side (setup failure or inventory result) and one from
         * the license side (received or failed).
         */
        private CountDownLatch latch = new CountDownLatch(2);

        public LicenseCheckTask(Context context, String acronym, HashMap<String, String> products, int backoff) {
            this.context = context.getApplicationContext();
            this.billingHelper = new BillingHelper(this.context);
            this.acronym = acronym;
            this.products = products;
            this.backoff = backoff;
            this.retryIntent = LicensingService.createIntent(this.context, products, acronym, backoff, false);
        }

        @Override
        public final void run() {
            try {
                // initialize billing helper and proceed with the 2 async. calls
                billingHelper.startSetup(this);
                elapsed = System.currentTimeMillis();

                // The returned user id is passed on in LicenseCheckEvent, while the licenses
                // arrive through onLicensesReceived or onLicenseQueryFailed.
                String userId = LicensingApi.queryLicenses(context, acronym, this);

                try {
                    // Wait at most 2 minutes for results
                    latch.await(2 * 60 * 1000, TimeUnit.MILLISECONDS);
                    if (inventory == null || licenses == null) {
                        // Null inventory means billing setup or the inventory query failed or was
                        // late, and null licenses means the query failed or was late; either moves
                        // to the next back-off step.
                        scheduleRetry();
                        return;
                    }

                    // Read before saveLicenses so the event can compare the old and new licenses.
                    List<License> previousLicenses = LicenseStore.getLicenses();

                    // check for purchased IAP products which are not in any of the returned licenses
                    for (Purchase p : inventory.getAllPurchases())
                        if (products.containsKey(p.getSku())) {
                            // products maps SKU to product acronym, and licenses are matched by
                            // acronym rather than SKU.
                            String productAcronym = products.get(p.getSku());
                            // look for the receipt's SKU in the returned licenses
                            boolean inLicenses = false;
                            for (License l : licenses)
                                if (productAcronym.equals(l.getProductAcronym())) {
                                    inLicenses = true;
                                    break;
                                }
                            // if it's missing, send the receipt for server-side processing
                            if (!inLicenses)
                                LicensingApi.sendPurchase(context, p, inventory.getSkuDetails(p.getSku()), productAcronym, this);
                        }

                    // persist the licenses
                    LicenseStore.saveLicenses(licenses);
                    EventDispatcher.getInstance().post(new LicenseCheckEvent(previousLicenses, licenses, userId, elapsed));

                    // broadcast the event
                    EventDispatcher.getInstance().post(new LicensesUpdatedEvent(licenses));

                    // check licenses again in 24 to 48 hours
                    reschedule(context, 0, retryIntent);
                } catch (InterruptedException ignored) {
                    scheduleRetry();
                } finally {
                    if (billingHelper != null) {
                        billingHelper.dispose();
                        // Nulling the helper makes a late onSetupFinished count down instead of
                        // querying a disposed helper.
                        billingHelper = null;
                    }
                }
            } catch (NullPointerException npe) {
                // A null pointer anywhere in the check, such as a null products map, falls back to
                // the regular 24-48 hour schedule rather than a back-off retry.
                reschedule(context, 0, retryIntent);
            }

            setRunning(false);
        }

        private void scheduleRetry() {
            // Example: from back-off 0 this schedules count 1, two minutes out; from 4 it gives 5,
            // which reschedule treats as 0.
            reschedule(context, backoff + 1, retryIntent);
        }

        @Override
        public final void onSetupFinished(BillingResult result) {
            if (result.isSuccess() && billingHelper != null && products != null) {
                billingHelper.queryInventory(new ArrayList<>(products.keySet()), this);
            } else {
                // A failed setup counts down here because no inventory callback will follow.
                latch.countDown();
            }
        }

        @Override
        public final void onInventoryLoaded(BillingResult result, Inventory inv) {
            // A failed query leaves inventory null, which run treats as a retry case.
            if (result.isSuccess()) {
                inventory = inv;
            }
            latch.countDown();
        }

        @Override
        public final void onLicensesReceived(List<License> licenses) {
            // Example: started at 1000 ms and answered at 1800 ms, elapsed becomes 800.
            this.elapsed = System.currentTimeMillis() - this.elapsed;
            this.licenses = licenses;
            for (License current : licenses) {
                current.toString();
            }

            latch.countDown();
        }

        @Override
        public final void onLicenseQueryFailed() {
            this.elapsed = System.currentTimeMillis() - this.elapsed;
            latch.countDown();
        }

        @Override
        public final void onSendError(int errorCode) {
        }

        @Override
        public final void onSendComplete(boolean userVerified) {
        }

    }
}
