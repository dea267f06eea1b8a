/*
 * The constructor assigns four view fields on the activity and keeps the two clickable views so
 * that unbind can detach their listeners. Both listeners pass the clicked view to the same
 * target.onClick, so only that view tells the two clicks apart. unbind reverses the constructor
 * and nulls the target first, so a second call throws.
 */
package com.brarilia.optimizer.authentication;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilia.optimizer.R;

/**
 * Binds the four views and routes both clicks to onClick. findRequiredView throws if a view is
 * absent from the layout.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, and that is the state the guard checks.
   */
  private LoginActivity target;

  private View continueButtonView;
  private View forgotPasswordView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The AsType variant also casts the view and throws if it is not an EditText.
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mTvEmailDesc = Utils.findRequiredViewAsType(source, R.id.tv_email_desc, "field 'mTvEmailDesc'", TextView.class);
    target.mPasswordDesc = Utils.findRequiredViewAsType(source, R.id.auth_password_desc_text, "field 'mPasswordDesc'", TextView.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.auth_password_edittext, "field 'mPasswordEditText'", EditText.class);
    // The description string goes into the exception message if the view is missing.
    view = Utils.findRequiredView(source, R.id.auth_continue_button, "method 'onClick'");
    continueButtonView = view;
    // Debouncing drops further clicks until the main thread re-enables them, so a quick double tap
    // sends one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // Calls through the constructor's target parameter, not the field, so nulling the field does
      // not stop it. Detaching the listener in unbind is what ends the calls.
      @Override public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_forgot_password_text, "method 'onClick'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears the view fields and detaches the click listeners.
   */
  @Override public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtEmail = null;
    target.mTvEmailDesc = null;
    target.mPasswordDesc = null;
    target.mPasswordEditText = null;

    // Removing the listeners means the views no longer reach the activity through the anonymous
    // classes.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
