/*
 * Adds to StarRatingBar a Handler made in every constructor, so subclasses can post work once the
 * view exists.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * View that creates a Handler when constructed. Extends StarRatingBar.
 */
public class HandlerView extends StarRatingBar {
  public boolean active = false;

  protected int count = 0;
  protected Handler handler;

  protected HandlerView(Context context) {
    super(context);
    createHandler();
  }

  protected HandlerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    createHandler();
  }

  protected HandlerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    createHandler();
  }

  private void createHandler() {
    // The no-argument Handler binds to the Looper of the thread running the constructor, usually
    // the UI thread for views.
    this.handler = new Handler();
  }
}
