/*
 * Builds and shows a configurable alert dialog: the nested Builder writes fields on one
 * AlertDialogFragment, and onCreateView later reads them to fill dialog_layout with an icon, an
 * optional title, message and custom content, and up to three button views. Clicks on the button
 * containers come back to onClick, which runs the matching listener and then dismisses, except for
 * views whose ids are keys in checkBoxListeners. The instance is retained across recreation, so
 * onDestroyView detaches the kept views and the next onCreateView can attach them again. All
 * Builder calls must come before show, because onCreate and onCreateView read the fields.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A class to show an alert dialog with any combination of following elements: <br></br>
 * (1)Custom icon, (2)Action bar with at most 3 action options, <br></br>
 * (3)Any custom view, (4)Title text, (5)Description text. <br></br>
 * <br></br>When an expandable list view is present in dialog, onGroupExpand method collapses other
 * group.
 *
 * @see BaseActivity#getSupportFragmentManager
 * @see BaseActivity
 */
public class AlertDialogFragment extends DialogFragment
        implements View.OnClickListener, ExpandableListView.OnGroupExpandListener {

  private static final String TAG = "vz";
  /**
   * Fallback image used when no icon is set; it is static, so a change reaches every dialog whose
   * view is built later.
   */
  private static int defaultIcon = R.drawable.icon;
  private boolean dimBehind = true;
  private boolean cancelable = true;
  private boolean hidePositive = false;
  private boolean showDivider;
  CharSequence title;
  CharSequence message;
  int messageGravity;
  /**
   * Color resource id for the positive button text; 0 means no explicit color.
   */
  int textColor;
  Drawable icon;
  View.OnClickListener positiveListener;
  View.OnClickListener negativeListener;
  DialogInterface.OnDismissListener dismissListener;
  /**
   * Click listeners keyed by view id; a click on any such view runs its listener and keeps the
   * dialog open.
   */
  public SparseArray<View.OnClickListener> checkBoxListeners;
  View positiveButton;
  View negativeButton;
  public LinearLayout customContent;
  private View.OnClickListener middleListener;
  private View middleButton;
  private ExpandableListView expandableList;

  public static void setDefaultIcon() {
    // Applies to all dialogs whose views are built after this call, since defaultIcon is static.
    defaultIcon = 2131689474;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passes on the value stored by this class's setCancelable override, so notCancelable must be
    // called before the fragment is created.
    super.setCancelable(cancelable);
    // No platform title bar; the layout's own title view shows the title.
    setStyle(STYLE_NO_TITLE, R.style.DialogNoTitle);
    // Keeps this instance, with its button views and listeners, across activity recreation;
    // onDestroyView relies on this.
    setRetainInstance(true);
  }

  public final void showDialog(FragmentManager manager) {
    // The fixed TAG names the fragment in the manager.
    super.show(manager, TAG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_layout, container, false);
    Window window = getDialog().getWindow();
    // Clears the window's default background so the dialog's look comes from dialog_layout alone.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    if (!dimBehind) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    ImageView iconView = v.findViewById(R.id.icon);
    TextView titleText = v.findViewById(R.id.title);
    TextView descriptionText = v.findViewById(R.id.desc);

    if (icon != null) {
      iconView.setImageDrawable(icon);
    } else {
      iconView.setImageResource(defaultIcon);
    }

    // An empty or null title or message leaves its view at the layout's default visibility.
    if (!TextUtils.isEmpty(title)) {
      titleText.setText(title);
      titleText.setVisibility(View.VISIBLE);
    }
    if (!TextUtils.isEmpty(message)) {
      descriptionText.setText(message);
      descriptionText.setGravity(messageGravity);
      descriptionText.setVisibility(View.VISIBLE);
    }

    // Show divider if needed
    if (showDivider) {
      v.findViewById(R.id.content_divider).setVisibility(View.VISIBLE);
    }

    // Attach optional custom content.
    if (customContent != null) {
      ViewGroup wrapper = v.findViewById(R.id.ll_custom_content);
      wrapper.setVisibility(View.VISIBLE);
      wrapper.addView(customContent);
    }

    // If positive button needed, attach it. Otherwise remove this view.
    if (!hidePositive) {
      ViewGroup positiveContainer = v.findViewById(R.id.btn_positive);
      if (positiveButton == null) {
        // Without a Builder-set positive button, an OK button with no icon is made here and kept
        // in the field, so after recreation the same view is reused.
        positiveButton =
                createButton(getActivity(), getString(R.string.OK), 0);
      }
      positiveContainer.addView(positiveButton);
      // The listener goes on the container, whose id onClick compares against btn_positive; the
      // inner button view gets no listener here.
      positiveContainer.setOnClickListener(this);
      TextView tv = positiveContainer.findViewById(R.id.btn_text);
      // Text color order: an explicit textColor wins; otherwise green only when a negative or
      // middle button also exists; a lone positive button keeps the layout color. Example:
      // positive plus Cancel with textColor 0 gives green.
      if (textColor != 0) {
        tv.setTextColor(getResources().getColor(textColor));
      } else if (negativeButton != null || middleButton != null) {
        tv.setTextColor(getResources().getColor(R.color.dialog_btn_text_green));
      }

      // If negative button needed, attach it.
      if (negativeButton != null) {
        ViewGroup negativeContainer = v.findViewById(R.id.btn_negative);
        negativeContainer.addView(negativeButton);
        negativeContainer.setOnClickListener(this);
        negativeContainer.setVisibility(View.VISIBLE);
        v.findViewById(R.id.btn_divider1).setVisibility(View.VISIBLE);
      }

      // If middle button needed, attach it.
      if (middleButton != null) {
        ViewGroup middleContainer = v.findViewById(R.id.btn_middle);
        middleContainer.addView(middleButton);
        middleContainer.setOnClickListener(this);
        middleContainer.setVisibility(View.VISIBLE);
        v.findViewById(R.id.btn_divider2).setVisibility(View.VISIBLE);
      }
    } else {
      v.findViewById(R.id.btn_positive).setVisibility(View.GONE);
    }

    return v;
  }

  @Override
  public void setCancelable(boolean cancelable) {
    // Only stores the flag, which reaches the dialog when onCreate passes it to the superclass.
    this.cancelable = cancelable;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs the caller's dismiss listener after the fragment's own dismissal handling.
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
    }
  }

  @Override
  public void onDestroyView() {
    // Keep the retained dialog from being dismissed when its view is destroyed
    if ((getDialog() != null) && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    // The kept views leave the old tree, so the next onCreateView can add them again
    for (View kept : new View[]{customContent, positiveButton, negativeButton, middleButton}) {
      if (kept != null && kept.getParent() != null) {
        ((ViewGroup) kept.getParent()).removeView(kept);
      }
    }
    super.onDestroyView();
  }

  /**
   * Inflates a detached dialog_btn view. With text, it shows the text and, if icon is a nonzero
   * resource id, that icon to its left; with empty text and a nonzero icon, it shows only the
   * image and hides the text view; with neither, the layout is returned unchanged.
   */
  static View createButton(Context c, CharSequence text, int icon) {
    LayoutInflater inflater = LayoutInflater.from(c);
    // No parent here because onCreateView adds the view to a button container later.
    View v = inflater.inflate(R.layout.dialog_btn, null, false);
    // If text exists, set text and icon if icon exists. If text doesn't exist,
    // set icon only.
    if (!TextUtils.isEmpty(text)) {
      TextView textView = v.findViewById(R.id.btn_text);
      textView.setText(text);
      if (icon != 0) {
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
      }
    } else if (icon != 0) {
      ImageView imageView = v.findViewById(R.id.btn_icon);
      imageView.setImageResource(icon);
      imageView.setVisibility(View.VISIBLE);
      v.findViewById(R.id.btn_text).setVisibility(View.GONE);
    }
    return v;
  }

  @Override
  public void onClick(View v) {
    // Dismissal is the default. Example: a click on btn_negative runs negativeListener if set and
    // then dismisses, while a click on cb_dialog runs its listener from checkBoxListeners and
    // leaves the dialog open.
    boolean shouldDismiss = true;
    int id = v.getId();
    if (id == R.id.btn_positive) {
      if (positiveListener != null) {
        positiveListener.onClick(v);
      }
    } else if (id == R.id.btn_negative) {
      if (negativeListener != null) {
        negativeListener.onClick(v);
      }
    } else if (id == R.id.btn_middle) {
      if (middleListener != null) {
        middleListener.onClick(v);
      }
    } else if (id == R.id.cb_dialog) {
      if (checkBoxListeners != null) {
        View.OnClickListener cbListener = checkBoxListeners.get(v.getId(), null);
        if (cbListener != null) {
          cbListener.onClick(v);
        }
      }
      shouldDismiss = false;
    }

    // Any other view whose id is a key in checkBoxListeners also keeps the dialog open; the check
    // box's own listener already ran above.
    if (id != R.id.cb_dialog && checkBoxListeners != null && checkBoxListeners.indexOfKey(v.getId()) >= 0) {
      View.OnClickListener cbListener = checkBoxListeners.get(v.getId(), null);
      if (cbListener != null) {
        cbListener.onClick(v);
      }
      shouldDismiss = false;
    }

    if (shouldDismiss) {
      dismiss();
    }
  }

  @Override
  public void onGroupExpand(int groupPosition) {
    // Keep only the expanded group open
    if (expandableList != null) {
      for (int i = 0; i < expandableList.getExpandableListAdapter().getGroupCount(); i++) {
        if (i != groupPosition) {
          expandableList.collapseGroup(i);
        }
      }
    }
  }

  /**
   * Collects settings on a single dialog made with the builder; each setter returns the builder,
   * and create and show return that same instance, so one builder yields one dialog.
   */
  public static final class Builder {

    public final AlertDialogFragment dialog = new AlertDialogFragment();
    public Context context;

    public Builder(BaseActivity activity) {
      // Used to resolve string resources and to inflate button views.
      context = activity;
    }

    public final AlertDialogFragment.Builder hideTopDivider() {
      dialog.showDivider = false;
      return this;
    }

    public final AlertDialogFragment.Builder notCancelable() {
      // Routes through the overridden setCancelable, so it only takes effect if called before the
      // fragment's onCreate.
      dialog.setCancelable(false);
      return this;
    }

    public final AlertDialogFragment.Builder setTitle(int resId) {
      return setTitle(context.getString(resId));
    }

    public final AlertDialogFragment.Builder setTitle(CharSequence title) {
      dialog.title = title;
      return this;
    }

    public final AlertDialogFragment.Builder setMessage(int resId) {
      // Both setMessage overloads center the text.
      return setMessageAndGravity(context.getString(resId), Gravity.CENTER);
    }

    public final AlertDialogFragment.Builder setMessage(CharSequence message) {
      return setMessageAndGravity(message, Gravity.CENTER);
    }

    public final AlertDialogFragment.Builder setMessageAndGravity(CharSequence message, int gravity) {
      dialog.message = message;
      dialog.messageGravity = gravity;
      return this;
    }

    public final AlertDialogFragment.Builder setPositiveButton(int textResourceId, View.OnClickListener listener) {
      return setPositiveButton(context.getString(textResourceId), 0, 0, listener);
    }

    public final AlertDialogFragment.Builder setPositiveButton(int textResourceId, int resIdIcon, View.OnClickListener listener) {
      return setPositiveButton(context.getString(textResourceId), resIdIcon, 0, listener);
    }

    public final AlertDialogFragment.Builder setPositiveButton(CharSequence text, int resId, int colorResId, View.OnClickListener listener) {
      // A null listener keeps any earlier listener, while the button view is replaced on every
      // call.
      if (listener != null) {
        dialog.positiveListener = listener;
      }
      dialog.positiveButton = createButton(context, text, resId);
      // 0 leaves the color choice to the default rules in onCreateView.
      dialog.textColor = colorResId;
      return this;
    }

    public final AlertDialogFragment.Builder setCancelButton() {
      // Passes no listener, so the click only dismisses.
      return setNegativeButton(android.R.string.cancel, null);
    }

    public final AlertDialogFragment.Builder setNegativeButton(int textResourceId, View.OnClickListener listener) {
      String text = context.getString(textResourceId);
      if (listener != null) {
        dialog.negativeListener = listener;
      }
      dialog.negativeButton = createButton(context, text, 0);
      return this;
    }

    public final AlertDialogFragment.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
      dialog.dismissListener = listener;
      return this;
    }

    public final AlertDialogFragment create() {
      return dialog;
    }

    public final AlertDialogFragment show(FragmentManager manager) {
      // Shows the dialog under the fragment tag and hands back the same instance the builder
      // filled.
      dialog.showDialog(manager);
      return dialog;
    }

    public final AlertDialogFragment.Builder setIcon() {
      // Sets an explicit icon, so onCreateView skips the defaultIcon fallback.
      dialog.icon = context.getResources().getDrawable(2131689474);
      return this;
    }
  }
}
