/*
 * Dims its own window for a given period (2000 ms by default), then clears the dim and adds a
 * full-screen overlay window at zero brightness. When it can write system settings, it also saves
 * the system screen timeout and applies another one. If the screen was touched in the last 500 ms,
 * it skips all of this. Every dismissal goes through a DismissBlackScreenEvent on the default
 * EventBus: a touch, lost window focus, fingerprint authentication or an early recent touch. That
 * event's handler restores the timeout, removes the overlay and finishes; onDestroy unregisters
 * and runs the same restore again.
 */
package com.brarilia.optimizer.pocketdetection.activities

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import unnamed.AndroidVersion
import unnamed.BlackScreenShownEvent
import unnamed.DismissBlackScreenEvent
import de.greenrobot.event.EventBus
import unnamed.FingerprintAuthenticator
import unnamed.FingerprintHelper
import unnamed.PermissionUtils
import unnamed.PocketDetection
import unnamed.TouchEvent
import unnamed.R
import unnamed.SystemSettings

/**
 This activity takes care of dimming the display for mDimPeriod milliseconds, then shows a black
 screen overlay and dismisses when a DismissBlackScreenEvent is posted.
 */
class TriggerScreenOffActivity : Activity() {
    private val className = TriggerScreenOffActivity::class.java.name
    /**
     * EventBus delivers events to this activity's onEventMainThread methods on the main thread
     * while it is registered.
     */
    private var eventBus = EventBus.getDefault()
    private var overlayView: View? = null
    private var dimPeriodMillis: Long = 0
    private var windowManager: WindowManager? = null
    /**
     * A value of 0 means nothing was saved, and revertScreenTimeout then leaves the system setting
     * alone.
     */
    private var savedScreenTimeout: Int = 0
    private var screenDimmed = false
    private var screenOffTimeout: Int = 0
    /**
     * Built when the property is initialised, before onCreate runs, with this activity as the
     * argument.
     */
    private val pocketDetection = PocketDetection(this)

    /** If true, a touch also dismisses the black screen before the screen has been dimmed */
    private var checkTouchBeforeScreenDimmed = true

    companion object {
        const val EXTRA_DIM_PERIOD_MILLIS = "extra_dim_period_millis"
        const val EXTRA_CHECK_TOUCH_BEFORE_SCREEN_DIMMED = "extra_check_touch_before_screen_dimmed"
        private const val DEFAULT_DIM_PERIOD_MILLIS = 2000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //register for event bus
        eventBus.register(this)


        // Intent extras control the dim length and the early touch check; when an extra is absent,
        // 2000 ms and true are used.
        dimPeriodMillis = intent.getLongExtra(EXTRA_DIM_PERIOD_MILLIS,
                DEFAULT_DIM_PERIOD_MILLIS)
        checkTouchBeforeScreenDimmed = intent.getBooleanExtra(EXTRA_CHECK_TOUCH_BEFORE_SCREEN_DIMMED, true)


        "onCreate mDimPeriod: $dimPeriodMillis" + ", mCheckTouchBeforeScreenDimmed: " + checkTouchBeforeScreenDimmed

        if (checkTouchBeforeScreenDimmed) {
            // The activity is already registered, so this event reaches its own dismiss handler
            // and finishes it before the window manager or overlay is set up.
            if (PocketDetection.wasScreenTouchedWithin(500)) { // if screen was recently touched
                eventBus.post(DismissBlackScreenEvent())
                return
            }
        }

        requestedOrientation = resources.configuration.orientation

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Inflated without a parent; showBlackScreen attaches it to the window manager later.
        overlayView = layoutInflater.inflate(R.layout.as_overlay, null)

        dimDisplayThenShowBlackScreen(dimPeriodMillis)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus, for example to another window, ends the black screen.
        if (!hasFocus) {
            eventBus.post(DismissBlackScreenEvent())
        }
    }

    fun onEventMainThread(event: TouchEvent) {
        "TouchEvent mCheckTouchBeforeScreenDimmed: " + checkTouchBeforeScreenDimmed + ", mScreenDimmed: " + screenDimmed
        // screenDimmed is true only during the dim period, because clearDimState resets it just
        // before the overlay appears. Once the overlay is up, a touch dismisses it only when
        // checkTouchBeforeScreenDimmed is true.
        if (screenDimmed || checkTouchBeforeScreenDimmed) {
            eventBus.post(DismissBlackScreenEvent())
        }
    }

