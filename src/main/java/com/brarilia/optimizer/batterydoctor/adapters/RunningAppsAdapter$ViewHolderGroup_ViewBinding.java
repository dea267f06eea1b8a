/*
 * Wires a RunningAppsAdapter.ViewHolderGroup to the title, info icon and empty-section text of one
 * section header, and clears those references again in unbind, the same way the child-row binding
 * does.
 */
package com.brarilia.optimizer.batterydoctor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilia.optimizer.R;

public class RunningAppsAdapter$ViewHolderGroup_ViewBinding implements Unbinder {
  private RunningAppsAdapter.ViewHolderGroup target;

  public RunningAppsAdapter$ViewHolderGroup_ViewBinding(RunningAppsAdapter.ViewHolderGroup target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, naming the field it was
    // meant for.
    target.sectionName = Utils.findRequiredViewAsType(source, R.id.cls_section_name, "field 'sectionName'", TextView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.cls_info_section, "field 'infoIcon'", ImageView.class);
    target.emptySectionText = Utils.findRequiredViewAsType(source, R.id.cls_empty_section_text, "field 'emptySectionText'", TextView.class);
  }

  @Override
  public void unbind() {
    RunningAppsAdapter.ViewHolderGroup target = this.target;
    // Guards against unbinding twice, since the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionName = null;
    target.infoIcon = null;
    target.emptySectionText = null;
  }
}
