/*
 * Runs a foreground service that watches the proximity sensor and, on each far-to-near change,
 * briefly samples the gravity sensor to classify how the device is held, then may launch
 * TriggerScreenOffActivity. Each new orientation schedules one delayed attempt on the main-thread
 * handler with a delay, a condition read when it fires and a dim period; a separate still listener
 * can launch the activity once the device stays still long enough. tryToShowBlackScreen runs gates
 * in order (permissions, recent touch, screen interactive, call audio), then launches directly on
 * a restricted keyguard or first adds a focusable overlay and checks focus on a worker thread. A
 * touch overlay cancels pending attempts, and screen broadcasts and EventBus events stop and
 * restart detection and drive analytics.
 */
package com.brarilia.optimizer.pocketdetection.services

import android.app.KeyguardManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.brarilia.optimizer.pocketdetection.activities.TriggerScreenOffActivity
import unnamed.AndroidVersion
import unnamed.Analytics
import unnamed.EventProperties
import unnamed.AnalyticsEvents
import unnamed.AutoOptimizer
import unnamed.BlackScreenShownEvent
import unnamed.DeviceOrientation
import unnamed.PocketDetection
import unnamed.ScreenOffEvent
import unnamed.TouchEvent
import unnamed.UserStateStore
import de.greenrobot.event.EventBus
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class PocketDetectionService : Service(), SensorEventListener, View.OnTouchListener {

    /**
     * Supplies the enabled flag, the permission check and the keyguard state used by this service.
     */
    private lateinit var pocketDetection: PocketDetection
    private lateinit var notificationHelper: AutoOptimizer
    /**
     * Created during construction with no Looper argument, so it binds to the thread building the
     * service; every delayed task and the status-bar callback run there.
     */
    private var handler = Handler()
    /**
     * Upper bound in milliseconds for the busy-wait in waitForWindowFocus.
     */
    private val focusTimeoutMillis: Long = 350
    private lateinit var powerManager: PowerManager
    /**
     * True while blackScreenView is attached to windowManager; guards addView and removeView so
     * each happens once per show.
     */
    private var blackScreenShown: Boolean = false
    private lateinit var keyguardManager: KeyguardManager
    private lateinit var blackScreenView: View
    private lateinit var blackScreenParams: WindowManager.LayoutParams

    private lateinit var audioManager: AudioManager
    private lateinit var windowManager: WindowManager

    private lateinit var screenFilter: IntentFilter
    private lateinit var sensorManager: SensorManager
    /**
     * Both sensors are nullable because getDefaultSensor returns null when the device lacks them;
     * onCreate stops the service if either is missing.
     */
    private var proximitySensor: Sensor? = null
    private var gravitySensor: Sensor? = null

    /**
     * Set when the activity is launched and cleared by ScreenOffEvent; while set,
     * tryToShowBlackScreen returns at once, so repeated triggers cannot launch it twice.
     */
    private var triggerActivityShowing = false
    /**
     * Last proximity classification; only a change of this value starts gravity sampling.
     */
    private var proximityNear: Boolean = false

    /**
     * Only the most recent delayed attempt is kept here, so cancelPendingBlackScreen can remove it
     * from the handler.
     */
    private var pendingBlackScreenTask: Runnable? = null

    /**
     * Reset to UNKNOWN on each near event so that a first gravity reading of any other orientation
     * counts as a change.
     */
    private var orientation: DeviceOrientation = DeviceOrientation.UNKNOWN

    /**
     * False from SCREEN_OFF until SCREEN_ON; while false, a ScreenOffEvent does not report
     * analytics.
     */
    private var gestureEnabled: Boolean = true

    /**
     * The worker running StatusBarCheck; while it is alive, further attempts are dropped.
     */
    private var blackScreenThread: Thread? = null

    /**
     * Set when a black screen is shown; cleared and reported exactly once when the screen next
     * turns off or on.
     */
    private var touchDetected = false

    /**
     * lastX, lastY and lastZ all 0 mean there is no previous reading yet; computeStillPeriod
     * treats that as a fresh start.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var lastZ: Float = 0f
    private var stillSinceMillis: Long = 0
    /**
     * Milliseconds the device must stay still before stillListener launches the activity; set to
     * 1500 on each near event.
     */
    private var stillPeriodThreshold: Long = 0

    /**
     * Extra condition stillListener checks before launching; set on the same near event that
     * registers that listener.
     */
    private var proximityCheck: (() -> Boolean)? = null

    /**
     * Wall-clock time of the last BlackScreenShownEvent, the start point of the reported
     * screen-off period.
     */
    private var lastEventTime: Long = 0
    /**
     * Keyguard state captured when the activity is launched and reported later in analytics.
     */
    private var phoneLockedBeforeScreenOff = false

    /**
     * SCREEN_OFF stops detection but keeps this receiver registered so SCREEN_ON can restart it.
     */
    private inner class ScreenReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.v(TAG, "ScreenReceiver onReceive ${intent.action}")

            val action = intent.action ?: return

            when (action) {
                Intent.ACTION_SCREEN_OFF -> {
                    // Cleared before ScreenOffEvent is posted, so the event's handler skips
                    // reporting and leaves touchDetected set for the SCREEN_ON branch.
                    gestureEnabled = false
                    if (!pocketDetection.isPocketDetectionEnabled) {
                        return
                    }
                    // False keeps screenReceiver registered; the sensors and overlays are
                    // released.
                    stopDetection(false)
                    eventBus.post(ScreenOffEvent())
                }
                Intent.ACTION_SCREEN_ON -> {
                    gestureEnabled = true
                    if (pocketDetection.isPocketDetectionEnabled) {
                        startDetection()
                        // A black screen shown before the screen went off is reported here, so the
                        // period runs from that event to screen-on.
                        if (touchDetected) {
                            touchDetected = false
                            trackScreenOffCausedByPocket()
                        }
                    }
                }
            }
        }
    }

    /**
     * One instance is reused so that unregistering always matches the registration.
     */
    private val screenReceiver = ScreenReceiver()

    /**
     * Guards the touch overlay so addView and removeView are each called once per start/stop
     * cycle.
     */
    private var touchOverlayAdded: Boolean = false
    private val eventBus: EventBus = EventBus.getDefault()

    public override fun onCreate() {
        super.onCreate()
        // Registered first so the onEvent methods receive events; onDestroy unregisters.
        eventBus.register(this)
        pocketDetection = PocketDetection(this)
        notificationHelper = AutoOptimizer(this)
        screenFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)

        blackScreenView = View(this)
        // Zero-sized overlay; unlike the touch overlay it is not marked FLAG_NOT_FOCUSABLE, so it
        // can take window focus, which waitForWindowFocus relies on.
        blackScreenParams = WindowManager.LayoutParams(
                0,
                0,
                0,
                0,
                if (AndroidVersion.isAfterNougatMr1()) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        )

        // Every lateinit field is already set here, so the onDestroy that follows stopSelf can
        // still run stopDetection.
        if (proximitySensor == null || gravitySensor == null) {
            stopSelf()
        } else {
            startForegroundNotification()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Detection is started on every start command; missing permissions drop the foreground state
     * and stop the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val success = startDetection()
        if (success) {
            startForegroundNotification()
        } else {
            stopForeground(true)
            stopSelf()
        }

        sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read, so a null intent works.
        return Service.START_STICKY
    }

    public override fun onDestroy() {
        super.onDestroy()
        // true also unregisters screenReceiver, which screen-off handling leaves registered.
        stopDetection(true)
        cancelPendingBlackScreen()
        eventBus.unregister(this)
    }

    private fun startForegroundNotification() {
        startForeground(AutoOptimizer.NOTIFICATION_ID, notificationHelper.buildNotification())
    }

    /**
     * touchDetected and lastEventTime are set together, so any later report measures from a real
     * event time.
     */
    fun onEvent(event: BlackScreenShownEvent) {
        touchDetected = true
        lastEventTime = System.currentTimeMillis()
    }

    /**
     * Posted both on SCREEN_OFF and when a landscape orientation is detected; clearing
     * triggerActivityShowing allows the next launch.
     */
    fun onEvent(event: ScreenOffEvent) {
        triggerActivityShowing = false
        if (gestureEnabled && touchDetected) {
            touchDetected = false
            trackScreenOffCausedByPocket()
        }
    }

    /**
     * Returns false without registering anything when permissions are missing; onStartCommand then
     * stops the service.
     */
    fun startDetection(): Boolean {
        if (!pocketDetection.hasRequiredPermissions()) {
            return false
        }

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        // SCREEN_OFF keeps screenReceiver registered; dropping it first keeps a single registration.
        UserStateStore.unregisterReceiverSafely(this, screenReceiver)
        registerReceiver(screenReceiver, screenFilter)
        // The touch overlay is added once and stays until stopDetection removes it.
        if (!touchOverlayAdded) {
            touchOverlayAdded = true
            // FLAG_WATCH_OUTSIDE_TOUCH makes touches elsewhere on screen reach onTouch as outside
            // events, and FLAG_NOT_FOCUSABLE keeps the overlay from taking input focus.
            val touchOverlayParams = WindowManager.LayoutParams(
                    0,
                    0,
                    0,
                    0,
                    if (AndroidVersion.isAfterNougatMr1()) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES,
                    PixelFormat.TRANSLUCENT
            )
            // The view is created on first use and reused across later start/stop cycles.
            val touchOverlay = touchOverlay ?: View(this).also { touchOverlay = it }
            touchOverlay.setOnTouchListener(this)
            windowManager.addView(touchOverlay, touchOverlayParams)
        }

        return true
    }

    private var touchOverlay: View? = null

    /**
     * Removes the touch overlay and black screen and unregisters every sensor registration of this
     * listener and stillListener; the handler tasks already posted still run.
     */
    fun stopDetection(removeUserStateListeners: Boolean) {
        if (touchOverlayAdded) {
            touchOverlayAdded = false
            touchOverlay!!.setOnTouchListener(null)
            windowManager.removeView(touchOverlay)
        }
        hideBlackScreen()
        unregisterStillListener()
        sensorManager.unregisterListener(this)
        if (removeUserStateListeners) {
            UserStateStore.unregisterReceiverSafely(this, screenReceiver)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_PROXIMITY -> {
                val distanceEventValue = event.values[0]
                val maxDistanceSensorValue = proximitySensor!!.maximumRange
                // Near means below the smaller of maximumRange and 5. Example: maximumRange 8,
                // reading 3 is near and 5 is far; maximumRange 1, reading 0 is near and 1 is far.
                val isNear = if (maxDistanceSensorValue < 5f) distanceEventValue < maxDistanceSensorValue else distanceEventValue < 5f
                Log.v(TAG, "isProximityNear distance: $distanceEventValue? $isNear")

                // A near-to-far change only updates proximityNear, which the delayed conditions
                // read when they fire.
                if (isNear != proximityNear) {
                    proximityNear = isNear
                    if (proximityNear) {
                        orientation = DeviceOrientation.UNKNOWN
                        // Gravity sampling for orientation lasts one second after the near event,
                        // ended by UnregisterGravityTask.
                        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST)
                        handler.postDelayed(UnregisterGravityTask(), 1000L)
                        proximityCheck = { proximityNear }
                        lastX = 0f
                        lastY = 0f
                        lastZ = 0f
                        stillSinceMillis = 0
                        stillPeriodThreshold = 1500L
                        // stillListener runs for four seconds, so the device must stay still for
                        // 1500 ms inside that window to trigger a launch.
                        sensorManager.registerListener(stillListener, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST)
                        handler.postDelayed(StopStillTask(), 4000L)
                        return
                    }
                }
            }
            // Each new orientation replaces any pending attempt, since
            // tryToShowBlackScreenAfterDelay cancels the previous one first.
            Sensor.TYPE_GRAVITY -> {
                val newOrientation = getOrientation(event)
                if (newOrientation != orientation) {
                    orientation = newOrientation
                    Log.v(TAG, "onNearProximity orientation: $newOrientation")
                    when (newOrientation) {
                        DeviceOrientation.FLAT_SCREEN_DOWN -> {
                            // Face down: after 300 ms, if still near, tries with a 700 ms dim
                            // period.
                            tryToShowBlackScreenAfterDelay(300L, ProximityNearCondition(), 700L)
                        }
                        DeviceOrientation.FLAT_SCREEN_UP -> {
                            // Face up while the configuration is landscape returns without
                            // scheduling, leaving any earlier pending attempt in place.
                            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                return
                            }

                            tryToShowBlackScreenAfterDelay(500L, AlwaysTrue(), 2000L)
                        }
                        DeviceOrientation.LANDSCAPE_TILT_SCREEN_DOWN, DeviceOrientation.PORTRAIT_TILT_SCREEN_DOWN -> tryToShowBlackScreenAfterDelay(500L, ScreenDownTrue(), 2000L)
                        // Landscape cancels the pending attempt and posts ScreenOffEvent, which
                        // resets triggerActivityShowing; with music playing nothing is scheduled,
                        // otherwise it waits 10 s and needs near proximity with no music.
                        DeviceOrientation.LANDSCAPE_TILT_RIGHT, DeviceOrientation.LANDSCAPE_NO_TILT, DeviceOrientation.LANDSCAPE_TILT_LEFT, DeviceOrientation.LANDSCAPE_TILT_SCREEN_UP -> {
                            cancelPendingBlackScreen()
                            eventBus.post(ScreenOffEvent())
                            if (isMusicPlaying()) {
                                return
                            }
                            tryToShowBlackScreenAfterDelay(10000L, NearWithoutMusic(), 2000L)
                        }
                        DeviceOrientation.PORTRAIT_TILT_LEFT, DeviceOrientation.PORTRAIT_TILT_RIGHT, DeviceOrientation.PORTRAIT_NO_TILT, DeviceOrientation.PORTRAIT_TILT_SCREEN_UP -> tryToShowBlackScreenAfterDelay(500L, ProximityNearCondition(), 2000L)
                        // Overturned tries at once with a 1000 ms dim period and skips the
                        // recent-touch check.
                        DeviceOrientation.VERTICALLY_OVERTURNED -> tryToShowBlackScreen(1000L, false)
                        // An unclassified orientation waits 5 s and needs near proximity.
                        DeviceOrientation.UNKNOWN -> tryToShowBlackScreenAfterDelay(5000L, ProximityNearCheck(), 2000L)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * Separate listener object, so its gravity registration can be removed without touching the
     * orientation sampling of this service.
     */
    private val stillListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val orientation = getOrientation(event)
            val stillPeriod = computeStillPeriod(orientation)
            if (stillPeriod >= stillPeriodThreshold && proximityCheck!!.invoke()) {
                // Launches directly, bypassing the screen, call and touch gates of
                // tryToShowBlackScreen, then unregisters so it fires at most once per near event.
                startTriggerActivity(1000, false)
                unregisterStillListener()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * Each axis is passed through PocketDetection.roundToOneDecimal before comparing. Example:
     * (0.0, 9.8, 0.2) at t=1000 after the same reading returns 0 and stamps 1000; the same again
     * at t=2600 returns 1600; a change to (0.1, 9.8, 0.2) sums to 0.1 and resets.
     */
    private fun computeStillPeriod(orientation: DeviceOrientation): Long {
        val x = PocketDetection.roundToOneDecimal(orientation.x)
        val y = PocketDetection.roundToOneDecimal(orientation.y)
        val z = PocketDetection.roundToOneDecimal(orientation.z)
        var stillPeriod: Long = 0
        // A stored reading of exactly (0, 0, 0) is treated as no previous reading.
        if (lastX != 0f || lastY != 0f || lastZ != 0f) {
            val diff = abs(lastX - x) + abs(lastY - y) + abs(lastZ - z)
            if (diff >= 0.1f) {
                stillSinceMillis = 0
            } else {
                // stillSinceMillis 0 marks no still run in progress; the first still reading only
                // stamps the start time.
                if (stillSinceMillis == 0L) {
                    stillSinceMillis = SystemClock.elapsedRealtime()
                } else {
                    stillPeriod = SystemClock.elapsedRealtime() - stillSinceMillis
                }
            }
        }
        lastX = x
        lastY = y
        lastZ = z
        Log.v(TAG, "getDeviceStillPeriod: $stillPeriod ms")
        return stillPeriod
    }

    private fun unregisterStillListener() {
        sensorManager.unregisterListener(stillListener, gravitySensor)
    }

    /**
     * Ends still sampling four seconds after the near event.
     */
    private inner class StopStillTask : Runnable {
        override fun run() {
            unregisterStillListener()
        }
    }

    /**
     * Conditions are evaluated when the delayed task fires, not when it is scheduled; AlwaysTrue,
     * ScreenDownTrue and PortraitTrue all return true.
     */
    internal class AlwaysTrue : Function0<Boolean> {
        override fun invoke(): Boolean {
            return true
        }
    }

    internal class ScreenDownTrue : Function0<Boolean> {
        override fun invoke(): Boolean {
            return true
        }
    }

    internal class PortraitTrue : Function0<Boolean> {
        override fun invoke(): Boolean {
            return true
        }
    }

    /**
     * Reads the live flag, so a far reading during the delay stops the attempt.
     */
    private inner class ProximityNearCondition : Function0<Boolean> {
        override fun invoke(): Boolean {
            return proximityNear
        }
    }

    private inner class NearWithoutMusic : Function0<Boolean> {
        override fun invoke(): Boolean {
            return proximityNear && !isMusicPlaying()
        }
    }

    private inner class ProximityNearCheck : Function0<Boolean> {
        override fun invoke(): Boolean {
            return proximityNear
        }
    }

    /**
     * Ends orientation sampling one second after the near event; proximity registration stays.
     */
    private inner class UnregisterGravityTask : Runnable {

        override fun run() {
            unregisterGravityListener()
        }
    }

    /**
     * At most one attempt is pending. Example: face down at t=0 schedules t=300; portrait at t=100
     * cancels it and schedules t=600.
     */
    private fun tryToShowBlackScreenAfterDelay(delayMillis: Long, condition: () -> Boolean, blackDelayMillis: Long) {
        Log.v(TAG, "tryToShowBlackScreenAfterDelay $delayMillis ms, blackScreenDimMillis: $blackDelayMillis ms ")
        cancelPendingBlackScreen()

        pendingBlackScreenTask = Runnable {
            if (condition.invoke()) {
                tryToShowBlackScreen(blackDelayMillis, true)
            }
        }
        handler.postDelayed(pendingBlackScreenTask, delayMillis)
    }

    private fun cancelPendingBlackScreen() {
        if (pendingBlackScreenTask != null) {
            handler.removeCallbacks(pendingBlackScreenTask)
        }
    }

    /**
     * The gates run in order and any failure returns without showing anything; dimPeriodMillis and
     * checkTouch pass through to the activity.
     */
    private fun tryToShowBlackScreen(dimPeriodMillis: Long, checkTouch: Boolean) {
        Log.v(TAG, "tryToShowBlackScreen. mActivityToTriggerScreenOffShowing? $triggerActivityShowing")
        if (triggerActivityShowing) {
            return
        }

        if (!pocketDetection.hasRequiredPermissions()) {
            // Losing permissions stops the service through the companion with a null section,
            // which clears the enabled flag and skips analytics.
            stop(this, null)
            return
        }

        if (checkTouch) {
            // Touch times come from onTouch as elapsedRealtime, so this skips attempts right after
            // the user touched the screen.
            if (PocketDetection.wasScreenTouchedWithin(1300)) {
                return
            }
        }

        // isScreenOn is used below KITKAT_WATCH, isInteractive from then on.
        val screenOn = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            powerManager.isScreenOn
        else
            powerManager.isInteractive

        if (!screenOn) {
            return
        }

        val audioMode = audioManager.mode
        // Ringing, VoIP and phone-call audio modes all count as an active call and block the
        // attempt.
        val isCallActive = audioMode == AudioManager.MODE_RINGTONE || audioMode == AudioManager.MODE_IN_COMMUNICATION || audioMode == AudioManager.MODE_IN_CALL
        Log.v(TAG, "isCallActive? $isCallActive (mode: $audioMode)")
        if (isCallActive) {
            return
        }

        // On a restricted keyguard the activity starts directly without the overlay and status-bar
        // check.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            startTriggerActivity(dimPeriodMillis, checkTouch)
        } else {
            // A status-bar check still running makes later attempts return here.
            if (blackScreenThread != null && blackScreenThread!!.isAlive) {
                return
            }
            if (!blackScreenShown) {
                blackScreenShown = true
                windowManager.addView(blackScreenView, blackScreenParams)
            }

            // The callback runs on the handler thread after the check and launches only when the
            // status bar is not open.
            val statusBarCheck = StatusBarCheck { statusBarOpen ->
                if (!statusBarOpen) {
                    startTriggerActivity(dimPeriodMillis, checkTouch)
                }
            }
            // The check runs on its own thread so the main thread is not blocked by the busy-wait
            // of up to 350 ms.
            this.blackScreenThread = Thread(statusBarCheck)
            this.blackScreenThread!!.start()
        }
    }

    private inner class StatusBarCheck(private val callback: (Boolean) -> Unit) : Runnable {

        // The overlay cannot gain window focus while the status bar is pulled down.
        override fun run() {
            // No focus within the timeout is read as the status bar being open.
            val statusBarOpen = !waitForWindowFocus()

            // Posts back to the handler so overlay removal and the activity launch happen on the
            // handler thread.
            handler.post(StatusBarCheckCallback(statusBarOpen))
        }

        private inner class StatusBarCheckCallback(private val statusBarOpen: Boolean) : Runnable {

            override fun run() {
                // The overlay is removed in both outcomes, so it only exists for the duration of
                // the check.
                hideBlackScreen()

                Log.v(TAG, "runAfterCheckingStatusBarState statusBarOpen?: $statusBarOpen")
                callback(statusBarOpen)
            }
        }
    }

    private fun hideBlackScreen() {
        if (blackScreenShown) {
            blackScreenShown = false
            windowManager.removeView(blackScreenView)
        }
    }

    private fun startTriggerActivity(dimPeriodMillis: Long, checkTouch: Boolean) {
        // Recorded for trackScreenOffCausedByPocket.
        phoneLockedBeforeScreenOff = pocketDetection.isKeyguardRestricted
        triggerActivityShowing = true
        val screenOffIntent = Intent(this, TriggerScreenOffActivity::class.java)
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK clears any
        // existing task of that activity first.
        screenOffIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        screenOffIntent.putExtra("extra_dim_period_millis", dimPeriodMillis)
        screenOffIntent.putExtra("extra_check_touch_before_screen_dimmed", checkTouch)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each launch.
        val pendingIntent = PendingIntent.getActivity(this, 0, screenOffIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            pendingIntent.send()
        } catch (ignored: PendingIntent.CanceledException) {
            // A canceled PendingIntent falls back to a direct startActivity with the same intent.
            startActivity(screenOffIntent)
        }
    }

    /**
     * Any event but ACTION_CANCEL, including outside touches, posts TouchEvent, records the touch
     * time and cancels the pending attempt; returning false leaves the event unconsumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_CANCEL) {
            Log.v(TAG, "onTouch $event" + ".action")
            eventBus.post(TouchEvent())
            PocketDetection.saveLatestTouchTime(SystemClock.elapsedRealtime())
            cancelPendingBlackScreen()
        }
        return false
    }

    companion object ServiceController {
        private val TAG = PocketDetectionService::class.java.simpleName
        private val SECTION_NAME = "Gesture Screen Off"

        /**
         * values 0 to 2 are the x, y and z gravity components.
         */
        private fun getOrientation(event: SensorEvent): DeviceOrientation {
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            return PocketDetection.getDeviceOrientation(x, y, z)
        }

        /**
         * Starts the service, as a foreground service when isAfterNougatMr1 is true, then stores
         * the enabled flag; analytics and AutoOptimizer.onFeatureEnabled run only when a section
         * is given.
         */
        fun start(context: Context, originatingSection: String?) {
            Log.v(TAG, "start")

            val startService = Intent(context, PocketDetectionService::class.java)
            if (AndroidVersion.isAfterNougatMr1()) {
                context.startForegroundService(startService)
            } else {
                context.startService(startService)
            }

            PocketDetection(context).isPocketDetectionEnabled = true
            if (originatingSection != null) {
                PocketDetection.trackPocketEnabled(true, originatingSection)

                AutoOptimizer.onFeatureEnabled(AutoOptimizer(context), "Gesture $originatingSection")
            }
        }

        /**
         * Stops the service and clears the enabled flag; a null section skips tracking, as when
         * permissions are lost.
         */
        fun stop(context: Context, originatingSection: String?) {
            Log.v(TAG, "stop")

            context.stopService(Intent(context, PocketDetectionService::class.java))

            PocketDetection(context).isPocketDetectionEnabled = false
            if (originatingSection != null) {
                PocketDetection.trackPocketEnabled(false, originatingSection)
            }
        }
    }

    private fun isMusicPlaying(): Boolean {
        return audioManager.isMusicActive
    }

    /**
     * Removes only this listener's gravity registration; proximity stays registered.
     */
    private fun unregisterGravityListener() {
        sensorManager.unregisterListener(this, gravitySensor)
    }

    // Busy-waits until the overlay view gets window focus or the timeout elapses.
    private fun waitForWindowFocus(): Boolean {
        val startTime = System.currentTimeMillis()
        // The loop body is empty; the condition alone polls focus against the wall clock.
        while (!blackScreenView.hasWindowFocus() && System.currentTimeMillis() - startTime < focusTimeoutMillis) {
        }
        // Focus is read again after the loop, so focus that arrives right at the timeout still
        // counts.
        return blackScreenView.hasWindowFocus()
    }

    private fun trackScreenOffCausedByPocket() {
        // Both callers check touchDetected first, and that flag is set with lastEventTime, so this
        // start point comes from a real BlackScreenShownEvent.
        val screenOffPeriod = System.currentTimeMillis() - lastEventTime
        // toSeconds truncates; for example, 95,400 ms since the last BlackScreenShownEvent is
        // reported as 95.
        val screenOffPeriodSeconds = TimeUnit.MILLISECONDS.toSeconds(screenOffPeriod)
        Log.v(TAG, "trackScreenOffCausedByPocketFeature screenOffPeriodSeconds: $screenOffPeriodSeconds, mPhoneLockedBeforeScreenOff: $phoneLockedBeforeScreenOff")

        // One feature event carries the section, the whole seconds and the keyguard state captured
        // at launch.
        val properties = EventProperties()
        properties.add("Section", SECTION_NAME)
        properties.add("Screen Off Period Seconds", screenOffPeriodSeconds)
        properties.add("Phone Locked Before Screen Off", phoneLockedBeforeScreenOff)
        Analytics.trackEventWithParams(AnalyticsEvents.featureEvent, properties)
    }

}