    fun onEventMainThread(event: DismissBlackScreenEvent) {
        // Restoring the timeout here and again in onDestroy does no harm: removeView errors are
        // caught and the timeout is just written again.
        revertScreenTimeout()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        //unregister event bus
        eventBus.unregister(this)
        revertScreenTimeout()
    }

    /**
     * Dims the display, then shows the black screen once the dim period is over
     *
     * @param dimPeriod defines for how long the display stays dimmed, in milliseconds
     */
    private fun dimDisplayThenShowBlackScreen(dimPeriod: Long) {
        "dimDisplayThenShowBlackScreen in $dimPeriod ms"
        setScreenDimmed(true)
        // The delayed task is never cancelled; showBlackScreen checks isFinishing, so no overlay
        // is added after a dismissal.
        Handler().postDelayed({
            clearDimState()
            showBlackScreen(screenOffTimeout)
        }, dimPeriod)
    }

    /**
     * Clear dimming mask and screen dim effect
     */
    private fun clearDimState() {
        setScreenDimmed(false)
    }

    /**  * Show black screen through overlay view and then make the screen off
     *
     * @param screenTimeout screen timeout applied while the black screen is shown*/
    private fun showBlackScreen(screenTimeout: Int) {
        "showBlackScreenAndTimeout. isFinishing? $isFinishing"

        if (!isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, a successful fingerprint read dismisses the black screen.
                FingerprintAuthenticator(this).authenticate(object : FingerprintHelper.Callback() {
                    override fun onAuthenticated() {
                        EventBus.getDefault().post(DismissBlackScreenEvent())
                    }
                })
            }

            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // FLAG_NOT_FOCUSABLE keeps the overlay from taking input focus, so adding it does not
            // trigger the focus-loss dismissal in onWindowFocusChanged.
            val layoutParams = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    if (AndroidVersion.isAfterNougatMr1()) WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
                    else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES or
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    PixelFormat.TRANSLUCENT)
            layoutParams.screenBrightness = 0.0f
            windowManager!!.addView(overlayView, layoutParams)
            // Above O means API 27 and up, where the Activity methods setShowWhenLocked and
            // setTurnScreenOn exist; older versions set the matching window flags instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            } else {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
            eventBus.post(BlackScreenShownEvent())

            // The old timeout is saved only when writing is allowed, so without permission
            // savedScreenTimeout stays 0 and nothing is restored.
            if (PermissionUtils.canWriteSystemSettings(this)) {
                //record screen screenTimeout
                savedScreenTimeout = SystemSettings.getScreenTimeout()
                //apply screenTimeout
                SystemSettings.applyScreenTimeout(screenTimeout, true)
            }
        }
    }

    /**
     * Sets screen for dim/undim state
     *
     * @param dimmed param specifies dim state
     */
    private fun setScreenDimmed(dimmed: Boolean) {
        this.screenDimmed = dimmed
        if (window != null) {
            //dims the system bars while dimmed
            window.decorView.systemUiVisibility = if (dimmed)
                View.SYSTEM_UI_FLAG_LOW_PROFILE else View.SYSTEM_UI_FLAG_VISIBLE
        }

        // A dim amount of 0.5 darkens what is behind the window while dimmed; 0 removes the dim.
        window!!.setDimAmount(if (dimmed) 0.5f else 0f)
        if (dimmed) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    /**
     * Revert the device screenTimeout state before dimming*/
    private fun revertScreenTimeout() {
        "revertScreenTimeout back to $savedScreenTimeout"
        if (PermissionUtils.canWriteSystemSettings(this) && savedScreenTimeout != 0) {
            SystemSettings.setScreenTimeout(savedScreenTimeout)
        }
        windowManager?.let {
            try {
                // The overlay may never have been added or may already be gone; removeView then
                // throws IllegalArgumentException, which is ignored.
                it.removeView(overlayView)
            } catch (e: IllegalArgumentException) {
                // tried removing an already removed view
            }
        }

    }
}
