/*
 * Wires a RunningAppsAdapter.ViewHolderChild to the five views of one app row and later clears
 * them. The constructor looks up each view by id in the given row and stores it on the holder.
 * unbind drops those references and detaches this binding from the holder.
 */
package com.brarilia.optimizer.batterydoctor.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilia.optimizer.R;

public class RunningAppsAdapter$ViewHolderChild_ViewBinding implements Unbinder {
  private RunningAppsAdapter.ViewHolderChild target;

  public RunningAppsAdapter$ViewHolderChild_ViewBinding(RunningAppsAdapter.ViewHolderChild target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the row or the view has
    // another type, so the row layout must contain all five ids.
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.cls_icon, "field 'appIcon'", ImageView.class);
    target.appNameText = Utils.findRequiredViewAsType(source, R.id.cls_app_name, "field 'appNameText'", TextView.class);
    target.appStoppedText = Utils.findRequiredViewAsType(source, R.id.cls_stopped, "field 'appStoppedText'", TextView.class);
    target.appCheckbox = Utils.findRequiredViewAsType(source, R.id.cls_checkbox, "field 'appCheckbox'", CheckBox.class);
    target.appCloseButton = Utils.findRequiredViewAsType(source, R.id.cls_close, "field 'appCloseButton'", Button.class);
  }

  @Override
  public void unbind() {
    RunningAppsAdapter.ViewHolderChild target = this.target;
    // A second unbind call lands here and throws, because the first call already set the target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appNameText = null;
    target.appStoppedText = null;
    target.appCheckbox = null;
    target.appCloseButton = null;
  }
}
