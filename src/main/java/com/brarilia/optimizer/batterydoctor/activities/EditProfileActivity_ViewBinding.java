/*
 * Binds an EditProfileActivity to the views under a source view and forwards their events to it,
 * through Butter Knife's Unbinder contract. The constructor looks up each view by id, casts it to
 * the type of the matching activity field and assigns it. It gives clickable views a listener that
 * calls the activity's butterKnifeOnClick, and gives the three switches one that calls its
 * onCheckedChanged. Every view that gets a listener is also kept in a private field here, so that
 * unbind can later detach the listener. The order is fixed: construct once, then call unbind once,
 * because a second unbind throws.
 */
package com.brarilia.optimizer.batterydoctor.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilia.optimizer.base.customui.CustomEditText;
import com.brarilia.optimizer.R;

/**
 * Holds the target plus one View per listener-bearing view; unbind is the only way these
 * references are released.
 */
public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind; a null value is how a repeated
   * unbind is detected.
   */
  private EditProfileActivity target;

  /**
   * Kept only to remove the listener in unbind. The views bound without a listener, such as
   * profile_name_text, get no field here.
   */
  private View editNameIconView;
  private View wifiActivationOnView;
  private View wifiActivationOffView;
  private View wifiToggleView;
  private View dataToggleView;
  private View bluetoothToggleView;
  private View brightnessSwitchView;
  private View ringerVibrationSwitchView;
  private View activateViaBatteryPercentSwitchView;
  private View resetDefaultView;
  private View deleteProfileView;
  /**
   * From here down, the views get a click listener but no field on the activity, so these private
   * fields are the only references to them that this binding keeps.
   */
  private View screenPocketView;
  private View boostButtonView;
  private View boostToggleButtonView;
  private View rotateToggleView;
  private View wifiToggleLayoutView;

  /**
   * Every lookup here is a required one. If an id is missing from source, or its view is not of
   * the expected type, the Butter Knife Utils call fails and the description string names the
   * field or method involved. Construction therefore needs the full layout already inflated in
   * source.
   */
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType does the lookup and the cast in one step; it is used where no
    // listener is needed, so the untyped View is not kept.
    target.mProfileNameText = Utils.findRequiredViewAsType(source, R.id.profile_name_text, "field 'mProfileNameText'", TextView.class);
    target.mProfileNameEditText = Utils.findRequiredViewAsType(source, R.id.profile_name_edittext, "field 'mProfileNameEditText'", CustomEditText.class);
    // When a view has both a field and a listener, the lookup and the cast are split. The untyped
    // View can then be stored in editNameIconView for unbind, and the listener can be set on it.
    view = Utils.findRequiredView(source, R.id.editname_icon, "field 'mEditNameIcon' and method 'butterKnifeOnClick'");
    target.mEditNameIcon = Utils.castView(view, R.id.editname_icon, "field 'mEditNameIcon'", ImageView.class);
    editNameIconView = view;
    // Butter Knife's DebouncingOnClickListener calls doClick only for a click that is not a rapid
    // repeat, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every click listener in this binding calls the same activity method, so
        // butterKnifeOnClick has to tell the views apart by clickedView, most likely by its id.
        target.butterKnifeOnClick(clickedView);
      }
    });
    target.mWifiSsidNameText = Utils.findRequiredViewAsType(source, R.id.wifi_activation_ssid_name, "field 'mWifiSsidNameText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wifi_activation_on, "field 'mWifiActivationOnText' and method 'butterKnifeOnClick'");
    target.mWifiActivationOnText = Utils.castView(view, R.id.wifi_activation_on, "field 'mWifiActivationOnText'", TextView.class);
    wifiActivationOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_activation_off, "field 'mWifiActivationOffText' and method 'butterKnifeOnClick'");
    target.mWifiActivationOffText = Utils.castView(view, R.id.wifi_activation_off, "field 'mWifiActivationOffText'", TextView.class);
    wifiActivationOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    // These four views are only assigned; with no listener, unbind just nulls the activity fields.
    target.mPocketToggleView = Utils.findRequiredViewAsType(source, R.id.pocket_toggle, "field 'mPocketToggleView'", ViewGroup.class);
    target.mBoostToggleView = Utils.findRequiredViewAsType(source, R.id.boost_toggle, "field 'mBoostToggleView'", ViewGroup.class);
    target.mBoostToggleText = Utils.findRequiredViewAsType(source, R.id.boost_toggle_text, "field 'mBoostToggleText'", TextView.class);
    target.mRotateToggleText = Utils.findRequiredViewAsType(source, R.id.rotate_toggle_text, "field 'mRotateToggleText'", TextView.class);
    // The text view wifi_toggle_text and the view wifi_toggle further down are separate views, and
    // each gets its own click listener.
    view = Utils.findRequiredView(source, R.id.wifi_toggle_text, "field 'mWifiToggleText' and method 'butterKnifeOnClick'");
    target.mWifiToggleText = Utils.castView(view, R.id.wifi_toggle_text, "field 'mWifiToggleText'", TextView.class);
    wifiToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_toggle_text, "field 'mDataToggleText' and method 'butterKnifeOnClick'");
    target.mDataToggleText = Utils.castView(view, R.id.data_toggle_text, "field 'mDataToggleText'", TextView.class);
    dataToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetooth_toggle_text, "field 'mBluetoothToggleText' and method 'butterKnifeOnClick'");
    target.mBluetoothToggleText = Utils.castView(view, R.id.bluetooth_toggle_text, "field 'mBluetoothToggleText'", TextView.class);
    bluetoothToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    target.mBrightnessLayout = Utils.findRequiredViewAsType(source, R.id.brightness_layout, "field 'mBrightnessLayout'", LinearLayout.class);
    target.mBrightnessText = Utils.findRequiredViewAsType(source, R.id.brightness_text, "field 'mBrightnessText'", TextView.class);
    // The cast to CompoundButton follows, because View has no setOnCheckedChangeListener. A
    // SwitchCompat is a CompoundButton, so the cast holds once castView has succeeded.
    view = Utils.findRequiredView(source, R.id.brightness_switch, "field 'mBrightnessSwitch' and method 'onCheckedChanged'");
    target.mBrightnessSwitch = Utils.castView(view, R.id.brightness_switch, "field 'mBrightnessSwitch'", SwitchCompat.class);
    brightnessSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // All three switches call this one method, so the activity must tell them apart by the
        // button argument.
        target.onCheckedChanged(button, isChecked);
      }
    });
    target.mBrightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSeekbar'", SeekBar.class);
    target.mScreenSleepLayout = Utils.findRequiredViewAsType(source, R.id.screen_sleep_layout, "field 'mScreenSleepLayout'", LinearLayout.class);
    target.mScreenSleepValueText = Utils.findRequiredViewAsType(source, R.id.screen_sleep_value_text, "field 'mScreenSleepValueText'", TextView.class);
    target.mRingerVibrationLayout = Utils.findRequiredViewAsType(source, R.id.ringer_vibration_layout, "field 'mRingerVibrationLayout'", LinearLayout.class);
    target.mRingerVibrationText = Utils.findRequiredViewAsType(source, R.id.ringer_vibration_text, "field 'mRingerVibrationText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ringervibration_switch, "field 'mRingerVibrationSwitch' and method 'onCheckedChanged'");
    target.mRingerVibrationSwitch = Utils.castView(view, R.id.ringervibration_switch, "field 'mRingerVibrationSwitch'", SwitchCompat.class);
    ringerVibrationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(button, isChecked);
      }
    });
    // The activate-via-battery-percent text is bound as a plain field, while its switch below also
    // gets the shared checked-change listener.
    target.mActivateViaBatteryPercentText = Utils.findRequiredViewAsType(source, R.id.activate_via_battery_percent_text, "field 'mActivateViaBatteryPercentText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activate_via_battery_percent_switch, "field 'mActivateViaBatteryPercentSwitch' and method 'onCheckedChanged'");
    target.mActivateViaBatteryPercentSwitch = Utils.castView(view, R.id.activate_via_battery_percent_switch, "field 'mActivateViaBatteryPercentSwitch'", SwitchCompat.class);
    activateViaBatteryPercentSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_default, "field 'mResetDefault' and method 'butterKnifeOnClick'");
    target.mResetDefault = Utils.castView(view, R.id.reset_default, "field 'mResetDefault'", TextView.class);
    resetDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_profile, "field 'mDeleteProfile' and method 'butterKnifeOnClick'");
    target.mDeleteProfile = Utils.castView(view, R.id.delete_profile, "field 'mDeleteProfile'", TextView.class);
    deleteProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    // No activity field exists for profile_screen_pocket; the view is needed only to route its
    // clicks.
    view = Utils.findRequiredView(source, R.id.profile_screen_pocket, "method 'butterKnifeOnClick'");
    screenPocketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.boost_button, "method 'butterKnifeOnClick'");
    boostButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.boost_toggle_button, "method 'butterKnifeOnClick'");
    boostToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_toggle, "method 'butterKnifeOnClick'");
    rotateToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_toggle, "method 'butterKnifeOnClick'");
    wifiToggleLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.butterKnifeOnClick(clickedView);
      }
    });
  }

  /**
   * Clears the bindings so that the views and their listeners no longer hold on to the activity.
   */
  @Override
  public void unbind() {
    // The target is copied into a local and the field is nulled before any other work, so a second
    // call hits the IllegalStateException instead of clearing things twice.
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field the constructor set on the activity. Any access to these fields after
    // unbind then finds null.
    target.mProfileNameText = null;
    target.mProfileNameEditText = null;
    target.mEditNameIcon = null;
    target.mWifiSsidNameText = null;
    target.mWifiActivationOnText = null;
    target.mWifiActivationOffText = null;
    target.mPocketToggleView = null;
    target.mBoostToggleView = null;
    target.mBoostToggleText = null;
    target.mRotateToggleText = null;
    target.mWifiToggleText = null;
    target.mDataToggleText = null;
    target.mBluetoothToggleText = null;
    target.mBrightnessLayout = null;
    target.mBrightnessText = null;
    target.mBrightnessSwitch = null;
    target.mBrightnessSeekbar = null;
    target.mScreenSleepLayout = null;
    target.mScreenSleepValueText = null;
    target.mRingerVibrationLayout = null;
    target.mRingerVibrationText = null;
    target.mRingerVibrationSwitch = null;
    target.mActivateViaBatteryPercentText = null;
    target.mActivateViaBatteryPercentSwitch = null;
    target.mResetDefault = null;
    target.mDeleteProfile = null;

    // Each anonymous listener captured target from the constructor, so while a view holds its
    // listener, that view keeps the activity reachable. Detaching the listener and then dropping
    // the view reference releases both links.
    editNameIconView.setOnClickListener(null);
    editNameIconView = null;
    wifiActivationOnView.setOnClickListener(null);
    wifiActivationOnView = null;
    wifiActivationOffView.setOnClickListener(null);
    wifiActivationOffView = null;
    wifiToggleView.setOnClickListener(null);
    wifiToggleView = null;
    dataToggleView.setOnClickListener(null);
    dataToggleView = null;
    bluetoothToggleView.setOnClickListener(null);
    bluetoothToggleView = null;
    ((CompoundButton) brightnessSwitchView).setOnCheckedChangeListener(null);
    brightnessSwitchView = null;
    ((CompoundButton) ringerVibrationSwitchView).setOnCheckedChangeListener(null);
    ringerVibrationSwitchView = null;
    ((CompoundButton) activateViaBatteryPercentSwitchView).setOnCheckedChangeListener(null);
    activateViaBatteryPercentSwitchView = null;
    // The click listeners are removed in the same order they were set in the constructor, and each
    // view field is nulled right after.
    resetDefaultView.setOnClickListener(null);
    resetDefaultView = null;
    deleteProfileView.setOnClickListener(null);
    deleteProfileView = null;
    screenPocketView.setOnClickListener(null);
    screenPocketView = null;
    boostButtonView.setOnClickListener(null);
    boostButtonView = null;
    boostToggleButtonView.setOnClickListener(null);
    boostToggleButtonView = null;
    rotateToggleView.setOnClickListener(null);
    rotateToggleView = null;
    wifiToggleLayoutView.setOnClickListener(null);
    wifiToggleLayoutView = null;
  }
}
