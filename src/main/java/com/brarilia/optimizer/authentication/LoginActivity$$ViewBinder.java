package com.brarilia.optimizer.authentication;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brarilia.optimizer.R;

/**
 * Binds the four views and routes both clicks to onClick. findRequiredView throws if a view is
 * absent from the layout.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_email, "field 'mEtEmail'");
    target.mEtEmail = finder.castView(view, R.id.et_email, "field 'mEtEmail'");
    view = finder.findRequiredView(source, R.id.tv_email_desc, "field 'mTvEmailDesc'");
    target.mTvEmailDesc = finder.castView(view, R.id.tv_email_desc, "field 'mTvEmailDesc'");
    view = finder.findRequiredView(source, R.id.auth_password_desc_text, "field 'mPasswordDesc'");
    target.mPasswordDesc = finder.castView(view, R.id.auth_password_desc_text, "field 'mPasswordDesc'");
    view = finder.findRequiredView(source, R.id.auth_password_edittext, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.auth_password_edittext, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.auth_continue_button, "method 'onClick'");
    // Debouncing drops further clicks until the main thread re-enables them, so a quick double tap
    // sends one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.auth_forgot_password_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears only the view fields. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mEtEmail = null;
    target.mTvEmailDesc = null;
    target.mPasswordDesc = null;
    target.mPasswordEditText = null;
  }
}
