/*
 * Reacts to accessibility events by clicking nodes in the active window while SettingsHelper's
 * force-close flag is set. It first tries the view with id android:id/button1; when none of those
 * can be clicked, it tries the nodes whose text matches getForceStopPackageName.
 */
package com.brarilia.optimizer.batterydoctor.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

import unnamed.SettingsHelper;

/**
 * While a force close is asked for (SettingsHelper.getForceCloseEnabled), presses the Settings app's "Force stop"
 * button on the app-info screen and then the dialog's confirm button.
 */
public class ForceCloseAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (!SettingsHelper.getForceCloseEnabled() || root == null || !SettingsHelper.isPackageRelevant(event.getPackageName())) {
            return;
        }
        // A successful button1 click ends the sequence. The flag is cleared, so later events do
        // nothing until StoppableAppsActivity sets it again, and BACK leaves the screen.
        if (click(root.findAccessibilityNodeInfosByViewId("android:id/button1"))) {
            SettingsHelper.setForceCloseEnabled(false);
            performGlobalAction(GLOBAL_ACTION_BACK);
        } else if (SettingsHelper.getForceStopPackageName() != null) {
            click(root.findAccessibilityNodeInfosByText(SettingsHelper.getForceStopPackageName()));
        }
    }

    private static boolean click(List<AccessibilityNodeInfo> nodes) {
        for (AccessibilityNodeInfo node : nodes) {
            // Returns at the first node that is enabled and accepts the click. An empty list, or
            // one where every node is disabled, gives false.
            if (node.isEnabled() && node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
